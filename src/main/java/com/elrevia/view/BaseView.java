/*
 * Base for page objects: a subclass builds view, and any thread can post messages that this
 * object's Handler delivers to processMessage on the thread that created it.
 */
package com.elrevia.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.elrevia.wangning.util.Command;

/**
 * 所有页面的基类：view 由子类填入，消息经创建线程的 Handler 交给 processMessage
 */
public class BaseView {
	protected Activity context;
	protected View view;

	/**
	 * Bound to the thread that constructs the page, so processMessage and toasts run there even
	 * when posted from a worker thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			processMessage(msg);
		}
	};

	public BaseView(Activity context) {
		this.context = context;
	}

	public View getView() {
		return view;
	}

	public Activity getContext() {
		return context;
	}

	/**
	 * 投递消息
	 * @param msg
	 */
	public void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}

	/**
	 * 投递消息
	 * @param what
	 */
	public void sendMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		sendMessage(msg);
	}

	/**
	 * 提示信息，在创建线程上显示
	 * @param text
	 */
	public void makeToast(String text) {
		Message msg = new Message();
		msg.what = Command.TOAST_TEXT;
		Bundle data = new Bundle();
		data.putString("text", text);
		msg.setData(data);
		sendMessage(msg);
	}

	/**
	 * 处理消息，子类先调用它
	 * @param msg
	 */
	public void processMessage(Message msg) {
		// TOAST_TEXT reads the "text" entry that makeToast put in the bundle; every other code is
		// left to subclasses.
		if (msg.what == Command.TOAST_TEXT) {
			Toast.makeText(context, msg.getData().getString("text"), Toast.LENGTH_LONG).show();
		}
	}
}
