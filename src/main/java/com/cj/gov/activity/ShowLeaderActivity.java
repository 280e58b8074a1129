/*
 * Shows a title-less screen whose layout ShowLeaderView builds from the Leader object passed in
 * the intent's "item" extra.
 */
package com.cj.gov.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.elrevia.wangning.model.Leader;
import com.elrevia.wenchang.view.ShowLeaderView;

public class ShowLeaderActivity extends Activity {
	private ShowLeaderView showLeaderView;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The "item" extra must hold a Leader; a missing extra passes null on, and any other
		// serialized type makes the cast throw ClassCastException.
		showLeaderView = new ShowLeaderView(this,(Leader)getIntent().getSerializableExtra("item"));
		setContentView ( showLeaderView.getView() ) ;
	}
}
