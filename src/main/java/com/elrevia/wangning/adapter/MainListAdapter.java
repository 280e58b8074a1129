/*
 * Backs a list whose row 0 is a header view passed in by the caller and whose row 1 is a loading
 * panel; each later row shows one ZwInfo with its title, issuing body and date. While the list is
 * empty, drawing row 1 shows the panel and asks parentView to fetch data with
 * Command.FETCH_MAIN_DATA. Once addNews has added items, the panel is hidden. addNews appends
 * without any duplicate check.
 */
package com.elrevia.wangning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cj.gov.activity.R;
import com.elrevia.view.BaseView;
import com.elrevia.wangning.model.ZwInfo;
import com.elrevia.wangning.util.Command;

import java.util.ArrayList;
import java.util.List;

public class MainListAdapter extends BaseAdapter {
	private Context context;
	private List<ZwInfo> list;

	private View headView;
	private View loadLayout;

	private BaseView parentView;
	private boolean loadOver;
	 

	
	/**
	 * The context comes from parentView, and the loading panel is inflated only once here, so row
	 * 1 always returns that same view.
	 */
	@SuppressWarnings("deprecation")
	public MainListAdapter(BaseView parentView, View headView,
			ArrayList<ZwInfo> list) {
		this.context = parentView.getContext();
		this.headView = headView;
		this.list = list;
		loadLayout = LayoutInflater.from(context).inflate(
				R.layout.main_load_item, null);
		this.parentView = parentView;

	}

	public boolean isLoadOver() {
		return loadOver;
	}

	public void setLoadOver(boolean loadOver) {
		this.loadOver = loadOver;

		this.notifyDataSetChanged();
	}



	public void addNews(ZwInfo vo) {
		list.add(vo);
		this.notifyDataSetChanged();

	}
	public void clean(){
		list.clear();
		this.loadOver = false;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// The two fixed rows are always counted, so an empty list gives 2 rows and 5 items give 7.
		return list.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		// the first two rows are the header and the load view
		return position < 2 ? new Object() : list.get(position - 2);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		if (pos == 0) {
			// 首页推送新闻
			convertView = headView;

		} else if (pos == 1) {
			
			// 首页加载
			if(list.size()>0){
				loadLayout.findViewById(R.id.loadlayout).setVisibility(View.GONE);
			}else{
				loadLayout.findViewById(R.id.loadlayout).setVisibility(View.VISIBLE);
				parentView.sendMessage(Command.FETCH_MAIN_DATA);
			}

			convertView = loadLayout;
		} else {

	
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zw_line_item, null);
			// Positions are shifted past the two fixed rows, so position 2 shows item 0.
			ZwInfo vo = list.get(pos - 2);
			((TextView) convertView.findViewById(R.id.titleText)).setText(vo
					.getWjbt());
			((TextView) convertView.findViewById(R.id.fwjhText)).setText(vo
					.getFwjg());
			((TextView) convertView.findViewById(R.id.pushDateText)).setText(vo
					.getFwrq());
		
			convertView.setTag(vo);
		}
		return convertView;
	}

	/**
	 * Strips each '<...>' tag that has at least one character between its brackets; s must be
	 * non-null.
	 */
	public String removeHTML(String s) {
		String patternStr = "(<[^>]+>)";
		String result = s.replaceAll(patternStr, "");

		return result;
	}
}
