/*
 * Shows a paged list of NewPush items read from JSON files under dataUrl. fetchData requests the
 * page in pageno, at most one request at a time because of inFetch. Each parsed entry is sent as
 * its own RELOAD_LIST message, and LOAD_OVER follows once all are sent; processMessage applies
 * these to the adapter and the refresh views. A LOAD_NEXT_PAGE message advances pageno while it is
 * below pagecount, and a pull to refresh goes back to page 0. Tapping a tagged row opens
 * ShowVideoNewActivity with that item and dataUrl.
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
import com.cj.gov.activity.ShowVideoNewActivity;
import com.elrevia.net.Ajax;
import com.elrevia.view.BaseView;
import com.elrevia.view.OnLoadDataListener;
import com.elrevia.wangning.adapter.VideoNewAdapter;
import com.elrevia.wangning.model.NewPush;
import com.elrevia.wangning.util.Command;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoDataListView extends BaseView implements View.OnClickListener{
	
	private VideoNewAdapter adapter;
	private LinearLayout loadLayout;
	private LinearLayout infoLayout;
	private ProgressBar loadProgressBar;
	private TextView loadText;
	private TextView infoText;
	/**
	 * pageno is the page being requested; pageindex and pagecount are overwritten from each
	 * successful response.
	 */
	private int pageno;
	private int pageindex;
	private int pagecount;
	private boolean startRefresh;
	private PullRefreshListView listView;
	private String dataUrl;
	/**
	 * Set from the start of a request until its callback finishes; fetchData does nothing while it
	 * is true.
	 */
	private boolean inFetch;
	
	public VideoDataListView(Activity context,String dataUrl) {
		super(context);
		this.dataUrl = dataUrl;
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
		// The adapter starts empty; items reach it only through RELOAD_LIST messages.
		adapter = new VideoNewAdapter(context,new ArrayList<NewPush>(),this);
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
				// startRefresh keeps a second pull from restarting the fetch until LOAD_OVER,
				// LOAD_FAIL or LOAD_ALL_SUCESS resets it; a refresh goes back to page 0 and clears
				// the list first.
				if(!startRefresh){
					pageno = 0;
					adapter.setLoadOver(false);
					adapter.clean();
					fetchData();
				}
				startRefresh = true;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Rows without a NewPush tag are ignored. dataUrl travels as rootURL next to the
				// item.
				if(view.getTag() != null){
					NewPush vo = (NewPush) view.getTag();
					Intent showIntent = new Intent(context,ShowVideoNewActivity.class);
					showIntent.putExtra("item", vo);
					showIntent.putExtra("rootURL", dataUrl);
					context.startActivity(showIntent);
				}
			}
		}
		);
	}
	
	private void playMedia(NewPush vo){
		
	}
	
	@Override
	public void onClick(View v) {

	}
	
	/**
	 * 抓取数据
	 */
	private void fetchData() {
		if (!inFetch) {
			inFetch = true;
			// 请求期间下拉刷新会把 pageno 改回 0：之前请求的页回来时不再用，改读第一页
			final int page = pageno;
			String url = "";
			// pageno 0 gives dataUrl + "index.json" and pageno 2 gives dataUrl + "index_2.json",
			// so dataUrl must already end with a path separator.
			if(pageno == 0){
				url = dataUrl+"index.json";
			}else{
				url = dataUrl+"index_"+pageno+".json";
			}
			Log.v("DataListView", url);
			infoLayout.setVisibility(View.GONE);
			Ajax.getInst().get(url, new OnLoadDataListener() {
				/**
				 * 读取数据发生错误
				 */
				@Override
				public void onError(String errorMessage) {
					inFetch = false;
					// The stale result is dropped and the current pageno is fetched. inFetch was
					// cleared just above, otherwise this call would return at once.
					if(page != pageno){
						fetchData();
						return;
					}
					// A 404 marks the end of the pages (LOAD_ALL_SUCESS) rather than an error.
					if(errorMessage.indexOf("错误代码：404")!=-1){
						sendMessage(Command.LOAD_ALL_SUCESS);
					}else{
						makeToast(errorMessage);
						sendMessage(Command.LOAD_FAIL);
					}
				}

				@Override
				public void onDataReceiver(String dataContent) {
					// This check sits outside the try, so the finally below does not run for it;
					// inFetch is cleared by hand before the refetch.
					if(page != pageno){
						inFetch = false;
						fetchData();
						return;
					}
					try {
						// The feed uses '|' where JSON expects double quotes. Real quotes are
						// first turned into single quotes, then every '|' becomes '"', so
						// {|list|:[]} parses as {"list":[]}. Swapping the two steps would turn the
						// new quotes into single quotes as well.
						dataContent = dataContent.replaceAll("\"", "'");
						dataContent = dataContent.replaceAll("\\|", "\"");
						JSONObject json = new JSONObject(dataContent);
						JSONArray jsons = json.getJSONArray("list");
						// A missing pagecount or pageindex throws, which leads to the LOAD_FAIL
						// branch below.
						pagecount = json.getInt("pagecount");
						pageindex = json.getInt("pageindex");
						// An empty list is reported with LOAD_FAIL only on page 0; later pages send
						// nothing, and inFetch is still cleared by the finally block.
						if(jsons == null || jsons.length() < 1){
							if(pageindex == 0){
								sendMessage(Command.LOAD_FAIL);
							}
						}else{
							for(int i=0;i<jsons.length();i++){
								JSONObject obj = jsons.getJSONObject(i);
								// Entries whose id is absent or JSON null are skipped without a
								// message.
								if(obj.isNull("id")){
									continue;
								}
								NewPush vo = new NewPush();
								String img = obj.getString("titleimg");
								// Image paths are relative to dataUrl; an empty string leaves the
								// field unset. A missing key throws mid-loop, so items already
								// sent stay in the list and LOAD_FAIL follows.
								if(!"".equals(img))
									vo.setTitleimg(dataUrl+img);
								img = obj.getString("file");
								if(!"".equals(img))
									vo.setThumburl(dataUrl+img);
								vo.setNewid(obj.getString("id"));
								vo.setPosttime(obj.getString("posttime"));
								vo.setRecurl(obj.getString("recurl"));
								vo.setTitle(obj.getString("title"));
								vo.setContent(obj.getString("content"));
								
								// Each item goes out as its own RELOAD_LIST message for
								// processMessage to add, and LOAD_OVER follows once all of them are
								// sent.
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
			NewPush vo = (NewPush) msg.getData().get("item");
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
			// The load-over flag is set and the list is then redrawn so the adapter's end state
			// shows.
			adapter.setLoadOver(true);
			adapter.notifyDataSetChanged();
		}else if(msg.what == Command.LOAD_NEXT_PAGE){
			// Ignored while a request is running. With pagecount 3, successive messages fetch
			// pages 1, 2 and 3. At pageno 3 the next message only marks the adapter load-over. A
			// page that returns 404 ends paging through LOAD_ALL_SUCESS.
			if(!inFetch){
				if(pageno < pagecount){
					pageno++;
					fetchData();
				}else{
					adapter.setLoadOver(true);
				}
			}
		}
	}
}
