/*
 * Shows one leader's profile page. The constructor builds the layout, configures the WebView and
 * starts fetching the page at item.getUrl(). The inner HTML of the element with id Zoom in the
 * fetched page is stored on the item as its content. sendMessage reports the outcome as a Command
 * code, and processMessage either shows the retry text or hides the loading layout and calls
 * buildWebView, which fills the bundled show_leader template and loads it.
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
import com.elrevia.view.BaseView;
import com.elrevia.view.OnLoadDataListener;
import com.elrevia.wangning.model.Leader;
import com.elrevia.wangning.util.Command;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

public class ShowLeaderView extends BaseView implements View.OnClickListener {
	private Leader item;
	private WebView webView;
	private LinearLayout loadingLayout;
	private TextView infoText;

	public ShowLeaderView(Activity context, Leader item) {
		super(context);
		this.item = item;
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		// The inflated layout must contain titleView, webView, loadingLayout, textView and
		// backButton, since each is looked up by id below.
		view = LayoutInflater.from(context).inflate(R.layout.show_news_view,
				null);

		((TextView) view.findViewById(R.id.titleView)).setText(item.getName());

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
		
		// The WebView does not fetch download links itself. The URL goes to any app that can view
		// it, and a toast is shown when no app can.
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
		Log.v("ShowLeader", item.getUrl());

		Ajax.getInst().get(item.getUrl(), new OnLoadDataListener() {

			@Override
			public void onError(String errorMessage) {
				// LOAD_FAIL marks a failed load and LOAD_OVER a finished one. processMessage
				// switches on exactly these two codes.
				sendMessage(Command.LOAD_FAIL);
				makeToast(errorMessage);
			}

			@Override
			public void onDataReceiver(String dataContent) {
				try {
					// When the page has no element with id Zoom, getElementById returns null and
					// the html() call throws. That lands in the catch and reports LOAD_FAIL.
					Document doc = Jsoup.parse(dataContent);
					String content = doc.getElementById("Zoom").html();
					item.setContent(content);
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

		// A failure keeps the loading layout visible and only swaps in the retry text.
		if (msg.what == Command.LOAD_FAIL) {
			infoText.setText("数据加载异常，请重试.");
		} else if (msg.what == Command.LOAD_OVER) {
			// The loading layout is hidden before rendering, and buildWebView shows it again if
			// rendering throws.
			loadingLayout.setVisibility(View.GONE);
			buildWebView();
		}
	}
	
	private void buildWebView() {
		try {
			String html = inputStream2String(context.getResources().openRawResource(R.raw.show_leader));
			// An empty template leaves the WebView blank, with the loading layout already hidden.
			if (!"".equals(html)) {
				
				// Each placeholder word is replaced at every occurrence with an HTML-escaped
				// value. A null name, job or face makes htmlEncode throw and ends in the catch
				// below.
				html = html.replace("leader_name", TextUtils.htmlEncode(item.getName()));
				html = html.replace("leader_job", TextUtils.htmlEncode(item.getJob()));
				html = html.replace("leader_face", TextUtils.htmlEncode(item.getFace()));
				
				String baseURL = item.getUrl();
				baseURL = baseURL.substring(0,baseURL.lastIndexOf("/") + 1);
				// The content is filtered through Jsoup's relaxed whitelist and inserted as HTML
				// rather than escaped like the other values.
				html = html.replace("trs_content", Jsoup.clean(item.getContent(), baseURL, Whitelist.relaxed()));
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
	 * Reads the stream one byte at a time and closes it even when a read fails. The bytes are
	 * decoded with the platform default charset.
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

	public void writeFileData(String fileName, String message) {
		try {
			FileOutputStream fout = new FileOutputStream(fileName);
			byte[] bytes = message.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backButton) {
			context.finish();
		}
	}
	
}
