/*
 * Walks the government-information screens against the sample site: from the home icon into the
 * ZwDataActivity column tree, then into child trees, paged ZwInfoListActivity lists, leaders,
 * organisations, and page or web leaves. Helpers find a column by its topic, click it, and open
 * the screen that the started intent names, checking the class first. serve() writes a small list
 * page into a temporary overlay that shadows the sample site, so a test can control the records a
 * column returns.
 */
package com.cj.gov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cj.gov.activity.ContentListActivity;
import com.cj.gov.activity.HiGovMainActivity;
import com.cj.gov.activity.LeaderActivity;
import com.cj.gov.activity.R;
import com.cj.gov.activity.ShowContentActivity;
import com.cj.gov.activity.ShowLeaderActivity;
import com.cj.gov.activity.ShowPushNewActivity;
import com.cj.gov.activity.ShowWebViewActivity;
import com.cj.gov.activity.ShowZwInfoActivity;
import com.cj.gov.activity.ZwDataActivity;
import com.cj.gov.activity.ZwInfoListActivity;
import com.elrevia.wangning.adapter.ZwInfoAdapter;
import com.elrevia.wangning.model.Leader;
import com.elrevia.wangning.model.NewPush;
import com.elrevia.wangning.model.ZwColumn;
import com.elrevia.wangning.model.ZwInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

