/*
 * Shows a menu of information columns and opens a matching screen when a row is tapped. The column
 * list either comes from the caller or, when the caller passes null, is built here as a fixed
 * top-level list. A tap is routed first by hasChild and then by flag. A column with children opens
 * another ZwDataActivity, and the other columns open a list, a fixed single page, the leaders
 * screen, a web page or a content list. The constructor fills the list before init() hands it to
 * the adapter, so that order must be kept.
 */
package com.elrevia.wenchang.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cj.gov.activity.ContentListActivity;
import com.cj.gov.activity.LeaderActivity;
import com.cj.gov.activity.R;
import com.cj.gov.activity.ShowPushNewActivity;
import com.cj.gov.activity.ShowWebViewActivity;
import com.cj.gov.activity.ZwDataActivity;
import com.cj.gov.activity.ZwInfoListActivity;
import com.elrevia.view.BaseView;
import com.elrevia.wangning.adapter.ZwAdapter;
import com.elrevia.wangning.model.NewPush;
import com.elrevia.wangning.model.ZwColumn;

import java.util.ArrayList;
import java.util.List;

public class ZwDataListView extends BaseView {
	/**
	 * Shown as the screen title.
	 */
	private String topic;
	private ListView listView;
	private ZwAdapter adapter;
	/**
	 * The columns shown, in order, and handed directly to ZwAdapter.
	 */
	private List<ZwColumn> list;
	private TextView zwTitleText;
	private Button backButton;
	/**
	 * True only when the list was built by initColumn, not passed in.
	 */
	private boolean isTop;

	public ZwDataListView(Activity context, String topic, List<ZwColumn> list) {
		super(context);
		this.topic = topic;
		// A null list means the top level, so the built-in columns are used.
		if (list == null) {
			isTop = true;
			initColumn();
		} else {
			this.list = list;
			isTop = false;
		}
		// init() needs list to be filled already, because it passes the list to the adapter.
		init();
		initEvent();
	}

	private void init() {
		// Inflated with no parent. BaseView's view field holds the result.
		view = LayoutInflater.from(context).inflate(R.layout.zw_view, null);
		zwTitleText = (TextView) view.findViewById(R.id.zwTitleText);
		zwTitleText.setText(topic);
		backButton = (Button) view.findViewById(R.id.backButton);
		listView = (ListView) view.findViewById(R.id.listView);
		adapter = new ZwAdapter(context, list);
		listView.setAdapter(adapter);
	}

