/*
 * Tests the app's start from the launcher, its exit dialog and its usage statistics. Before each
 * test the course server is started. `Tv.start` then runs `WelcomeActivity` until it finishes and
 * opens the `MainActivity` it launched. The tests read the resulting grid and button texts, drive
 * the back key and the dialog buttons, and read the statistics kept in the `mistat` shared
 * preferences. Tests that stop the server start it again before they end, since later tests need
 * it.
 */
package com.coder.wyzc_formal_edition_mibox_tv;

import static com.coder.wyzc_formal_edition_mibox_tv.Tv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

import server.CourseServer;

/** Jobs 1, 2 and 14: the start, the exit dialog and the page statistics. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Without a running server the channel load at start fails, as `failedChannelListShowsNoInfo`
	 * shows.
	 */
	@Before
	public void serverUp() throws Exception {
		Tv.setUp();
	}

	@Test
	public void startShowsOneTilePerChannel() {
		MainActivity main = Tv.start();
		GridView grid = main.findViewById(R.id.main_gridview);
		// One tile per channel the server sends: three here. The tile at position 1 is then built
		// through the adapter to read its texts.
		assertEquals(3, grid.getAdapter().getCount());
		View tile = grid.getAdapter().getView(1, null, grid);
		assertEquals("职场技能", text(tile, R.id.course_name_text));
		assertEquals("办公 · 管理", text(tile, R.id.course_category_text));
		// With no user logged in, the personal-center button shows its fixed label rather than a
		// name.
		assertEquals("个人中心", text(main.getWindow().getDecorView(), R.id.set_img));
		assertEquals(View.GONE, main.findViewById(R.id.main_no_info_layouts).getVisibility());
	}

	@Test
	public void loggedInButtonShowsTheUsersName() {
		// A non-empty login value is what makes the button show the stored user name.
		Tv.user().setIsLogin("x");
		Tv.user().setUname("李四");
		assertEquals("李四", text(Tv.start().getWindow().getDecorView(), R.id.set_img));
	}

	@Test
	public void failedChannelListShowsNoInfo() throws Exception {
		// Stopping the server makes the channel request at start fail. The `finally` block starts
		// it again even if an assertion fails.
		CourseServer.stop();
		try {
			MainActivity main = Tv.start();
			assertEquals(0, ((GridView) main.findViewById(R.id.main_gridview)).getAdapter().getCount());
			assertEquals(View.VISIBLE, main.findViewById(R.id.main_no_info_layouts).getVisibility());
		} finally {
			CourseServer.start();
		}
	}

	@Test
	public void backAsksBeforeExit() {
		MainActivity main = Tv.start();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("您确定要退出么？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// `Tv.press` clicks the button and then idles the main looper, so the result of the click
		// is visible to the next line.
		Tv.press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Tv.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	/**
	 * Keeps the statistics: `session_begin` and `last_deactivate` are times in milliseconds, and
	 * `pv_path` is a comma-separated list of page names, each with a leading dot.
	 */
	private static SharedPreferences stats() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mistat", Context.MODE_PRIVATE);
	}

	@Test
	public void launchRecordsTheSessionAndPage() {
		// Taken before the start, so a `session_begin` at or after it shows that this launch wrote
		// it.
		long before = System.currentTimeMillis();
		Tv.start();
		assertTrue(stats().getLong("session_begin", 0) >= before);
		assertEquals(".MainActivity", stats().getString("pv_path", ""));
	}

	@Test
	public void sessionRules() {
		MainActivity main = Tv.start();
		long now = System.currentTimeMillis();
		// same page again: the path does not grow
		MiStatInterface.initialize(main, "id", "key", "channel");
		assertEquals(".MainActivity", stats().getString("pv_path", ""));
		// back within the timeout: the session goes on and the page is appended
		stats().edit().putLong("session_begin", 1000).putLong("last_deactivate", now - 1000).putString("pv_path", ".A").commit();
		MiStatInterface.initialize(main, "id", "key", "channel");
		assertEquals(1000, stats().getLong("session_begin", 0));
		assertEquals(".A,.MainActivity", stats().getString("pv_path", ""));
		// back after the timeout: a new session, the old path is closed
		stats().edit().putLong("last_deactivate", now - 60 * 1000).putString("pv_path", ".A").commit();
		MiStatInterface.initialize(main, "id", "key", "channel");
		assertTrue(stats().getLong("session_begin", 0) >= now);
		assertEquals(".MainActivity", stats().getString("pv_path", ""));
		// a session that was never deactivated starts anew too
		stats().edit().putLong("session_begin", 1000).remove("last_deactivate").putString("pv_path", ".A").commit();
		MiStatInterface.initialize(main, "id", "key", "channel");
		assertTrue(stats().getLong("session_begin", 0) >= now);
		assertEquals(".MainActivity", stats().getString("pv_path", ""));
	}
}
