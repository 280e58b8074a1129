/*
 * Shows one ZwInfo entry in a WebView. The constructor inflates the layout, sets up the WebView
 * and starts fetchData. fetchData downloads the page at item.getUrl(), reads metadata cells from a
 * fixed table and the body from the Zoom element, sanitizes each with cleanHtml and stores them on
 * item. It then sends Command.LOAD_OVER or LOAD_FAIL, which processMessage handles. On LOAD_OVER
 * it hides the loading layout and calls buildWebView, which fills the placeholders of the raw
 * show_zw template from item and loads the result. The back button finishes the hosting activity.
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
import com.elrevia.wangning.model.ZwInfo;
import com.elrevia.wangning.util.Command;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;

public class ShowZwContent extends BaseView implements View.OnClickListener{
	private WebView webView;
	private LinearLayout loadingLayout;
	private TextView infoText;
	private ZwInfo item;
	
	public ShowZwContent(Activity context,ZwInfo item) {
		super(context);
		// item must be assigned before init runs, because init reads its column for the title and
		// fetchData reads its URL.
		this.item = item;
		init();
	}


	private void init() {
		view = LayoutInflater.from(context).inflate(R.layout.show_news_view, null);
		((TextView)view.findViewById(R.id.titleView)).setText(item.getColumn());
		webView = (WebView) view.findViewById(R.id.webView);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
		infoText = (TextView) view.findViewById(R.id.textView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true);
	    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	    webView.setWebChromeClient(new WebChromeClient());
	    webView.setWebViewClient(new WebViewClient());
	    webSettings.setBuiltInZoomControls(true);
	    webSettings.setUseWideViewPort(true);
	    webSettings.setLoadWithOverviewMode(true);
	    // Downloads are not handled inside the WebView; the URL is handed to the system as an
	    // ACTION_VIEW intent so another app can open it.
	    webView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				Log.v("OA", "donwloadurl:"+url);
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			}
		});
		// fetchData is started only after webView, loadingLayout and infoText are assigned,
		// because the messages it sends lead processMessage to use them.
		fetchData();
	    view.findViewById(R.id.backButton).setOnClickListener(this);
	}

	
	/**
	 * 抓取数据
	 */
	public void fetchData(){
		// Whichever callback fires, it sends exactly one of LOAD_OVER or LOAD_FAIL, so
		// processMessage either shows the retry text or builds the page.
		Ajax.getInst().get(item.getUrl(), new OnLoadDataListener() {
			
			@Override
			public void onError(String errorMessage) {
				sendMessage(Command.LOAD_FAIL);
				makeToast(errorMessage);
			}
			
			@Override
			public void onDataReceiver(String dataContent) {
				try{
					Element doc = Jsoup.parse(dataContent);
					// get(6) takes the seventh table, counting from 0; a page with fewer tables
					// throws here, and the catch below turns that into message LOAD_FAIL.
					Element tb = doc.getElementsByTag("table").get(6);
					// :eq(n) counts siblings from 0, so tr:eq(1) td:eq(1) is the second cell of
					// the second row. A selector that matches nothing yields an empty string here,
					// not an exception, so a missing cell only blanks that field.
					String syh = tb.select("tbody tr:eq(1) td:eq(1)").html();
					String ztfl = tb.select("tbody tr:eq(1) td:eq(2)").html();
					
					String fwjg = tb.select("tbody tr:eq(2) td:eq(0)").html();
					String zffl = tb.select("tbody tr:eq(2) td:eq(1)").html();
					
					// With no index, every cell of the fourth row is selected, and html() joins
					// their contents into one string.
					String ms = tb.select("tbody tr:eq(3) td").html();
					
					// These three read the first, second and third cells of each row of the table
					// nested in the fifth row.
					String wh = tb.select("tbody tr:eq(4) td:eq(0) table:eq(0) tbody tr td:eq(0)").html();
					String fwrq = tb.select("tbody tr:eq(4) td:eq(0) table:eq(0) tbody tr td:eq(1)").html();
					String zts = tb.select("tbody tr:eq(4) td:eq(0) table:eq(0) tbody tr td:eq(2)").html();
					
					// If no element has id "Zoom", zoom is null and zoom.html() throws, which ends
					// up in the LOAD_FAIL error path.
					Element zoom = doc.getElementById("Zoom");
					// Each fragment is reduced to Jsoup's relaxed whitelist, with the page URL as
					// base, before it is pasted into the template.
					item.setSyh(cleanHtml(syh));
					item.setZtfl(cleanHtml(ztfl));
					item.setFwjg(cleanHtml(fwjg));
					item.setZffl(cleanHtml(zffl));
					// The row read into ms is stored as wjbt and fills the wjbt_content
					// placeholder.
					item.setWjbt(cleanHtml(ms));
					item.setFwjh(cleanHtml(wh));
					item.setFwrq(cleanHtml(fwrq));
					item.setZtc(cleanHtml(zts));
					String content = cleanHtml(zoom.html());
					// Removes only the exact "<br />" sequence from the cleaned body; other tags
					// remain.
					content = content.replaceAll("<br />", "");
					item.setContent(content);
					// LOAD_OVER is sent only after every field is set, because buildWebView reads
					// them all back from item.
					sendMessage(Command.LOAD_OVER);
				}catch(Exception ex){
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
		// The loading layout stays on screen with the retry text; nothing here starts another
		// fetch.
		if(msg.what == Command.LOAD_FAIL){
			infoText.setText("数据加载异常，请重试.");
		}else if(msg.what == Command.LOAD_OVER){
			loadingLayout.setVisibility(View.GONE);
			buildWebView();
		}
	}
	
	private void buildWebView(){
		try{
			// The whole template is read from res/raw. If it is empty, nothing is loaded. Any
			// exception is printed, and the WebView is left unloaded.
			String html = inputStream2String(context.getResources().openRawResource(R.raw.show_zw));
			if(!"".equals(html)){
				// literal replacement, so '$' or '\' in the page text stays as it is
				html = html.replace("syh_content", item.getSyh());
				html = html.replace("ztfl_content", item.getZtfl());
				html = html.replace("fwjg_content", item.getFwjg());
				html = html.replace("zffl_content", item.getZffl());
				html = html.replace("wjbt_content", item.getWjbt());
				// The fwzh_content placeholder is filled from getFwjh, the value parsed from wh.
				html = html.replace("fwzh_content", item.getFwjh());
				html = html.replace("fwrq_content", item.getFwrq());
				html = html.replace("ztc_content", item.getZtc());
				html = html.replace("trs_content", item.getContent());
				String baseURL = item.getUrl();
				Log.v("OA", "baseURL:"+baseURL);
				// Keeps the URL up to and including its last '/': a/b/doc.htm becomes a/b/, so
				// relative links in the filled template resolve against the source page's folder.
				// With no '/', lastIndexOf gives -1 and the base becomes empty.
				baseURL = baseURL.substring(0,baseURL.lastIndexOf("/")+1);
				Log.v("OA", "baseURL:"+baseURL);
				webView.loadDataWithBaseURL(baseURL, html,
						"text/html", "UTF-8", null);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private String cleanHtml(String fragment) {
		// The relaxed whitelist drops tags such as script. The item URL is the base for resolving
		// relative links.
		return Jsoup.clean(fragment, item.getUrl(), Whitelist.relaxed());
	}
	
	/**
	 * Reads one byte at a time into memory and closes the stream in finally, even if a read fails.
	 * toString() decodes with the platform default charset.
	 */
	private String inputStream2String(InputStream inputStream) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			for (int i; (i = inputStream.read()) != -1;) {
				baos.write(i);
			}
		} finally {
			inputStream.close();
		}
		return baos.toString();
	}
	
	/**
	 * Writes message encoded in the default charset to fileName, replacing any existing file;
	 * exceptions are printed and otherwise ignored.
	 */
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
		if(v.getId() == R.id.backButton){
			context.finish();
		}
	}

}
