/*
 * Loads a bitmap for a URL on a new thread, either from a cache file under GlobalValue.baseDir or
 * over HTTP, and hands it to an OnLoadImageListener on the thread that called loadImage.
 * Downloaded bytes are cached when useCache is set and are decoded with inSampleSize. Exactly one
 * message is always sent, carrying null on any failure.
 */
package com.elrevia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.elrevia.util.GlobalValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步读取网络图片：在自己的线程下载，经调用线程的 Handler 回调；
 * 用缓存时图片存在 GlobalValue.baseDir 下，下次从文件读取
 */
public class AsyncImageView extends ImageView {
	/**
	 * Passed to BitmapFactory; the default 0 decodes at full size just like 1, while 2 halves both
	 * width and height.
	 */
	private int inSampleSize;
	private boolean useCache = true;

	public AsyncImageView(Context context) {
		super(context);
	}

	public void setInSampleSize(int inSampleSize) {
		this.inSampleSize = inSampleSize;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	/**
	 * 读取图片，失败时回调的 bitmap 为 null
	 */
	public void loadImage(final String url, final OnLoadImageListener listener) {
		// Created on the caller's thread, so loadImage needs a thread with a Looper, and the
		// listener runs on that thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				listener.onLoadImage(AsyncImageView.this, (Bitmap) msg.obj, url);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = null;
				try {
					// The file name is the hex form of url.hashCode(); for example, a hash of -1
					// gives "ffffffff".
					File cache = new File(GlobalValue.baseDir, Integer.toHexString(url.hashCode()));
					byte[] data;
					if (useCache && cache.exists()) {
						data = read(new FileInputStream(cache));
					} else {
						HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
						conn.setConnectTimeout(10000);
						// Any status other than 200 leaves data null, so nothing is cached and the
						// listener receives null.
						data = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? read(conn.getInputStream()) : null;
						conn.disconnect();
						if (data != null && useCache) {
							try {
								FileOutputStream out = new FileOutputStream(cache);
								out.write(data);
								out.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (data != null) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = inSampleSize;
						bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(handler.obtainMessage(0, bm));
			}
		}).start();
	}

	private byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
