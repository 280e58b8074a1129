/*
 * Downloads the HTML page at url, pulls link rows out of one table with jsoup and shows them as a
 * pull-to-refresh list; tapping a row opens that row's url in ShowContentActivity. The
 * constructor's flag picks the parser. A value of 0 uses parseData, which reads the first element
 * with class "menu". A value of 1 uses parseJGSZ, which reads a nested table by position. Each
 * parser sends START_TO_ADD_ITEM, then one RELOAD_LIST per link, then LOAD_OVER, and
 * processMessage below applies these codes to the adapter and counters.
 */
package com.elrevia.wenchang.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cj.gov.activity.R;
import com.cj.gov.activity.ShowContentActivity;
import com.elrevia.net.Ajax;
import com.elrevia.view.BaseView;
import com.elrevia.view.OnLoadDataListener;
import com.elrevia.wangning.adapter.UrlContentAdapter;
import com.elrevia.wangning.model.UrlContent;
import com.elrevia.wangning.util.Command;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JgContentListView extends BaseView implements View.OnClickListener {

	private TextView numText,titleText;
	private PullRefreshListView listView;
	private LinearLayout loadLayout;
	private ProgressBar loadProgressBar;
	private TextView loadText;
	private LinearLayout infoLayout;
	private TextView infoText;
	private UrlContentAdapter adapter;
	/**
	 * True from the first pull until a load ends, so that further pulls during that load are
	 * ignored.
	 */
	private boolean startRefresh;
	/**
	 * True while a request is outstanding; each parser returns without fetching while it is set,
	 * and both the error and data callbacks clear it.
	 */
	private boolean inFetch;
	private String url;
	private String title;
	/**
	 * Links counted during the current load; it is reset only by a pull-to-refresh.
	 */
	private int loadNum;
	/**
	 * Kept as text for the counter label and set to loadNum once parsing ends.
	 */
	private String totalNum;
	private int flag;

	public JgContentListView(Activity context,String title,String url,int flag) {
		super(context);
		this.title=title;
		this.url=url;
		this.flag=flag;
		init();
		initEvent();
		// A flag other than 0 or 1 fetches nothing here, but a later pull still loads the page
		// through parseData.
		if(flag==0){
			parseData(true);
		}else if(flag==1){
			parseJGSZ(true);
		}
	}

	private void init() {
		view = LayoutInflater.from(context).inflate(R.layout.urlcontent_list_view, null);
		numText=(TextView)view.findViewById(R.id.numText);
		numText.setText("");
		titleText=(TextView)view.findViewById(R.id.titleText);
		listView=(PullRefreshListView)view.findViewById(R.id.listView);
		loadLayout=(LinearLayout)view.findViewById(R.id.loadLayout);
		loadProgressBar=(ProgressBar)view.findViewById(R.id.loadProgressBar);
		loadText=(TextView)view.findViewById(R.id.loadText);
		infoLayout=(LinearLayout)view.findViewById(R.id.infoLayout);
		infoText=(TextView)view.findViewById(R.id.infoText);
		
		infoLayout.setVisibility(View.GONE);
		
		titleText.setText(title);
		adapter=new UrlContentAdapter(context, new ArrayList<UrlContent>());
		listView.setAdapter(adapter);
	}
	
	private void initEvent(){
		view.findViewById(R.id.backButton).setOnClickListener(this);
		listView.setonRefreshListener(new PullRefreshListView.OnRefreshListener(){

			@Override
			public void onRefresh() {
				// startRefresh stays true until message LOAD_OVER, LOAD_FAIL or LOAD_ALL_SUCESS
				// arrives, so repeated pulls during one reload start no second fetch.
				if(!startRefresh){
					// Without this reset the count would carry over, so ten links loaded twice
					// would read 20.
					loadNum=0;
					totalNum="";
					// reload with the same parser that was used initially
					if(flag==1){
						parseJGSZ(true);
					}else{
						parseData(true);
					}
				}
				startRefresh=true;
			}});
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		    	// The clicked row's tag supplies the link, and a row with no tag is ignored; the
		    	// extra title is this list's title, not the item's.
		    	UrlContent vo=(UrlContent)view.getTag();
		    	if(vo!=null){
		    		Intent intent=new Intent();
		    		intent.setClass(context, ShowContentActivity.class);
		    		intent.putExtra("title", title);
		    		intent.putExtra("url", vo.getUrl());
		    		context.startActivity(intent);
		    		context.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		    	}				
			}});
	}

	private void parseJGSZ(boolean isfirst) {
		if(!inFetch){
			inFetch=true;
			infoLayout.setVisibility(View.GONE);
			Ajax.getInst().get(url, new OnLoadDataListener() {
				public void onError(String errorMessage) {
					inFetch=false;
					// A reply containing the 404 marker ends the load quietly, without the "no
					// data" panel; because START_TO_ADD_ITEM is not sent, rows already shown stay
					// in the list.
					if (errorMessage.indexOf("错误代码：404") != -1) {
						sendMessage(Command.LOAD_ALL_SUCESS);
					} else {
						makeToast(errorMessage);
						sendMessage(Command.LOAD_FAIL);
					}
				}

				@Override
				public void onDataReceiver(String dataContent) {
					try{
						// Sent before any RELOAD_LIST item so the adapter is emptied before the new
						// rows are added.
						sendMessage(Command.START_TO_ADD_ITEM);
						Document document = Jsoup.parse(dataContent);
						// :eq(2) matches a table whose sibling index is 2. If nothing matches,
						// first() yields null and the next line throws, which the catch turns into
						// LOAD_FAIL.
						Element ele=document.select("div table tbody tr td table:eq(2)").first();
						Elements trs=ele.getElementsByTag("tr");
						for (int i = 0; i < trs.size(); i++) {
							// Each row gives one link from its first cell and a second link only
							// when it has exactly two cells. A row with no cells throws and fails
							// the whole load.
							Elements tds=trs.get(i).getElementsByTag("td");
							Element link=tds.get(0).getElementsByTag("a").first();
							// The href is appended to url as plain text without URL resolution, so
							// it only forms a working address when it is relative to url.
							UrlContent vo=new UrlContent(link.text(),url+link.attr("href"));
							loadNum++;
							Message msg=new Message();
							msg.what=Command.RELOAD_LIST;
							Bundle data=new Bundle();
							data.putSerializable("item", vo);
							msg.setData(data);
							sendMessage(msg);
							if(tds.size()==2){
								link=tds.get(1).getElementsByTag("a").first();
								vo=new UrlContent(link.text(),url+link.attr("href"));
								loadNum++;
								msg=new Message();
								msg.what=Command.RELOAD_LIST;
								data=new Bundle();
								data.putSerializable("item", vo);
								msg.setData(data);
								sendMessage(msg);
							}
						}
						// The total is simply the number of links parsed, so the label reads, for
						// example, "(12/12)".
						totalNum=loadNum+"";
						sendMessage(Command.LOAD_OVER);
					}catch(Exception ex){
						ex.printStackTrace();
						makeToast("数据加载异常");
						sendMessage(Command.LOAD_FAIL);
					}finally{
						// Clearing inFetch in finally means that both a successful parse and a
						// thrown exception allow the next fetch.
						inFetch=false;
					}
				}
			});
		}
	}
	
	private void parseData(boolean isfirst) {
		if(!inFetch){
			inFetch=true;
			infoLayout.setVisibility(View.GONE);
			Ajax.getInst().get(url, new OnLoadDataListener() {
				public void onError(String errorMessage) {
					inFetch=false;
					if (errorMessage.indexOf("错误代码：404") != -1) {
						sendMessage(Command.LOAD_ALL_SUCESS);
					} else {
						makeToast(errorMessage);
						sendMessage(Command.LOAD_FAIL);
					}
				}

				@Override
				public void onDataReceiver(String dataContent) {
					try{
						sendMessage(Command.START_TO_ADD_ITEM);
						Document document = Jsoup.parse(dataContent);
						// This differs from parseJGSZ only in where the table comes from: the
						// first element with class "menu". A page without one throws and ends in
						// LOAD_FAIL.
						Element ele=document.getElementsByClass("menu").first();
						Elements trs=ele.getElementsByTag("tr");
						for (int i = 0; i < trs.size(); i++) {
							Elements tds=trs.get(i).getElementsByTag("td");
							Element link=tds.get(0).getElementsByTag("a").first();
							UrlContent vo=new UrlContent(link.text(),url+link.attr("href"));
							loadNum++;
							Message msg=new Message();
							msg.what=Command.RELOAD_LIST;
							Bundle data=new Bundle();
							data.putSerializable("item", vo);
							msg.setData(data);
							sendMessage(msg);
							if(tds.size()==2){
								link=tds.get(1).getElementsByTag("a").first();
								vo=new UrlContent(link.text(),url+link.attr("href"));
								loadNum++;
								msg=new Message();
								msg.what=Command.RELOAD_LIST;
								data=new Bundle();
								data.putSerializable("item", vo);
								msg.setData(data);
								sendMessage(msg);
							}
						}
						totalNum=loadNum+"";
						sendMessage(Command.LOAD_OVER);
					}catch(Exception ex){
						ex.printStackTrace();
						makeToast("数据加载异常");
						sendMessage(Command.LOAD_FAIL);
					}finally{
						inFetch=false;
					}
				}
			});
		}
	}
	
	
	/**
	 * Runs the base handling first. RELOAD_LIST adds one item, START_TO_ADD_ITEM and CLEAR_ALL
	 * clear the list, LOAD_OVER ends a successful load, LOAD_FAIL ends a failed load and shows "no
	 * data", and LOAD_ALL_SUCESS ends a load that answered 404.
	 */
	@Override
	public void processMessage(Message msg){
		super.processMessage(msg);
		if(msg.what==Command.RELOAD_LIST){
			UrlContent vo=(UrlContent)msg.getData().get("item");
			adapter.addNews(vo);
			
		}else if(msg.what==Command.CLEAR_ALL){
			adapter.clean();
		}else if(msg.what==Command.LOAD_OVER){
			listView.onRefreshComplete();
			startRefresh=false;
			loadLayout.setVisibility(View.GONE);
		    // This shows links loaded over the total; after a completed load both numbers are
		    // equal.
		    numText.setText("("+loadNum+"/"+totalNum+")");			
		}else if(msg.what==Command.LOAD_FAIL){
			listView.onRefreshComplete();
			startRefresh=false;
			loadLayout.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);
			infoText.setText("没有数据。");
		}else if(msg.what==Command.LOAD_ALL_SUCESS){
			listView.onRefreshComplete();
			startRefresh=false;
			loadLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}else if(msg.what==Command.FETCH_TOTALNUM_SUCESS){
			numText.setText("("+loadNum+"/"+totalNum+")");
		}else if(msg.what==Command.START_TO_ADD_ITEM){
			adapter.clean();
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.backButton){
			context.finish();
		}
	}

}
