/*
 * Lists the items of one ZwColumn, passed as the "item" extra, through ZwListView without a title
 * bar, and slides out when finished.
 */
package com.cj.gov.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.elrevia.wangning.model.ZwColumn;
import com.elrevia.wenchang.view.ZwListView;

public class ZwInfoListActivity extends Activity {
	ZwListView contentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 点击的栏目
		ZwColumn item = (ZwColumn) getIntent().getSerializableExtra("item");
		contentView = new ZwListView(this, item);
		setContentView(contentView.getView());
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish() so every way of closing, including the back key, uses the same
		// slide animation.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
}
