/*
 * Drives the home grid's icons into their content screens against the sample site and checks what
 * each screen shows. tapIcon builds the home activity, taps a grid cell and returns the intent the
 * app asked to start. The test then hands that intent to Robolectric to build the next activity,
 * so each screen runs with exactly the extras the app put in. The error test builds both
 * activities from hand-made intents that point at pages lacking the block each screen parses.
 */
package com.cj.gov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cj.gov.activity.ContentListActivity;
import com.cj.gov.activity.HiGovMainActivity;
import com.cj.gov.activity.R;
import com.cj.gov.activity.ShowContentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The guide icon's page, the report icon's link list and its rows. */
public class ContentTest extends SiteBase {

	/**
	 * Builds a fresh home screen on every call, so started() yields the activity that this one tap
	 * asked for.
	 */
	private static Intent tapIcon(int pos) {
		HiGovMainActivity home = Robolectric.buildActivity(HiGovMainActivity.class).setup().get();
		click((GridView) home.findViewById(R.id.gridView), pos);
		return started();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void guideIconShowsTitleAndContent() {
		Intent next = tapIcon(0);
		assertEquals(ShowContentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://publicinfo.example/cjxxgk/szf/gkzn/", next.getStringExtra("url"));
		ShowContentActivity page = Robolectric.buildActivity(ShowContentActivity.class, next).setup().get();
		assertEquals("公开指南", text(page, R.id.titleView));
		String html = html((WebView) page.findViewById(R.id.webView));
		assertTrue(html.contains("<h1>示例县人民政府信息公开指南</h1>"));
		assertTrue(html.contains("<p>一、公开范围"));
	}

	@Test
	public void reportIconListsLinksAndOpensOne() {
		Intent next = tapIcon(2);
		assertEquals(ContentListActivity.class.getName(), next.getComponent().getClassName());
		ContentListActivity reports = Robolectric.buildActivity(ContentListActivity.class, next).setup().get();
		ListView list = (ListView) reports.findViewById(R.id.listView);
		// The count text reaching three of three means every link is in; the adapter then holds
		// one row beyond the three links.
		waitFor(() -> text(reports, R.id.numText).equals("(3/3)"));
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("公开年报", text(reports, R.id.titleText));

		// click returns the very row view the listener got, so its title is read from what the
		// user tapped.
		TextView row = (TextView) click(list, 2).findViewById(R.id.titleText);
		assertEquals("示例县人民政府2011年政府信息公开工作年度报告", row.getText().toString());
		Intent open = started();
		assertEquals(ShowContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://publicinfo.example/cjxxgk/szf/gknb/201203/t20120330_1.html", open.getStringExtra("url"));
		assertEquals("公开年报", open.getStringExtra("title"));
	}

	@Test
	public void pagesWithoutTheirBlocksShowErrorTexts() {
		// The guide page has no link menu, so the list screen must fall back to its no-data text
		// and show its info layout.
		Intent noMenu = new Intent().putExtra("title", "t").putExtra("url", "http://publicinfo.example/cjxxgk/szf/gkzn/");
		ContentListActivity list = Robolectric.buildActivity(ContentListActivity.class, noMenu).setup().get();
		waitFor(() -> text(list, R.id.infoText).equals("没有数据。"));
		assertTrue(list.findViewById(R.id.infoLayout).isShown());

		// The report list page has no title block, so the content screen must end on its retry
		// text.
		Intent noTitle = new Intent().putExtra("title", "t").putExtra("url", "http://publicinfo.example/cjxxgk/szf/gknb/");
		ShowContentActivity page = Robolectric.buildActivity(ShowContentActivity.class, noTitle).setup().get();
		waitFor(() -> text(page, R.id.textView).equals("数据加载异常，请重试."));
	}
}
