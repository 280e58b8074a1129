/*
 * Shows a titled list of links scraped from an HTML page and opens the chosen link in another
 * activity. The constructor picks one of two parsers by flag. Each parser fetches the page through
 * Ajax, turns its table cells into UrlContent items and posts them one message at a time.
 * processMessage applies those messages to the adapter and the loading views, while inFetch and
 * startRefresh keep a second load from starting during the first.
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
import com.cj.gov.activity.ShowWebViewActivity;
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

public class ContentListView extends BaseView implements View.OnClickListener {

	private String url;
	private String title;
	private TextView numText;
	private TextView titleText;
	private PullRefreshListView listView;
	private UrlContentAdapter adapter;
	private LinearLayout loadLayout;
	private ProgressBar loadProgressBar;
	private TextView loadText;
	private LinearLayout infoLayout;
	private TextView infoText;
	private boolean inFetch;
	/**
	 * 0 selects parseData and 1 selects parseJGSZ at construction; on refresh any value other than
	 * 1 falls to parseData.
	 */
	private int flag;

	// 刷新计数
	private boolean startRefresh;
	/**
	 * Counts the items posted since the last refresh; the parsers only add to it, and only
	 * onRefresh sets it back to 0.
	 */
	private int loadNum;
	private String totalNum;

	public ContentListView(Activity context, String title, String url, int flag) {
		super(context);
		this.title = title;
		this.url = url;
		this.flag = flag;
		init();
		initEvent();

		// A flag other than 0 or 1 loads nothing here, so the list stays empty until the user
		// pulls to refresh.
		if (flag == 0) {
			parseData(true);
		} else if (flag == 1) {
			parseJGSZ(true);
		}

	}

	private void init() {
		view = LayoutInflater.from(context).inflate(R.layout.urlcontent_list_view, null);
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

		titleText.setText(title);

		adapter = new UrlContentAdapter(context, new ArrayList<UrlContent>());
		listView.setAdapter(adapter);

	}

	private void initEvent() {
		view.findViewById(R.id.backButton).setOnClickListener(this);

		listView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// startRefresh blocks a second reload until LOAD_OVER, LOAD_FAIL or LOAD_ALL_SUCESS
				// clears it. The counters are reset first so a reload does not add onto the
				// previous count.
				if (!startRefresh) {
					loadNum = 0;
					totalNum = "";
					if (flag == 1) {
						parseJGSZ(true);
					} else {
						parseData(true);
					}
				}
				startRefresh = true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {

				// The item is read from the row view's tag, so a row without a UrlContent tag does
				// nothing on click.
				UrlContent vo = (UrlContent) view.getTag();
				if (vo != null) {
					// Tag 1 marks an absolute link found by parseJGSZ, which opens in
					// ShowWebViewActivity; every other item goes to ShowContentActivity. Both
					// activities receive this list's title and the item's address.
					if (vo.getTag() == 1) {
						Intent intent = new Intent();
						intent.setClass(context, ShowWebViewActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("url", vo.getUrl());
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
					} else {

						Intent intent = new Intent();
						intent.setClass(context, ShowContentActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("url", vo.getUrl());
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
					}
				}

			}
		});
	}

	/**
	 * Parses the pages flagged 1; unlike parseData, it keeps links that already contain a scheme
	 * as they are and marks them with tag 1.
	 */
	private void parseJGSZ(final boolean isfirst) {
		if (!inFetch) {
			inFetch = true;
			infoLayout.setVisibility(View.GONE);
			Ajax.getInst().get(url, new OnLoadDataListener() {

				public void onError(String errorMessage) {
					inFetch = false;
					// A message containing the 404 text ends the refresh quietly and leaves the
					// rows already shown; any other error is shown as a toast and reported as a
					// failure.
					if (errorMessage.indexOf("错误代码：404") != -1) {
						sendMessage(Command.LOAD_ALL_SUCESS);
					} else {
						makeToast(errorMessage);
						sendMessage(Command.LOAD_FAIL);
					}
				}

				public void onDataReceiver(String dataContent) {

					try {
						// Sent before parsing, so processMessage clears the old rows ahead of the
						// new ones.
						sendMessage(Command.START_TO_ADD_ITEM);
						Document doc = Jsoup.parse(dataContent);
						// Takes the third table matched under the cell (jsoup's :eq counts from 0)
						// and reads its rows. If nothing matches, first() returns null, and the
						// resulting exception is handled by the catch block, which posts
						// LOAD_FAIL.
						Elements trs = doc.select("div table tbody tr td table:eq(2)").first().getElementsByTag("tr");
						Element a = null;
						for (int i = 0; i < trs.size(); i++) {
							Element tr = trs.get(i);

							Elements tds = tr.getElementsByTag("td");
							// Each row yields one item from the link in its first cell, and a
							// second item only when the row has exactly two cells. A cell without
							// a link makes first() return null, and the whole parse goes to the
							// catch block.
							a = tds.get(0).getElementsByTag("a").first();
							UrlContent vo = null;
							// An href containing "://" is used as is; any other href is appended
							// to url, so url "base/" and href "a.htm" give "base/a.htm".
							if (a.attr("href").indexOf("://") != -1) {
								vo = new UrlContent(a.text(), a.attr("href"));
								vo.setTag(1);
							} else {
								vo = new UrlContent(a.text(), url + a.attr("href"));
							}

							loadNum++;
							Message msg = new Message();
							msg.what = Command.RELOAD_LIST;
							Bundle b = new Bundle();
							b.putSerializable("item", vo);
							msg.setData(b);
							sendMessage(msg);
							if (tds.size() == 2) {
								a = tds.get(1).getElementsByTag("a").first();

								if (a.attr("href").indexOf("://") != -1) {
									vo = new UrlContent(a.text(), a.attr("href"));
									vo.setTag(1);
								} else {
									vo = new UrlContent(a.text(), url + a.attr("href"));
								}
								loadNum++;
								msg = new Message();
								msg.what = Command.RELOAD_LIST;
								b = new Bundle();
								b.putSerializable("item", vo);
								msg.setData(b);
								sendMessage(msg);
							}
						}
						// After the loop, loadNum equals the number of items posted since the last
						// reset, so the header reads n/n; for example, 7 items show (7/7).
						totalNum = String.valueOf(loadNum);
						sendMessage(Command.LOAD_OVER);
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
	 * Parses the pages flagged 0 from the first element of class menu. Every href is treated as
	 * relative to url, and no item is given tag 1.
	 */
	private void parseData(final boolean isfirst) {
		if (!inFetch) {
			inFetch = true;
			infoLayout.setVisibility(View.GONE);
			Ajax.getInst().get(url, new OnLoadDataListener() {

				public void onError(String errorMessage) {
					inFetch = false;
					if (errorMessage.indexOf("错误代码：404") != -1) {
						sendMessage(Command.LOAD_ALL_SUCESS);
					} else {
						makeToast(errorMessage);
						sendMessage(Command.LOAD_FAIL);
					}
				}

				public void onDataReceiver(String dataContent) {

					try {
						sendMessage(Command.START_TO_ADD_ITEM);
						Document doc = Jsoup.parse(dataContent);
						Elements trs = doc.getElementsByClass("menu").first().getElementsByTag("tr");
						Element a = null;
						for (int i = 0; i < trs.size(); i++) {
							Element tr = trs.get(i);
							Elements tds = tr.getElementsByTag("td");

							a = tds.get(0).getElementsByTag("a").first();
							UrlContent vo = new UrlContent(a.text(), url + a.attr("href"));
							loadNum++;
							Message msg = new Message();
							msg.what = Command.RELOAD_LIST;
							Bundle b = new Bundle();
							b.putSerializable("item", vo);
							msg.setData(b);
							sendMessage(msg);

							if (tds.size() == 2) {
								a = tds.get(1).getElementsByTag("a").first();

								vo = new UrlContent(a.text(), url + a.attr("href"));
								loadNum++;
								msg = new Message();
								msg.what = Command.RELOAD_LIST;
								b = new Bundle();
								b.putSerializable("item", vo);
								msg.setData(b);
								sendMessage(msg);
							}
						}

						totalNum = String.valueOf(loadNum);
						sendMessage(Command.LOAD_OVER);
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
	 * Applies the messages posted by the parsers. Each of LOAD_OVER, LOAD_FAIL and LOAD_ALL_SUCESS
	 * ends the pull-to-refresh animation and clears startRefresh so that another refresh may
	 * begin.
	 */
	@Override
	public void processMessage(Message msg) {
		super.processMessage(msg);

		if (msg.what == Command.RELOAD_LIST) {
			UrlContent vo = (UrlContent) msg.getData().get("item");
			adapter.addNews(vo);
		} else if (msg.what == Command.CLEAR_ALL) {
			adapter.clean();
		} else if (msg.what == Command.LOAD_OVER) {
			listView.onRefreshComplete();
			startRefresh = false;
			loadLayout.setVisibility(View.GONE);
			numText.setText("(" + loadNum + "/" + totalNum + ")");
		} else if (msg.what == Command.LOAD_FAIL) {
			listView.onRefreshComplete();
			startRefresh = false;
			loadLayout.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);
			// Shown only after a failure; a 404 ending keeps whatever rows were already added.
			infoText.setText("没有数据。");
		} else if (msg.what == Command.LOAD_ALL_SUCESS) {
			listView.onRefreshComplete();
			startRefresh = false;
			loadLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		} else if (msg.what == Command.FETCH_TOTALNUM_SUCESS) {
			numText.setText("(" + loadNum + "/" + totalNum + ")");
		} else if (msg.what == Command.START_TO_ADD_ITEM) {
			adapter.clean();
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backButton) {
			context.finish();

		}
	}
}
