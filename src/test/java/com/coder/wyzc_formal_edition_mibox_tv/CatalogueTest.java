/*
 * Tests the course catalogue screen for tree ids "1001" and "1003". They cover paging through the
 * footer row, what each row shows for its kind and the lesson's state, what a click does by row
 * kind, login and network state, the one-open-row more toggle, and the sign-out that follows a
 * login from another device. Rows are built fresh from the list's adapter with no convertView, so
 * each check reads a row bound from the current state.
 */
package com.coder.wyzc_formal_edition_mibox_tv;

import static com.coder.wyzc_formal_edition_mibox_tv.Tv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.coder.wyzc_formal_edition_mibox_tv.util.CCM_File_down_up;
import com.coder.wyzc_formal_edition_mibox_tv.util.Constants;

/** Jobs 6, 7, 8 and 13: the catalogue's pages, its clicks, its more-toggles, and a login elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
	private Course_Catalogue_Activity catalogue;
	private ListView list;

	@Before
	public void serverUp() throws Exception {
		Tv.setUp();
	}

	private void open(String treeid) {
		catalogue = Tv.catalogue(treeid);
		list = catalogue.findViewById(R.id.my_listview);
	}

	private View row(int position) {
		// list.getAdapter() counts the header and the footer, so position 0 is the header and the
		// last position is the footer.
		return list.getAdapter().getView(position, null, list);
	}

	private String icon(int position) {
		return Tv.icon(row(position));
	}

	private String footer() {
		// The footer row is a plain TextView, as the cast requires.
		return ((TextView) row(list.getCount() - 1)).getText().toString();
	}

	private void clickFooterAndWait() {
		int count = list.getCount();
		Tv.click(list, count - 1);
		// The wait ends either when the page added rows or when the footer says everything is
		// loaded, so it serves both a growing click and the last one.
		Tv.await(() -> list.getCount() > count || footer().equals("已全部加载"));
	}

	@Test
	public void pagesOfNumberedChaptersWithLessonStates() {
		open("1001");
		// the header, 10 chapters of 2 lessons, the footer
		assertEquals(32, list.getCount());
		assertEquals("1", text(row(1), R.id.catalogue_number_text));
		assertEquals("Java简介", text(row(1), R.id.catalogue_title_text));
		assertEquals(View.GONE, row(1).findViewById(R.id.catalogue_content_layout).getVisibility());
		assertEquals("Java的历史", text(row(2), R.id.catalogue_content_title));
		assertEquals("not_study_img", icon(2));
		assertEquals("video_lock_img", icon(11));
		assertEquals(View.GONE, row(11).findViewById(R.id.seven_day_linear).getVisibility());
		assertEquals("10", text(row(28), R.id.catalogue_number_text));
		assertEquals("点击加载更多", footer());

		clickFooterAndWait();
		// The next page adds 2 chapters of 3 rows, so 32 + 6 = 38, and chapter 11's title lands at
		// row 31.
		assertEquals(38, list.getCount());
		assertEquals("11", text(row(31), R.id.catalogue_number_text));
		assertEquals("not_study_img", icon(32));
		assertEquals("点击加载更多", footer());
		clickFooterAndWait();
		// A click on the last page adds no rows; only the footer text changes.
		assertEquals(38, list.getCount());
		assertEquals("已全部加载", footer());
	}

	@Test
	public void nextPageChangesTheRowsOnlyOnTheMainThread() throws Exception {
		open("1001");
		// The cast needs Constants.exec to be a ThreadPoolExecutor, whose task counts show when
		// the page request has finished.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) Constants.exec;
		Tv.await(() -> pool.getActiveCount() == 0);
		long done = pool.getCompletedTaskCount();
		Tv.click(list, list.getCount() - 1);
		// Spins at most 2000 times 10 ms, about 20 seconds, until one more task has completed.
		for (int i = 0; i < 2000 && pool.getCompletedTaskCount() == done; i++) {
			Thread.sleep(10);
		}
		// the page is read and its answer waits on the main looper: the rows are still those the list was told of
		assertEquals(32, list.getAdapter().getCount());
		Tv.await(() -> list.getCount() == 38);
	}

	@Test
	public void courseWithoutChaptersShowsNoInfo() {
		open("1003");
		assertEquals(View.VISIBLE, catalogue.findViewById(R.id.main_no_info_layouts).getVisibility());
	}

	@Test
	public void clicksByRowKindAndLoginState() {
		open("1001");
		Tv.click(list, 1);
		assertEquals("标题不能播放,请选择下面的课时播放。", ShadowToast.getTextOfLatestToast());
		Tv.click(list, 11);
		assertEquals("您还没有登录哦~", ShadowToast.getTextOfLatestToast());

		Tv.click(list, 3);
		Intent intent = shadowOf(catalogue).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("安装JDK", ((HashMap<?, ?>) intent.getSerializableExtra("video_map")).get("name"));
		assertEquals(10, ((ArrayList<?>) intent.getSerializableExtra("video_list")).size());
		assertEquals("online", intent.getStringExtra("flag"));
		assertEquals("1001", intent.getStringExtra("treeid"));

		ConnectivityManager cm = (ConnectivityManager) catalogue.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a lesson click stops at an alert and starts nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		Tv.click(list, 3);
		assertEquals("请检查网络连接。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(catalogue).getNextStartedActivity());
	}

	@Test
	public void loggedInLockedLessonsTellWhy() {
		Tv.login("lisi@example.com", "abcdef");
		open("1001");
		assertEquals(View.VISIBLE, row(11).findViewById(R.id.seven_day_linear).getVisibility());
		assertEquals(View.GONE, row(12).findViewById(R.id.seven_day_linear).getVisibility());
		Tv.click(list, 11);
		assertEquals("七天之后方可观看", ShadowToast.getTextOfLatestToast());
		Tv.click(list, 12);
		assertEquals("请到官方网站购买观看权限。", ShadowToast.getTextOfLatestToast());
	}

	private boolean expanded(int position) {
		return row(position).findViewById(R.id.pop_zong_layout).getVisibility() == View.VISIBLE;
	}

	@Test
	public void moreToggleExpandsOneRowAtATime() {
		open("1001");
		// The toggle's listener, set in getView, changes the adapter's open position, and the next
		// row() call shows the result.
		row(2).findViewById(R.id.catalogue_more_layout).performClick();
		assertTrue(expanded(2));
		row(3).findViewById(R.id.catalogue_more_layout).performClick();
		assertEquals(false, expanded(2));
		assertTrue(expanded(3));
		// A plain item click on row 2 must close the row that the toggle opened.
		Tv.click(list, 2);
		assertEquals(false, catalogue.slideAdapter.isAnyItemExpanded());
		assertEquals(false, expanded(3));
	}

	@Test
	public void loginElsewhereSignsOut() {
		Tv.login("zhangsan@example.com", "123456");
		// A second login for the same account with another device id makes the first session
		// stale.
		new CCM_File_down_up().read_Json_Post_login("https://www.api-host.example/index.php", "login",
				"zhangsan@example.com", "123456", "another-tv");
		open("1001");
		assertEquals("检测您的账号已经在其他设备登录，请重新登录。", ShadowToast.getTextOfLatestToast());
		// Empty strings are what PublicUtils returns for removed keys, so the user fields were
		// cleared.
		assertEquals("", Tv.user().getIsLogin());
		assertEquals("", Tv.user().getUname());
	}
}
