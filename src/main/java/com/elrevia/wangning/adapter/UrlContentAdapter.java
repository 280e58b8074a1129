/*
 * Shows UrlContent titles in a list, one url_content_item row each, over a list shared with the
 * creator; addNews and clean change that list and refresh the view.
 */
package com.elrevia.wangning.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cj.gov.activity.R;
import com.elrevia.wangning.model.UrlContent;

import java.util.List;

/**
 * 链接列表：每行一个标题，行的 tag 是它的 UrlContent
 */
public class UrlContentAdapter extends BaseAdapter {
	private Activity context;
	private List<UrlContent> list;

	public UrlContentAdapter(Activity context, List<UrlContent> list) {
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

	public void addNews(UrlContent vo) {
		// The list is the one passed in, so the caller's copy grows too; after the notify, the
		// list redraws with the new row at the end.
		list.add(vo);
		this.notifyDataSetChanged();
	}

	public void clean() {
		// Needs the constructor's list to be modifiable, because it is emptied in place.
		list.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(
				R.layout.url_content_item, null);
		UrlContent vo = list.get(position);

		((TextView) convertView.findViewById(R.id.titleText)).setText(vo
				.getTitle());

		// 点击时由 view.getTag() 取回
		convertView.setTag(vo);
		return convertView;
	}
}
