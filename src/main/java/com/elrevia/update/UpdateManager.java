/*
 * Exposes the inherited update check through checkUpdate, building the Updater from a Context with
 * null as its second argument.
 */
package com.elrevia.update;

import android.content.Context;

import com.elrevia.net.Updater;

/**
 * 首页的版本检测：没有 view 的 Updater，结果交给 HiGovMainActivity
 */
public class UpdateManager extends Updater {

	public UpdateManager(Context context) {
		super(context, null);
	}

	public void checkUpdate() {
		startCheckUpdate();
	}
}
