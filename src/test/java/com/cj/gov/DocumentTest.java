/*
 * Checks that a document row on the home list starts ShowZwInfoActivity with a ZwInfo whose url is
 * the document page, and that the page's fields reach the WebView's HTML. The failure test builds
 * the activity straight from a ZwInfo that holds only a url. It runs once for a page that answers
 * 404 and once for a page without the field block, and both must end on the retry text.
 */
package com.cj.gov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cj.gov.activity.HiGovMainActivity;
import com.cj.gov.activity.R;
import com.cj.gov.activity.ShowZwInfoActivity;
import com.elrevia.wangning.model.ZwInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A document row opens ShowZwInfoActivity, which shows the page's fields or the retry text. */
public class DocumentTest extends SiteBase {

	@Test
	public void homeRowShowsDocumentFields() {
		HiGovMainActivity home = Robolectric.buildActivity(HiGovMainActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.listView);
		// The list fills from the network after setup, so row 2 exists only once the count passes
		// 2.
		waitFor(() -> list.getAdapter().getCount() > 2);
		click(list, 2);
		Intent next = started();
		assertEquals(ShowZwInfoActivity.class.getName(), next.getComponent().getClassName());
		ZwInfo item = (ZwInfo) next.getSerializableExtra("item");
		assertEquals("http://publicinfo.example/cjxxgk/szf/zfwj/201311/t20131108_1.html", item.getUrl());

		ShowZwInfoActivity doc = Robolectric.buildActivity(ShowZwInfoActivity.class, next).setup().get();
		String html = html((WebView) doc.findViewById(R.id.webView));
		for (String field : new String[] { "SLX-01-2013-00045", "农业、林业、水利", "<td>县政府办公室</td>",
				"<td>通知</td>", "示例县人民政府关于做好2013年冬春农田水利建设工作的通知", "示府〔2013〕45号",
				"2013-11-08", "农田水利 冬春 通知", "山塘水库清淤" }) {
			// The field is also the failure message, so a miss names the value that was not found.
			assertTrue(field, html.contains(field));
		}
		assertEquals("组配分类", ((TextView) doc.findViewById(R.id.titleView)).getText().toString());
	}

	@Test
	public void missingOrShortPageShowsRetryText() {
		for (String url : new String[] { "http://publicinfo.example/cjxxgk/none.html",
				"http://publicinfo.example/cjxxgk/szf/gkzn/" }) {
			// Only the url is set; the activity needs nothing else from the item to fetch the page
			// and fail.
			ZwInfo item = new ZwInfo();
			item.setUrl(url);
			ShowZwInfoActivity doc = Robolectric
					.buildActivity(ShowZwInfoActivity.class, new Intent().putExtra("item", item)).setup().get();
			TextView info = (TextView) doc.findViewById(R.id.textView);
			waitFor(() -> info.getText().toString().equals("数据加载异常，请重试."));
		}
	}
}
