/*
 * Receives the view, bitmap and URL produced by one AsyncImageView.loadImage call.
 */
package com.elrevia.view;

import android.graphics.Bitmap;

/**
 * AsyncImageView 的回调：图片读取失败时 bitmap 为 null
 */
public interface OnLoadImageListener {
	void onLoadImage(AsyncImageView view, Bitmap bitmap, String url);
}
