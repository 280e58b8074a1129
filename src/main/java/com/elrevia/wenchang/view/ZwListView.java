/*
 * Shows a paged list of document records for one ZwColumn, scraped from HTML list pages fetched
 * through Ajax. The constructor builds the views, wires the back button, pull refresh and item
 * clicks, then loads the first page. Later pages are fetched on LOAD_NEXT_PAGE, and a pull refresh
 * sets paging back to the first page. Each parsed table row becomes a ZwInfo sent as a RELOAD_LIST
 * message, which processMessage adds to the adapter while also updating the loading, error and
 * count views. The fetch callbacks and the message handler share pageno, loadNum, totalNum and
 * inFetch.
 */
package com.elrevia.wenchang.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cj.gov.activity.R;
import com.cj.gov.activity.ShowZwInfoActivity;
import com.elrevia.net.Ajax;
import com.elrevia.view.BaseView;
import com.elrevia.view.OnLoadDataListener;
import com.elrevia.wangning.adapter.ZwInfoAdapter;
import com.elrevia.wangning.model.ZwColumn;
import com.elrevia.wangning.model.ZwInfo;
import com.elrevia.wangning.util.Command;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ZwListView extends BaseView implements View.OnClickListener{

	private PullRefreshListView listView;
	private ZwInfoAdapter adapter;
	private LinearLayout loadLayout;
	private ProgressBar loadProgressBar;
	private TextView loadText;
	private LinearLayout infoLayout;
	private TextView infoText;
	
	private TextView numText;
	/**
	 * Index of the page to fetch: 0 maps to list.htm, and 2 maps to list_2.htm.
	 */
	private int pageno;
	/**
	 * Rows added since the last pull refresh, counted across all pages; only a refresh resets it
	 * to 0.
	 */
	private int loadNum;
	/**
	 * Record count read from the page script, kept as text; it may be replaced by loadNum.
	 */
	private String totalNum;
	/**
	 * True while a request is outstanding; parseData returns early while it is set.
	 */
	private boolean inFetch;
	private boolean startRefresh; 
	private ZwColumn zw;
	private TextView titleText;

	public ZwListView(Activity context, ZwColumn zw) {
		super(context);
		this.zw = zw;
		init(); 
		initEvent();
		// pageno is 0 here, so list.htm is fetched and the total count is read.
		parseData(true);
	}  
	private void init(){
		view = LayoutInflater.from(context).inflate(R.layout.zw_list_view, null);
		numText = (TextView) view.findViewById(R.id.numText);
		numText.setText("");
		titleText = (TextView) view.findViewById(R.id.titleText); 
		listView = (PullRefreshListView) view.findViewById(R.id.listView);
		loadLayout = (LinearLayout) view.findViewById(R.id.loadLayout);
		loadProgressBar = (ProgressBar) view.findViewById(R.id.loadProgressBar);
		loadText = (TextView) view.findViewById(R.id.loadText);
		infoLayout = (LinearLayout) view.findViewById(R.id.infoLayout);
		infoText = (TextView) view.findViewById(R.id.infoText);
		
		infoLayout.setVisibility(View.GONE);
		titleText.setText(zw.getTopic());
		adapter = new ZwInfoAdapter(context, new ArrayList<ZwInfo>(),this);
		listView.setAdapter(adapter);
	}
	private void initEvent(){
		view.findViewById(R.id.backButton).setOnClickListener(this);
		listView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// startRefresh blocks a second refresh until LOAD_OVER, LOAD_FAIL or
				// LOAD_ALL_SUCESS resets it, so only one reload runs at a time.
				if(!startRefresh){
					pageno = 0;						
					adapter.setLoadOver(false);
					loadNum=0; 
					parseData(true);
				}
				startRefresh = true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Only rows tagged with a ZwInfo open the detail screen; taps on any other row are
				// ignored.
				if(view.getTag() instanceof ZwInfo){
					Intent intent = new Intent();
					intent.setClass(context, ShowZwInfoActivity.class);
					intent.putExtra("item", (ZwInfo)view.getTag());
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				}
			}
		});
	}
	/**
	 * Loads one list page: list.htm for the first page, list_N.htm after that.
	 * @param isfirst whether the total record count should be read from the page
	 */
	private void parseData(final boolean isfirst){
		
		String url = null;
		if(pageno==0){
			url = zw.getDataurl()+"list.htm";
		}else{
			url = zw.getDataurl()+"list_"+pageno+".htm";
		} 
		Log.v("ZwListView", url);
		// The URL is built and logged before this guard, so a call made during a fetch logs a URL
		// but sends no request.
		if(inFetch)return;
		inFetch = true;
		// 请求期间下拉刷新会把 pageno 改回 0：之前请求的页回来时不再用，改读第一页
		final int page = pageno;
		infoLayout.setVisibility(View.GONE);
		Ajax.getInst().get(url, new OnLoadDataListener() {

			@Override
			public void onError(String errorMessage) { 
				inFetch = false;
				if(page!=pageno){
					parseData(true);
					return;
				}
				// A 404 in the error text is taken as the end of the list, not as a failure.
				if(errorMessage.indexOf("错误代码：404")!=-1){ 
					sendMessage(Command.LOAD_ALL_SUCESS);
				}else{
					makeToast(errorMessage);
					sendMessage(Command.LOAD_FAIL);
				}
			}

			@Override
			public void onDataReceiver(String dataContent) { 
				if(page!=pageno){
					inFetch = false;
					parseData(true);
					return;
				}
				try {
					// Sent before any RELOAD_LIST for this page, so a first-page load clears the
					// old rows before new ones are added.
					sendMessage(Command.START_TO_ADD_ITEM);
					Element doc =  Jsoup.parse(dataContent); 
					// If the page has no element with this id, Jsoup returns null and the next
					// line throws, which the catch below turns into LOAD_FAIL.
					Element documentContainer = doc.getElementById("documentContainer");
					Elements trs =  documentContainer.getElementsByTag("tr");
					for(int i =0;i<trs.size();i++){
						Element tr = trs.get(i);
						Elements tds = tr.getElementsByTag("td");
						// Only rows with exactly five td cells are records; header rows and other
						// rows are skipped. The cells map in order to xh, the title and its link,
						// fwjg, fwzh and fwrq.
						if(tds.size()==5){
							ZwInfo info = new ZwInfo();
							String xh =tds.get(0).text(); 
							Element link = tds.get(1).child(0);
							String url = link.attr("href");
							String bt =tds.get(1).text();
							String fwjg =tds.get(2).text();
							String fwzh =tds.get(3).text();
							String fwrq =tds.get(4).text(); 
							info.setWjbt(bt);
							info.setXh(xh);
							info.setFwjg(fwjg);
							info.setFwjh(fwzh);
							info.setFwrq(fwrq);
							// The href is appended to the column's data URL unchanged.
							info.setUrl(zw.getDataurl()+url);
							info.setColumn(zw.getTopic());
							loadNum++;
	
							Message msg = new Message();
							msg.what = Command.RELOAD_LIST;
							Bundle data = new Bundle();
							data.putSerializable("item", info);
							msg.setData(data);
							sendMessage(msg);
						}
					} 
					
					if(isfirst){
						Elements scripts =  doc.getElementsByTag("script");
						// The count is read from the last script tag on the page; a page with no
						// script makes get(-1) throw, which ends in LOAD_FAIL.
						Element script= scripts.get(scripts.size()-1);
						parseTotalNum(script.html());
					}
					// If the script gives no count, or a call instead of a number, the count shown
					// falls back to the rows loaded so far.
					if(totalNum==null || totalNum.equals("getRecordNum()")){
						totalNum = loadNum+"";
					}
					sendMessage(Command.LOAD_OVER);
				} catch (Exception e) {
					
					e.printStackTrace();
					makeToast("数据加载异常");
					sendMessage(Command.LOAD_FAIL);
				}finally{
					// Cleared on success and on failure, so LOAD_NEXT_PAGE can start another fetch
					// afterwards.
					inFetch = false;
				}
			}
		});
	}  
	
	// Reads the record count from the m_nRecordCount line of the page script.
	private void parseTotalNum(String text){
    	try {
			String[] ss = text.split("\n");
			for (int i = 0; i < ss.length; i++) {
				String s = ss[i];
				if(s.indexOf("m_nRecordCount")!=-1){  
					// Example: the line m_nRecordCount = "125"; splits into a second part of
					// "125"; with spaces, and stripping quotes, semicolons and spaces leaves 125.
					String[] ts = s.split("\\="); 
					totalNum = ts[1];
					totalNum = totalNum.replaceAll("\"", "").replaceAll(";", "").replaceAll(" ", ""); 
					sendMessage(Command.FETCH_TOTALNUM_SUCESS);
					// An empty count or a count of 0 keeps the scan going for a later matching
					// line; any other value stops it.
					if(totalNum.equals("") || totalNum.equals("0")){
						continue;
					}
					break;
				}
			}
		} catch (Exception e) {
			// Failures are only logged; totalNum keeps whatever value it was last given.
			Log.e("OA", e.getMessage(), e);
		}
		 
	}
	@Override
	public void onClick(View v) {

		if (v.getId()==R.id.backButton) {
			context.finish();
		}
	} 

	@Override
	public void processMessage(Message msg) {
		super.processMessage(msg);
		if(msg.what== Command.RELOAD_LIST){
			ZwInfo vo = (ZwInfo) msg.getData().get("item");
			adapter.addNews(vo);
		}else if(msg.what== Command.CLEAR_ALL){
			adapter.clean();
		} 	
		else if(msg.what== Command.LOAD_OVER){
			listView.onRefreshComplete();
			startRefresh = false;
			loadLayout.setVisibility(View.GONE);
			// Example: 20 rows loaded out of 125 shows (20/125).
			numText.setText("("+loadNum+"/"+totalNum+")"); 
		}else if(msg.what== Command.LOAD_FAIL){
			listView.onRefreshComplete();
			startRefresh = false;
			loadLayout.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);
			infoText.setText("没有数据。");
		}else if(msg.what== Command.LOAD_ALL_SUCESS){
			listView.onRefreshComplete();
			startRefresh = false;
			loadLayout.setVisibility(View.GONE);
			adapter.setLoadOver(true);
			adapter.notifyDataSetChanged();
		}else if(msg.what== Command.LOAD_NEXT_PAGE){
			// A request that comes while a page is loading is dropped. Otherwise the next page is
			// fetched when at least 20 rows are loaded, and the list is marked finished when fewer
			// are.
			if(!inFetch && loadNum>=20){
				// Example: after page 0 has added 20 rows, list_1.htm is fetched with isfirst
				// false, so the total count is not read again.
				pageno = pageno+1;
				parseData(false);
			}else if(!inFetch){
				sendMessage(Command.LOAD_ALL_SUCESS);
			}
		}			
		else if(msg.what== Command.FETCH_TOTALNUM_SUCESS){ 
			numText.setText("("+loadNum+"/"+totalNum+")");
		}		
		else if(msg.what== Command.START_TO_ADD_ITEM){ 
			// pageno 0 means an initial load or a refresh, so the rows already shown are removed
			// first.
			if(pageno==0){
				adapter.clean();
			}
		} 				
	}

}
