/*
 * Hosts the main frame view and routes push items: when the launching or re-delivered intent
 * carries a serializable "item" extra, it forwards that item together with the "rootURL" extra to
 * ShowPushNewActivity and then closes itself. On creation it also relaxes the StrictMode thread
 * policy, checks for a new version when the network is up, and registers itself in the shared
 * ExitApplication list. Back presses go through an overridden finish() that needs two calls within
 * three seconds. On destroy it clears GlobalValue.inApp and broadcasts an action so other
 * components can react.
 */
package com.cj.gov.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.elrevia.update.UpdateManager;
import com.elrevia.util.ExitApplication;
import com.elrevia.util.GlobalValue;
import com.elrevia.wangning.model.NewPush;
import com.elrevia.wenchang.view.MainFrameView;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class HiGovMainActivity extends Activity {
	MainFrameView mainFrame;

	private int exitCount;

	/**
	 * Only a message whose what is 110 does anything: it runs init() and then initEvent() on the
	 * thread this handler was bound to. Every other code is ignored.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				init();
				initEvent();
				break;
			}
		}

	};

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainFrame = new MainFrameView(this);
		setContentView(mainFrame.getView());
		// The policy is only changed above Gingerbread. permitAll lifts all StrictMode checks for
		// this thread, so disk or network calls made on it are not flagged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// With no "item" extra this is a normal launch and the main page stays open. With an item,
		// the main page hands off to the push screen.
		NewPush item = (NewPush)this.getIntent().getSerializableExtra("item");
		if(item != null) {
			String rootURL = this.getIntent().getStringExtra("rootURL");
			Intent newpushIntent = new Intent(HiGovMainActivity.this, ShowPushNewActivity.class);
			newpushIntent.putExtra("rootURL", rootURL);
			newpushIntent.putExtra("item", item);
            startActivity(newpushIntent);
            // 直接关闭主页：finish() 已改作“再按一次返回键退出”
            super.finish();
		}
		// The update check is skipped entirely while offline, so it never surfaces a network
		// failure at startup.
		if(GlobalValue.checkNetworkStateWJB(this)) { //联网时检查新版本
			UpdateManager manager = new UpdateManager(this);
			manager.checkUpdate();
		}
		// Registering here lets ExitApplication close this activity together with the others it
		// tracks.
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent replaces the stored intent, so the later getIntent() calls here and in
		// onStart, onResume and onRestart read the new extras rather than the original launch
		// extras.
		setIntent(intent);
		if(this.getIntent().getStringExtra("rootURL") != null)
			Log.v("OA", this.getIntent().getStringExtra("rootURL"));
		NewPush item = (NewPush)this.getIntent().getSerializableExtra("item");
		if(item != null) {
			String rootURL = this.getIntent().getStringExtra("rootURL");
			Intent newpushIntent = new Intent(HiGovMainActivity.this, ShowPushNewActivity.class);
			newpushIntent.putExtra("rootURL", rootURL);
			newpushIntent.putExtra("item", item);
            startActivity(newpushIntent);
            super.finish();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(this.getIntent().getStringExtra("rootURL") != null)
			Log.v("OA", this.getIntent().getStringExtra("rootURL"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(this.getIntent().getStringExtra("rootURL") != null)
			Log.v("OA", this.getIntent().getStringExtra("rootURL"));
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(this.getIntent().getStringExtra("rootURL") != null)
			Log.v("OA", this.getIntent().getStringExtra("rootURL"));
	}

	/**
	 * Lets other classes, such as the main frame view, post messages that are processed on this
	 * activity's handler thread.
	 */
	public void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}

	private void initEvent() {
		// 页面事件处理

	}

	private void init() {

	}

	/**
	 * This is the double-press exit. The first call shows a toast and raises exitCount from 0 to
	 * 1. A second call within 3000 ms sees 1 and really finishes. Otherwise the background thread
	 * resets the count to 0. Code that must close immediately calls super.finish() instead.
	 */
	public void finish() {
		if (exitCount == 1)
			super.finish();
		else {
			Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_LONG).show();
			exitCount++;
			// A plain thread does the reset after the delay, so the UI thread is never blocked
			// while waiting.
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (Exception ex) {
					}
					exitCount = 0;
				}
			}).start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 程序离开前台
    	GlobalValue.inApp = false;
    	// WenChangeNewActivity.onDestroy
    	Intent intent = new Intent("WenChangeNewActivity.onDestroy");
		// The broadcast carries no extras; receivers only get the action string.
		sendBroadcast(intent);
	}
}
