/*
 * Lists ZwInfo documents by title, issuing body and date. A footer row after the last item
 * requests further pages through Command.LOAD_NEXT_PAGE until setLoadOver(true) turns it into an
 * end notice. Item rows are recycled through convertView, and the string tag "footer" marks footer
 * views so they are never reused as item rows.
 */
package com.elrevia.wangning.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cj.gov.activity.R;
import com.elrevia.view.BaseView;
import com.elrevia.wangning.model.ZwInfo;
import com.elrevia.wangning.util.Command;

import java.util.List;

public class ZwInfoAdapter extends BaseAdapter {
	private Activity context;
	private List<ZwInfo> list;
	private BaseView parentView;

	private boolean loadOver;

	public boolean isLoadOver() {
		return loadOver;
	}

	public void setLoadOver(boolean loadOver) {
		this.loadOver = loadOver;
		this.notifyDataSetChanged();
	}

	public ZwInfoAdapter(Activity context, List<ZwInfo> list,
			BaseView parentView) {
		this.context = context;
		this.list = list;
		this.parentView = parentView;
	}

	@Override
	public int getCount() {
		// The footer row is added only when items exist: 15 items give 16 rows, and none give 0.
		return list.size() > 0 ? list.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	public void addNews(ZwInfo vo) {
		list.add(vo);
		this.notifyDataSetChanged();
	}

	public void clean() {
		list.clear();
		this.loadOver = false;
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (position == list.size() && list.size() > 0) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.foot_load_item, null);
			// The tag marks this view as a footer so the item branch below will not recycle it.
			convertView.setTag("footer");
			if (!loadOver) {
				// 正在加载数据
				parentView.sendMessage(Command.LOAD_NEXT_PAGE);
			} else {
				convertView.findViewById(R.id.progressBar1).setVisibility(
						View.GONE);
				((TextView) convertView.findViewById(R.id.textView1))
						.setText("已经到了最后");
			}
		} else {
			// A recycled item row is kept as it is and only its three texts are overwritten; a
			// footer or a missing view gets a fresh zw_line_item.
			if (convertView == null
					|| "footer".equals(convertView.getTag())) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.zw_line_item, null);
			}
			
			ZwInfo vo = list.get(position);

			Log.v("OA", vo.getWjbt());
			((TextView) convertView.findViewById(R.id.titleText)).setText(vo
					.getWjbt());
			((TextView) convertView.findViewById(R.id.fwjhText)).setText(vo
					.getFwjg());
			((TextView) convertView.findViewById(R.id.pushDateText)).setText(vo
					.getFwrq());

			// Replacing the string tag with the ZwInfo is what makes this view reusable as an item
			// row later.
			convertView.setTag(vo);
		}

		return convertView;
	}

}
