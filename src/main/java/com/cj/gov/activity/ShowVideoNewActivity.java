/*
 * Shows a title-less screen from a NewPush object and a "rootURL" string, with the layout built by
 * ShowVideoNewView; it keeps the default closing transition.
 */
package com.cj.gov.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.elrevia.wangning.model.NewPush;
import com.elrevia.wenchang.view.ShowVideoNewView;

public class ShowVideoNewActivity extends Activity {
	private ShowVideoNewView showVideoNewView;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The "item" extra must be a NewPush, or the cast fails with ClassCastException.
		showVideoNewView = new ShowVideoNewView(this,(NewPush)getIntent().getSerializableExtra("item"),getIntent().getStringExtra("rootURL"));
		setContentView ( showVideoNewView.getView() ) ;
	}
}
