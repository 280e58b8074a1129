/*
 * Fills the home icon grid from MainIcon items, inflating main_listview_head_item for each cell
 * with the item's icon and name and tagging the cell with the item.
 */
package com.elrevia.wangning.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.gov.activity.R;
import com.elrevia.wangning.model.MainIcon;

import java.util.List;

/**
 * 首页图标格子：每格一个图标和名称
 */
public class MainIconAdapter extends BaseAdapter {
	private List<MainIcon> list;
	private Activity context;

	public MainIconAdapter(Activity context, List<MainIcon> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero cells, so the grid never asks getItem or getView for a
		// position.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(
				R.layout.main_listview_head_item, null);
		MainIcon icon = list.get(position);

		((ImageView) convertView.findViewById(R.id.itemIcon))
				.setImageResource(icon.getIcon());
		((TextView) convertView.findViewById(R.id.topic)).setText(icon
				.getName());

		// Click handlers can read the MainIcon back from the cell's tag, including its url and
		// flag.
		convertView.setTag(icon);
		return convertView;
	}
}
