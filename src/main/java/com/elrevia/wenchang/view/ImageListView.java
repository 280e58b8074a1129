/*
 * Shows a paged image grid backed by JSON files under dataUrl, fetched one page at a time.
 * fetchData builds the page file name from pageno and requests it. For each entry it posts a
 * RELOAD_LIST message carrying one NewPush, followed by LOAD_OVER. Failures post LOAD_FAIL, or
 * LOAD_ALL_SUCESS when the error reports a 404. processMessage applies these to the ImageAdapter
 * and to the loading and info layouts, and LOAD_NEXT_PAGE advances pageno and fetches again.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cj.gov.activity.R;
import com.cj.gov.activity.ShowPushNewActivity;
import com.elrevia.net.Ajax;
import com.elrevia.view.BaseView;
import com.elrevia.view.OnLoadDataListener;
import com.elrevia.wangning.adapter.ImageAdapter;
import com.elrevia.wangning.model.NewPush;
import com.elrevia.wangning.util.Command;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 列表
 *
 */
public class ImageListView extends BaseView implements View.OnClickListener {
	private GridView listView;
	private String dataUrl;

	/**
	 * Total page count and current page index as reported by the last parsed response; pagecount
	 * bounds how far LOAD_NEXT_PAGE may advance.
	 */
	private int pagecount;
	private int pageindex;
	/**
	 * Next page number to request; 0 means the first page.
	 */
	private int pageno;
	private ImageAdapter adapter;
	private boolean startRefresh;
	/**
	 * True while a request is outstanding. It is cleared in onError and in the finally block of
	 * onDataReceiver, so a later fetch can start after either outcome.
	 */
	private boolean inFetch;

	private LinearLayout loadLayout;
	private ProgressBar loadProgressBar;
	private TextView loadText;

	private LinearLayout infoLayout;
	private TextView infoText;

	public ImageListView(Activity context, String dataUrl) {
		super(context);
		this.dataUrl = dataUrl;
		init();
		initEvent();
	}

	public void init() {
		view = LayoutInflater.from(context).inflate(R.layout.img_list_view,
				null);
		listView = (GridView) view.findViewById(R.id.gridView1);
		loadLayout = (LinearLayout) view.findViewById(R.id.loadLayout);
		loadProgressBar = (ProgressBar) view.findViewById(R.id.loadProgressBar);
		loadText = (TextView) view.findViewById(R.id.loadText);
		infoLayout = (LinearLayout) view.findViewById(R.id.infoLayout);
		infoText = (TextView) view.findViewById(R.id.infoText);
		infoLayout.setVisibility(View.GONE);
		adapter = new ImageAdapter(context, new ArrayList<NewPush>(), this);
		listView.setAdapter(adapter);

		fetchData();
	}

	public void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Cells whose tag is null are ignored. Otherwise the tag is cast to the NewPush to
				// open, and dataUrl is passed as the root URL.
				if (view.getTag() != null) {
					Intent showIntent = new Intent(context,
							ShowPushNewActivity.class);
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
			String url;
			// Page 0 maps to index.json and page n to index_n.json, so pageno 2 requests dataUrl +
			// "index_2.json".
			if (pageno == 0) {
				url = dataUrl + "index.json";
			} else {
				url = dataUrl + "index_" + pageno + ".json";
			}
			Log.v("DataListView", url);
			infoLayout.setVisibility(View.GONE);
			Ajax.getInst().get(url, new OnLoadDataListener() {

				@Override
				public void onError(String errorMessage) {
					inFetch = false;
					// A 404 for a page file is treated as the end of the data rather than as an
					// error, so no toast is shown.
					if (errorMessage.indexOf("错误代码：404") != -1) {
						sendMessage(Command.LOAD_ALL_SUCESS);
					} else {
						makeToast(errorMessage);
						sendMessage(Command.LOAD_FAIL);
					}
				}

				@Override
				public void onDataReceiver(String dataContent) {
					try {
						String s = dataContent.replaceAll("\"", "'")
								.replaceAll("\\|", "\"");
						JSONObject json = new JSONObject(s);
						JSONArray jsons = json.getJSONArray("list");
						// These are read before the list is checked; if either key is missing, the
						// catch block reports LOAD_FAIL.
						pagecount = json.getInt("pagecount");
						pageindex = json.getInt("pageindex");
						if (jsons != null && jsons.length() > 0) {
							for (int i = 0; i < jsons.length(); i++) {
								JSONObject obj = jsons.getJSONObject(i);
								if (!obj.isNull("id")) {
									NewPush vo = new NewPush();
									String img = obj.getString("titleimg");
									// Unlike the headline strip, an item with an empty title image
									// is still added, just without titleimg set.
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
									// Each item reaches processMessage as its own RELOAD_LIST
									// message. NewPush travels in a Bundle, so it must be
									// Serializable.
									Message msg = new Message();
									msg.what = Command.RELOAD_LIST;
									Bundle data = new Bundle();
									data.putSerializable("item", vo);
									msg.setData(data);
									sendMessage(msg);
								}
							}
							sendMessage(Command.LOAD_OVER);
						} else if (pageindex == 0) {
							sendMessage(Command.LOAD_FAIL);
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
		if (msg.what == Command.RELOAD_LIST) {
			NewPush vo = (NewPush) msg.getData().get("item");
			adapter.addNews(vo);
		} else if (msg.what == Command.CLEAR_ALL) {
			adapter.clean();
		} else if (msg.what == Command.LOAD_OVER) {
			startRefresh = false;
			loadLayout.setVisibility(View.GONE);
		} else if (msg.what == Command.LOAD_FAIL) {
			startRefresh = false;
			loadLayout.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);
			infoText.setText("没有数据。");
		} else if (msg.what == Command.LOAD_ALL_SUCESS) {
			startRefresh = false;
			loadLayout.setVisibility(View.GONE);
			adapter.setLoadOver(true);
			adapter.notifyDataSetChanged();
		} else if (msg.what == Command.LOAD_NEXT_PAGE) {
			makeToast("正在加载下一页...");
			// Skipped while a fetch is running, so repeated requests cannot advance pageno twice.
			// pageno advances only while it is below pagecount; otherwise the adapter is marked as
			// fully loaded.
			if (!inFetch) {
				if (pageno < pagecount) {
					pageno++;
					fetchData();
				} else {
					adapter.setLoadOver(true);
				}
			}
		}
	}
}
