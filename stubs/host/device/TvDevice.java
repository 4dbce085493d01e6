/*
 * Stand-in for the TV box: runs the app under Robolectric, as the TV would, from the manifest's
 * launcher Activity, with the course server stand-in on this machine. It does the host's part and
 * no more: it reads one command a line from standard input, follows the activities that the app
 * starts and finishes, and after each command prints the screen (the activity, its visible texts,
 * popups, an open dialog and the last toast). Every stream plays for STREAM_MS. It ends at the end
 * of input.
 *
 *   up | down | left | right | ok | back   a key of the remote
 *   focus ID [N]                           moves the focus to the view ID (the Nth one shown)
 *   select ID N                            chooses row or tile N of the list or grid ID
 *   type ID TEXT                           types TEXT into the field ID
 *   press TEXT                             presses the button TEXT (of a dialog)
 *   click ID [N]                           points at the view ID (the Nth one shown) and clicks
 *   wait [SECONDS]                         lets the network answer and SECONDS of time pass
 *   network on | off                       connects or disconnects the TV
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.coder.wyzc_formal_edition_mibox_tv.util.Constants;

import io.vov.vitamio.utils.StringUtils;
import io.vov.vitamio.widget.VideoView;

import server.CourseServer;

@RunWith(RobolectricTestRunner.class)
public class TvDevice {
	/** how long every stream plays */
	static final int STREAM_MS = 5 * 60 * 1000;

	public static void main(String[] args) {
		System.exit(new JUnitCore().run(TvDevice.class).wasSuccessful() ? 0 : 1);
	}

	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	private final Deque<Screen> stack = new ArrayDeque<>();
	private final Context app = RuntimeEnvironment.getApplication();
	private int toastsSeen;
	private NetworkInfo network;

	@Test
	public void run() throws Exception {
		CourseServer.start();
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(STREAM_MS, 300));
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "tv-box-0001");
		shadowOf(Looper.getMainLooper()).idle();
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		settle();
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				command(line.split("\\s+", 3));
			} catch (RuntimeException e) {
				System.out.println("  ! " + e);
			}
			settle();
			print();
		}
	}

	private void command(String[] words) throws Exception {
		switch (words[0]) {
		case "up": key(KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP); break;
		case "down": key(KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN); break;
		case "left": key(KeyEvent.KEYCODE_DPAD_LEFT, View.FOCUS_LEFT); break;
		case "right": key(KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT); break;
		case "ok": key(KeyEvent.KEYCODE_DPAD_CENTER, 0); break;
		case "back": key(KeyEvent.KEYCODE_BACK, 0); break;
		case "focus":
			requireFocusable(find(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0)).requestFocus();
			break;
		case "select": {
			AdapterView<?> list = (AdapterView<?>) requireFocusable(find(words[1], 0));
			list.requestFocus();
			list.setSelection(Integer.parseInt(words[2]));
			break;
		}
		case "type":
			((TextView) find(words[1], 0)).setText(words.length > 2 ? words[2] : "");
			break;
		case "press":
			pressButton(words.length > 2 ? words[1] + " " + words[2] : words[1]);
			break;
		case "click":
			find(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0).performClick();
			break;
		case "wait":
			long ms = words.length > 1 ? (long) (Double.parseDouble(words[1]) * 1000) : 0;
			for (long t = 0; t < ms; t += 100) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				while (step()) {
					Thread.sleep(20);
				}
			}
			break;
		case "network":
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (words[1].equals("off") && cm.getActiveNetworkInfo() != null) {
				network = cm.getActiveNetworkInfo();
			}
			shadowOf(cm).setActiveNetworkInfo(words[1].equals("off") ? null : network);
			break;
		default:
			System.out.println("  ! unknown command");
		}
	}

	/** Sends a key down and up to the focused window; arrows that nothing takes move the focus. */
	private void key(int code, int direction) {
		View window = focusedWindow();
		if (window.findFocus() == null) {
			window.requestFocus();
		}
		boolean handled = window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		View focused = window.findFocus();
		if (!handled && direction != 0 && focused != null) {
			View next = focused.focusSearch(direction);
			if (next != null) {
				next.requestFocus(direction);
			}
		}
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private void pressButton(String text) {
		List<View> windows = windows();
		for (int i = windows.size() - 1; i >= 0; i--) {
			for (View v : shown(windows.get(i))) {
				if (v instanceof TextView && v.isClickable() && ((TextView) v).getText().toString().equals(text)) {
					v.performClick();
					return;
				}
			}
		}
		throw new IllegalArgumentException("no button " + text);
	}

	private View find(String idName, int nth) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		int n = 0;
		for (View v : shown(focusedWindow())) {
			if (v.getId() == id && id != 0 && n++ == nth) {
				return v;
			}
		}
		throw new IllegalArgumentException("no view " + idName + (nth > 0 ? " #" + nth : "") + " shown");
	}

	private static View requireFocusable(View v) {
		if (!v.isFocusable()) {
			throw new IllegalArgumentException("the remote can't reach " + v.getResources().getResourceEntryName(v.getId()));
		}
		return v;
	}

	private void launch(Intent intent, int requestCode) throws Exception {
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Screen below = stack.peek();
		if (below != null) {
			below.controller.pause();
		}
		stack.push(new Screen(Robolectric.buildActivity(activity, intent).setup(), requestCode));
		if (below != null) {
			below.controller.stop();
		}
	}

	/** Runs the main looper until the app is quiet: network answers in, started and finished activities followed. */
	private void settle() throws Exception {
		for (int quiet = 0; quiet < 5;) {
			quiet = step() ? 0 : quiet + 1;
			Thread.sleep(20);
		}
	}

	/** Runs what is due on the main looper and follows the activities; true while anything is going on. */
	private boolean step() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		ThreadPoolExecutor exec = (ThreadPoolExecutor) Constants.exec;
		boolean busy = exec.getActiveCount() > 0 || !exec.getQueue().isEmpty();
		IntentForResult started = stack.isEmpty() ? null : shadowOf(stack.peek().controller.get()).getNextStartedActivityForResult();
		if (started != null) {
			if (started.intent.getComponent() == null) {
				System.out.println("  (the TV opens " + started.intent.getAction() + ")");
			} else {
				launch(started.intent, started.requestCode);
			}
			busy = true;
		}
		for (Screen screen : new ArrayList<>(stack)) {
			if (screen.controller.get().isFinishing()) {
				finish(screen);
				busy = true;
			}
		}
		return busy;
	}

	private void finish(Screen screen) throws Exception {
		if (screen != stack.peek()) {
			stack.remove(screen);
			screen.controller.destroy();
			return;
		}
		screen.controller.pause();
		stack.pop();
		Screen below = stack.peek();
		if (below != null) {
			Activity finished = screen.controller.get();
			if (screen.requestCode >= 0) {
				Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				result.setAccessible(true);
				result.invoke(below.controller.get(), screen.requestCode, shadowOf(finished).getResultCode(),
						shadowOf(finished).getResultIntent());
			}
			below.controller.restart().resume();
		}
		screen.controller.stop().destroy();
	}

	/** The top activity's windows, bottom first: its own, then its popups and dialogs. */
	private List<View> windows() {
		List<View> out = new ArrayList<>();
		if (stack.isEmpty()) {
			return out;
		}
		Activity top = stack.peek().controller.get();
		List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (View root : roots) {
			Context c = root.getContext();
			while (!(c instanceof Activity) && c instanceof ContextWrapper) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if ((c == top || root == top.getWindow().getDecorView()) && root.isShown()) {
				out.add(root);
			}
		}
		return out;
	}

	private View focusedWindow() {
		List<View> windows = windows();
		for (int i = windows.size() - 1; i >= 0; i--) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) windows.get(i).getLayoutParams();
			if ((lp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
				return windows.get(i);
			}
		}
		throw new IllegalStateException("the app has no window");
	}

	private static List<View> shown(View root) {
		List<View> out = new ArrayList<>();
		if (root.getVisibility() == View.VISIBLE) {
			out.add(root);
			if (root instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
					out.addAll(shown(((ViewGroup) root).getChildAt(i)));
				}
			}
		}
		return out;
	}

	private void print() {
		if (stack.isEmpty()) {
			System.out.println("== (the app is closed)");
			return;
		}
		System.out.println("== " + stack.peek().controller.get().getClass().getSimpleName());
		List<View> windows = windows();
		for (View window : windows) {
			if (window != windows.get(0)) {
				System.out.println("  --");
			}
			List<String> lines = new ArrayList<>();
			describe(window, false, lines);
			for (String line : lines) {
				System.out.println("  " + line);
			}
		}
		View focus = focusedWindow().findFocus();
		if (focus != null && focus.getId() != View.NO_ID) {
			AdapterView<?> list = focus instanceof AdapterView ? (AdapterView<?>) focus : null;
			System.out.println("  focus: " + name(focus)
					+ (list != null && list.getSelectedItemPosition() >= 0 ? " #" + list.getSelectedItemPosition() : ""));
		}
		int toasts = ShadowToast.shownToastCount();
		if (toasts != toastsSeen) {
			toastsSeen = toasts;
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** One line a text or picture; a list's row or tile on one line, with its position. */
	private static void describe(View v, boolean inRow, List<String> lines) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getChildCount(); i++) {
				List<String> parts = new ArrayList<>();
				describe(list.getChildAt(i), true, parts);
				if (!parts.isEmpty()) {
					lines.add(name(list) + " #" + (list.getFirstVisiblePosition() + i) + ": " + String.join(" ", parts));
				}
			}
			return;
		}
		if (v instanceof VideoView) {
			VideoView video = (VideoView) v;
			lines.add("<video " + StringUtils.generateTime(video.getCurrentPosition()) + " / "
					+ StringUtils.generateTime(video.getDuration()) + (video.isPlaying() ? " playing>" : ">"));
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String text = ((TextView) v).getTransformationMethod() instanceof PasswordTransformationMethod
					? "******" : ((TextView) v).getText().toString();
			lines.add(v.getId() != View.NO_ID && !inRow ? name(v) + ": " + text : text);
		} else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			int res = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
			lines.add("<" + (res > 0 ? v.getResources().getResourceEntryName(res) : "picture") + ">");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				describe(((ViewGroup) v).getChildAt(i), inRow, lines);
			}
		}
	}

	private static String name(View v) {
		return v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
	}
}
