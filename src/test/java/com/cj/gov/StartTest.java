/*
 * Runs the app's start-up screens under Robolectric against the sample site: the splash's timed
 * move to the home screen, the home icon grid and record list, the two-step back exit, and a push
 * item handed in through the launch intent. Each test builds a fresh activity, and the expected
 * record count is read from the same sample page the local server answers with.
 */
package com.cj.gov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cj.gov.activity.HiGovMainActivity;
import com.cj.gov.activity.LoadActivity;
import com.cj.gov.activity.R;
import com.cj.gov.activity.ShowPushNewActivity;
import com.elrevia.util.GlobalValue;
import com.elrevia.wangning.model.NewPush;

import java.io.File;
import java.time.Duration;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.robolectric.Robolectric;

import host.SiteServer;

/** The splash, then the home screen's icons and list. */
public class StartTest extends SiteBase {

	@Test
	public void splashOpensHomeAfterFiveSeconds() {
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		assertTrue(GlobalValue.inApp);
		// Four idle seconds start nothing and one more starts the home screen, so the splash's
		// delay must be above 4 s and no more than 5 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(null, started());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(HiGovMainActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(load.isFinishing());
	}

	@Test
	public void homeShowsIconsAndFiveCellRows() throws Exception {
		HiGovMainActivity home = Robolectric.buildActivity(HiGovMainActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.gridView);
		assertEquals(6, grid.getAdapter().getCount());
		ListView list = (ListView) home.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() > 2);
		// The list's first two positions are not records, so the record count is the adapter count
		// minus 2, and position 2 is the first record, whose title must not be empty.
		assertEquals(fiveCellRows(), settle(() -> list.getAdapter().getCount()) - 2);
		TextView title = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.titleText);
		assertFalse(title.getText().toString().isEmpty());
	}

	/** The five-cell rows of the sample site's home list page, each of which the list shows once. */
	private static long fiveCellRows() throws Exception {
		File page = new File(SiteServer.siteDir(), "publicinfo.example/cjxxgk/zzzxgklist.html");
		// Counts only rows with exactly five td cells. A row with four or six cells inside the
		// container is not a record and must not appear in the list.
		return Jsoup.parse(page, "UTF-8").select("#documentContainer tr").stream()
				.filter(tr -> tr.getElementsByTag("td").size() == 5).count();
	}

	@Test
	public void backTwiceLeaves() {
		HiGovMainActivity home = Robolectric.buildActivity(HiGovMainActivity.class).setup().get();
		// HiGovMainActivity needs finish called twice: the first call leaves it running and the
		// second really finishes it.
		home.finish();
		assertFalse(home.isFinishing());
		home.finish();
		assertTrue(home.isFinishing());
	}

	@Test
	public void pushItemOpensItsPage() {
		NewPush item = new NewPush();
		item.setRecurl("x.json");
		Intent intent = new Intent().putExtra("item", item).putExtra("rootURL", "http://portal.example/app/");
		// A push item in the launch intent makes the home screen start ShowPushNewActivity at
		// once, pass rootURL on unchanged and finish itself.
		HiGovMainActivity home = Robolectric.buildActivity(HiGovMainActivity.class, intent).setup().get();
		Intent next = started();
		assertEquals(ShowPushNewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://portal.example/app/", next.getStringExtra("rootURL"));
		assertTrue(home.isFinishing());
	}
}
