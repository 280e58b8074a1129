/*
 * Opens the More screen from the home screen's button and works its list rows, each of which shows
 * an AlertDialog. confirm presses the dialog's positive button and then drains the main looper so
 * the button's work is done before asserting. more() keeps the home activity in a field so the
 * exit test can check that both it and the More screen finish.
 */
package com.cj.gov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.cj.gov.activity.HiGovMainActivity;
import com.cj.gov.activity.MoreViewActivity;
import com.cj.gov.activity.R;
import com.elrevia.util.GlobalValue;
import com.elrevia.wangning.dao.NewPushDAO;
import com.elrevia.wangning.model.NewPush;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The More screen's clear cache, about and exit rows. */
public class MoreTest extends SiteBase {
	private HiGovMainActivity home;

	private MoreViewActivity more() {
		home = Robolectric.buildActivity(HiGovMainActivity.class).setup().get();
		home.findViewById(R.id.button1).performClick();
		assertEquals(MoreViewActivity.class.getName(), started().getComponent().getClassName());
		// The started intent is only checked; the More activity is built fresh, without that
		// intent's extras.
		return Robolectric.buildActivity(MoreViewActivity.class).setup().get();
	}

	private static AlertDialog tapRow(MoreViewActivity more, int pos) {
		click((ListView) more.findViewById(R.id.moreListView), pos);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A condition that is already true still idles the looper once, running whatever the
		// button posted.
		waitFor(() -> true);
	}

	@Test
	public void clearCacheRemovesSavedPushesAndFiles() throws Exception {
		// init sets baseDir, where a cached page file is written so clearing has a file to remove.
		GlobalValue.init();
		File cached = new File(GlobalValue.baseDir, "show_video.html");
		Files.write(cached.toPath(), new byte[] { 1 });
		MoreViewActivity more = more();
		NewPushDAO dao = new NewPushDAO(more);
		NewPush push = new NewPush();
		push.setNewid("7");
		// A saved push with id 7 gives the clear action a database row to delete, checked through
		// hasNewPush afterwards.
		dao.saveNewPush(push);

		confirm(tapRow(more, 0));
		assertFalse(dao.hasNewPush("7"));
		assertFalse(cached.exists());
		assertEquals("清除缓存成功.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsItsDialog() {
		AlertDialog dialog = tapRow(more(), 1);
		assertTrue(dialog.isShowing());
		assertEquals("关于我们", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void exitFinishesHomeAndMore() {
		MoreViewActivity more = more();
		confirm(tapRow(more, 2));
		assertTrue(home.isFinishing());
		assertTrue(more.isFinishing());
	}
}
