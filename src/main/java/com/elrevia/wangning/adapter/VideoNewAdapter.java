/*
 * Lists video news as NewPush rows, each with a title, a summary, a duration text and a thumbnail
 * that loads asynchronously, followed by a footer row for paging. Drawing the footer while
 * loadOver is false asks parentView for the next page through Command.LOAD_NEXT_PAGE.
 * setLoadOver(true) redraws the footer as an end notice. addNews appends every item it is given
 * with no newid check, and clean empties the list and clears the flag.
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

public class VideoNewAdapter extends BaseAdapter {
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

	public VideoNewAdapter(Activity context, ArrayList<NewPush> list,
			BaseView parentView) {
		this.context = context;
		this.list = list;
		this.parentView = parentView;
	}

	@Override
	public int getCount() {
		// The list has 0 rows when empty; otherwise it has one extra footer row after the last
		// item.
		return list.size() > 0 ? list.size() + 1 : 0;
	}

	
	public void addNews(NewPush vo) {
		list.add(vo);
		this.notifyDataSetChanged();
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

		if (position == list.size() && list.size() > 0) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.foot_load_item, null);
			// Each draw of the footer while loadOver is false sends a new LOAD_NEXT_PAGE message.
			if (!loadOver) {
				// 正在加载数据
				parentView.sendMessage(Command.LOAD_NEXT_PAGE);
			} else {
				convertView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
				((TextView) convertView.findViewById(R.id.textView1)).setText("已经到了最后");
			}
		} else {

			NewPush vo = list.get(position);

			// One layout serves every item; the thumbnail is loaded only when a title image URL is
			// present.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.video_new_item, null);

			// 取得摘要并去标签
			String content = vo.getContent();
			// removeHTML here maps null content to "". CR, "&nbsp;", spaces, tabs and newlines are
			// then removed.
			content = removeHTML(content).replaceAll("\r", "")
					.replaceAll("&nbsp;", "").replaceAll(" ", "")
					.replaceAll("\t", "").replaceAll("\n", "");

			// The summary is capped at 50 characters plus "...", so a 120-character summary
			// becomes 53 characters.
			if (content.length() > 50) {
				content = content.substring(0, 50) + "...";
			}

			((TextView) convertView.findViewById(R.id.titleText)).setText(vo
					.getTitle());
			((TextView) convertView.findViewById(R.id.markText))
					.setText(content);
			((TextView) convertView.findViewById(R.id.durationText))
					.setText(vo.getDuration());

			// 显示图片
			if (vo.getTitleimg() != null
					&& vo.getTitleimg().trim().length() > 0) {

				AsyncImageView asyImage = new AsyncImageView(context);
				asyImage.setInSampleSize(8);
				// The callback holds this final reference, so each thumbnail is placed in the row
				// that requested it.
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
	 * Removes each '<...>' span that has at least one inner character, so "<p>Clip</p>" becomes
	 * "Clip"; text such as "a < b" with no closing bracket is kept.
	 */
	public String removeHTML(String s) {
		if (s == null) {
			return "";
		}
		String patternStr = "(<[^>]+>)";
		String result = s.replaceAll(patternStr, "");

		return result;
	}
}
