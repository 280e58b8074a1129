/*
 * Loads a fixed leaders page, parses each leader's name, job, detail link and photo with jsoup,
 * and shows them in a pull-to-refresh list; tapping a row hands that row's Leader tag to
 * ShowLeaderActivity. The constructor calls parseData once, and each later pull calls it again
 * unless a refresh is already pending. The network callback builds a new list and assigns it to
 * the field before sending LOAD_OVER, and processMessage then builds a new LeaderAdapter from that
 * field.
 */
package com.elrevia.wenchang.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cj.gov.activity.R;
import com.cj.gov.activity.ShowLeaderActivity;
import com.elrevia.net.Ajax;
import com.elrevia.view.BaseView;
import com.elrevia.view.OnLoadDataListener;
import com.elrevia.wangning.adapter.LeaderAdapter;
import com.elrevia.wangning.model.Leader;
import com.elrevia.wangning.util.Command;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LeaderView extends BaseView implements View.OnClickListener {

	private TextView numText, titleText;
	private PullRefreshListView listView;
	private LinearLayout loadLayout;
	private ProgressBar loadProgressBar;
	private TextView loadText;
	private LinearLayout infoLayout;
	private TextView infoText;
	private boolean startRefresh;
	private boolean inFetch;
	/**
	 * This is replaced as a whole by each successful parse, never updated in place, and read by
	 * processMessage when LOAD_OVER arrives.
	 */
	private List<Leader> list = new ArrayList<Leader>();

	public LeaderView(Activity context) {
		super(context);
		init();
		initEvent();
		parseData();
	}

	private void init() {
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
		titleText.setText("领导介绍");
	}

	private void initEvent() {
		view.findViewById(R.id.backButton).setOnClickListener(this);
		listView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (!startRefresh) {
					parseData();
				}
				// startRefresh is set even when no fetch started, and only LOAD_OVER, LOAD_FAIL or
				// LOAD_ALL_SUCESS clears it again.
				startRefresh = true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is passed as the "item" extra, so the receiving activity gets the Leader
				// object set on that row.
				if (view.getTag() != null) {
					Intent intent = new Intent();
					intent.setClass(context, ShowLeaderActivity.class);
					intent.putExtra("item", (Leader) view.getTag());
					context.startActivity(intent);
				}
			}
		});
	}

	private void parseData() {
		String url = "http://xxgk.hainan.gov.cn/cjxxgk/szf/sjgldxx/ldjs/";
		Log.v("ZwListView", url);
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

				@Override
				public void onDataReceiver(String dataContent) {
					try {
						List<Leader> leaders = new ArrayList<Leader>();
						Document document = Jsoup.parse(dataContent);
						// The selector walks nested tables by position; each match is one table,
						// and a change in the page's layout yields no matches or a thrown
						// exception.
						Elements tbs = document
								.select("div table:eq(1) tbody tr td table:eq(1) tbody tr:eq(0) td table tbody tr td table");
						// The loop starts at 1 and keeps odd indices only, so seven matched tables
						// give leaders from 1, 3 and 5.
						for (int i = 1; i < tbs.size(); i++) {
							// only odd-indexed tables hold a leader entry
							if (i % 2 != 0) {
								Element tb = tbs.get(i);
								String mz = tb.select("tbody tr:eq(0) td table tbody tr:eq(1) td").text();
								// If no link is present, first() is null and attr throws; the
								// catch then fails the whole load, and the earlier list is kept.
								String link = tb.select("tbody tr:eq(0) td table tbody tr:eq(1) td a").first()
										.attr("href");
								String zw = tb.select("tbody tr:eq(1) td").text();
								String face = tb.select("tbody tr:eq(0) td table tbody tr:eq(0) td a img").first()
										.attr("src");
								Leader ld=new Leader();
								// The job cell's text also contains the name, so every occurrence
								// of the name text is removed from it.
								zw=zw.replaceAll(mz, "");
								ld.setJob(zw);
								ld.setName(mz);
								// A link without "://" is treated as relative to the list page's
								// directory and prefixed with it; any other value is kept as
								// given.
								if(link.indexOf("://")==-1){
									ld.setUrl("http://xxgk.hainan.gov.cn/cjxxgk/szf/sjgldxx/ldjs/"+link);
								}else{
									ld.setUrl(link);
								}
								if(face.indexOf("://")==-1){
									ld.setFace("http://xxgk.hainan.gov.cn/cjxxgk/szf/sjgldxx/ldjs/"+face);
								}else{
									ld.setFace(face);
								}
								leaders.add(ld);
							}

						}
						// The list is swapped in only after every entry has parsed, so a failed
						// parse never leaves a partial list.
						list = leaders;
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

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backButton) {
			context.finish();
		}
	}

	@Override
	public void processMessage(Message msg) {
		super.processMessage(msg);
		if (msg.what == Command.LOAD_OVER) {
			listView.onRefreshComplete();
			startRefresh = false;
			loadLayout.setVisibility(View.GONE);
			// Each successful load builds a new adapter over the new list instead of changing the
			// old one.
			LeaderAdapter adapter = new LeaderAdapter(context, list);
			listView.setAdapter(adapter);

		} else if (msg.what == Command.LOAD_FAIL) {
			// On failure the previous adapter stays set, so rows already shown remain under the
			// "no data" panel.
			listView.onRefreshComplete();
			startRefresh = false;
			loadLayout.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);
			infoText.setText("没有数据。");
		} else if (msg.what == Command.LOAD_ALL_SUCESS) {
			// 页面不存在（404）：结束加载和下拉刷新
			listView.onRefreshComplete();
			startRefresh = false;
			loadLayout.setVisibility(View.GONE);
		}
	}
}
