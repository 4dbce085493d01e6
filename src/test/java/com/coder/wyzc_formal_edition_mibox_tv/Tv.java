package com.coder.wyzc_formal_edition_mibox_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.coder.wyzc_formal_edition_mibox_tv.util.PublicUtils;

import server.CourseServer;

/** Test helpers: starts screens as the app starts them, with the course server stand-in running. */
final class Tv {
	private Tv() {
	}

	static void setUp() throws Exception {
		CourseServer.start();
	}

	/** Runs the main looper until done, while the app's background work answers. */
	static void await(BooleanSupplier done) {
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	static <T extends Activity> T open(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Opens the activity that `from` started, from the intent it sent. */
	static <T extends Activity> T follow(Activity from, Class<T> activity) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return open(activity, intent);
	}

	/** The start: the launcher loads the channels and opens MainActivity. */
	static MainActivity start() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		await(welcome::isFinishing);
		return follow(welcome, MainActivity.class);
	}

	/** Logs in through the personal center. */
	static void login(String email, String password) {
		Personal_Center_Activity center = open(Personal_Center_Activity.class, new Intent());
		type(center, R.id.mailbox_edit, email);
		type(center, R.id.password_edit, password);
		center.findViewById(R.id.btn_login_submit).performClick();
		await(center::isFinishing);
		assertEquals(false, new PublicUtils(center).getIsLogin().isEmpty());
	}

	/** Opens a course's catalogue, as a course tile does, once its first page or its no-info panel is in. */
	static Course_Catalogue_Activity catalogue(String treeid) {
		Course_Catalogue_Activity catalogue = open(Course_Catalogue_Activity.class, new Intent().putExtra("treeid", treeid));
		ListView list = catalogue.findViewById(R.id.my_listview);
		await(() -> list.getFooterViewsCount() > 0
				|| catalogue.findViewById(R.id.main_no_info_layouts).getVisibility() == View.VISIBLE);
		return catalogue;
	}

	/** The name of a catalogue row's study-state icon. */
	static String icon(View row) {
		ImageView image = row.findViewById(R.id.study_state_img);
		return row.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void click(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The view shown with this id in the topmost window that has one: the activity's, a popup's or a dialog's. */
	static <T extends View> T shown(int id) {
		List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (int i = roots.size() - 1; i >= 0; i--) {
			T view = roots.get(i).findViewById(id);
			if (view != null && view.isShown()) {
				return view;
			}
		}
		throw new AssertionError("not shown");
	}

	/** Presses a button of the dialog shown last. */
	static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static PublicUtils user() {
		return new PublicUtils(RuntimeEnvironment.getApplication());
	}
}
