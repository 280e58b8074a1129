/*
 * Serves the fixed three-entry menu from a static string array, one more_menu_item row per entry,
 * with the label itself as the row's tag.
 */
package com.elrevia.wangning.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cj.gov.activity.R;

/**
 * 更多菜单：顺序与 MoreView 的点击位置对应（0 清除缓存，1 关于我们，2 退出应用）
 */
public class MoreMenuAdapter extends BaseAdapter {
	private static final String[] MENUS = { "清除缓存", "关于我们", "退出应用" };
	private Activity context;

	public MoreMenuAdapter(Activity context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return MENUS.length;
	}

	@Override
	public Object getItem(int position) {
		// Only positions 0 to 2 exist, and getCount keeps the list from asking for more.
		return MENUS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(
				R.layout.more_menu_item, null);
		((TextView) convertView.findViewById(R.id.menuTopic))
				.setText(MENUS[position]);
		// The tag is the label string; for example, position 2 gives "退出应用".
		convertView.setTag(MENUS[position]);
		return convertView;
	}
}
