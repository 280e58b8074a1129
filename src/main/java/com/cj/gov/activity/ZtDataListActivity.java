/*
 * Shows a titleless list screen for the topic object passed in the launching intent under the
 * extra "item".
 */
package com.cj.gov.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.elrevia.wangning.model.ZhuanTi;
import com.elrevia.wenchang.view.ZtDataListView;

public class ZtDataListActivity extends Activity {

	 ZtDataListView contentView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		ZhuanTi item=(ZhuanTi) getIntent().getSerializableExtra("item");
		
		// The view object builds the layout itself; the third argument is passed as false, and
		// getView supplies the content for the window.
		contentView= new ZtDataListView(this,item,false);
		setContentView(contentView.getView());
	}
}
