/*
 * Tests the video player against ShadowMediaPlayer, where each lesson's stream is registered by
 * its address with a length of LENGTH milliseconds and is ready at once. Lessons are opened by
 * clicking a catalogue row, or by launching PlayVideoActivity with hand-made extras. Time passes
 * by idling the main looper, which drives playback. The tests cover play and pause, seeking with
 * the arrow keys, the episode grid, completion and error, where playback resumes, and the progress
 * sent to the server and shown back in the catalogue.
 */
package com.coder.wyzc_formal_edition_mibox_tv;

import static com.coder.wyzc_formal_edition_mibox_tv.Tv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import com.coder.wyzc_formal_edition_mibox_tv.util.Constants;

import io.vov.vitamio.widget.VideoView;

/** Jobs 9 and 10: the player, and the progress it reports. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * 300 000 ms, a five-minute stream, so LENGTH / 1000 seconds of idling plays it to its end.
	 */
	private static final int LENGTH = 300_000;
	private Course_Catalogue_Activity catalogue;
	private ActivityController<PlayVideoActivity> controller;
	private PlayVideoActivity player;
	private VideoView video;

	@Before
	public void setUp() throws Exception {
		Tv.setUp();
		// the free lessons' streams, all .m3u8 once the app has made them so
		for (int id : new int[] {1, 2, 3, 4, 5, 6, 21, 22}) {
			// No preparation delay, so a stream is ready as soon as it is set.
			stream(id, new MediaInfo(LENGTH, 0));
		}
	}

	private static void stream(int lesson, MediaInfo info) {
		// Only these .m3u8 addresses are registered, so a lesson plays only if its address was
		// turned into .m3u8 the way createM3u8Url does it.
		Uri uri = Uri.parse("http://www.courses.example/video/" + lesson + ".m3u8");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), info);
	}

	private static SharedPreferences resumePoints() {
		// The same preferences file PublicUtils uses, which also holds the player's resume points.
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.share_pre_name, Context.MODE_PRIVATE);
	}

	private void openCatalogue() {
		catalogue = Tv.catalogue("1001");
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, String> lesson(int row) {
		// Catalogue row n is slideAdapter item n - 1 because the list's header takes row 0.
		return (HashMap<String, String>) catalogue.slideAdapter.getItem(row - 1);
	}

	/** Opens the catalogue's lesson at row as the app does, and lets it buffer. */
	private void play(int row) {
		openCatalogue();
		Tv.click(catalogue.findViewById(R.id.my_listview), row);
		launch(shadowOf(catalogue).getNextStartedActivity());
	}

	/** Starts the player from this intent and lets it buffer. */
	private void launch(Intent intent) {
		controller = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
		player = controller.get();
		video = player.findViewById(R.id.video_view);
		// Idling runs the preparation and start that were queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pass(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void key(int code) {
		// A full press: key down, then key up, then the looper runs whatever they queued.
		player.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		player.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playsTheLessonAndPausesOnCenter() {
		play(3);
		// 2.mp4 is played as 2.m3u8: any other address has no stream
		assertTrue(video.isPlaying());
		assertEquals(View.GONE, player.findViewById(R.id.videobuffer_bg).getVisibility());
		pass(10);
		// Ten seconds of idling moves the position to 10 000 ms, give or take 100 ms.
		assertEquals(10_000, video.getCurrentPosition(), 100);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(video.isPlaying());
		assertEquals(View.VISIBLE, player.findViewById(R.id.pause_img).getVisibility());
		long paused = video.getCurrentPosition();
		pass(5);
		// While paused, the position does not move.
		assertEquals(paused, video.getCurrentPosition());
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(video.isPlaying());

		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("是否结束观看?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Tv.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(player.isFinishing());
	}

	@Test
	public void leftAndRightStepTheBarPerMilleAndSeekOnKeyUp() {
		play(2);
		pass(30);
		// the first key shows the bar at the playing position
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		SeekBar bar = Tv.shown(R.id.seek_bar);
		// Progress is per mille: 30 000 of 300 000 ms is 100, and the first press only shows the
		// bar.
		assertEquals(100, bar.getProgress());
		player.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// Each further press steps 10 per mille, which is 3 000 ms, so 110 reads 00:33 while the
		// key is held.
		assertEquals(110, bar.getProgress());
		assertEquals("00:33", Tv.text(bar.getRootView(), R.id.current_time));
		player.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		shadowOf(Looper.getMainLooper()).idle();
		// The seek happens on key up, not on each step.
		assertEquals(33_000, video.getCurrentPosition());
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		// Two full left presses give 110 - 20 = 90 per mille, which is 27 000 ms.
		assertEquals(90, bar.getProgress());
		assertEquals(27_000, video.getCurrentPosition());
	}

	@Test
	public void episodeGridSelectsThePlayingOneAndPickingSavesItsResumePoint() {
		play(3);
		pass(10);
		key(KeyEvent.KEYCODE_DPAD_UP);
		GridView grid = Tv.shown(R.id.select_gridview);
		// Six episodes, with the playing lesson, the second, selected.
		assertEquals(6, grid.getCount());
		assertEquals(1, grid.getSelectedItemPosition());
		Tv.click(grid, 2);
		// Picking another episode first stores where the current one stood, about 10 000 ms, under
		// the key "2t2".
		assertEquals(10_000, resumePoints().getLong("2t2", 0), 100);
		assertEquals("即将播放:变量与类型", text(player.getWindow().getDecorView(), R.id.paly_to_course));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(video.isPlaying());
	}

	@Test
	public void completionPlaysTheNextLessonOrClosesAfterTheLast() {
		play(3);
		// 300 seconds plays the stream to its end.
		pass(LENGTH / 1000);
		assertEquals("即将播放:变量与类型", text(player.getWindow().getDecorView(), R.id.paly_to_course));
		assertFalse(player.isFinishing());
		// Row 9's lesson has no next one, so its completion closes the player.
		play(9);
		pass(LENGTH / 1000);
		assertTrue(player.isFinishing());
		// opened without an episode list
		launch(new Intent().putExtra("flag", "online").putExtra("video_map", lesson(2)));
		pass(LENGTH / 1000);
		assertTrue(player.isFinishing());
	}

	@Test
	public void playerErrorShowsFailure() {
		MediaInfo broken = new MediaInfo(LENGTH, 0);
		// Error what 1, extra 0, raised 1 000 ms into playback; two seconds later the failure
		// alert is up.
		broken.scheduleErrorAtOffset(1000, 1, 0);
		stream(1, broken);
		play(2);
		pass(2);
		assertEquals("播放失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void resumesFromTheLocalPointElseTheServersElseTheStart() {
		openCatalogue();
		Intent intent = new Intent().putExtra("flag", "online").putExtra("treeid", "1001");
		HashMap<String, String> map = lesson(2);
		// The server's point is 20 000 ms and the local one is 45 000 ms, and the local one wins.
		map.put("lastPlayPos_content", "20000");
		resumePoints().edit().putLong("1t1", 45_000).commit();
		launch(intent.putExtra("video_map", map));
		assertEquals(45_000, video.getCurrentPosition(), 100);
		controller.pause().stop().destroy();

		// Removed again after each teardown so the next launch finds no local point, whatever the
		// teardown stored.
		resumePoints().edit().remove("1t1").commit();
		launch(intent.putExtra("video_map", map));
		assertEquals(20_000, video.getCurrentPosition(), 100);
		controller.pause().stop().destroy();

		resumePoints().edit().remove("1t1").commit();
		// With no local point and a server point of zero, playback starts at 0.
		map.put("lastPlayPos_content", "0");
		launch(intent.putExtra("video_map", map));
		assertEquals(0, video.getCurrentPosition(), 100);
	}

	private String icon(int row) {
		return Tv.icon(catalogue.slideAdapter.getView(row - 1, null, null));
	}

	private void awaitReport(int reports) {
		// Counts the success lines in the log; each finished report adds one.
		Tv.await(() -> ShadowLog.getLogsForTag("tangcy").stream().filter(l -> l.msg.equals("上报视频进度成功")).count() >= reports);
	}

	@Test
	public void progressIsReportedAndShownInTheCatalogue() {
		Tv.login("lisi@example.com", "abcdef");
		play(5);
		pass(30);
		long at = video.getCurrentPosition();
		// Pausing the player sends the progress report.
		controller.pause();
		awaitReport(1);
		controller.stop().destroy();

		openCatalogue();
		assertEquals("study_ing_img", icon(5));
		// The catalogue now shows the lesson as in progress and holds the reported position as its
		// server point.
		assertEquals(String.valueOf(at), lesson(5).get("lastPlayPos_content"));
		// without a local resume point the player resumes where the server says
		resumePoints().edit().clear().commit();
		// Clearing the whole file also cleared the login, so the login is done again.
		Tv.login("lisi@example.com", "abcdef");
		play(5);
		assertEquals(at, video.getCurrentPosition(), 100);

		pass(LENGTH / 1000);
		// Playing to the end sends a second report, after which the lesson shows as finished.
		awaitReport(2);
		openCatalogue();
		assertEquals("study_finsh_img", icon(5));
	}
}
