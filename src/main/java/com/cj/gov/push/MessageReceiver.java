/*
 * Keeps the device awake while it starts the push service. Any broadcast posts a message to its
 * own handler. That handler takes a partial wake lock, starts the service, then queues a second
 * message that releases the lock. Both message codes share the mWakeLock field, and release only
 * acts when a lock is stored.
 */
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
	private final int RELEASE_WAKE_LOCK = ACQUIRE_WAKE_LOCK + 1;

	private PowerManager.WakeLock mWakeLock;

	/**
	 * 程序离开前台时收到：保持唤醒，启动推送服务
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {
		// The context rides as the message object, so the handler can reach system services after
		// onReceive has returned.
		handler.sendMessage(handler.obtainMessage(ACQUIRE_WAKE_LOCK, context));
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ACQUIRE_WAKE_LOCK) {
				Context context = (Context) msg.obj;
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MessageReceiver");
				mWakeLock.acquire();
				context.startService(new Intent(context, MyService.class));
				// The release is queued, not done inline, so it runs on a later pass of this
				// handler.
				sendEmptyMessage(RELEASE_WAKE_LOCK);
			} else if (msg.what == RELEASE_WAKE_LOCK && mWakeLock != null) {
				mWakeLock.release();
				mWakeLock = null;
			}
		}
	};

}
