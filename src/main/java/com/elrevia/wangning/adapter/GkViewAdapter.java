/*
 * Backs a grid of GkModel cells, each inflated from gk_line_item with the model's icon resource
 * and name, and tags each cell with its model so a click handler can read it back.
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
import com.elrevia.wangning.model.GkModel;

import java.util.List;

/**
 * 概况格子：图标和名称
 */
public class GkViewAdapter extends BaseAdapter {
	private Activity context;
	private List<GkModel> list;

	public GkViewAdapter(Activity context, List<GkModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid instead of failing.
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
		// Inflates a new cell on every call rather than reusing convertView, so nothing from a
		// previous position carries over.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.gk_line_item, null);
		GkModel vo = list.get(position);

		((ImageView) convertView.findViewById(R.id.gkicon))
				.setImageResource(vo.getIcon());
		((TextView) convertView.findViewById(R.id.topic)).setText(vo.getName());

		convertView.setTag(vo);
		return convertView;
	}
}
