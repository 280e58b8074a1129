/*
 * Lists NewPush news items, each with a title, a short plain-text summary and a picture when a
 * title image URL is present, plus a trailing footer row that drives paging. Drawing the footer
 * while loadOver is false sends Command.LOAD_NEXT_PAGE to parentView. Callers append results with
 * addNews, which skips any item whose newid is already listed, and they call setLoadOver(true) to
 * turn the footer into an end notice. clean empties the list and resets the flag.
 */
package com.elrevia.wangning.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.gov.activity.R;
import com.elrevia.view.AsyncImageView;
import com.elrevia.view.BaseView;
import com.elrevia.view.OnLoadImageListener;
import com.elrevia.wangning.model.NewPush;
import com.elrevia.wangning.util.Command;

import java.util.ArrayList;

public class NewAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<NewPush> list;
	private BaseView parentView;
	private boolean loadOver;

	public boolean isLoadOver() {
		return loadOver;
	}

	public void setLoadOver(boolean loadOver) {
		this.loadOver = loadOver;
		this.notifyDataSetChanged();
	}

	public NewAdapter(Activity context, ArrayList<NewPush> list,
			BaseView parentView) {
		this.context = context;
		this.list = list;
		this.parentView = parentView;
	}

	@Override
	public int getCount() {
		// The footer row is added only when there is data: 20 items give 21 rows with the footer
		// at position 20, and no items give no rows.
		return list.size() > 0 ? list.size() + 1 : 0;
	}

	/**
	 * Compares items by newid by calling equals on vo's id, so that id must be non-null.
	 */
	private boolean isExits(NewPush vo) {
		for (NewPush v : list) {
			if (vo.getNewid().equals(v.getNewid())) {
				return true;
			}
		}

		return false;

	}

	public void addNews(NewPush vo) {

		if (!isExits(vo)) {
			list.add(vo);
			this.notifyDataSetChanged();
		}

	}

	public void clean() {
		list.clear();
		this.loadOver = false;
		this.notifyDataSetChanged();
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

		// The footer stays visible; its progress bar shows while loading and is replaced by the
		// end text once loadOver is true.
		if (position == list.size() && list.size() > 0) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.foot_load_item, null);
			if (!loadOver) {
				// 正在加载数据
				parentView.sendMessage(Command.LOAD_NEXT_PAGE);
			} else {
				convertView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
				((TextView) convertView.findViewById(R.id.textView1)).setText("已经到了最后");
			}
		} else {

			NewPush vo = list.get(position);

			// A null or whitespace-only URL selects the layout without an image, and the image
			// block below checks the same condition, so it never looks up an imageView that is
			// missing.
			if (vo.getTitleimg() != null && vo.getTitleimg().trim().length() > 0) {

				convertView = LayoutInflater.from(context).inflate(
						R.layout.new_item, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.new_item_no_image, null);
			}

			// 取得摘要并去标签
			String content = vo.getContent();
			// Content must be non-null here. After tags are stripped, CR, "&nbsp;", spaces, tabs
			// and newlines are removed, and other entities stay as text.
			content = removeHTML(content).replaceAll("\r", "")
					.replaceAll("&nbsp;", "").replaceAll(" ", "")
					.replaceAll("\t", "").replaceAll("\n", "");

			// Longer summaries are cut to 50 characters and "..." is appended, so an 80-character
			// summary becomes 53 characters.
			if (content.length() > 50) {
				content = content.substring(0, 50) + "...";
			}

			((TextView) convertView.findViewById(R.id.titleText)).setText(vo
					.getTitle());
			((TextView) convertView.findViewById(R.id.markText))
					.setText(content);

			// 显示图片
			if (vo.getTitleimg() != null
					&& vo.getTitleimg().trim().length() > 0) {

				AsyncImageView asyImage = new AsyncImageView(context);
				// The callback writes into this row's final imageView; no sample size is set on
				// this loader.
				final ImageView imageView = (ImageView) convertView
						.findViewById(R.id.imageView);

				// 加载图片
				asyImage.loadImage(vo.getTitleimg(), new OnLoadImageListener() {
					public void onLoadImage(AsyncImageView view, Bitmap bm,
							String imageUrl) {

						imageView.setImageBitmap(bm);

					}
				});

			}

			convertView.setTag(vo);
		}
		return convertView;
	}

	/**
	 * Deletes each '<...>' span, so "<b>A</b>&amp;B" becomes "A&amp;B"; entities are not touched
	 * here.
	 */
	public String removeHTML(String s) {
		String patternStr = "(<[^>]+>)";
		String result = s.replaceAll(patternStr, "");

		return result;
	}
}
