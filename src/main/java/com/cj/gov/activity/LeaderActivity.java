/*
 * Hosts a LeaderView as the whole screen, with the title bar removed before setContentView, as
 * Android requires.
 */
package com.cj.gov.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.elrevia.wenchang.view.LeaderView;

public class LeaderActivity extends Activity {
	LeaderView contentView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		contentView = new LeaderView(this);
		setContentView(contentView.getView());
	}
}
