/*
 * A VideoView with both the context and the context-plus-attributes constructors; layout inflation
 * calls the second one.
 */
package com.elrevia.wenchang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 播放页的视频控件，在 video_player 布局里声明
 */
public class CustomVideoView extends VideoView {

	public CustomVideoView(Context context) {
		super(context);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
