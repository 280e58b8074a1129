/*
 * Gives every test class a SiteServer that starts once per class from the sample site, is
 * restarted by overlay and withoutPages when a test needs other answers, and stops after the
 * class. Robolectric's main looper is paused, so nothing the app posts runs until a test idles it.
 * waitFor and settle therefore poll the looper in 20 ms steps against the real clock. pull, click
 * and started reproduce a user's gestures and read the activities those gestures start.
 */
package com.cj.gov;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cj.gov.activity.R;

import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import host.SiteServer;

/**
 * Base of the tests: the sample site of stubs/ behind the JVM's proxy settings, and the waits and
 * taps that a user's run needs under Robolectric's paused main looper.
 */
@ConscryptMode(ConscryptMode.Mode.OFF) // the stand-in's HTTPS uses the JDK's TLS, which fails with Conscrypt first
@RunWith(RobolectricTestRunner.class)
public abstract class SiteBase {
	/**
	 * Static so the class-level start and stop and every helper share one server; overlay and
	 * withoutPages replace it.
	 */
	protected static SiteServer site;

	@BeforeClass
	public static void startSite() {
		site = SiteServer.start(SiteServer.siteDir());
	}

	/** Serves the overlay's files before the sample site's. */
	protected static void overlay(File dir) {
		// The old server is stopped before the new one starts, so two are never running at once.
		site.stop();
		site = SiteServer.start(dir, SiteServer.siteDir());
	}

	@AfterClass
	public static void stopSite() {
		site.stop();
	}

	/** Runs the body while every page answers 404, then serves the sample site again. */
	protected static void withoutPages(Runnable body) {
		site.stop();
		site = SiteServer.start();
		try {
			body.run();
		} finally {
			site.stop();
			// startSite rebuilds from the sample site alone, so an overlay that was in effect
			// before the call is not restored.
			startSite();
		}
	}

	/** Waits for a list screen to hide its loading row, then pulls it and waits for the pull to end. */
	protected static void loadAndPullEnd(View screen) {
		waitFor(() -> screen.findViewById(R.id.loadLayout).getVisibility() == View.GONE);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		TextView updated = (TextView) list.findViewById(R.id.head_lastUpdatedTextView);
		// Cleared first, so the wait below passes only once this pull has written a new update
		// time.
		updated.setText("");
		pull(list);
		waitFor(() -> updated.getText().toString().startsWith("最近更新:"));
	}

	/** Has the footer ask for the next page, and pulls while that page is still on its way. */
	protected static void pullWhileNextPageLoads(ListView list) {
		// Idled first, so earlier posted work is done before the last row is counted.
		shadowOf(Looper.getMainLooper()).idle();
		// Building the last row, the footer, is what queues its next-page message.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		shadowOf(Looper.getMainLooper()).runOneTask(); // the footer's message starts the request
		pull(list);
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked after the condition, so a condition met on the final pass
			// still succeeds.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper until the count has stayed the same for 1 s (at most 10 s), and returns it. */
	protected static int settle(IntSupplier count) {
		// One-element arrays let the lambda update the last count and the time it changed, since a
		// lambda can capture only effectively final locals.
		long[] since = { System.currentTimeMillis() };
		int[] last = { count.getAsInt() };
		waitFor(() -> {
			if (count.getAsInt() != last[0]) {
				last[0] = count.getAsInt();
				since[0] = System.currentTimeMillis();
			}
			// Counts of 3, 3 and 4 seen at 0, 0.5 and 0.8 s restart the clock at 0.8 s, so 4 is
			// returned no sooner than 1.8 s.
			return System.currentTimeMillis() - since[0] >= 1000;
		});
		return last[0];
	}

	/** Pulls the list down from its top as a finger does. */
	protected static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, a move to y 1000 and up there within 100 ms: a 990 px drag from the top.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	/** Taps row pos as a user does: the adapter's own view goes to the click listener. */
	protected static View click(AdapterView<?> list, int pos) {
		View row = list.getAdapter().getView(pos, null, list);
		// The position doubles as the id, and the listener receives the same view that is
		// returned, so callers can read fields from it.
		list.performItemClick(row, pos, pos);
		return row;
	}

	/** The activity that the app asked to start last, or null. */
	protected static Intent started() {
		// getNextStartedActivity takes intents from a queue in start order, so each intent is
		// returned once and a later call sees the next one or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The HTML that the WebView was given. */
	protected static String html(WebView webView) {
		// Waits because the HTML may arrive after a network load; only content given through
		// loadDataWithBaseURL is seen here, not a loadUrl.
		waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}
}