/** The column tree, a column's paged list, leaders, organisations and the other leaf kinds. */
public class ZwTest extends SiteBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One five-cell record row. The placeholder %1$d fills the number cell, the link and the
	 * title, so String.format(ROW, 4) links to "201311/t4.html" with the title 文件4.
	 */
	private static final String ROW = "<tr><td>%1$d</td><td><a href=\"201311/t%1$d.html\">文件%1$d</a></td><td>县政府办公室</td><td>无</td><td>2013-11-08</td></tr>";

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listView);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Checking the intent's target first makes a wrong screen fail here, instead of building an
	 * activity the intent was never meant for.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Grid cell 3 must open the column tree with no "item" extra, which makes it the top-level
	 * tree.
	 */
	private static ZwDataActivity tree() {
		HiGovMainActivity home = Robolectric.buildActivity(HiGovMainActivity.class).setup().get();
		click((GridView) home.findViewById(R.id.gridView), 3);
		Intent next = started();
		assertNull(next.getSerializableExtra("item"));
		return open(ZwDataActivity.class, next);
	}

	/**
	 * Reads every adapter item as a ZwColumn, clicks the first whose topic matches and returns the
	 * intent that click started. An unknown topic fails with that topic as the message.
	 */
	private static Intent tap(Activity tree, String topic) {
		ListView list = list(tree);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ZwColumn) list.getAdapter().getItem(i)).getTopic().equals(topic)) {
				click(list, i);
				return started();
			}
		}
		throw new AssertionError(topic);
	}

	/**
	 * Waits until numText shows the given text. In the tests this is shown/total, for example
	 * "(20/23)" for a first page of 20 rows out of 23 records.
	 */
	private static ZwInfoListActivity column(String topic, String count) {
		ZwInfoListActivity docs = open(ZwInfoListActivity.class, tap(tree(), topic));
		waitFor(() -> text(docs, R.id.numText).equals(count));
		return docs;
	}

	/**
	 * The wrapped list holds a header and a footer, so records are the count minus 2 and the
	 * footer is the last position.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - 2;
	}

	private static View footer(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static ZwInfoAdapter adapter(ListView list) {
		return (ZwInfoAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * The page is written under xxgk.hainan.gov.cn/cjxxgk/<path> and wrapped in the container
	 * table the lists parse, plus a script giving m_nRecordCount as "2". The overlay makes this
	 * file win over any sample file with the same path.
	 */
	private void serve(String path, String body) throws Exception {
		File f = new File(tmp.getRoot(), "xxgk.hainan.gov.cn/cjxxgk/" + path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), ("<html><body><div id=\"documentContainer\"><table>" + body
				+ "</table></div><script>var m_nRecordCount = \"2\";</script></body></html>").getBytes(StandardCharsets.UTF_8));
		overlay(tmp.getRoot());
	}

	@Test
	public void iconOpensTreeAndParentOpensItsChildren() {
		ZwDataActivity tree = tree();
		assertEquals("政务服务", text(tree, R.id.zwTitleText));
		ZwDataActivity finance = open(ZwDataActivity.class, tap(tree, "财政信息"));
		assertEquals("财政信息", text(finance, R.id.zwTitleText));
		// The finance child tree has five children, and the first of them is 财政预决算.
		assertEquals(5, list(finance).getAdapter().getCount());
		assertEquals("财政预决算", ((ZwColumn) list(finance).getAdapter().getItem(0)).getTopic());
	}

	@Test
	public void columnPagesOnListNUntilA404() {
		ListView list = list(column("概况介绍", "(20/23)"));
		assertEquals(20, rows(list));
		footer(list);
		footer(list);
		// Asking for the footer view triggers loading the next page, which brings the list from 20
		// to the full 23 rows. At that point the adapter is not yet marked as over.
		waitFor(() -> rows(list) == 23);
		assertFalse(adapter(list).isLoadOver());
		// Position 22 is the last of the 23 records, counting from 0 in the wrapped adapter.
		assertEquals("示例县对外交流概况", adapter(list).getView(22, null, list).<TextView>findViewById(R.id.titleText).getText());
		// One more request finds no further page, which sets loadOver and the end text without
		// adding rows.
		footer(list);
		waitFor(() -> adapter(list).isLoadOver());
		assertEquals("已经到了最后", footer(list).<TextView>findViewById(R.id.textView1).getText().toString());
		assertEquals(23, rows(list));
	}

	@Test
	public void shortColumnAsksForNoNextPage() throws Exception {
		// If the list fetched list_1.htm, the row served there would make four rows. Staying at 3
		// shows that the list stops asking once all 3 counted records are in.
		serve("24880/24886/list_1.htm", String.format(ROW, 4));
		ListView list = list(column("法规公文", "(3/3)"));
		footer(list);
		waitFor(() -> adapter(list).isLoadOver());
		assertEquals(3, rows(list));
	}

	@Test
	public void onlyFiveCellRowsAreRecords() throws Exception {
		// Of these four rows only the two built from ROW have five cells. The four-cell and
		// six-cell rows are skipped, which gives "(2/2)".
		serve("t/list.htm", "<tr><td>a</td><td><a href=\"x.html\">四格</a></td><td>b</td><td>c</td></tr>"
				+ String.format(ROW, 1)
				+ "<tr><td>a</td><td><a href=\"y.html\">六格</a></td><td>b</td><td>c</td><td>d</td><td>e</td></tr>"
				+ String.format(ROW, 2));
		// The column URL ends in "/", and its first page is read from list.htm under it, the file
		// that serve() just wrote.
		Intent intent = new Intent().putExtra("item", new ZwColumn("t", "http://xxgk.hainan.gov.cn/cjxxgk/t/"));
		ZwInfoListActivity docs = Robolectric.buildActivity(ZwInfoListActivity.class, intent).setup().get();
		waitFor(() -> text(docs, R.id.numText).equals("(2/2)"));
		assertEquals(2, rows(list(docs)));
	}

	@Test
	public void rowOpensDocumentAndFooterTapOpensNothing() {
		ListView list = list(column("概况介绍", "(20/23)"));
		// Position 1 is the first record after the header. Its relative link
		// 201311/t20131108_1.html is resolved against the column's directory, and the column topic
		// travels with the item.
		click(list, 1);
		ZwInfo item = (ZwInfo) started().getSerializableExtra("item");
		assertEquals("http://xxgk.hainan.gov.cn/cjxxgk/24880/24883/201311/t20131108_1.html", item.getUrl());
		assertEquals("概况介绍", item.getColumn());
		// A tap on the footer must start nothing.
		click(list, list.getAdapter().getCount() - 1);
		assertNull(started());
	}

	@Test
	public void pullToRefreshReloadsFirstPage() {
		ZwInfoListActivity docs = column("概况介绍", "(20/23)");
		ListView list = list(docs);
		TextView updated = (TextView) list.findViewById(R.id.head_lastUpdatedTextView);
		// The loop runs twice so that a second pull, after more paging, still resets to the first
		// page. Clearing the time text first proves the pull wrote it again.
		for (int i = 0; i < 2; i++) {
			footer(list);
			waitFor(() -> rows(list) == 23);
			updated.setText("");
			pull(list);
			waitFor(() -> rows(list) == 20 && text(docs, R.id.numText).equals("(20/23)"));
			assertTrue(updated.getText().toString().startsWith("最近更新:"));
		}
	}

	@Test
	public void pullWhileNextPageLoadsReloadsFirstPage() {
		ZwInfoListActivity docs = column("概况介绍", "(20/23)");
		ListView list = list(docs);
		pullWhileNextPageLoads(list);
		waitFor(() -> rows(list) == 20 && text(docs, R.id.numText).equals("(20/23)"));
	}

	@Test
	public void missingPagesEndLoadingAndPull() {
		Intent content = new Intent().putExtra("title", "t").putExtra("url", "http://publicinfo.example/none/");
		Intent column = new Intent().putExtra("item", new ZwColumn("t", "http://xxgk.hainan.gov.cn/none/"));
		// The same end-of-loading and end-of-pull check is applied to all three list screens, each
		// pointed at a URL with no pages.
		withoutPages(() -> {
			loadAndPullEnd(Robolectric.buildActivity(ContentListActivity.class, content).setup().get().getWindow().getDecorView());
			loadAndPullEnd(Robolectric.buildActivity(LeaderActivity.class).setup().get().getWindow().getDecorView());
			loadAndPullEnd(Robolectric.buildActivity(ZwInfoListActivity.class, column).setup().get().getWindow().getDecorView());
		});
	}

	@Test
	public void leaderColumnListsLeadersAndOpensOne() {
		LeaderActivity leaders = open(LeaderActivity.class, tap(tree(), "领导介绍"));
		ListView list = list(leaders);
		// The adapter is set only once the leaders have loaded, so the test waits for it before
		// counting.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());
		Leader first = (Leader) click(list, 1).getTag();
		assertEquals("张三", first.getName());
		assertEquals("https://xxgk.hainan.gov.cn/cjxxgk/szf/sjgldxx/ldjs/201311/t20131108_3.html",
				((Leader) list.getAdapter().getItem(3)).getUrl());
		ShowLeaderActivity page = open(ShowLeaderActivity.class, started());
		// The leader page is shown as HTML in a WebView, with the photo's full URL under the
		// page's ldjs directory.
		String html = html((WebView) page.findViewById(R.id.webView));
		assertTrue(html.contains("<h1>张三</h1>"));
		assertTrue(html.contains("县委副书记、县长"));
		assertTrue(html.contains("http://xxgk.hainan.gov.cn/cjxxgk/szf/sjgldxx/ldjs/images/ld01.png"));
		assertTrue(html.contains("主持县政府全面工作"));
	}

	@Test
	public void organisationColumnOpensRelativeAndAbsoluteLinks() {
		Intent next = tap(tree(), "机构设置");
		// The organisation column reaches ContentListActivity with flag 1.
		assertEquals(1, next.getIntExtra("flag", 0));
		ContentListActivity orgs = open(ContentListActivity.class, next);
		ListView list = list(orgs);
		waitFor(() -> text(orgs, R.id.numText).equals("(4/4)"));
		click(list, 1);
		Intent relative = started();
		assertEquals(ShowContentActivity.class.getName(), relative.getComponent().getClassName());
		// A relative link is resolved against the column's directory and opens
		// ShowContentActivity.
		assertEquals("http://xxgk.hainan.gov.cn/cjxxgk/szf/sjgldxx/jgsz/201311/t20131101_1.html", relative.getStringExtra("url"));
		click(list, 3);
		Intent absolute = started();
		// Absolute links, http or https and on another host, open ShowWebViewActivity with the URL
		// unchanged.
		assertEquals(ShowWebViewActivity.class.getName(), absolute.getComponent().getClassName());
		assertEquals("http://www.wenchang.gov.cn/wcgov/jgsz/gaj.html", absolute.getStringExtra("url"));
		click(list, 4);
		assertEquals("https://www.wenchang.gov.cn/wcgov/jgsz/sfj.html", started().getStringExtra("url"));
	}

	@Test
	public void pageAndWebLeavesOpenTheirScreens() {
		ZwColumn parent = new ZwColumn("p", "http://xxgk.hainan.gov.cn/p/");
		// Children of kind 1 and kind 3 are added here, so the tree can be tested without the
		// sample site's own columns.
		parent.addClild("单页", "http://xxgk.hainan.gov.cn/p/a/", 1);
		parent.addClild("网页", "http://publicinfo.example/cjxxgk/szf/jdts/", 3);
		ZwDataActivity tree = Robolectric.buildActivity(ZwDataActivity.class, new Intent().putExtra("item", parent)).setup().get();
		Intent page = tap(tree, "单页");
		assertEquals(ShowPushNewActivity.class.getName(), page.getComponent().getClassName());
		// The kind 1 leaf opens ShowPushNewActivity with a fixed rootURL and a recurl, neither of
		// which is the child's URL.
		assertEquals("http://wanning.hainan.gov.cn/app/zhengwu/", page.getStringExtra("rootURL"));
		assertEquals("201311/t20131108_1105143.json", ((NewPush) page.getSerializableExtra("item")).getRecurl());
		ShowWebViewActivity web = open(ShowWebViewActivity.class, tap(tree, "网页"));
		// The kind 3 leaf loads the child's URL unchanged in the WebView.
		assertEquals("http://publicinfo.example/cjxxgk/szf/jdts/", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
