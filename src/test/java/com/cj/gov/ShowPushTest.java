/*
 * Builds ShowPushNewActivity from a NewPush that holds a recurl, a title and an optional thumbnail
 * url, plus a rootURL extra, and checks what reaches its WebView or title bar. The detail is
 * fetched at rootURL plus recurl. A plain item is rendered with loadDataWithBaseURL, while an item
 * with a thumbnail is written to show_video.html under GlobalValue.baseDir and loaded from that
 * file. A missing detail leaves the retry text.
 */
package com.cj.gov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.cj.gov.activity.R;
import com.cj.gov.activity.ShowPushNewActivity;
import com.elrevia.util.GlobalValue;
import com.elrevia.wangning.model.NewPush;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;

/** ShowPushNewActivity and ShowMainView, an item's page, its title and its video. */
public class ShowPushTest extends SiteBase {

	private static Activity show(String root, String recurl, String title, String thumb) {
		NewPush item = new NewPush();
		item.setRecurl(recurl);
		item.setTitle(title);
		item.setThumburl(thumb);
		// The detail is looked up at rootURL plus recurl, so every item here is addressed by both
		// extras together.
		Intent intent = new Intent().putExtra("item", item).putExtra("rootURL", root);
		return Robolectric.buildActivity(ShowPushNewActivity.class, intent).setup().get();
	}

	private static String header(Activity a) {
		return ((TextView) a.findViewById(R.id.titleView)).getText().toString();
	}

	@Test
	public void itemPageShowsTheDetail() {
		Activity a = show("http://portal.example/app/", "201311/t20131108_101.json", "冬季农业生产工作会议", null);
		String html = html((WebView) a.findViewById(R.id.webView));
		assertTrue(html.contains("<h1>冬季农业生产工作会议</h1>"));
		assertTrue(html.contains("2013-11-08 10:20 示例县政府办公室"));
		assertTrue(html.contains("部署冬季瓜菜种植和农田水利建设工作"));
		// The base URL is the folder of the detail file, the root plus 201311/, so relative links
		// in the HTML resolve beside the detail.
		assertEquals("http://portal.example/app/201311/",
				shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().baseUrl);
	}

	@Test
	public void headerTitleFollowsTheRootUrl() {
		// The header text is chosen by what the rootURL contains, so four roots give four
		// different headers for otherwise identical items.
		assertEquals("查看地理位置", header(show("http://portal.example/app/gaikuang/", "a.json", "地理位置", null)));
		assertEquals("查看图片新闻", header(show("http://portal.example/app/tupian/", "a.json", "t", null)));
		assertEquals("查看专题", header(show("http://www.wenchang.gov.cn/wcgov/app/zhuant/zt01/", "a.json", "t", null)));
		assertEquals("查看机构设置", header(show("http://wanning.hainan.gov.cn/app/zhengwu/", "a.json", "t", null)));
	}

	@Test
	public void videoItemLoadsTheWrittenVideoPage() throws Exception {
		// baseDir must be set before the activity writes its video page there.
		GlobalValue.init();
		Activity a = show("http://www.wenchang.gov.cn/wcgov/app/video/", "201311/t20131108_401.json", "示例县新闻",
				"http://www.wenchang.gov.cn/wcgov/app/video/201311/v401.png");
		WebView web = (WebView) a.findViewById(R.id.webView);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		Path page = Path.of(GlobalValue.baseDir, "show_video.html");
		assertEquals("file://" + page, shadowOf(web).getLastLoadedUrl());
		String html = Files.readString(page, Charset.defaultCharset());
		// The written page links the video by file name and carries the detail's time and source
		// line.
		assertTrue(html.contains("<a href=\"v401.flv\">"));
		assertTrue(html.contains("2013-11-08 19:00 县广播电视台"));
	}

	@Test
	public void missingDetailShowsRetryText() {
		// No detail exists at this recurl, so the activity must end on the retry text instead of a
		// page.
		Activity a = show("http://portal.example/app/", "201311/none.json", "t", null);
		TextView info = (TextView) a.findViewById(R.id.textView);
		waitFor(() -> info.getText().toString().equals("数据加载异常，请重试."));
	}
}
