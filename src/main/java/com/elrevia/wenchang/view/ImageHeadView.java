/*
 * Builds a swipeable headline image strip. On construction it inflates the layout and requests an
 * image index over the network. Each entry that has an id and a non-empty title image becomes a
 * NewPush, and then RELOAD_LIST is posted. processMessage handles that message by building one
 * ImageNewView page and one indicator dot per item, in newlist order, and wiring up the pager.
 * Because views, dots and newlist share that order, one page position indexes all three, which the
 * page-change listener relies on.
 */
package com.elrevia.wenchang.view;

import android.app.Activity;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cj.gov.activity.R;
import com.elrevia.net.Ajax;
import com.elrevia.view.BaseView;
import com.elrevia.view.OnLoadDataListener;
import com.elrevia.wangning.model.NewPush;
import com.elrevia.wangning.util.Command;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片
 */
public class ImageHeadView extends BaseView {
	/**
	 * Page views built in processMessage; null until the first RELOAD_LIST, so the pager adapter
	 * is set only after this list is filled.
	 */
	private List<View> views;
	/**
	 * Parsed items, filled by the network callback and read on the message path, index for index
	 * with views and the dots.
	 */
	ArrayList<NewPush> newlist;
	ViewPager imageViewpager;
	TextView titleText;
	LinearLayout pagePart;
	private ProgressBar progressBar;
	final String tag = "ImageHeadView";

	public ImageHeadView(Activity context) {
		super(context);
		init();
	}

	public void init() {
		view = LayoutInflater.from(context).inflate(R.layout.img_head_item,
				null);
		imageViewpager = (ViewPager) view.findViewById(R.id.imageViewpager);
		titleText = (TextView) view.findViewById(R.id.titleText);
		pagePart = (LinearLayout) view.findViewById(R.id.pagePart);
		newlist = new ArrayList<NewPush>();
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		fetchImage();
	}

	private void fetchImage() {
		String url = "http://portal.example/app/tupian/index.json";
		Ajax.getInst().get(url, new OnLoadDataListener() {

			@Override
			public void onError(String errorMessage) {
				makeToast(errorMessage);
			}

			@Override
			public void onDataReceiver(String dataContent) {
				try {
					// The feed is not plain JSON: every double quote becomes a single quote, then
					// every pipe becomes a double quote. For example |list| turns into "list",
					// while a quote inside a title survives as an apostrophe.
					String s = dataContent.replaceAll("\"", "'").replaceAll(
							"\\|", "\"");
					JSONObject json = new JSONObject(s);
					JSONArray jsons = json.getJSONArray("list");
					if (jsons != null && jsons.length() > 0) {
						for (int i = 0; i < jsons.length(); i++) {
							JSONObject obj = jsons.getJSONObject(i);
							if (!obj.isNull("id")) {
								// getString throws on any missing key, which aborts the whole
								// parse. The toast shows, RELOAD_LIST is never sent and the
								// progress bar stays visible.
								String img = obj.getString("titleimg");
								// Entries with an empty title image are dropped entirely, so
								// newlist can be shorter than the feed's list.
								if (!"".equals(img)) {
									NewPush vo = new NewPush();
									vo.setTitleimg("http://portal.example/app/tupian/"
											+ img);
									vo.setNewid(obj.getString("id"));
									vo.setPosttime(obj.getString("posttime"));
									vo.setRecurl(obj.getString("recurl"));
									vo.setTitle(obj.getString("title"));
									vo.setAttachpic(obj.getString("attachpic"));
									vo.setDoclink(obj.getString("doclink"));
									vo.setDocflag(obj.getString("docflag"));
									vo.setAttribute(obj.getString("attribute"));
									newlist.add(vo);
								}
							}
						}
					}
					// Sent even when no entry qualified; the strip then has no pages and no dots,
					// but the progress bar is still hidden.
					sendMessage(Command.RELOAD_LIST);
				} catch (Exception ex) {
					ex.printStackTrace();
					makeToast("图片数据加载异常");
				}
			}
		});
	}

	@Override
	public void processMessage(Message msg) {
		super.processMessage(msg);
		if (msg.what == Command.RELOAD_LIST) {
			// Cleared first so a repeated RELOAD_LIST does not add a second row of dots.
			pagePart.removeAllViews();
			progressBar.setVisibility(View.GONE);
			views = new ArrayList<View>();
			for (int i = 0; i < newlist.size(); i++) {
				NewPush vo = newlist.get(i);
				ImageNewView view = new ImageNewView(context, vo);
				views.add(view.getView());
				ImageView dot = new ImageView(context);
				// The first item starts out selected: its dot uses d2 and its title fills the
				// caption, matching the pager's initial page 0.
				if (i == 0) {
					dot.setImageResource(R.drawable.d2);
					titleText.setText(vo.getTitle());
				} else {
					dot.setImageResource(R.drawable.d1);
				}
				pagePart.addView(dot);
			}
			imageViewpager.setAdapter(new GuidePageAdapter());
			imageViewpager.setOnPageChangeListener(new GuidePageChangeListener());
			return;
		}

	}

	/**
	 * Serves the prebuilt page views by position without recreating them. instantiateItem adds the
	 * stored view to the pager and returns that view as the key, so isViewFromObject is a plain
	 * identity check.
	 */
	class GuidePageAdapter extends PagerAdapter {

		// 销毁position位置的界面
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		// 获取当前窗体界面数
		@Override
		public int getCount() {
			return views.size();
		}

		// 初始化position位置的界面
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int pos) {
			// pos is the same index into newlist as into views, so the caption follows the visible
			// page. Every dot is reset, so only the one at pos shows d2.
			NewPush vo = newlist.get(pos);
			titleText.setText(vo.getTitle());
			for (int i = 0; i < pagePart.getChildCount(); i++) {
				if (i == pos) {
					((ImageView) pagePart.getChildAt(i))
							.setImageResource(R.drawable.d2);
				} else {
					((ImageView) pagePart.getChildAt(i))
							.setImageResource(R.drawable.d1);
				}
			}
		}
	}
}
