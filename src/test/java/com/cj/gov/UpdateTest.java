/*
 * Checks the update check that HiGovMainActivity runs when it starts. Each test can write a
 * version.jsp answer into a temporary folder laid over the sample site, then builds a recording
 * subclass of the home screen and waits for its first message. The tests then check the dialogs,
 * the URL that the buttons open and the notification. Every case, including no answer and an
 * unparsable answer, must end with exactly one message whose what is 110.
 */
package com.cj.gov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.cj.gov.activity.HiGovMainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check that HiGovMainActivity starts, its dialogs and message 110. */
public class UpdateTest extends SiteBase {
	/**
	 * The app opens this URL with "?&version=1.0" appended, both from the dialog and from the
	 * notification, as the tests assert.
	 */
	private static final String APK = "http://updates.example/app.apk";

	/**
	 * A fresh folder for each test, so an answer written by one test never reaches the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Records the messages the update check hands back. */
	public static class Home extends HiGovMainActivity {
		final List<Integer> got = new ArrayList<>();

		@Override
		public void sendMessage(Message msg) {
			got.add(msg.what);
			super.sendMessage(msg);
		}
	}

	/**
	 * With a null answer nothing is overlaid, and the check sees only what the sample site already
	 * serves. The method returns once the first message has arrived, because the check finishes
	 * off the main thread.
	 */
	private Home start(String answer) throws Exception {
		if (answer != null) {
			// The path mirrors the request URL as host directory plus path, which is how the local
			// server looks up a file under each of its roots.
			File f = new File(tmp.getRoot(), "updates.example/push/nba/version.jsp");
			f.getParentFile().mkdirs();
			Files.writeString(f.toPath(), answer);
			overlay(tmp.getRoot());
		}
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		waitFor(() -> !home.got.isEmpty());
		return home;
	}

	/**
	 * Builds a version "2.0" answer for the update URL. The request flag chooses between the
	 * optional dialog (false) and the required dialog (true).
	 */
	private static String answer(boolean request) {
		return "{\"showad\":0,\"adFlag\":0,\"version\":\"2.0\",\"lastUpdateTime\":\"2013-11-20\",\"updateURL\":\""
				+ APK + "\",\"mark\":\"修正错误\",\"request\":" + request + "}";
	}

	@Test
	public void noNewVersionShowsNoDialogAndReports110() throws Exception {
		Home home = start(null);
		assertEquals(List.of(110), home.got);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void checkGoesOverHttps() throws Exception {
		start(answer(false)); // a fresh stand-in, whose tunnel has served nothing yet
		// An HTTPS request reaches the local server only through a CONNECT tunnel, so
		// "updates.example:443" in the list proves that the check used HTTPS.
		assertTrue("tunnelled: " + site.tunnelled(), site.tunnelled().contains("updates.example:443"));
	}

	@Test
	public void optionalUpdateNowOpensTheUrl() throws Exception {
		Home home = start(answer(false));
		assertEquals(List.of(110), home.got);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新版本更新", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main looper before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(APK + "?&version=1.0", view.getDataString());
	}

	@Test
	public void optionalUpdateLaterPostsNotification() throws Exception {
		start(answer(false));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under id 110, and its content intent opens the same APK URL
		// as the dialog does.
		Notification n = shadowOf(nm).getNotification(110);
		assertEquals(APK + "?&version=1.0", shadowOf(n.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void requiredUpdateAsksAndOpensTheUrl() throws Exception {
		start(answer(true));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("需要更新版本才能继续使用", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(APK + "?&version=1.0", started().getDataString());
	}

	@Test
	public void malformedAnswerStillReports110() throws Exception {
		// An HTML page instead of JSON must neither show a dialog nor skip message 110.
		Home home = start("<html>busy</html>");
		assertEquals(List.of(110), home.got);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
