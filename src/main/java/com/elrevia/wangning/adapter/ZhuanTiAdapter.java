/*
 * Lists ZhuanTi names, one zt_item row each, over a list shared with the creator; addNews appends
 * only topics whose code is not already present, and clean empties the list.
 */
package com.elrevia.wangning.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cj.gov.activity.R;
import com.elrevia.wangning.model.ZhuanTi;

import java.util.List;

/**
 * 专题列表：每行一个名称，行的 tag 是它的 ZhuanTi
 */
public class ZhuanTiAdapter extends BaseAdapter {
	private Activity context;
	private List<ZhuanTi> list;

	public ZhuanTiAdapter(Activity context, List<ZhuanTi> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * 按编号判断专题是否已在列表中
	 */
	private boolean isExits(ZhuanTi vo) {
		// Linear scan comparing codes with equals, so adding code "12" twice keeps a single row;
		// vo must have a non-null code.
		for (ZhuanTi v : list) {
			if (vo.getCode().equals(v.getCode())) {
				return true;
			}
		}

		return false;
	}

	public void addNews(ZhuanTi vo) {
		// 已在列表中的专题不再添加
		if (!isExits(vo)) {
			list.add(vo);
			// Notifies only when a row was actually added, so a duplicate add causes no redraw.
			this.notifyDataSetChanged();
		}
	}

	public void clean() {
		list.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(R.layout.zt_item,
				null);
		ZhuanTi zt = list.get(position);

		((TextView) convertView.findViewById(R.id.titleText)).setText(zt
				.getName());

		// The row's tag is its ZhuanTi, so a click can recover the code.
		convertView.setTag(zt);
		return convertView;
	}
}
