/*
 * Keeps one shared list of activities; screens add themselves, and exit() finishes each one in the
 * order it was added.
 */
package com.elrevia.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 退出应用：记下打开的页面，退出时逐个关闭
 */
public class ExitApplication {
	private static ExitApplication instance;
	// 同一个页面可以记两次，HiGovMainActivity 要两次 finish 才关闭
	private List<Activity> activityList = new ArrayList<Activity>();

	public static ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Clearing after the loop lets a second exit() do nothing instead of finishing the same
		// screens again.
		activityList.clear();
	}
}
