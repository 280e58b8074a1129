/*
 * Shows a title-less screen from a NewPush object and a root URL taken from the intent, with the
 * layout built by ShowMainView.
 */
package com.cj.gov.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.elrevia.wangning.model.NewPush;
import com.elrevia.wenchang.view.ShowMainView;

public class ShowPushNewActivity extends Activity {
	private ShowMainView showMainView;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A missing "rootURL" extra reaches ShowMainView as null, because getStringExtra returns
		// null when the key is absent.
		showMainView = new ShowMainView(this,(NewPush)getIntent().getSerializableExtra("item"),getIntent().getStringExtra("rootURL"));
		setContentView ( showMainView.getView() ) ;
	}

	@Override
	public void finish() {
		super.finish();
		// Swaps in the custom slide animations once the activity finishes.
		overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
	}
}
