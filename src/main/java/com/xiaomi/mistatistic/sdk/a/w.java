package com.xiaomi.mistatistic.sdk.a;

import android.app.Activity;
import android.text.TextUtils;

class w implements e {
	final u c;
	final Activity a;
	final String b;

	w(u outer, Activity activity, String pageName) {
		this.c = outer;
		this.a = activity;
		this.b = pageName;
	}

	@Override
	public void a() {
		long begin = System.currentTimeMillis();
		long sessionBegin = p.a(this.a.getApplicationContext(), "session_begin", 0L);
		long deactivate = p.a(this.a.getApplicationContext(), "last_deactivate", 0L);
		String path = p.a(this.a.getApplicationContext(), "pv_path", "");
		if (sessionBegin <= 0L) {
			p.b(this.a.getApplicationContext(), "session_begin", begin);
		} else if (deactivate <= 0L) {
			p.b(this.a.getApplicationContext(), "session_begin", begin);
			if (!TextUtils.isEmpty(path)) {
				this.c.a(this.a, path);
				path = "";
			}
		}
		// a new session starts when the app was inactive longer than the session timeout
		if ((deactivate > 0L) && ((begin - deactivate) > u.c)) {
			this.c.a(this.a, sessionBegin, deactivate);
			if (!TextUtils.isEmpty(path)) {
				this.c.a(this.a, path);
				path = "";
			}
			p.b(this.a.getApplicationContext(), "session_begin", begin);
		}

		String pageName;
		if (TextUtils.isEmpty(this.b)) {
			pageName = this.a.getClass().getName();
		} else {
			pageName = this.b;
		}

		String prefix = this.a.getPackageName();
		if (pageName.startsWith(prefix)) {
			pageName = pageName.replace(prefix, "");
		}

		if (!(path.endsWith(pageName))) {
			path = this.c.a(path, pageName);
			p.b(this.a.getApplicationContext(), "pv_path", path);
		}
	}
}
