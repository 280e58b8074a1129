/*
 * Shows a MoreView without a title bar and registers itself with ExitApplication, so a later
 * exit() call finishes it along with the other recorded screens; finishing slides it out.
 */
package com.cj.gov.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.elrevia.util.ExitApplication;
import com.elrevia.wenchang.view.MoreView;

public class MoreViewActivity extends Activity {
	MoreView moreView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		moreView = new MoreView(this);
		setContentView(moreView.getView());
		// 退出应用时一起关闭
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
}
