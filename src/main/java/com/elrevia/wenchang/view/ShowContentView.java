/*
 * Shows one web page in styled form. fetchData downloads the page and keeps the text of the first
 * "title20px" element and the inner HTML of the first "content14px" element. When that succeeds it
 * sends LOAD_OVER, and processMessage then hides the loading panel and calls buildWebView.
 * buildWebView places the escaped title and the whitelisted content into a raw HTML template and
 * loads it with the page's directory as base URL. Downloads started inside the WebView are passed
 * to other apps.
 */
package com.elrevia.wenchang.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.gov.activity.R;
import com.elrevia.net.Ajax;
import com.elrevia.view.BaseView;
import com.elrevia.view.OnLoadDataListener;
import com.elrevia.wangning.util.Command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;

public class ShowContentView extends BaseView implements View.OnClickListener

{
	/**
	 * title is the heading passed in by the caller, and url is the page to fetch. docTitle and
	 * content are set by the fetch callback before LOAD_OVER is sent, and buildWebView reads them.
	 */
	private String title, url,content,docTitle;
	private WebView webView;
	private LinearLayout loadingLayout;
	private TextView infoText;

	public ShowContentView(Activity context, String title, String url) {
		super(context);
		this.title = title;
		this.url = url;
		init();
	}

	private void init() {
		view = LayoutInflater.from(context).inflate(
				R.layout.show_urlcontent_view, null);
		((TextView) view.findViewById(R.id.titleView)).setText(title);
		webView = (WebView) view.findViewById(R.id.webView);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
		infoText = (TextView)view.findViewById(R.id.textView);

		WebSettings webSettings = webView.getSettings();
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient());
		// Setting a WebViewClient makes link taps load inside this WebView instead of leaving for
		// a browser.
		webView.setWebViewClient(new WebViewClient());

		webSettings.setUseWideViewPort(true);

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Log.v("OA", "donwloadurl:" + url);

				// The file is not downloaded here. The URL is handed to whichever app accepts
				// ACTION_VIEW for it.
				Uri uri = Uri.parse(url);
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			}
		});

		// The fetch starts from the constructor, before the back button listener is set.
		fetchData();

		view.findViewById(R.id.backButton).setOnClickListener(this);
	}
	
	public void fetchData(){
		System.out.println(url+"url..........");
		Ajax.getInst().get(url, new OnLoadDataListener(){

			@Override
			public void onError(String errorMessage) {
				sendMessage(Command.LOAD_FAIL);
				
				makeToast(errorMessage);
			}

			@Override
			public void onDataReceiver(String dataContent) {
				try {
					
					Element doc = Jsoup.parse(dataContent);
					// If no element has this class, first() returns null and the next call throws.
					// The catch then reports LOAD_FAIL. The content element works the same way.
					Element titleEl = doc.getElementsByClass("title20px").first();
					// An empty title is only printed, and the empty text is still used as
					// docTitle.
					if (titleEl.text().trim().length()==0) {
						System.out.println("kfjgdofhilnfolk");
					}
					docTitle = titleEl.text();
					Element contentEl = doc.getElementsByClass("content14px").first();
					content = contentEl.html();

					sendMessage(Command.LOAD_OVER);
				} catch (Exception e) {
					e.printStackTrace();
					makeToast("数据加载异常");
					sendMessage(Command.LOAD_FAIL);
				}
			}
			
		});
	}
	
	@Override
	public void processMessage(Message msg){
		super.processMessage(msg);
		
		// On failure the loading panel stays visible and shows the error text instead.
		if (msg.what == Command.LOAD_FAIL) {
			infoText.setText("数据加载异常，请重试.");
		}else if(msg.what==Command.LOAD_OVER){
			loadingLayout.setVisibility(View.GONE);
			buildWebView();
		}
	}
	
	private void buildWebView(){
		try {
			
			String html = inputStream2String(context.getResources().openRawResource(R.raw.show_content));
			// If the template is empty, nothing is loaded into the WebView.
			if(!"".equals(html)){
				// 按字面替换，正文里的 $ 和 \ 不能当作替换模式
				String baseURL = url;
				// Keeps everything up to and including the last slash. Example: "a/b/page.html"
				// becomes "a/b/". That value is the base for Jsoup.clean and for the WebView.
				baseURL = baseURL.substring(0,baseURL.lastIndexOf("/")+1);
				// Starts from Jsoup's relaxed list and adds font and center tags, font styling
				// attributes, and style, class and align on every tag. preserveRelativeLinks keeps
				// relative links as written instead of making them absolute.
				Whitelist whitelist = Whitelist.relaxed()
						.preserveRelativeLinks(true)
						.addTags("font", "center")
						.addAttributes("font", "color", "face", "size")
						.addAttributes(":all", "style", "class", "align");
				// String.replace replaces every occurrence, so each trs_title or trs_content
				// placeholder in the template gets filled.
				html = html.replace("trs_title", escapeText(docTitle));
				html = html.replace("trs_content", Jsoup.clean(content, baseURL, whitelist));
				webView.loadDataWithBaseURL(baseURL, html, "text/html", "UTF-8",null);
			}
		} catch (Exception e) {
			// Errors are only printed. The loading panel is already hidden, so the WebView simply
			// stays blank.
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns "" for null. For example, A&B<"x' becomes A&amp;B&lt;&quot;x&#39;.
	 */
	private static String escapeText(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private String inputStream2String(InputStream is) throws IOException{
		// Reads one byte at a time. toString() decodes the bytes with the platform default
		// charset. The finally block closes the stream even if a read throws.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = - 1;
		try {
			while((i=is.read())!=-1){
				out.write(i);
			}
		} finally {
			is.close();
		}
		return out.toString();
	}

	@Override
	public void onClick(View v) {
		// Back finishes the hosting activity.
		if (v.getId() == R.id.backButton) {
			context.finish();
		}
	}
}