	private void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows whose view has no tag do nothing. Otherwise the tag is cast to ZwColumn.
				if (view.getTag() != null) {
					ZwColumn zw = (ZwColumn) view.getTag();
					// Children are checked before flag, so a column's flag matters only when
					// hasChild is false. A column with children opens another ZwDataActivity that
					// carries this column.
					if (zw.hasChild()) {
						Intent intent = new Intent();
						intent.setClass(context, ZwDataActivity.class);
						intent.putExtra("item", zw);
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_right_out);
					} else if (zw.getFlag() == 0) { // 列表数据
						Intent intent = new Intent();
						intent.setClass(context, ZwInfoListActivity.class);
						// The whole column is passed on, so the next screen can read its URL and
						// topic.
						intent.putExtra("item", zw);
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_right_out);
					} else if (zw.getFlag() == 1) { // 单页数据
						// This page is fixed. Every flag 1 column opens the same recurl and title
						// under the same root, whatever column was tapped.
						NewPush item = new NewPush();
						item.setRecurl("201311/t20131108_1105143.json");
						item.setTitle("机构设置");
						Intent showIntent = new Intent(context,
								ShowPushNewActivity.class);
						showIntent.putExtra("rootURL",
								"http://wanning.hainan.gov.cn/app/zhengwu/");
						showIntent.putExtra("item", item);
						context.startActivity(showIntent);
						context.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_right_out);
					} else if (zw.getFlag() == 2) { // 领导人
						// The leaders screen gets no extras from the column.
						Intent intent = new Intent();
						intent.setClass(context, LeaderActivity.class);
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_right_out);
					} else if (zw.getFlag() == 3) { // 网页
						Intent intent = new Intent();
						intent.setClass(context, ShowWebViewActivity.class);
						// The title and URL come from the column's topic and dataurl.
						intent.putExtra("title", zw.getTopic());
						intent.putExtra("url", zw.getDataurl());
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_right_out);
					} else if (zw.getFlag() == 4) {
						Intent intent = new Intent();
						intent.setClass(context, ContentListActivity.class);
						intent.putExtra("title", zw.getTopic());
						intent.putExtra("url", zw.getDataurl());
						// Flags other than 0 to 4, on columns without children, fall through every
						// branch, so a tap does nothing.
						intent.putExtra("flag", 1);
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_right_out);
					}
				}
			}
		});
		// Back closes the host activity.
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				context.finish();
			}
		});
	}

	/**
	 * Builds the top-level columns in display order. Rows appear in exactly the order of the add
	 * calls.
	 */
	private void initColumn() {
		list = new ArrayList<ZwColumn>();
		// These first two entries use the three-argument constructor to give flag 2 (leaders
		// screen) and flag 4 (content list).
		list.add(new ZwColumn("领导介绍","http://xxgk.hainan.gov.cn/cjxxgk/szf/sjgldxx/ldjs/",2));
		list.add(new ZwColumn("机构设置","http://xxgk.hainan.gov.cn/cjxxgk/szf/sjgldxx/jgsz/",4));
		// The two-argument constructor sets no flag here. The flag such a column ends up with
		// comes from ZwColumn.
		list.add(new ZwColumn("概况介绍","http://xxgk.hainan.gov.cn/cjxxgk/24880/24883/"));
		list.add(new ZwColumn("法规公文","http://xxgk.hainan.gov.cn/cjxxgk/24880/24886/"));
		list.add(new ZwColumn("计划规划","http://xxgk.hainan.gov.cn/cjxxgk/24880/24884/"));
		list.add(new ZwColumn("总结公报","http://xxgk.hainan.gov.cn/cjxxgk/24880/24885/"));
		list.add(new ZwColumn("人事信息","http://xxgk.hainan.gov.cn/cjxxgk/24880/24891/"));
		list.add(new ZwColumn("国民经济和社会发展统计",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/24888/"));
		list.add(new ZwColumn("政府采购",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/24890/"));
		// Parent columns are built first, get their children through addClild, and are then added
		// to the list. The children are reached by tapping the parent, which opens another
		// ZwDataActivity.
		ZwColumn financeColumn = new ZwColumn("财政信息",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25181/");
		financeColumn.addClild("财政预决算",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25181/25182/");
		financeColumn.addClild("专项经费",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25181/25183/");
		financeColumn.addClild("三公经费",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25181/25184/");
		financeColumn.addClild("财政审计",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25181/25971/");
		financeColumn.addClild("政府性基金",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25181/25972/");
		// The parent is added after its children, so the row already carries them when the adapter
		// first draws it.
		list.add(financeColumn);
		ZwColumn projectColumn = new ZwColumn("重大建设项目",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25117/");
		projectColumn.addClild("道路建设",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25117/");
		projectColumn.addClild("水利工程",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25977/25979/");
		projectColumn.addClild("市政基础建设",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25977/25980/");
		projectColumn.addClild("其他",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25977/25982/");
		list.add(projectColumn);
		ZwColumn livelihoodColumn = new ZwColumn("民生建设",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25118/");
		livelihoodColumn.addClild("保障性住房",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25118/25146/");
		livelihoodColumn.addClild("卫生计生",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25118/25147/");
		livelihoodColumn.addClild("教育督导",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25118/25148/");
		livelihoodColumn.addClild("义务教育",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25118/25973/");
		livelihoodColumn.addClild("社会保险",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25118/25149/");
		livelihoodColumn.addClild("社会救助",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25118/25974/");
		livelihoodColumn.addClild("创业就业",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25118/25150/");
		livelihoodColumn.addClild("扶贫工作",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25118/25151/");
		livelihoodColumn.addClild("农村危房改造",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25118/25962/");
		livelihoodColumn.addClild("棚户区改造",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25118/25963/");
		list.add(livelihoodColumn);
		ZwColumn marketColumn = new ZwColumn("市场监管",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/24892/");
		marketColumn.addClild("生产安全",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/24892/25153/");
		marketColumn.addClild("环境保护",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/24892/25154/");
		marketColumn.addClild("食品药品安全",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/24892/25155/");
		marketColumn.addClild("价格收费",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/24892/25158/");
		marketColumn.addClild("产品质量",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/24892/25156/");
		marketColumn.addClild("知识产权",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/24892/25160/");
		marketColumn.addClild("旅游市场",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/24892/25040/");
		marketColumn.addClild("假冒伪劣商品",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/24892/25975/");
		marketColumn.addClild("违建拆迁",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/24892/24949/");
		marketColumn.addClild("行政处罚",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/24892/25036/");
		marketColumn.addClild("其他",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/24892/24948/");
		list.add(marketColumn);
		ZwColumn publicInterestColumn = new ZwColumn("社会公益",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25170/");
		publicInterestColumn.addClild("其他",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25170/25175/");
		list.add(publicInterestColumn);
		// A column with no children, routed by its flag alone.
		list.add(new ZwColumn("城乡建设和管理",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25124/"));
		ZwColumn landColumn = new ZwColumn("土地利用",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25129/");
		landColumn.addClild("土地供应",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25129/25161/");
		landColumn.addClild("土地出让",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25129/25959/");
		landColumn.addClild("土地征收征用",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25129/25164/");
		landColumn.addClild("拆迁补偿",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25129/25163/");
		landColumn.addClild("宅基地审批",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25129/25162/");
		list.add(landColumn);
		ZwColumn supervisionColumn = new ZwColumn("督查督办",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25983/25985/");
		supervisionColumn.addClild("政府工作报告",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25983/25985/");
		supervisionColumn.addClild("为民办实事",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25983/25986/");
		supervisionColumn.addClild("其他",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25983/25987/");
		list.add(supervisionColumn);
		list.add(new ZwColumn("应急管理",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/25109/"));
		// The final catch-all column has no children and is shown last.
		list.add(new ZwColumn("其他",
				"http://xxgk.hainan.gov.cn/cjxxgk/24880/24895/"));
	}
}
