/*
 * Tests the course list screen: a channel's majors in a list, one fragment per visited major with
 * its group buttons and course grid, and a course tile that opens the catalogue with the course's
 * fields as extras. Selection is checked by text color, yellow for the chosen major or group and
 * white for the others. Each wait ends once the data has arrived or the empty or failure state
 * shows, so every test reads a screen that has finished loading.
 */
package com.coder.wyzc_formal_edition_mibox_tv;

import static com.coder.wyzc_formal_edition_mibox_tv.Tv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.util.List;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4 and 5: a channel's majors, a major's course grid, and opening a course. */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest {
	/**
	 * Fully opaque ARGB colors of selected and unselected text.
	 */
	private static final int YELLOW = 0xFFFFC107, WHITE = 0xFFFFFFFF;

	@Before
	public void serverUp() throws Exception {
		Tv.setUp();
	}

	private static Course_List_Activity channel(String id) {
		Course_List_Activity list = Tv.open(Course_List_Activity.class, new Intent().putExtra("id", id));
		// Ends on either a toast, the failure path, or at least one major in the list.
		Tv.await(() -> ShadowToast.shownToastCount() > 0 || ((ListView) list.findViewById(R.id.course_listview)).getCount() > 0);
		return list;
	}

	private static List<Fragment> fragments(Course_List_Activity list) {
		return list.getSupportFragmentManager().getFragments();
	}

	/** The fragment's grid once its courses are in. */
	private static GridView grid(Fragment fragment) {
		// Ready once the fragment has a view and shows either group buttons or the no-info layout,
		// the two outcomes of loading a major.
		Tv.await(() -> fragment.getView() != null
				&& (((LinearLayout) fragment.getView().findViewById(R.id.course_classify_layout)).getChildCount() > 0
				|| fragment.getView().findViewById(R.id.main_no_info_layouts).getVisibility() == View.VISIBLE));
		return fragment.getView().findViewById(R.id.all_crouse_gridview);
	}

	@Test
	public void tileOpensItsChannelsMajors() {
		MainActivity main = Tv.start();
		Tv.click(main.findViewById(R.id.main_gridview), 0);
		Course_List_Activity list = Tv.follow(main, Course_List_Activity.class);
		Tv.await(() -> !fragments(list).isEmpty());
		ListView majors = list.findViewById(R.id.course_listview);
		assertEquals(3, majors.getCount());
		assertEquals(YELLOW, ((TextView) majors.getAdapter().getView(0, null, majors)).getCurrentTextColor());
		assertEquals(WHITE, ((TextView) majors.getAdapter().getView(1, null, majors)).getCurrentTextColor());
		// Opening the channel shows the first major's fragment, whose select id is "11".
		assertEquals("11", ((Course_List_Fragment) fragments(list).get(0)).getSelect_id());

		// Clicking the same major twice must reuse its fragment, so the count stays at 2.
		for (int i = 0; i < 2; i++) {
			Tv.click(majors, 1);
			// Runs the pending fragment transaction now, so the fragment list can be read right
			// after the click.
			list.getSupportFragmentManager().executePendingTransactions();
		}
		assertEquals(2, fragments(list).size());
		Course_List_Fragment second = (Course_List_Fragment) fragments(list).get(1);
		assertEquals("12", second.getSelect_id());
		assertFalse(second.isHidden());
		assertTrue(fragments(list).get(0).isHidden());
		assertEquals(YELLOW, ((TextView) majors.getAdapter().getView(1, null, majors)).getCurrentTextColor());
	}

	@Test
	public void channelWithoutMajorsToastsFailure() {
		channel("3");
		assertEquals("连接服务器失败。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void groupButtonsSwitchTheCourseGrid() {
		Course_List_Activity list = channel("1");
		Fragment fragment = fragments(list).get(0);
		GridView grid = grid(fragment);
		LinearLayout buttons = fragment.getView().findViewById(R.id.course_classify_layout);
		// Two groups, the first selected, with its two courses in the grid.
		assertEquals(2, buttons.getChildCount());
		Button first = (Button) buttons.getChildAt(0), second = (Button) buttons.getChildAt(1);
		assertEquals("入门", first.getText().toString());
		assertEquals(YELLOW, first.getCurrentTextColor());
		assertEquals(2, grid.getCount());
		View tile = grid.getAdapter().getView(0, null, grid);
		assertEquals("Java基础", text(tile, R.id.course_name_text));

		// Picking the second group swaps the colors and replaces the grid's content with that
		// group's one course.
		second.performClick();
		assertEquals(YELLOW, second.getCurrentTextColor());
		assertEquals(WHITE, first.getCurrentTextColor());
		assertEquals(1, grid.getCount());
		assertEquals("Java并发编程", text(grid.getAdapter().getView(0, null, grid), R.id.course_name_text));
	}

	@Test
	public void majorWithoutCoursesShowsNoInfo() {
		Course_List_Activity list = channel("1");
		Tv.click(list.findViewById(R.id.course_listview), 2);
		list.getSupportFragmentManager().executePendingTransactions();
		// Index 1 because major 0's fragment was added first, when the channel opened.
		Fragment fragment = fragments(list).get(1);
		assertEquals(0, grid(fragment).getCount());
		assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.main_no_info_layouts).getVisibility());
	}

	@Test
	public void courseTileOpensItsCatalogue() {
		Course_List_Activity list = channel("1");
		Tv.click(grid(fragments(list).get(0)), 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(Course_Catalogue_Activity.class.getName(), intent.getComponent().getClassName());
		// Each field of the clicked course is sent as its own string extra.
		assertEquals("1", intent.getStringExtra("levelId"));
		assertEquals("1001", intent.getStringExtra("treeid"));
		assertEquals("Java基础", intent.getStringExtra("tree_name"));
		assertEquals("零基础学Java", intent.getStringExtra("title"));
		assertEquals("pics/course.png", intent.getStringExtra("pic"));
		assertEquals("1", intent.getStringExtra("level"));
		assertEquals("1280", intent.getStringExtra("studyNum"));
		assertEquals("王老师", intent.getStringExtra("teacherName"));
	}
}
