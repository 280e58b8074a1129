/*
 * Lists ZwColumn topics, one zw_item row each, and tags each row with its ZwColumn, the type
 * ZwInfoListActivity expects in its "item" extra.
 */
package com.elrevia.wangning.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cj.gov.activity.R;
import com.elrevia.wangning.model.ZwColumn;

import java.util.List;

/**
 * 政务栏目：每行一个栏目名，行的 tag 是它的 ZwColumn
 */
public class ZwAdapter extends BaseAdapter {
	private Activity context;
	private List<ZwColumn> list;

	public ZwAdapter(Activity context, List<ZwColumn> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list reports no rows.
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
		// Builds a fresh row on every call and ignores convertView.
		convertView = LayoutInflater.from(context).inflate(R.layout.zw_item,
				null);
		ZwColumn zw = list.get(position);

		((TextView) convertView.findViewById(R.id.topic)).setText(zw
				.getTopic());

		convertView.setTag(zw);
		return convertView;
	}
}
