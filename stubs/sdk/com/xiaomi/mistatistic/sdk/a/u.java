/*
 * Part of the Xiaomi statistics stand-in (see MiStatInterface): the page and session recorder.
 * A finished page path or session is logged, not uploaded.
 */
package com.xiaomi.mistatistic.sdk.a;

import android.app.Activity;
import android.util.Log;

public class u {
	/** 会话超时：应用离开超过这么久再回来算新的会话 */
	static long c = 30 * 1000L;
	private static final u INSTANCE = new u();

	public static u a() {
		return INSTANCE;
	}

	/** 记录一个页面进入 */
	public void b(Activity activity, String pageName) {
		new w(this, activity, pageName).a();
	}

	void a(Activity activity, String path) {
		Log.d("MiStat", activity.getPackageName() + " page path " + path);
	}

	void a(Activity activity, long begin, long end) {
		Log.d("MiStat", activity.getPackageName() + " session " + begin + " - " + end);
	}

	String a(String path, String page) {
		return path.length() == 0 ? page : path + "," + page;
	}
}
