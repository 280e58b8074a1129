/*
 * Tests the push path end to end: BootReceiver and MessageReceiver start MyService, which reads
 * the feed and posts a notification. Where that notification's tap leads depends on
 * GlobalValue.inApp. Notifications are looked up by id 10000 and matched by ticker text, because
 * the service's results only arrive as waitFor idles the main looper. GlobalValue.inApp is static
 * shared state, so each test sets it before starting the service.
 */
package com.cj.gov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.cj.gov.activity.HiGovMainActivity;
import com.cj.gov.activity.R;
import com.cj.gov.activity.ShowPushNewActivity;
import com.cj.gov.push.BootReceiver;
import com.cj.gov.push.MessageReceiver;
import com.cj.gov.push.MyService;
import com.elrevia.util.GlobalValue;
import com.elrevia.wangning.model.NewPush;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

/** The push service, its start at boot and when the app closes, and its notifications. */
public class PushTest extends SiteBase {
	/**
	 * The broadcast action the home screen sends when it is destroyed; the test finds the sent
	 * intent by it.
	 */
	private static final String CLOSED = "WenChangeNewActivity.onDestroy";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager =
			(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowNotificationManager notes = shadowOf(manager);

	/**
	 * Pops the next started service from the application's queue, so after one start a second call
	 * returns null.
	 */
	private static String startedService() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		return next == null ? null : next.getComponent().getClassName();
	}

	private void runService() {
		// Each call builds a new service instance and delivers a single start command with flags 0
		// and start id 1.
		Robolectric.buildService(MyService.class).create().startCommand(0, 1);
	}

	private Notification waitForNotification(String title) {
		// The null check comes first because the notification is posted asynchronously and its
		// ticker can be read only once it exists.
		waitFor(() -> notes.getNotification(10000) != null
				&& title.equals(String.valueOf(notes.getNotification(10000).tickerText)));
		return notes.getNotification(10000);
	}

	@Test
	public void bootStartsService() {
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(MyService.class.getName(), startedService());
		// Any action other than boot completed must start nothing; the earlier start was already
		// popped, so null proves nothing was added.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		assertNull(startedService());
	}

	@Test
	public void closingHomeStartsServiceUnderWakeLock() {
		GlobalValue.inApp = true;
		Robolectric.buildActivity(HiGovMainActivity.class).setup().destroy();
		assertFalse(GlobalValue.inApp);
		// get() throws if the broadcast was never sent, which fails the test.
		Intent sent = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> CLOSED.equals(i.getAction())).findFirst().get();
		// The manifest must route the action to MessageReceiver, which is checked through the
		// package manager before the receiver is called directly.
		assertEquals(MessageReceiver.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(sent, 0).get(0).activityInfo.name);
		new MessageReceiver().onReceive(app, sent);
		waitFor(() -> MyService.class.getName().equals(startedService()));
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertEquals("MessageReceiver", shadowOf(lock).getTag());
		// Held exactly once and already released when the service start is seen, so the receiver
		// does not leave the lock held.
		assertEquals(1, shadowOf(lock).getTimesHeld());
		assertFalse(lock.isHeld());
	}

	@Test
	public void newItemsAreNotifiedOnceAndOpenHome() throws Exception {
		GlobalValue.inApp = false;
		runService();
		Notification n = waitForNotification("示例县召开2013年冬季农业生产工作会议");
		assertEquals(R.layout.push_item, n.contentView.getLayoutId());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(HiGovMainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("101", ((NewPush) open.getSerializableExtra("item")).getNewid());
		assertEquals("http://portal.example/app/", open.getStringExtra("rootURL"));

		// After the notification is cleared, a second run must post nothing, because the first
		// run's item is already known. The loop idles for a full second instead of using waitFor,
		// since the expected outcome is an absence.
		manager.cancelAll();
		runService();
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, notes.size());
	}

	@Test
	public void inAppTapOpensThePushViewer() {
		GlobalValue.inApp = true;
		runService();
		Notification n = waitForNotification("示例县召开2013年冬季农业生产工作会议");
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ShowPushNewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("101", ((NewPush) open.getSerializableExtra("item")).getNewid());
	}

	@Test
	public void feedQuotesInTextBecomeApostrophes() throws Exception {
		File feed = new File(tmp.getRoot(), "portal.example/app/index.json");
		feed.getParentFile().mkdirs();
		// Bars mark the JSON's string delimiters in this file, and the title carries literal
		// double quotes; the ticker must show those as apostrophes.
		Files.writeString(feed.toPath(), "{|list|:[{|id|:|901|,|title|:|县长说\"好\"|,|titleimg|:||,"
				+ "|posttime|:|2013-11-09|,|recurl|:|x.json|,|attachpic|:||,|doclink|:||,|docflag|:||,"
				+ "|attribute|:||}],|pagecount|:1,|pageindex|:0}");
		// Restarts the site so this file, at the feed's path, is served before the sample site's
		// copy.
		overlay(tmp.getRoot());
		runService();
		waitForNotification("县长说'好'");
	}
}
