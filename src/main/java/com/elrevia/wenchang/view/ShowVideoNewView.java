/*
 * Shows a video news item. The constructor loads the title image if one is set, shows any content
 * the item already carries, and starts fetching rootURL plus recurl. A successful reply, decoded
 * as in the other news views, updates comefrom, posttime and content and sends LOAD_OVER.
 * buildWebView then replaces the page with the filled show template. Tapping the title image opens
 * the video player, and the back button finishes the activity.
 */
package com.elrevia.wenchang.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cj.gov.activity.OnlineVideoPlayerActivity;
import com.cj.gov.activity.R;
import com.elrevia.net.Ajax;
import com.elrevia.view.AsyncImageView;
import com.elrevia.view.BaseView;
import com.elrevia.view.OnLoadDataListener;
import com.elrevia.view.OnLoadImageListener;
import com.elrevia.wangning.model.NewPush;
import com.elrevia.wangning.util.Command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class ShowVideoNewView extends BaseView implements View.OnClickListener {
	private NewPush item;
	private WebView webview;
	private ProgressBar progressBar;
	private String rootURL;
	private ImageView titleImage;

	public ShowVideoNewView(Activity context, NewPush item, String rootURL) {
		super(context);
		this.item = item;
		this.rootURL = rootURL;
		init();
	}

	@SuppressLint({ "SetJavaScriptEnabled" })
	private void init() {
		view = LayoutInflater.from(context)
				.inflate(R.layout.show_video_view, null);

		titleImage = (ImageView) view.findViewById(R.id.titleImage);
		webview = (WebView) view.findViewById(R.id.webView);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		
		// The title image is fetched only when titleimg holds non-blank text. Otherwise the
		// ImageView keeps what the layout gives it.
		if(item.getTitleimg()!=null && item.getTitleimg().trim().length()>0){
			AsyncImageView asyImage = new AsyncImageView(context);
			asyImage.setInSampleSize(0);
			asyImage.setUseCache(false);
			
			asyImage.loadImage(item.getTitleimg(),new OnLoadImageListener(){

				@Override
				public void onLoadImage(AsyncImageView view, Bitmap bm,
						String imageUrl) {
					titleImage.setImageBitmap(bm);
				}});
		}

		
		WebSettings webSettings = webview.getSettings();
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient());
		webSettings.setUseWideViewPort(true);
		
		// Keeps the URL up to and including its last slash, so a/b/12.txt gives a/b/. buildWebView
		// derives the same base again.
		String baseURL = rootURL+item.getRecurl();
		baseURL = baseURL.substring(0,baseURL.lastIndexOf("/") + 1);
		Log.v("OA", "baseURL:"+baseURL);
		
		webview.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}


			// Links inside the content are not followed
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				return true;
			}
		});
		// The item's current content is shown at once, filtered through the relaxed whitelist, so
		// the page is not blank while fetchData runs. A null content is passed on as null.
		String initialContent = item.getContent();
		if (initialContent != null) {
			initialContent = Jsoup.clean(initialContent, baseURL, Whitelist.relaxed());
		}
		webview.loadDataWithBaseURL(baseURL, initialContent, "text/html", "UTF-8",
				null);

		view.findViewById(R.id.backButton).setOnClickListener(this);
		titleImage.setOnClickListener(this);
		
		// Success replaces the initial page through buildWebView, and a failure leaves it in
		// place.
		fetchData();
	}
	
	public void fetchData() {
		Log.v("OA", rootURL+item.getRecurl());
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
						// A missing key makes getString throw, which skips LOAD_OVER and reports
						// LOAD_FAIL.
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
	public void onClick(View v) {
		if (v.getId() == R.id.backButton) {
			context.finish();
		}else if(v.equals(titleImage)){
			Intent showIntent = new Intent(context, OnlineVideoPlayerActivity.class);
			// The player receives thumburl as its media URL, together with the item's title.
			showIntent.putExtra("mediaUrl", item.getThumburl());
			showIntent.putExtra("videoTitle", item.getTitle());
			context.startActivity(showIntent);
		}
	}
	
	@Override
	public void processMessage(Message msg) {
		super.processMessage(msg);

		// Both outcomes hide the progress bar, but only success rebuilds the page. A failed fetch
		// leaves the initial content with no error text.
		if (msg.what == Command.LOAD_FAIL) {
			progressBar.setVisibility(View.GONE);
		} else if (msg.what == Command.LOAD_OVER) {
			progressBar.setVisibility(View.GONE);
			buildWebView();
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
	
	private void buildWebView() {
		try {
			String html = inputStream2String(context.getResources().openRawResource(R.raw.show));
			// An empty template leaves the initial page on screen.
			if (!"".equals(html)) {
				
				html = html.replace("trs_title", TextUtils.htmlEncode(item.getTitle()));
				html = html.replace("trs_posttime", TextUtils.htmlEncode(item.getPosttime()));
				// Only comefrom is tested for null. A null title or posttime makes htmlEncode
				// throw, and the catch only prints, so the initial page stays.
				if(item.getComefrom()==null){
					html = html.replace("trs_comefrom", "");
				}else{
					html = html.replace("trs_comefrom", TextUtils.htmlEncode(item.getComefrom()));
				}
				
				String baseURL = rootURL+item.getRecurl();
				baseURL = baseURL.substring(0,baseURL.lastIndexOf("/") + 1);
				String content = "";
				// Concatenation turns a null content into the text null before it reaches
				// Jsoup.clean.
				content = content+item.getContent();
				html = html.replace("trs_content", Jsoup.clean(content, baseURL, Whitelist.relaxed()));
				Log.v("OA", "baseURL:"+baseURL);
				webview.loadDataWithBaseURL(baseURL, html, "text/html", "UTF-8",
						null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
