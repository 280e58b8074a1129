/*
 * Builds each list screen class directly on a bare Activity, waits for its adapter to fill from
 * the site, and taps rows to check the intent each one starts. feed writes a one-page index.json
 * into a temporary folder and restarts the site with that folder as an overlay. This lets a test
 * control the rows a screen sees, then change them under a live screen to exercise
 * pull-to-refresh. The first helper reads position 1, so row 0 is taken to be the pull header on
 * screens that have one.
 */
package com.cj.gov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cj.gov.activity.OnlineVideoPlayerActivity;
import com.cj.gov.activity.R;
import com.cj.gov.activity.ShowContentActivity;
import com.cj.gov.activity.ShowPushNewActivity;
import com.cj.gov.activity.ShowVideoNewActivity;
import com.cj.gov.activity.ZtDataListActivity;
import com.elrevia.view.BaseView;
import com.elrevia.wangning.model.NewPush;
import com.elrevia.wangning.model.ZhuanTi;
import com.elrevia.wenchang.view.DataListView;
import com.elrevia.wenchang.view.GkColumnView;
import com.elrevia.wenchang.view.ImageListView;
import com.elrevia.wenchang.view.JgContentListView;
import com.elrevia.wenchang.view.VideoDataListView;
import com.elrevia.wenchang.view.ZTListView;
import com.elrevia.wenchang.view.ZtDataListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

