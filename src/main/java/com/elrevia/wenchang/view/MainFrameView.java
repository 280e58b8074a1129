/*
 * Builds the home screen: a list of recently published documents whose header holds a grid of six
 * shortcut icons. The constructor must run init, initData, then initEvent in that order, because
 * each step uses views or lists created by the one before. initData ends by starting the fetch in
 * parseMainData. That method parses the page's table rows into ZwInfo objects and posts each one
 * as a message, and processMessage turns those messages into adapter updates. The infetch flag is
 * shared by the fetch callbacks and processMessage, and it keeps two fetches from overlapping.
 */
package com.elrevia.wenchang.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.cj.gov.activity.ContentListActivity;
import com.cj.gov.activity.MoreViewActivity;
import com.cj.gov.activity.R;
import com.cj.gov.activity.ShowContentActivity;
import com.cj.gov.activity.ShowZwInfoActivity;
import com.cj.gov.activity.ZwDataActivity;
import com.elrevia.net.Ajax;
import com.elrevia.util.ExitApplication;
import com.elrevia.view.BaseView;
import com.elrevia.view.OnLoadDataListener;
import com.elrevia.wangning.adapter.MainIconAdapter;
import com.elrevia.wangning.adapter.MainListAdapter;
import com.elrevia.wangning.model.MainIcon;
import com.elrevia.wangning.model.ZwInfo;
import com.elrevia.wangning.util.Command;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainFrameView extends BaseView implements View.OnClickListener {
	/*
	 * 首页的view
	 */
	
	private ListView listView;
	/**
	 * Grid inside the list header. It is created in initData, so the click listener set in
	 * initEvent needs initData to have run first.
	 */
	private GridView headView;
	private MainListAdapter listAdapter;
	private List<MainIcon> icons;//葵花宝典的icon
	
	private MainFrameView thisView = this;
	
	/**
	 * True from the start of a request until its callback or a LOAD_OVER or LOAD_FAIL message
	 * clears it. While true, parseMainData does nothing.
	 */
	private boolean infetch;
	
	public MainFrameView(Activity context) {
		super(context);
		
		// init must come first because initData attaches the adapter to the listView that init
		// looks up.
		init();
		initData();
		initEvent();
	}

	public void init() {
		// Fills the inherited view field, which every later findViewById call in this class
		// searches.
		view = LayoutInflater.from(context).inflate(
				R.layout.mainframe_layout, null);
		
		listView = (ListView) view.findViewById(R.id.listView);
		
	}
	
	private void initData(){
		icons = new ArrayList<MainIcon>();
		icons.add(new MainIcon("公开指南","http://publicinfo.example/cjxxgk/szf/gkzn/",R.drawable.hi_gkzn,1));
		icons.add(new MainIcon("目录简介","http://publicinfo.example/cjxxgk/szf/gkmljj/",R.drawable.hi_mljj,1));
		icons.add(new MainIcon("公开年报","http://publicinfo.example/cjxxgk/szf/gknb/",R.drawable.hi_gknb,2));
		icons.add(new MainIcon("公开内容","http://publicinfo.example/cjxxgk/index.html",R.drawable.hi_gknr,4));
		icons.add(new MainIcon("规章制度","http://publicinfo.example/cjxxgk/szf/zfxggd/",R.drawable.hi_gzzd,2));
		icons.add(new MainIcon("监督举报","http://publicinfo.example/cjxxgk/szf/jdts/",R.drawable.hi_jdjb,1));
		
		View v = LayoutInflater.from(context).inflate(R.layout.main_listview_head, null);
		headView = (GridView) v.findViewById(R.id.gridView);
		// The header view goes to the adapter, and the list starts empty. Rows arrive one at a
		// time through message RELOAD_LIST.
		listAdapter = new MainListAdapter(this,v,new ArrayList<ZwInfo>());
		listView.setAdapter(listAdapter);
		
		MainIconAdapter adapter = new MainIconAdapter(context,icons);
		headView.setAdapter(adapter);
		
		// Measures one icon cell with an unspecified size (measure(0, 0)) and doubles its height
		// for two rows of icons. Ten density-scaled pixels are then added twice. Example: a 100 px
		// cell at density 2 gives 200 + 2 × 20 = 240 px.
		View listItem = adapter.getView(0, null, headView);
		listItem.measure(0, 0);// 计算子项View 的宽高
		int totalHeight = listItem.getMeasuredHeight()*2;
		
		ViewGroup.LayoutParams params = headView.getLayoutParams();
		params.height = (int) (totalHeight + context.getResources().getDisplayMetrics().density * 10*2);
		
		// The fetch starts only after the adapter is attached, so rows posted from the callback
		// have a list to go into.
		parseMainData();
	}

	private void parseMainData(){
		Log.v("OA","MainFrameView.parseMainData()");
		// While a request is pending, further calls are ignored. The flag is cleared on error, in
		// the finally block after parsing, and again on LOAD_OVER or LOAD_FAIL.
		if (!infetch) {
			infetch = true;
			String url = "http://publicinfo.example/cjxxgk/zzzxgklist.html";

			Ajax.getInst().get(url, new OnLoadDataListener() {

				@Override
				public void onError(String errorMessage) {
					// A 404 is detected by searching the error text. It marks the list as fully
					// loaded (LOAD_ALL_SUCESS) without a toast. Any other error shows a toast and
					// sends LOAD_FAIL.
					if (errorMessage.indexOf("错误代码：404")!=-1) {
						sendMessage(Command.LOAD_ALL_SUCESS);
					}else {
						makeToast(errorMessage);
						sendMessage(Command.LOAD_FAIL);
					}
					
					infetch = false;
				}

				@Override
				public void onDataReceiver(String dataContent) {
					try {
						// Sent before parsing, so processMessage clears any earlier rows and a
						// refetch rebuilds the list rather than adding to it.
						sendMessage(Command.START_TO_ADD_ITEM);
						
						// If there is no documentContainer, the null result throws here. The catch
						// then shows a toast and sends LOAD_FAIL.
						Element doc = Jsoup.parse(dataContent);
						Element documentContainer = doc.getElementById("documentContainer");
						Elements trs = documentContainer.getElementsByTag("tr");
						
						for (int i = 0; i < trs.size(); i++) {
							Element tr = trs.get(i);
							Elements tds = tr.getElementsByTag("td");
							// Only rows with exactly five cells are read, and every other row is
							// skipped. The cells are read in this order: serial number, title
							// (whose first child is the link), issuing body, document number and
							// date.
							if (tds.size() == 5) {
								ZwInfo info = new ZwInfo();
								String xh = tds.get(0).text();
								// If the title cell has no child element, this throws and the
								// catch below sends LOAD_FAIL. Rows already posted before that
								// point are not taken back.
								Element link = tds.get(1).child(0);
								String url = link.attr("href");
								String bt = tds.get(1).text();
								String fwjg = tds.get(2).text();
								String fwzh = tds.get(3).text();
								String fwrq = tds.get(4).text();
								info.setWjbt(bt);
								info.setXh(xh);
								info.setFwjg(fwjg);
								info.setFwjh(fwzh);
								info.setFwrq(fwrq);
								// The href is joined to a fixed directory prefix as a relative
								// path. For example, href "x/1.html" becomes that prefix followed
								// by "x/1.html".
								info.setUrl("http://publicinfo.example/cjxxgk/"+url);
								info.setColumn("组配分类");
								// Each row is posted separately as RELOAD_LIST, with the ZwInfo
								// under the key "item" that processMessage reads back.
								Message msg = new Message();
								msg.what = Command.RELOAD_LIST;
								Bundle data = new Bundle();
								data.putSerializable("item", info);
								msg.setData(data);
								sendMessage(msg);
							}
						}
						
						sendMessage(Command.LOAD_OVER);
						
						
					} catch (Exception e) {
						e.printStackTrace();
						makeToast("数据加载异常");
						sendMessage(Command.LOAD_FAIL);
					} finally {
						infetch = false;

					}
				}
			});
		}
	}
	
	public void initEvent(){
		// 最近更新的list事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rows whose view tag is a ZwInfo open the detail screen, and clicks on any
				// other row do nothing. The item is read from the tag, not from position.
				if (view.getTag() != null&& view.getTag() instanceof ZwInfo) {
					Intent intent = new Intent();
					intent.setClass(context,ShowZwInfoActivity.class);
					intent.putExtra("item",(ZwInfo)view.getTag());
					context.startActivity(intent);
					// Registers the current activity with ExitApplication. The "exit app" entry on
					// the More screen calls exit() on that same instance.
					ExitApplication.getInstance().addActivity(context);
					context.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
				}
			}
		});
		
		// 操作处理
		headView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				
				// pos indexes icons directly, because the grid adapter was built from this same
				// list in this same order.
				MainIcon icon = icons.get(pos);
				// The icon's flag picks the target screen. 4 opens ZwDataActivity with no extras,
				// 1 opens ShowContentActivity and 2 opens ContentListActivity, both with the
				// icon's title and url. Any other flag does nothing.
				if (icon.getFlag()==4) {
					Intent intent = new Intent();
					intent.setClass(context,ZwDataActivity.class);
					context.startActivity(intent);
					ExitApplication.getInstance().addActivity(context);
					context.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
				}else if(icon.getFlag()==1){
					Intent intent = new Intent();
					intent.setClass(context,ShowContentActivity.class);
					intent.putExtra("title", icon.getName());
					intent.putExtra("url", icon.getUrl());
					context.startActivity(intent);
					ExitApplication.getInstance().addActivity(context);
					context.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
				}else if(icon.getFlag()==2){
					Intent intent = new Intent();
					intent.setClass(context,ContentListActivity.class);
					intent.putExtra("title", icon.getName());
					intent.putExtra("url", icon.getUrl());
					context.startActivity(intent);
					ExitApplication.getInstance().addActivity(context);
					context.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
				}
			}
		});
		
		// button1 is looked up in the inflated layout, and this class handles it in onClick, which
		// opens MoreViewActivity.
		view.findViewById(R.id.button1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.button1) {
			Intent intent = new Intent();
			intent.setClass(context, MoreViewActivity.class);
			context.startActivity(intent);
			ExitApplication.getInstance().addActivity(context);
			context.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
		}
	}
	
	public void processMessage(Message msg){
		// The base class handles the message first. After that, FETCH_MAIN_DATA restarts the fetch,
		// which is still subject to the infetch guard.
		super.processMessage(msg);
			
		if (msg.what==Command.FETCH_MAIN_DATA) {
			parseMainData();
		}
		
		// This chain is separate from the FETCH_MAIN_DATA check above, so each message goes
		// through both.
		if (msg.what==Command.RELOAD_LIST) {
			Bundle data = msg.getData();
			// The key "item" must match the one used when parseMainData builds the message,
			// otherwise the lookup returns null.
			ZwInfo item = (ZwInfo) data.get("item");
			listAdapter.addNews(item);
		}else if(msg.what==Command.CLEAR_ALL || msg.what==Command.START_TO_ADD_ITEM){
			listAdapter.clean();
		}else if (msg.what==Command.LOAD_OVER) {
			infetch = false;
		}else if(msg.what==Command.LOAD_FAIL){
			infetch = false;
		}else if(msg.what==Command.LOAD_ALL_SUCESS){
			// Marks the adapter as having no more data and redraws it. Here this message is sent
			// only from the 404 branch of the fetch.
			listAdapter.setLoadOver(true);
			listAdapter.notifyDataSetChanged();
		}
	
	}
	
	public void addView(BaseView view) {

	}
	
	public MainFrameView getThisView() {
		return thisView;
	}

	public void setThisView(MainFrameView thisView) {
		this.thisView = thisView;
	}
}
