/*
 * A ListView whose inflated header shows pull-to-refresh state. Touch events drive a state machine
 * from DONE through PULL_TO_REFRESH and RELEASE_TO_REFRESH to REFRESHING, while changeHeaderView
 * updates the tip, arrow and spinner and slides the header by its top padding. The listener fires
 * on release, and the owner must call onRefreshComplete to return to DONE.
 */
package com.elrevia.wenchang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cj.gov.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的 ListView：头部平时藏在顶部之上，第一行可见时向下拉出，
 * 拉过头部高度后松开即刷新
 */
public class PullRefreshListView extends ListView {

	// 状态
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	// 头部移动的距离是手指移动距离的一半
	private static final int RATIO = 2;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;

	/**
	 * Natural header height taken in init; a top padding of -headHeight hides the header exactly,
	 * and 0 shows it whole.
	 */
	private int headHeight;
	private int startY;
	/**
	 * True once a start point is taken for the current gesture; it is reset on up or cancel.
	 */
	private boolean isRecord;
	private int state = DONE;

	private OnRefreshListener refreshListener;

	public PullRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView
				.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);

		// 自己量出头部高度，不依赖布局过程
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Measured with UNSPECIFIED specs, so this is the layout's own height, available before
		// the list is laid out.
		headHeight = headView.getMeasuredHeight();

		// Added as not selectable; init's changeHeaderView call, made while state is still DONE,
		// hides the header from the start.
		addHeaderView(headView, null, false);
		changeHeaderView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0 && !isRecord) {
				isRecord = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A gesture that began further down the list takes its start point once the first row
			// scrolls into view.
			if (!isRecord && getFirstVisiblePosition() == 0) {
				isRecord = true;
				startY = y;
			}
			if (isRecord && state != REFRESHING) {
				// With headHeight 60, a 150 px pull gives dist 75, past 60, so the state becomes
				// RELEASE_TO_REFRESH with top padding 15; an 80 px pull gives 40, PULL_TO_REFRESH
				// at -20.
				int dist = (y - startY) / RATIO;
				if (dist >= headHeight) {
					state = RELEASE_TO_REFRESH;
				} else if (dist > 0) {
					state = PULL_TO_REFRESH;
				} else {
					state = DONE;
				}
				changeHeaderView();
				// For DONE, changeHeaderView has already set the padding to -headHeight.
				if (state != DONE) {
					setHeadTop(dist - headHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderView();
				onRefresh();
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderView();
			}
			isRecord = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			// 被取消时不刷新，收回头部
			if (state != REFRESHING && state != DONE) {
				state = DONE;
				changeHeaderView();
			}
			isRecord = false;
			break;
		}
		// Always passes the event on, so the list still scrolls and handles taps.
		return super.onTouchEvent(event);
	}

	/**
	 * 按状态改头部的显示
	 */
	private void changeHeaderView() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextView.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextView.setText("下拉刷新");
			break;
		case REFRESHING:
			// Pins the header fully visible while the refresh runs; ACTION_MOVE skips REFRESHING,
			// so touches cannot move it.
			setHeadTop(0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText("正在刷新…");
			break;
		case DONE:
			setHeadTop(-headHeight);
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}

	private void setHeadTop(int top) {
		headView.setPadding(headView.getPaddingLeft(), top,
				headView.getPaddingRight(), headView.getPaddingBottom());
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * 刷新完成：收起头部，记下更新时间
	 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		changeHeaderView();
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}
}
