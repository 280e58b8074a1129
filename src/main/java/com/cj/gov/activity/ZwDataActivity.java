/*
 * Opens a titleless list screen for a column taken from the intent extra "item", passing the view
 * that column's topic and child columns. When no item was passed, a fixed default label and a null
 * child list are used instead.
 */
package com.cj.gov.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.elrevia.wangning.model.ZwColumn;
import com.elrevia.wenchang.view.ZwDataListView;

import java.util.List;

public class ZwDataActivity extends Activity {

	 ZwDataListView contentView;
	 private ZwColumn item;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		item=(ZwColumn) getIntent().getSerializableExtra("item");
		String topic="政务服务";
		List<ZwColumn> list=null;
		if(item!=null){
			topic=item.getTopic();
			list=item.getChilds();
		}
		contentView= new ZwDataListView(this,topic,list);
		setContentView(contentView.getView());
		
	}
	

@Override
public void finish() {
	super.finish();
	// Called after super.finish() so this slide pair replaces the default exit transition.
	overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
}

	

}
