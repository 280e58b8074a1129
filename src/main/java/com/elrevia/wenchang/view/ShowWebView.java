/*
 * Page object that inflates show_web_view, sets the title, loads the URL in a WebView with
 * JavaScript on, and finishes the hosting activity when the back button is tapped.
 */
package com.elrevia.wenchang.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cj.gov.activity.R;
import com.elrevia.view.BaseView;

/**
 * 直接显示一个网页：标题、WebView 和返回按钮
 */
public class ShowWebView extends BaseView implements View.OnClickListener {
	private String title, url;
	private WebView webView;

	public ShowWebView(Activity context, String title, String url) {
		super(context);
		this.title = title;
		this.url = url;
		// Runs last because init reads title and url and fills the view that getView returns.
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		view = LayoutInflater.from(context).inflate(R.layout.show_web_view,
				null);
		((TextView) view.findViewById(R.id.titleView)).setText(title);

		webView = (WebView) view.findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 链接在本页内打开，不跳到浏览器
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);

		view.findViewById(R.id.backButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backButton) {
			// Closes the whole activity rather than stepping back through web history.
			context.finish();
		}
	}
}
