package com.cj.gov.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

/**
 * 消息Receiver
 */

public class MessageReceiver extends BroadcastReceiver {

	private final int ACQUIRE_WAKE_LOCK = 1;
	/**
	 * Derived from ACQUIRE_WAKE_LOCK, so the codes are 1 and 2 and stay distinct.
	 */
	private final int RELEASE_WAKE_LOCK = ACQUIRE_WAKE_LOCK + 1;

	private PowerManager.WakeLock mWakeLock;

	@Override
	public void onReceive(final Context context, Intent intent) {
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};

}
