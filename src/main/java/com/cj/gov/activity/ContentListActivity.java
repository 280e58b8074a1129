/*
 * Hosts a ContentListView built from the launching intent's "title", "url" and "flag" extras,
 * shows its view without a title bar, and slides out when finished.
 */
package com.cj.gov.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.elrevia.wenchang.view.ContentListView;

public class ContentListActivity extends Activity {
	ContentListView contentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// flag 0 读列表页，1 读机构设置页；没有时按 0
		contentView = new ContentListView(this, getIntent().getStringExtra("title"),
				getIntent().getStringExtra("url"), getIntent().getIntExtra("flag", 0));
		setContentView(contentView.getView());
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
}
