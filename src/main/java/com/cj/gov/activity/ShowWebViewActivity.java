/*
 * Shows a title-less screen from the intent's "title" and "url" strings, with the layout built by
 * ShowWebView, and slides out with a custom animation when closed.
 */
package com.cj.gov.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.elrevia.wenchang.view.ShowWebView;

public class ShowWebViewActivity extends Activity{
	private ShowWebView showWebView;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Requested before the view is created and set, as Android requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		showWebView = new ShowWebView(this,getIntent().getStringExtra("title"),getIntent().getStringExtra("url"));
		setContentView ( showWebView.getView() ) ;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
	}
}
