/*
 * Shows ZhuanTi entries from one fixed JSON index, optionally under an ImageHeadView header.
 * fetchData, guarded by inFetch, requests the index and decodes the response. It then sends
 * CLEAR_ALL, one RELOAD_LIST message per entry that has a recurl, and LOAD_OVER at the end, or
 * LOAD_FAIL on an empty list or an error. processMessage applies these to the adapter and the
 * refresh and info views. A pull to refresh reloads the same index, and tapping an entry opens
 * ZtDataListActivity with it.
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
import com.cj.gov.activity.ZtDataListActivity;
import com.elrevia.net.Ajax;
import com.elrevia.view.BaseView;
import com.elrevia.view.OnLoadDataListener;
import com.elrevia.wangning.adapter.ZhuanTiAdapter;
import com.elrevia.wangning.model.ZhuanTi;
import com.elrevia.wangning.util.Command;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZTListView extends BaseView implements View.OnClickListener{
	
	private ZhuanTiAdapter adapter;
	private LinearLayout loadLayout;
	private LinearLayout infoLayout;
	private ProgressBar loadProgressBar;
	private TextView loadText;
	private TextView infoText;
	private int pagecount;
	private boolean startRefresh;
	private PullRefreshListView listView;
	private boolean inFetch;
	private boolean hasHeaderImage;
	
	public ZTListView(Activity context,boolean hasHeaderImage) {
		super(context);
		// hasHeaderImage must be set before init, which reads it to decide whether to add the
		// header.
		this.hasHeaderImage = hasHeaderImage;
		init();
		initEvent();
	}


	public void init(){
		view = LayoutInflater.from(context).inflate(R.layout.n_list_view, null);
		listView = (PullRefreshListView) view.findViewById(R.id.listView);
		
		loadLayout = (LinearLayout) view.findViewById(R.id.loadLayout);
		loadProgressBar = (ProgressBar) view.findViewById(R.id.loadProgressBar);
		loadText = (TextView) view.findViewById(R.id.loadText);
		infoLayout = (LinearLayout) view.findViewById(R.id.infoLayout);
		infoText = (TextView) view.findViewById(R.id.infoText);
		infoLayout.setVisibility(View.GONE);
		// addHeaderView is called before setAdapter, which older Android ListView versions
		// require.
		if(hasHeaderImage){
			ImageHeadView headerView = new ImageHeadView(context);
			listView.addHeaderView(headerView.getView());
		}
		adapter = new ZhuanTiAdapter(context,new ArrayList<ZhuanTi>());
		listView.setAdapter(adapter);
		fetchData();
	}
	
	/**
	 * 初始化事件监听
	 */
	public void initEvent(){
		listView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// startRefresh keeps a second pull from starting another fetch until LOAD_OVER,
				// LOAD_FAIL or LOAD_ALL_SUCESS resets it.
				if(!startRefresh){
					// The list is not cleared here. Clearing happens only when a non-empty
					// response arrives, so a failed refresh keeps the current entries.
					fetchData();
				}
				startRefresh = true;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if(view.getTag() != null){
					Intent showIntent = new Intent(context,ZtDataListActivity.class);
					showIntent.putExtra("item", (ZhuanTi)view.getTag());
					context.startActivity(showIntent);
				}
			}
		}
		);
	}
	
	@Override
	public void onClick(View v) {

	}
	
	/**
	 * 抓取数据
	 */
	private void fetchData() {
		// There is no paging: every call requests the same index.
		if (!inFetch) {
			inFetch = true;
			String url = "http://www.city-portal.example/gov/app/zhuant/index.json";
			Log.v("ZTListView", url);
			infoLayout.setVisibility(View.GONE);
			Ajax.getInst().get(url, new OnLoadDataListener() {
				/**
				 * 读取数据发生错误
				 */
				@Override
				public void onError(String errorMessage) {
					inFetch = false;
					// A 404 is not shown as an error; LOAD_ALL_SUCESS ends the load and redraws the
					// list.
					if(errorMessage.indexOf("错误代码：404")!=-1){
						sendMessage(Command.LOAD_ALL_SUCESS);
					}else{
						makeToast(errorMessage);
						sendMessage(Command.LOAD_FAIL);
					}
				}

				@Override
				public void onDataReceiver(String dataContent) {
					try {
						// This is the same '|'-to-quote decoding as in the paged video list: real
						// double quotes become single quotes first, then each '|' becomes '"'.
						dataContent = dataContent.replaceAll("\"", "'");
						dataContent = dataContent.replaceAll("\\|", "\"");
						JSONObject json = new JSONObject(dataContent);
						JSONArray jsons = json.getJSONArray("list");
						// An empty list shows the no-data text (LOAD_FAIL); otherwise the old
						// topics are cleared (CLEAR_ALL) before the new ones are added.
						if(jsons == null || jsons.length() < 1){
							sendMessage(Command.LOAD_FAIL);
						}else{
							sendMessage(Command.CLEAR_ALL);
							for(int i=0;i<jsons.length();i++){
								JSONObject obj = jsons.getJSONObject(i);
								// Entries without a usable recurl are skipped. recurl becomes the
								// ZhuanTi code, and a missing name throws, which leads to
								// LOAD_FAIL after the entries already sent.
								if(obj.isNull("recurl")){
									continue;
								}
								String code = obj.getString("recurl");
								String name = obj.getString("name");
								ZhuanTi vo = new ZhuanTi(code,name);
								Message msg = new Message();
								msg.what = Command.RELOAD_LIST;
								Bundle data = new Bundle();
								data.putSerializable("item", vo);
								msg.setData(data);
								sendMessage(msg);
							}
							sendMessage(Command.LOAD_OVER);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						makeToast("数据加载异常");
						sendMessage(Command.LOAD_FAIL);
					} finally {
						inFetch = false;
					}
				}
			});
		}
	}
	

	@Override
	public void processMessage(Message msg) {
		super.processMessage(msg);
		if(msg.what == Command.RELOAD_LIST){
			ZhuanTi vo = (ZhuanTi) msg.getData().get("item");
			adapter.addNews(vo);
		}else if(msg.what == Command.CLEAR_ALL){
			adapter.clean();
		}else if(msg.what == Command.LOAD_OVER){
			listView.onRefreshComplete();
			startRefresh = false;
			loadLayout.setVisibility(View.GONE);
		}else if(msg.what == Command.LOAD_FAIL){
			listView.onRefreshComplete();
			startRefresh = false;
			loadLayout.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);
			infoText.setText("没有数据。");
		}else if(msg.what == Command.LOAD_ALL_SUCESS){
			listView.onRefreshComplete();
			startRefresh = false;
			loadLayout.setVisibility(View.GONE);
			// Unlike the paged list, only the refresh state and visibility are reset before the
			// redraw; no load-over flag is set.
			adapter.notifyDataSetChanged();
		}
	}
}