/** The list screens a caller builds with its Activity, and the pages their rows open. */
public class ScreensTest extends SiteBase {
	/**
	 * Root of the news list in the image-header test; an entry opened from it carries this root as
	 * its rootURL extra.
	 */
	private static final String JR = "http://wanning.hainan.gov.cn/app/zixun/jr/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Screens are built on this plain activity, so their row taps start activities through it and
	 * land in the application's started queue.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static AdapterView<?> list(BaseView screen, int id, int count) {
		AdapterView<?> list = (AdapterView<?>) screen.getView().findViewById(id);
		// The adapter may still be null right after construction, so both the adapter and its row
		// count are checked on every pass.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= count);
		return list;
	}

	private static String footer(AdapterView<?> list, int pos) {
		// Builds a fresh view for the position and reads its textView1, which on the last row is
		// the footer's status text.
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.textView1)).getText().toString();
	}

	private static Intent opened(Class<?> activity) {
		Intent next = started();
		assertEquals(activity.getName(), next.getComponent().getClassName());
		return next;
	}

	private static NewPush item(Intent intent) {
		return (NewPush) intent.getSerializableExtra("item");
	}

	/** The first row's id (a topic's code), or null while the list shows no row. */
	private static String first(AdapterView<?> list) {
		// Row 0 is the header, so a count below 2 leaves no entry to read.
		if (list.getAdapter().getCount() < 2) {
			return null;
		}
		Object tag = list.getAdapter().getView(1, null, list).getTag();
		// Topic rows are tagged with a ZhuanTi and every other screen's rows with a NewPush; any
		// other tag would fail the cast.
		return tag instanceof ZhuanTi ? ((ZhuanTi) tag).getCode() : ((NewPush) tag).getNewid();
	}

	/** Serves a first page at host/dir/index.json whose entries (news, videos or topics) have these ids. */
	private void feed(String dir, String... ids) throws Exception {
		StringBuilder list = new StringBuilder();
		for (String id : ids) {
			// Each entry carries every field the different screens read, so one writer serves
			// news, video and topic lists; id 1, for example, gets title and name t1 and recurl 1.
			list.append(list.length() == 0 ? "" : ",").append("{|id|:|").append(id).append("|,|title|:|t").append(id)
					.append("|,|titleimg|:||,|posttime|:||,|recurl|:|").append(id).append("|,|attachpic|:||,|file|:||,")
					.append("|doclink|:||,|docflag|:||,|attribute|:||,|content|:||,|name|:|t").append(id).append("|}");
		}
		File f = new File(tmp.getRoot(), dir + "index.json");
		f.getParentFile().mkdirs();
		// pagecount 3 at pageindex 0 tells a screen that more pages follow;
		// missingNextPageEndsTheList relies on the request for the next page failing.
		Files.writeString(f.toPath(), "{|list|:[" + list + "],|pagecount|:3,|pageindex|:0}");
		// The site restarts over the same temporary folder each time, so files written by earlier
		// feed calls stay served.
		overlay(tmp.getRoot());
	}

	@Test
	public void gkCellOpensItsPage() {
		GkColumnView gk = new GkColumnView(activity);
		click((AdapterView<?>) gk.getView().findViewById(R.id.gridView1), 0);
		Intent show = opened(ShowPushNewActivity.class);
		assertEquals("http://portal.example/app/gaikuang/", show.getStringExtra("rootURL"));
		assertEquals("201311/t20131108_1105151.json", item(show).getRecurl());
	}

	@Test
	public void dataListPagesUnderImageHeader() {
		DataListView news = new DataListView(activity, JR, true);
		AdapterView<?> list = list(news, R.id.listView, 5);
		// Row 1 is the image header, since this screen was built with its third argument true; its
		// pager, dot strip and title come from the image entries.
		View header = list.getAdapter().getView(1, null, list);
		ViewPager pager = (ViewPager) header.findViewById(R.id.imageViewpager);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		// One dot per pager page, so two images give two children.
		assertEquals(2, ((LinearLayout) header.findViewById(R.id.pagePart)).getChildCount());
		assertEquals("县城滨河公园建成开放", ((TextView) header.findViewById(R.id.titleText)).getText().toString());

		// Building the view at position 4, as scrolling would, triggers the next page; the count
		// then reaches 7 and the last row's footer shows the end text.
		list.getAdapter().getView(4, null, list);
		waitFor(() -> list.getAdapter().getCount() == 7);
		waitFor(() -> footer(list, 6).equals("已经到了最后"));

		// Row 4 holds the entry with id 303, opened with the list's own root as rootURL.
		click(list, 4);
		Intent show = opened(ShowPushNewActivity.class);
		assertEquals(JR, show.getStringExtra("rootURL"));
		assertEquals("303", item(show).getNewid());
	}

	@Test
	public void missingNextPageEndsTheList() throws Exception {
		feed("wanning.hainan.gov.cn/app/end/", "1", "2");
		DataListView news = new DataListView(activity, "http://wanning.hainan.gov.cn/app/end/", false);
		// Two entries make four rows: the pull header, both entries and the footer. The footer
		// ends on the end text because page two fails, and infoLayout stays hidden because page
		// one did load.
		AdapterView<?> list = list(news, R.id.listView, 4);
		waitFor(() -> footer(list, 3).equals("已经到了最后"));
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(View.GONE, news.getView().findViewById(R.id.infoLayout).getVisibility());
	}

	@Test
	public void pageWithOneEntryShowsIt() throws Exception {
		feed("wanning.hainan.gov.cn/app/one/", "1");
		// The same one-entry page goes under each screen's root: news, images and video share one
		// directory, while topic news and the topic list each have their own.
		feed("www.wenchang.gov.cn/wcgov/app/zhuant/one/", "1");
		feed("www.city-portal.example/gov/app/zhuant/", "1");
		String one = "http://wanning.hainan.gov.cn/app/one/";
		// the entry and the footer, under the pull header where the screen has one
		assertEquals("1", first(list(new DataListView(activity, one, false), R.id.listView, 3)));
		// The image grid has no pull header, so the entry and the footer make its two cells, and
		// the test only waits for them.
		list(new ImageListView(activity, one), R.id.gridView1, 2);
		assertEquals("1", first(list(new VideoDataListView(activity, one), R.id.listView, 3)));
		assertEquals("1", first(list(new ZtDataListView(activity, new ZhuanTi("one/", "t"), false), R.id.listView, 3)));
		// The topic list has no footer, so two rows, the header and the entry, suffice.
		assertEquals("1", first(list(new ZTListView(activity, false), R.id.listView, 2)));
	}

	@Test
	public void missingPagesEndLoadingAndPull() {
		String none = "http://wanning.hainan.gov.cn/app/none/";
		// While every page answers 404, each screen must still hide its loading row and finish a
		// pull; the image grid has no pull, so only its loading row is checked.
		withoutPages(() -> {
			for (BaseView screen : new BaseView[] { new JgContentListView(activity, "t", none, 0),
					new DataListView(activity, none, false), new VideoDataListView(activity, none),
					new ZtDataListView(activity, new ZhuanTi("none/", "t"), false), new ZTListView(activity, false) }) {
				loadAndPullEnd(screen.getView());
			}
			View images = new ImageListView(activity, none).getView();
			waitFor(() -> images.findViewById(R.id.loadLayout).getVisibility() == View.GONE);
		});
	}

	@Test
	public void imageCellOpensItsPage() {
		String root = "http://wanning.hainan.gov.cn/app/tupian/";
		// Cell 1 of the grid opens the entry with id 312, with the grid's root as rootURL.
		click(list(new ImageListView(activity, root), R.id.gridView1, 3), 1);
		Intent show = opened(ShowPushNewActivity.class);
		assertEquals(root, show.getStringExtra("rootURL"));
		assertEquals("312", item(show).getNewid());
	}

	@Test
	public void topicOpensItsNewsList() {
		// Row 1 is the first topic, code zt01/; the news list it opens uses the topic-news root
		// joined with that code, and its row 1 opens entry 201.
		click(list(new ZTListView(activity, false), R.id.listView, 3), 1);
		Intent topic = opened(ZtDataListActivity.class);
		assertEquals("zt01/", ((ZhuanTi) topic.getSerializableExtra("item")).getCode());
		Activity zt = Robolectric.buildActivity(ZtDataListActivity.class, topic).setup().get();
		ListView rows = (ListView) zt.findViewById(R.id.listView);
		waitFor(() -> rows.getAdapter().getCount() > 2);
		click(rows, 1);
		Intent show = opened(ShowPushNewActivity.class);
		assertEquals("http://www.wenchang.gov.cn/wcgov/app/zhuant/zt01/", show.getStringExtra("rootURL"));
		assertEquals("201", item(show).getNewid());
	}

	@Test
	public void pullShowsTheNewFirstPageOnly() throws Exception {
		String news = "wanning.hainan.gov.cn/app/pull/", topic = "www.wenchang.gov.cn/wcgov/app/zhuant/pull/";
		String topics = "www.city-portal.example/gov/app/zhuant/";
		for (String dir : new String[] { news, topic, topics }) {
			feed(dir, "1", "2");
		}
		BaseView[] screens = { new DataListView(activity, "http://" + news, false),
				new ZtDataListView(activity, new ZhuanTi("pull/", "t"), false), new ZTListView(activity, false) };
		for (BaseView screen : screens) { // each first page is in before feed restarts the site
			list(screen, R.id.listView, 3);
		}
		for (int i = 0; i < screens.length; i++) {
			ListView list = (ListView) list(screens[i], R.id.listView, 3);
			waitFor(() -> "1".equals(first(list)));
			// The new page lists 3 before 1, so a first row of 3 can come only from the reloaded
			// page.
			feed(i == 0 ? news : i == 1 ? topic : topics, "3", "1");
			loadAndPullEnd(screens[i].getView());
			assertEquals("3", first(list));
			// the pull header, the two entries and, below news, the footer
			assertEquals(i == 2 ? 3 : 4, settle(() -> list.getAdapter().getCount()));
		}
	}

	@Test
	public void pullWhileNextPageLoadsReloadsFirstPage() throws Exception {
		String news = "wanning.hainan.gov.cn/app/next/", topic = "www.wenchang.gov.cn/wcgov/app/zhuant/next/";
		feed(news, "1", "2");
		feed(topic, "1", "2");
		BaseView[] screens = { new DataListView(activity, "http://" + news, false),
				new ZtDataListView(activity, new ZhuanTi("next/", "t"), false) };
		for (BaseView screen : screens) { // each first page is in before feed restarts the site
			list(screen, R.id.listView, 3);
		}
		for (int i = 0; i < screens.length; i++) {
			// Four rows means the footer is present, ready to ask for page two.
			ListView list = (ListView) list(screens[i], R.id.listView, 4);
			waitFor(() -> "1".equals(first(list)));
			feed(i == 0 ? news : topic, "3", "1");
			// The pull races the pending next-page request, and the first page must still be
			// reloaded with the new entry on top.
			pullWhileNextPageLoads(list);
			waitFor(() -> "3".equals(first(list)));
		}
	}

	@Test
	public void videoRowOpensThePlayer() {
		String root = "http://www.wenchang.gov.cn/wcgov/app/video/";
		click(list(new VideoDataListView(activity, root), R.id.listView, 3), 1);
		Intent page = opened(ShowVideoNewActivity.class);
		// The thumbnail url is the root joined with the entry's image path, and the player later
		// receives the same url as its media.
		assertEquals(root + "201311/v401.png", item(page).getThumburl());
		Robolectric.buildActivity(ShowVideoNewActivity.class, page).setup().get().findViewById(R.id.titleImage).performClick();
		Intent play = opened(OnlineVideoPlayerActivity.class);
		assertEquals(root + "201311/v401.png", play.getStringExtra("mediaUrl"));
		assertEquals(item(page).getTitle(), play.getStringExtra("videoTitle"));

		Activity player = Robolectric.buildActivity(OnlineVideoPlayerActivity.class, play).setup().get();
		View title = player.findViewById(R.id.titleLayout);
		// The full button toggles: the first tap hides the title bar and sets the fullscreen
		// window flag, and the second restores both.
		player.findViewById(R.id.fullButton).performClick();
		assertEquals(View.GONE, title.getVisibility());
		assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		player.findViewById(R.id.fullButton).performClick();
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		player.findViewById(R.id.playVideoButton).performClick();
		Intent outside = started();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("video/*", outside.getType());
		assertEquals(root + "201311/v401.png", outside.getDataString());

		View progress = player.findViewById(R.id.progressBar1);
		// Hidden first, so the reload button's showing of the progress bar can be observed.
		progress.setVisibility(View.GONE);
		player.findViewById(R.id.reloadButton).performClick();
		assertEquals(View.VISIBLE, progress.getVisibility());

		player.findViewById(R.id.backButton).performClick();
		assertTrue(player.isFinishing());
	}

	@Test
	public void jgRowOpensItsContent() {
		String url = "http://publicinfo.example/cjxxgk/szf/gknb/";
		// Row 2 opens the year report: its url is resolved against the list url, and the list's
		// title is passed through as the title extra.
		click(list(new JgContentListView(activity, "年度报告", url, 0), R.id.listView, 4), 2);
		Intent content = opened(ShowContentActivity.class);
		assertEquals("年度报告", content.getStringExtra("title"));
		assertEquals(url + "201203/t20120330_1.html", content.getStringExtra("url"));
	}
}
