/*
 * Shows one pushed news item in a WebView. The constructor picks a title-bar caption from rootURL.
 * init then configures the WebView, and fetchData requests rootURL plus the item's recurl. The
 * reply is rewritten into JSON, and comefrom, posttime and content are copied onto the item before
 * LOAD_OVER is sent; any failure sends LOAD_FAIL instead. On LOAD_OVER, buildWebView fills a
 * bundled template. Video items are written to a local HTML file and loaded from there, while
 * other items are loaded directly with the page's directory as base URL.
 */
package com.elrevia.wenchang.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.gov.activity.R;
import com.elrevia.net.Ajax;
import com.elrevia.util.GlobalValue;
import com.elrevia.view.BaseView;
import com.elrevia.view.OnLoadDataListener;
import com.elrevia.wangning.model.NewPush;
import com.elrevia.wangning.util.Command;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class ShowMainView extends BaseView implements View.OnClickListener {
	private NewPush item;
	private WebView webView;
	private LinearLayout loadingLayout;
	private TextView infoText;
	private String rootURL;
	private String title;
	
	public ShowMainView(Activity context, NewPush item,String rootURL) {
		super(context);
		this.item = item;
		this.rootURL = rootURL;
		Log.v("OA", "ShowMainView:"+rootURL+item.getRecurl());
		// The branches are tried in order and the first match wins. The early ones need rootURL to
		// equal a fixed string, and the later ones only need it to contain one. When nothing
		// matches, title stays null.
		if(rootURL.equals("http://portal-a.example/app/zixun/jr/")){
			title = "查看新闻";
		}else if(rootURL.equals("http://portal-a.example/app/zixun/jr/")){
			title = "查看资讯";
		}else if(rootURL.equals("http://www.portal-b.example/gov/app/news/dongtai/")){
			title = "查看动态信息";
		}else if(rootURL.equals("http://www.portal-b.example/gov/app/news/zhengwu/")){
			title = "查看政务信息";
		}else if(rootURL.equals("http://portal.example/app/tupian/")){
			title = "查看图片新闻";
		}else if(rootURL.equals("http://www.portal-b.example/gov/app/pinglun/")){
			title = "查看评论";
		}else if(rootURL.equals("http://www.portal-b.example/gov/app/zhuant/")){
			title = "查看专题";
		}else if(rootURL.equals("http://www.portal-b.example/gov/app/video/")){
			title = "查看视频";
		}else if(rootURL.indexOf("http://www.wenchang.gov.cn/wcgov/app/zhuant/")!=-1){
			title = "查看专题";
		}else if(rootURL.indexOf("http://portal-a.example/app/zixun/rd/")!=-1){
			title = "查看热点新闻";
		}else if(rootURL.indexOf("http://portal-a.example/app/zixun/bm/")!=-1){
			title = "查看便民信息";
		}else if(rootURL.indexOf("http://wanning.hainan.gov.cn/app/zhengwu/")!=-1){
			title = "查看机构设置";
		}else if(rootURL.indexOf("http://portal.example/app/gaikuang/")!=-1){
			// This branch builds its caption from the item's own title.
			title = "查看"+item.getTitle();
		}
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		view = LayoutInflater.from(context).inflate(R.layout.show_news_view,
				null);

		((TextView) view.findViewById(R.id.titleView)).setText(title);

		webView = (WebView) view.findViewById(R.id.webView);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
		infoText = (TextView) view.findViewById(R.id.textView);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());
		
		webSettings.setBuiltInZoomControls(true);

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Log.v("OA", "donwloadurl:" + url);
				Uri uri = Uri.parse(url);
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					makeToast("没有可以打开此链接的程序");
				}
			}
		});
		
		fetchData();

		view.findViewById(R.id.backButton).setOnClickListener(this);
	}

	public void fetchData() {
		Log.v("OA", rootURL+item.getRecurl());
		// The two parts are joined with no separator added, so a root ending in news/ and a recurl
		// of 12.txt request news/12.txt.
		Ajax.getInst().get(rootURL+item.getRecurl(), new OnLoadDataListener() {

			@Override
			public void onError(String errorMessage) {
				sendMessage(Command.LOAD_FAIL);
				makeToast(errorMessage);
			}

			@Override
			public void onDataReceiver(String dataContent) {
				try {
					// The feed uses '|' where JSON expects double quotes
					dataContent = dataContent.replaceAll("\"", "'");
					dataContent = dataContent.replaceAll("\\|", "\"");

					JSONObject json = new JSONObject(dataContent);
					if (json != null) {
						// getString throws when a key is missing. That sends the view down the
						// LOAD_FAIL path without the LOAD_OVER message.
						item.setComefrom(json.getString("comefrom"));
						item.setPosttime(json.getString("posttime"));
						item.setContent(json.getString("content"));
					}
					
					sendMessage(Command.LOAD_OVER);
				} catch (Exception ex) {
					ex.printStackTrace();
					makeToast("数据加载异常");
					sendMessage(Command.LOAD_FAIL);
				}
			}
		});
	}

	@Override
	public void processMessage(Message msg) {
		super.processMessage(msg);

		if (msg.what == Command.LOAD_FAIL) {
			// A failure keeps the loading layout visible and only shows the retry text.
			infoText.setText("数据加载异常，请重试.");
		} else if (msg.what == Command.LOAD_OVER) {
			// The loading layout is hidden before rendering, and the catch in buildWebView shows
			// it again if rendering throws.
			loadingLayout.setVisibility(View.GONE);
			buildWebView();
		}
	}
	
	private void buildWebView() {
		try {
			String html;
			if(!item.isVideo()){
				html = inputStream2String(context.getResources().openRawResource(R.raw.show));
			}else{
				// If the video template is empty, this branch does not return. The empty-string
				// check below then leaves the WebView untouched.
				html = inputStream2String(context.getResources().openRawResource(R.raw.video));
				if (!"".equals(html)) {
					html = html.replace("trs_title", TextUtils.htmlEncode(item.getTitle()));
					html = html.replace("trs_posttime", TextUtils.htmlEncode(item.getPosttime()));
					// Only comefrom is tested for null. Title, posttime and thumburl go straight
					// to htmlEncode, which throws on null and ends in the catch.
					if(item.getComefrom()==null){
						html = html.replace("trs_comefrom", "");
					}else{
						html = html.replace("trs_comefrom", TextUtils.htmlEncode(item.getComefrom()));
					}
					
					html = html.replace("#videoImgUrl", TextUtils.htmlEncode(item.getThumburl()));
					
					// The video file shares the thumbnail's base name
					String videoFlv = item.getThumburl();
					
					// Takes the thumbnail's file name between the last slash and the last dot, so
					// pics/clip01.jpg gives clip01 and then clip01.flv. A thumburl with no dot
					// makes the end index -1, and substring throws.
					videoFlv = videoFlv.substring(videoFlv.lastIndexOf("/")+1,videoFlv.lastIndexOf("."));
					videoFlv = videoFlv + ".flv";
					html = html.replace("#videoFlv", TextUtils.htmlEncode(videoFlv));
					
					// Every video item overwrites the same file. A failed write throws into the
					// catch below, which shows the error text.
					writeFileData(GlobalValue.baseDir+"/show_video.html", html);
					// The page is loaded from the written file, so relative references in the
					// template resolve against GlobalValue.baseDir.
					String url = "file://"+GlobalValue.baseDir+"/show_video.html";
					webView.loadUrl(url);
					
					// Returning here skips the generic rendering below.
					return ;
				}
			}
			if (!"".equals(html)) {
				
				html = html.replace("trs_title", TextUtils.htmlEncode(item.getTitle()));
				html = html.replace("trs_posttime", TextUtils.htmlEncode(item.getPosttime()));
				if(item.getComefrom()==null){
					html = html.replace("trs_comefrom", "");
				}else{
					html = html.replace("trs_comefrom", TextUtils.htmlEncode(item.getComefrom()));
				}
				
				String baseURL = rootURL+item.getRecurl();
				// Keeps the request URL up to and including its last slash, so a/b/12.txt gives
				// a/b/ as the base for relative links in the content.
				baseURL = baseURL.substring(0,baseURL.lastIndexOf("/") + 1);
				String content = "";
				// Concatenating onto an empty string means a null content reaches Jsoup.clean as
				// the text null rather than as a null reference.
				content = content+item.getContent();
				// The content is filtered through the relaxed whitelist and inserted as HTML,
				// unlike the escaped header fields.
				html = html.replace("trs_content", Jsoup.clean(content, baseURL, Whitelist.relaxed()));
				Log.v("OA", "baseURL:"+baseURL);
				webView.loadDataWithBaseURL(baseURL, html, "text/html", "UTF-8",
						null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// 页面没能生成时重新显示提示
			loadingLayout.setVisibility(View.VISIBLE);
			infoText.setText("数据加载异常，请重试.");
		}
	}
	
	/**
	 * Reads one byte at a time, closes the stream even on failure, and decodes with the platform
	 * default charset.
	 */
	private String inputStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (int b; (b = in.read()) != -1;) {
				out.write(b);
			}
		} finally {
			in.close();
		}
		return out.toString();
	}

	/**
	 * Replaces any existing file. The bytes use the platform default charset. A failed write is
	 * thrown to the caller, and the file is closed either way.
	 */
	public void writeFileData(String fileName, String message) throws IOException {
		FileOutputStream fout = new FileOutputStream(fileName);
		try {
			byte[] bytes = message.getBytes();
			fout.write(bytes);
		} finally {
			fout.close();
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backButton) {
			context.finish();
		}
	}
	
}
