/*
 * Robolectric tests for the launch path and the home screen, run against the local test server set
 * up by AppTestBase. A test that needs different server data calls serve, which stops the server,
 * stores regex/replacement pairs in edits and starts it again. The overridden dataFile then
 * applies each pair once to a temp copy of the base data file. Some tests swap the AsyncTask
 * executor for a list so that requests or downloads are held back and run later, which fixes the
 * order of responses against timers and clicks. Dialog checks read the latest dialog recorded by
 * Robolectric's shadows.
 */
package com.example.xiwangbao.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xiwangbao.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class HomeTest extends AppTestBase {
	/**
	 * Read in pairs: each even index is a regex for replaceFirst and the next index is its
	 * replacement. An empty array serves the base data unchanged. dataFile reads index i + 1 for
	 * every even i, so the length must be even.
	 */
	private String[] edits = {};

	/** The server's data file with each pattern, replacement pair of edits made once. */
	@Override
	protected Path dataFile() {
		try {
			// Always starts from the base file through super, so edits from an earlier serve call
			// never pile up on one another.
			String text = Files.readString(super.dataFile());
			for (int i = 0; i < edits.length; i += 2) {
				// The pattern is a regex and the replacement may use group references such as $1
				// (see noticeDialogShowsServerNotice). Only the first match changes, so
				// "number=1.0" → "number=1.1" edits the first such line alone.
				text = text.replaceFirst(edits[i], edits[i + 1]);
			}
			// Each call writes a new temp file, and deleteOnExit removes it when the JVM exits.
			Path copy = Files.createTempFile("fund-data", ".txt");
			Files.writeString(copy, text);
			copy.toFile().deleteOnExit();
			return copy;
		} catch (Exception e) {
			// IO and regex errors are rethrown unchecked because the overridden method declares no
			// checked exceptions.
			throw new IllegalStateException(e);
		}
	}

	private void serve(String... edits) throws Exception {
		// The edits are set between stop and startServer, so the restarted server is built after
		// the new pairs are in place.
		server.stop();
		this.edits = edits;
		startServer();
	}

	private static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void startShowsFundAndRightButtonOpensMore() throws Exception {
		Activity home = startApp();
		assertTrue(home instanceof MainActivity);
		assertNull(alert());
		assertEquals("首页", text(home, R.id.tv_base_title));
		// The fund name must match the value of the first "name=" line in the server data.
		assertEquals(data("(?m)^name=(.*)$"), text(home, R.id.tv_main_no_login_fundname));
		assertTrue(text(home, R.id.tv_main_nologin_seven_rate_value).matches("\\d+\\.\\d+%"));
		// After one second the left counter must show a positive integer.
		wait(1000);
		assertTrue(Integer.parseInt(text(home, R.id.RiseNumberTextView_main_nologin_number_left)) > 0);
		home.findViewById(R.id.btn_base_right).performClick();
		assertTrue(follow() instanceof MoreActivity);
	}

	@Test
	public void bannerPagesDotsScrollAndTapOpensLink() throws Exception {
		Activity home = startApp();
		ViewPager pager = (ViewPager) home.findViewById(R.id.ViewPager_main);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.LinearLayout_pager);
		// There are two banner pages, and the dot row holds one dot per page.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.pager_bright, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		// Sleeps past the banner's first auto-scroll tick, and settle then runs the pending work.
		// The pager moves to page 1 and the two dot drawables swap.
		Thread.sleep(1500);
		settle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.pager_bright, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.pager, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		// Tapping a banner page opens BannerDetailActivity, whose WebView loads the bundled asset
		// page.
		pager.getChildAt(0).performClick();
		Activity detail = follow();
		assertTrue(detail instanceof BannerDetailActivity);
		assertEquals("活动详情", text(detail, R.id.tv_base_title));
		assertEquals("file:///android_asset/chinapay_company_info.html",
				shadowOf((WebView) detail.findViewById(R.id.webView_banner_detail)).getLastLoadedUrl());
	}

	@Test
	public void bannerScrollsWhenItShowsAfterTheFirstTick() throws Exception {
		List<Runnable> requests = new ArrayList<Runnable>();
		// Every AsyncTask is queued instead of run, so the home screen's requests stay unanswered
		// while the first banner tick passes.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first tick comes while the home screen's requests are still out.
		Thread.sleep(1500);
		// Direct execution is restored before the queue is drained, so any task started by a
		// queued one runs at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		requests.forEach(Runnable::run);
		settle();
		ViewPager pager = (ViewPager) home.findViewById(R.id.ViewPager_main);
		assertEquals(2, pager.getAdapter().getCount());
		// Although the banner data came in after the first tick, the banner must still advance to
		// page 1.
		Thread.sleep(3000);
		settle();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void homeDataAndBannerAreKeptForTheDay() throws Exception {
		// The first start stores the home data and banner. With the server stopped and the field
		// nulled, the second start can only show what was kept.
		startApp();
		server.stop();
		server = null;
		Activity home = startApp();
		assertEquals(data("(?m)^name=(.*)$"), text(home, R.id.tv_main_no_login_fundname));
		assertTrue(text(home, R.id.tv_main_nologin_seven_rate_value).endsWith("%"));
		assertEquals(2, ((ViewPager) home.findViewById(R.id.ViewPager_main)).getAdapter().getCount());
	}

	@Test
	public void noticeDialogShowsServerNotice() throws Exception {
		// $1 captures the [notice] header, any # comment lines and "text=". The notice text is
		// inserted right after "text=".
		serve("(\\[notice\\]\n(#.*\n)*text=)", "$1系统将于今晚维护");
		startApp();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals("公告", ((TextView) notice.findViewById(R.id.tv_ntice_title)).getText().toString());
		assertEquals("系统将于今晚维护", ((TextView) notice.findViewById(R.id.tv_ntice_message)).getText().toString());
		notice.findViewById(R.id.btn_ntice_cancel).performClick();
		// The cancel button must close the notice dialog.
		assertTrue(!notice.isShowing());
	}

	@Test
	public void optionalUpdateCancelGoesHome() throws Exception {
		// The server version is raised from 1.0 to 1.1. startApp returns null because the update
		// prompt blocks the move to home.
		serve("number=1.0", "number=1.1");
		assertNull(startApp());
		assertEquals("发现新版本，是否更新？", message(alert()));
		// Declining the optional update continues to MainActivity.
		click(alert(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(follow() instanceof MainActivity);
	}

	@Test
	public void cancellingTheDownloadGoesHomeAndNothingFollows() throws Exception {
		serve("number=1.0", "number=1.1");
		assertNull(startApp());
		List<Runnable> downloads = new ArrayList<Runnable>();
		// Download tasks are held, so the progress dialog can be cancelled before any download
		// work runs.
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		click(alert(), DialogInterface.BUTTON_POSITIVE);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		click(progress, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(follow() instanceof MainActivity);
		// The download runs only after the cancel. It must show no new dialog and start no further
		// screen.
		downloads.forEach(Runnable::run);
		settle();
		assertEquals(progress, ShadowDialog.getLatestDialog());
		assertNull(follow());
	}

	@Test
	public void forcedUpdateDownloadsUnsignedFileAndSaysNotDownloaded() throws Exception {
		// The second pair sets enforce=1, which makes the update dialog not cancelable.
		serve("number=1.0", "number=1.1", "enforce=0", "enforce=1");
		assertNull(startApp());
		AlertDialog forced = alert();
		assertEquals("发现新版本，是否更新？", message(forced));
		assertTrue(!shadowOf(forced).isCancelable());
		click(forced, DialogInterface.BUTTON_POSITIVE);
		// The download must leave a non-empty file under the external storage download directory.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "download/xiwangbao_android.apk").length() > 0);
		AlertDialog notDownloaded = alert();
		assertEquals("提示", message(notDownloaded));
		// The follow-up alert offers a positive button labelled "稍后更新", and that button leads to
		// MainActivity.
		assertEquals("稍后更新", notDownloaded.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(notDownloaded, DialogInterface.BUTTON_POSITIVE);
		assertTrue(follow() instanceof MainActivity);
	}

	@Test
	public void onlyANewerVersionAsksToUpdate() throws Exception {
		// No prompt is expected either for the older 0.9 or for the three-part 2.0.1. Each serve
		// call restarts the server, so both launches are checked.
		serve("number=1.0", "number=0.9");
		assertTrue(startApp() instanceof MainActivity);
		assertNull(alert());
		serve("number=1.0", "number=2.0.1");
		assertTrue(startApp() instanceof MainActivity);
		assertNull(alert());
	}
}
