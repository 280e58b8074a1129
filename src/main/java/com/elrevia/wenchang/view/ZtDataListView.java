/*
 * Shows a paged news list for one topic. Pages are fetched as JSON from a base URL made from the
 * topic's code. fetchData requests one page at a time through Ajax. Its callback parses the reply,
 * turns each entry into a NewPush and posts messages. processMessage applies those messages to the
 * adapter and to the loading and info panels. The fields pageno, inFetch and startRefresh are
 * shared between pull-to-refresh, next-page requests and the network callbacks, and they decide
 * which page is read and whether a reply is still wanted.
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
import com.cj.gov.activity.ShowPushNewActivity;
import com.elrevia.net.Ajax;
import com.elrevia.view.BaseView;
import com.elrevia.view.OnLoadDataListener;
import com.elrevia.wangning.adapter.NewAdapter;
import com.elrevia.wangning.model.NewPush;
import com.elrevia.wangning.model.ZhuanTi;
import com.elrevia.wangning.util.Command;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZtDataListView extends BaseView implements View.OnClickListener {
	private PullRefreshListView listView;
	private NewAdapter adapter;
	/**
	 * True from a pull-to-refresh until a LOAD_OVER, LOAD_FAIL or LOAD_ALL_SUCESS message is
	 * handled.
	 */
	private boolean startRefresh;
	private boolean hasHeaderImage;
	private String dataUrl;
	/**
	 * pageno is the page being requested: 0 reads index.json and n reads index_n.json. pagecount
	 * and pageindex come from the last parsed reply.
	 */
	private int pageno, pagecount, pageindex;
	/**
	 * Set while a request is in flight, so at most one fetch runs at a time.
	 */
	private boolean inFetch;
	private LinearLayout loadLayout;
	private ProgressBar loadProgressBar;
	private TextView loadText;
	private TextView titleText;
	private LinearLayout infoLayout;
	private TextView infoText;
	private ZhuanTi item;

	public ZtDataListView(Activity context, ZhuanTi item, boolean hasHeaderImage) {
		super(context);
		this.item = item;
		// Page files are named relative to this base, so dataUrl has to be set before init()
		// starts the first fetch.
		this.dataUrl = "http://www.wenchang.gov.cn/wcgov/app/zhuant/"
				+ item.getCode();
		// Set before init(), which reads it to decide whether to add the header.
		this.hasHeaderImage = hasHeaderImage;
		init();
		initEvent();
	}

	public void init() {
		view = LayoutInflater.from(context).inflate(R.layout.zhuan_ti_view, null);
		titleText = (TextView) view.findViewById(R.id.titleText);
		listView = (PullRefreshListView) view.findViewById(R.id.listView);
		loadLayout = (LinearLayout) view.findViewById(R.id.loadLayout);
		loadProgressBar = (ProgressBar) view.findViewById(R.id.loadProgressBar);
		loadText = (TextView) view.findViewById(R.id.loadText);
		infoLayout = (LinearLayout) view.findViewById(R.id.infoLayout);
		infoText = (TextView) view.findViewById(R.id.infoText);
		// The info panel stays hidden until a LOAD_FAIL message shows it.
		infoLayout.setVisibility(View.GONE);
		if (hasHeaderImage) {
			ImageHeadView headerView = new ImageHeadView(context);
			listView.addHeaderView(headerView.getView());
		}
		titleText.setText(item.getName());
		// The adapter starts empty and gets rows only through RELOAD_LIST messages. It also
		// receives this view.
		adapter = new NewAdapter(context, new ArrayList<NewPush>(), this);
		listView.setAdapter(adapter);
		// The first page loads as soon as the view is built.
		fetchData();
	}

	public void initEvent() {
		listView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// startRefresh stays true until a LOAD_OVER, LOAD_FAIL or LOAD_ALL_SUCESS message
				// arrives, so repeated pulls during one load start only one fetch. Setting pageno
				// to 0 restarts from index.json.
				if (!startRefresh) {
					pageno = 0;
					adapter.setLoadOver(false);
					fetchData();
				}
				startRefresh = true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows whose view has no tag are ignored, and the tag is cast to NewPush.
				if (view.getTag() != null) {
					Intent showIntent = new Intent(context,
							ShowPushNewActivity.class);
					// The detail screen gets the same base URL the list was read from.
					showIntent.putExtra("rootURL", dataUrl);
					showIntent.putExtra("item", (NewPush) view.getTag());
					context.startActivity(showIntent);
				}
			}
		});
		view.findViewById(R.id.backButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backButton) {
			context.finish();
		}
	}

	private void fetchData() {
		if (inFetch)
			return;
		// The flag is set before the request is made. Every callback path clears it again before
		// fetching or returning.
		inFetch = true;
		// 请求期间下拉刷新会把 pageno 改回 0：之前请求的页回来时不再用，改读第一页
		final int page = pageno;
		String url;
		if (pageno == 0) {
			url = dataUrl + "index.json";
		} else {
			url = dataUrl + "index_" + pageno + ".json";
		}
		Log.v("DataListView", url);
		// Each new request hides a "no data" panel left over from an earlier failure.
		infoLayout.setVisibility(View.GONE);
		Ajax.getInst().get(url, new OnLoadDataListener() {
			public void onError(String errorMessage) {
				// inFetch is cleared first, so the stale-page refetch below is not blocked by the
				// guard in fetchData.
				inFetch = false;
				if (page != pageno) {
					fetchData();
					return;
				}
				// An error text containing the 404 marker means the page file does not exist. That
				// ends paging (LOAD_ALL_SUCESS) instead of showing the no-data panel.
				if (errorMessage.indexOf("错误代码：404") != -1) {
					sendMessage(Command.LOAD_ALL_SUCESS);
				} else {
					makeToast(errorMessage);
					sendMessage(Command.LOAD_FAIL);
				}
			}

			public void onDataReceiver(String dataContent) {
				if (page != pageno) {
					inFetch = false;
					fetchData();
					return;
				}
				try {
					// All double quotes become single quotes, then each pipe becomes a double
					// quote. For example, {|list|:[]} becomes {"list":[]}.
					String s = dataContent.replaceAll("\"", "'").replaceAll(
							"\\|", "\"");
					JSONObject json = new JSONObject(s);
					JSONArray jsons = json.getJSONArray("list");
					// getInt throws if pagecount or pageindex is missing. The catch below then
					// reports a load failure.
					pagecount = json.getInt("pagecount");
					pageindex = json.getInt("pageindex");
					if (jsons != null && jsons.length() > 0) {
						// 刷新或首次读第一页时，先清掉原有的行
						if (pageno == 0) {
							sendMessage(Command.CLEAR_ALL);
						}
						for (int i = 0; i < jsons.length(); i++) {
							JSONObject obj = jsons.getJSONObject(i);
							// Entries with a missing or null id are skipped. Any other missing key
							// makes getString throw, and the whole page fails.
							if (!obj.isNull("id")) {
								NewPush vo = new NewPush();
								String img = obj.getString("titleimg");
								// An empty titleimg leaves the image unset. Otherwise the image
								// path is taken as relative to dataUrl.
								if (!"".equals(img)) {
									vo.setTitleimg(dataUrl + img);
								}
								vo.setNewid(obj.getString("id"));
								vo.setPosttime(obj.getString("posttime"));
								vo.setRecurl(obj.getString("recurl"));
								vo.setTitle(obj.getString("title"));
								vo.setAttachpic(obj.getString("attachpic"));
								vo.setDoclink(obj.getString("doclink"));
								vo.setDocflag(obj.getString("docflag"));
								vo.setAttribute(obj.getString("attribute"));
								vo.setContent(obj.getString("content"));
								// Each item goes out as its own RELOAD_LIST message, so the adapter
								// is changed only in processMessage.
								Message msg = new Message();
								msg.what = Command.RELOAD_LIST;
								Bundle data = new Bundle();
								data.putSerializable("item", vo);
								msg.setData(data);
								sendMessage(msg);
							}
						}
						sendMessage(Command.LOAD_OVER);
					} else {
						// Only an empty first page (pageindex 0) reports failure. An empty later
						// page sends no message.
						if (pageindex == 0)
							sendMessage(Command.LOAD_FAIL);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					makeToast("数据加载异常");
					sendMessage(Command.LOAD_FAIL);
				} finally {
					// This runs after every message has been queued, so a LOAD_NEXT_PAGE handled
					// after them is not turned away by inFetch.
					inFetch = false;
				}
			}
		});
	}

	@Override
	public void processMessage(Message msg) {
		// BaseView handles its own messages first. The cases below are the ones this view handles.
		super.processMessage(msg);
		if (msg.what == Command.RELOAD_LIST) {
			NewPush vo = (NewPush) msg.getData().get("item");
			adapter.addNews(vo);
		} else if (msg.what == Command.CLEAR_ALL) {
			adapter.clean();
		} else if (msg.what == Command.LOAD_OVER) {
			listView.onRefreshComplete();
			startRefresh = false;
			loadLayout.setVisibility(View.GONE);
		} else if (msg.what == Command.LOAD_FAIL) {
			listView.onRefreshComplete();
			startRefresh = false;
			loadLayout.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);
			infoText.setText("没有数据。");
		} else if (msg.what == Command.LOAD_ALL_SUCESS) {
			// Reached when a page file answered 404: paging ends, and so does a load or refresh.
			listView.onRefreshComplete();
			startRefresh = false;
			loadLayout.setVisibility(View.GONE);
			adapter.setLoadOver(true);
			adapter.notifyDataSetChanged();
		} else if (msg.what == Command.LOAD_NEXT_PAGE) {
			// Requests for the next page that arrive while a fetch is running are dropped, not
			// queued.
			if (inFetch)
				return;
			// With pagecount 3, successive LOAD_NEXT_PAGE messages fetch index_1.json through
			// index_3.json, and the next one sets load over.
			if (pageno < pagecount) {
				pageno++;
				fetchData();
			} else {
				adapter.setLoadOver(true);
			}
		}
	}
}
