/*
 * Shows one ZwInfo, read as a Serializable from the "item" extra, through ShowZwContent without a
 * title bar, and slides out when finished.
 */
package com.cj.gov.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.elrevia.wangning.model.ZwInfo;
import com.elrevia.wenchang.view.ShowZwContent;

public class ShowZwInfoActivity extends Activity {
	ShowZwContent contentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A missing extra gives null, and that null is passed to ShowZwContent unchecked.
		ZwInfo item = (ZwInfo) getIntent().getSerializableExtra("item");
		contentView = new ShowZwContent(this, item);
		setContentView(contentView.getView());
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
}
