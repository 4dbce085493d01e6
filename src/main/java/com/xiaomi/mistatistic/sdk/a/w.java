/*
 * Does the page-start bookkeeping for an activity. It reads the stored "session_begin",
 * "last_deactivate" and "pv_path" values through p and decides whether a session boundary has
 * passed. Finished paths and sessions go to the outer u, and the current page name is then added
 * to the path.
 */
package com.xiaomi.mistatistic.sdk.a;

import android.app.Activity;
import android.text.TextUtils;

class w implements e {
	final u outer;
	final Activity activity;
	final String pageName;

	w(u outer, Activity activity, String pageName) {
		this.outer = outer;
		this.activity = activity;
		this.pageName = pageName;
	}

	@Override
	public void a() {
		long begin = System.currentTimeMillis();
		long sessionBegin = p.a(this.activity.getApplicationContext(), "session_begin", 0L);
		long deactivate = p.a(this.activity.getApplicationContext(), "last_deactivate", 0L);
		String path = p.a(this.activity.getApplicationContext(), "pv_path", "");
		// With no stored start, the session starts now. With a start but no deactivation, the
		// session restarts now, and any pending path is sent to outer first.
		if (sessionBegin <= 0L) {
			p.b(this.activity.getApplicationContext(), "session_begin", begin);
		} else if (deactivate <= 0L) {
			p.b(this.activity.getApplicationContext(), "session_begin", begin);
			if (!TextUtils.isEmpty(path)) {
				this.outer.a(this.activity, path);
				path = "";
			}
		}
		// a new session starts when the app was inactive longer than the session timeout
		if ((deactivate > 0L) && ((begin - deactivate) > u.c)) {
			// With deactivate 1000, begin 50000 and u.c 30000, the gap is 49000, so the old
			// session is closed and a new one starts.
			this.outer.a(this.activity, sessionBegin, deactivate);
			if (!TextUtils.isEmpty(path)) {
				this.outer.a(this.activity, path);
				path = "";
			}
			p.b(this.activity.getApplicationContext(), "session_begin", begin);
		}

		String pageName;
		// Uses the activity class name when no page name was given.
		if (TextUtils.isEmpty(this.pageName)) {
			pageName = this.activity.getClass().getName();
		} else {
			pageName = this.pageName;
		}

		String prefix = this.activity.getPackageName();
		// With package "com.app", the page "com.app.ui.Main" becomes ".ui.Main".
		if (pageName.startsWith(prefix)) {
			pageName = pageName.replace(prefix, "");
		}

		// A page equal to the end of the path is not added again, so repeated visits in a row
		// count once, and the path is saved only when it changes.
		if (!(path.endsWith(pageName))) {
			path = this.outer.a(path, pageName);
			p.b(this.activity.getApplicationContext(), "pv_path", path);
		}
	}
}
