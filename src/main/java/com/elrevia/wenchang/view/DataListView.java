/*
 * Shows a paged news list read from JSON files under dataUrl, with an optional image header.
 * fetchData requests page pageno, parses each entry into a NewPush and posts it in its own
 * message. processMessage adds the items to the adapter and updates the loading views. A pull to
 * refresh resets pageno to 0, a LOAD_NEXT_PAGE message advances it while pages remain, and inFetch
 * allows only one request at a time.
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
import com.elrevia.wangning.util.Command;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataListView extends BaseView implements View.OnClickListener {

	private PullRefreshListView listView;
	private NewAdapter adapter;
	private LinearLayout loadLayout;
	private ProgressBar loadProgressBar;
	private TextView loadText;
	private LinearLayout infoLayout;
	private TextView infoText;
	private boolean inFetch;
	private String dataUrl;
	private int pageno; // 当前页
	/**
	 * pagecount and pageindex are copied from each parsed response, and LOAD_NEXT_PAGE compares
	 * pageno with pagecount.
	 */
	private int pagecount;
	private int pageindex;
	private boolean startRefresh;
	private boolean hasHeaderImage;

	public DataListView(Activity context, String dataUrl, boolean hasHeaderImage) {
		super(context);
		this.dataUrl = dataUrl;
		this.hasHeaderImage = hasHeaderImage;
		init();
		initEvent();
	}

	public void init() {
		view = LayoutInflater.from(context).inflate(R.layout.n_list_view, null);
		listView = (PullRefreshListView) view.findViewById(R.id.listView);
		loadLayout = (LinearLayout) view.findViewById(R.id.loadLayout);
		loadProgressBar = (ProgressBar) view.findViewById(R.id.loadProgressBar);
		loadText = (TextView) view.findViewById(R.id.loadText);
		infoLayout = (LinearLayout) view.findViewById(R.id.infoLayout);
		infoText = (TextView) view.findViewById(R.id.infoText);

		infoLayout.setVisibility(View.GONE);

		if (hasHeaderImage) {
			ImageHeadView header = new ImageHeadView(context);
			listView.addHeaderView(header.getView());
		}

		adapter = new NewAdapter(context, new ArrayList<NewPush>(), this);
		listView.setAdapter(adapter);

		// Loading starts as soon as the view is built, before initEvent attaches the listeners.
		fetchData();
	}

	public void initEvent() {

		listView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// A refresh restarts at page 0 and clears the adapter's load-over state.
				// startRefresh ignores repeat pulls until LOAD_OVER, LOAD_FAIL or LOAD_ALL_SUCESS.
				if (!startRefresh) {
					pageno = 0;
					adapter.setLoadOver(false);
					fetchData();
				}
				startRefresh = true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
				// Only a row whose view carries a NewPush tag opens ShowPushNewActivity, which
				// also receives dataUrl under the key rootURL.
				if (view.getTag() != null) {
					Intent showIntent = new Intent(context, ShowPushNewActivity.class);
					showIntent.putExtra("rootURL", dataUrl);
					showIntent.putExtra("item", (NewPush) view.getTag());
					context.startActivity(showIntent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	private void fetchData() {

		if (!inFetch) {
			inFetch = true;
			// 请求期间下拉刷新会把 pageno 改回 0：之前请求的页回来时不再用，改读第一页
			final int page = pageno;
			String url = "";
			// Page 0 reads index.json and page n reads index_n.json; for example, pageno 2 fetches
			// dataUrl + "index_2.json".
			if (pageno == 0) {
				url = dataUrl + Command.LIST_DATA;
			} else {
				url = dataUrl + "index_" + String.valueOf(pageno) + ".json";
			}

			Log.v("DataListView", url);
			infoLayout.setVisibility(View.GONE);
			Ajax.getInst().get(url, new OnLoadDataListener() {
				public void onError(String errorMessage) {
					// inFetch is cleared before the retry so that the nested fetchData call is not
					// refused.
					inFetch = false;
					if (page != pageno) {
						fetchData();
						return;
					}
					// A 404 is taken as running past the last page, so the adapter is marked
					// load-over instead of showing an error.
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
						// 服务器以 | 作为引号，先把原有双引号换成单引号
						dataContent = dataContent.replaceAll("\"", "'");
						// The two replacements must run in this order, because swapping the pipes
						// first would turn the new quotes into single quotes too. For example,
						// |title|:|a "b"| becomes "title":"a 'b'".
						dataContent = dataContent.replaceAll("\\|", "\"");
						JSONObject json = new JSONObject(dataContent);
						JSONArray jsons = json.getJSONArray("list");

						// getInt throws when a key is missing, which sends the response to the
						// catch block and LOAD_FAIL.
						pagecount = json.getInt("pagecount");
						pageindex = json.getInt("pageindex");

						// A list needs at least one entry here. An empty list on a page whose
						// pageindex is not 0 posts nothing at all.
						if (jsons != null && jsons.length() > 0) {
							// 刷新或首次读第一页时，先清掉原有的行
							if (pageno == 0) {
								sendMessage(Command.CLEAR_ALL);
							}
							for (int i = 0; i < jsons.length(); i++) {
								JSONObject a = jsons.getJSONObject(i);

								// Entries whose id is missing or JSON null are skipped. Every
								// other field read below must be present, or getString throws and
								// the whole page fails.
								if (!a.isNull("id")) {
									NewPush vo = new NewPush();

									String pic = a.getString("titleimg");
									// An empty titleimg leaves the image unset; any other value is
									// treated as a path relative to dataUrl.
									if (!"".equals(pic)) {
										vo.setTitleimg(dataUrl + pic);
									}
									vo.setNewid(a.getString("id"));
									vo.setPosttime(a.getString("posttime"));
									vo.setRecurl(a.getString("recurl"));
									vo.setTitle(a.getString("title"));
									vo.setAttachpic(a.getString("attachpic"));
									vo.setDoclink(a.getString("doclink"));
									vo.setDocflag(a.getString("docflag"));
									vo.setAttribute(a.getString("attribute"));
									vo.setContent(a.getString("content"));

									Message msg = new Message();
									msg.what = Command.RELOAD_LIST;
									Bundle b = new Bundle();
									b.putSerializable("item", vo);
									msg.setData(b);
									sendMessage(msg);
								}
							}

							// Posted even when every entry was skipped for lacking an id.
							sendMessage(Command.LOAD_OVER);
						} else {
							if (pageindex == 0) {
								sendMessage(Command.LOAD_FAIL);
							}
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

	/**
	 * LOAD_ALL_SUCESS marks the adapter load-over. LOAD_NEXT_PAGE is ignored while a request is
	 * running.
	 */
	@Override
	public void processMessage(Message msg) {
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
			listView.onRefreshComplete();
			startRefresh = false;
			loadLayout.setVisibility(View.GONE);
			adapter.setLoadOver(true);
			adapter.notifyDataSetChanged();
		} else if (msg.what == Command.LOAD_NEXT_PAGE) {
			if (!inFetch) {
				// Advances while pageno is below pagecount; for example, with pagecount 3, pageno
				// goes 0, 1, 2, 3 and the next request marks the list load-over.
				if (pageno < pagecount) {
					pageno += 1;
					fetchData();
				} else {
					adapter.setLoadOver(true);
				}
			}
		}

	}
}
