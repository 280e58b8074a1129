package host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cj.gov.activity.HiGovMainActivity;
import com.cj.gov.activity.LoadActivity;
import com.cj.gov.activity.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * The app's start, with Robolectric as its Android host and SiteServer standing in for the sites:
 * launches LoadActivity, lets the splash pass, follows it to HiGovMainActivity, waits for the home
 * list to settle and prints what the home screen shows. Run it with
 * {@code mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@ConscryptMode(ConscryptMode.Mode.OFF) // the stand-in's HTTPS uses the JDK's TLS, which fails with Conscrypt first
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		SiteServer site = SiteServer.start(SiteServer.siteDir());
		try {
			LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5)); // the splash posts its move after 5 s
			Intent next = shadowOf(load).getNextStartedActivity();
			if (next == null) {
				throw new AssertionError("the splash started no activity");
			}
			// Robolectric only records the intent the splash starts and launches nothing, unlike
			// Android, which would create that activity itself. That is why the home screen is
			// built here from the recorded intent.
			HiGovMainActivity main = Robolectric.buildActivity(HiGovMainActivity.class, next).setup().get();

			ListView list = main.findViewById(R.id.listView);
			ListAdapter rows = list.getAdapter(); // rows 0 and 1 are the icon grid and the load row
			// prints once the row count has stayed the same for 1 s, as a user sees the screen settle
			long end = System.currentTimeMillis() + 10_000;
			long settled = System.currentTimeMillis();
			int count = rows.getCount();
			while (System.currentTimeMillis() < end && (count <= 2 || System.currentTimeMillis() - settled < 1_000)) {
				shadowOf(getMainLooper()).idle();
				Thread.sleep(50);
				if (rows.getCount() != count) {
					count = rows.getCount();
					settled = System.currentTimeMillis();
				}
			}
			shadowOf(getMainLooper()).idle();

			GridView grid = rows.getView(0, null, list).findViewById(R.id.gridView);
			StringBuilder icons = new StringBuilder();
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				View cell = grid.getAdapter().getView(i, null, grid);
				icons.append(i == 0 ? "" : " | ").append(text(cell, R.id.topic));
			}
			System.out.println("Icons: " + icons);
			System.out.println("Home list: " + (rows.getCount() - 2) + " rows");
			for (int i = 2; i < rows.getCount(); i++) {
				View row = rows.getView(i, null, list);
				System.out.println("  " + text(row, R.id.titleText) + " | " + text(row, R.id.fwjhText) + " | "
						+ text(row, R.id.pushDateText));
			}
			if (rows.getCount() <= 2) {
				throw new AssertionError("the home list stayed empty for 10 s");
			}
		} finally {
			site.stop();
		}
	}

	private static CharSequence text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText();
	}
}
