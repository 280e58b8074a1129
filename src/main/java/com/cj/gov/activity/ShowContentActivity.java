/*
 * Shows a title-less screen built by ShowContentView from the intent's "title" and "url" strings,
 * and slides out with a custom animation when it closes.
 */
package com.cj.gov.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.elrevia.wenchang.view.ShowContentView;

public class ShowContentActivity extends Activity {
	ShowContentView contentView;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, since Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		contentView = new ShowContentView(this,getIntent().getStringExtra("title"),getIntent().getStringExtra("url"));
		setContentView (contentView.getView()) ;
	}
	@Override
	public void finish() {
		super.finish();
		// Placed right after super.finish() so these animations replace the default closing
		// transition.
		overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
	}
}
