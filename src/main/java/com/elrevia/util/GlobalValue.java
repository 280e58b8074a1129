/*
 * Holds app-wide static state: the version and ad flags, the foreground flag, and the cache
 * directory that init creates and removeAllOnlineFile empties.
 */
package com.elrevia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

/**
 * 全局变量：版本、广告标志、是否在前台，以及缓存目录
 */
public class GlobalValue {
	// 当前版本，Updater 从 R.string.buildVersion 读入
	public static String APP_VERSION = "";
	// 广告标志，Updater 从版本信息读入
	public static int SHOW_AD;
	public static int AD_FLAG;
	// 程序是否在前台
	public static boolean inApp;
	// 启动图、视频页与图片缓存的目录
	public static String baseDir = Environment.getExternalStorageDirectory().getPath() + "/cjgov";

	/**
	 * 程序启动时调用
	 */
	public static void init() {
		inApp = true;
		// mkdirs returns false on failure without throwing, so a directory that could not be made
		// shows up only later, when files are written.
		new File(baseDir).mkdirs();
	}

	/**
	 * 是否联网
	 */
	public static boolean checkNetworkStateWJB(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 清除缓存：删除缓存目录下的文件
	 */
	public static void removeAllOnlineFile() {
		File[] files = new File(baseDir).listFiles();
		if (files != null) {
			for (File f : files) {
				// Only direct entries are deleted; a subdirectory that still holds files fails
				// File.delete and stays.
				f.delete();
			}
		}
	}
}
