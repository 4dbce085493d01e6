/*
 * Stand-in for the Xiaomi statistics SDK, which no registry serves: only the calls the app makes.
 * initialize, given an Activity, records its page through the app's own w task (the session and
 * page path, kept in the stand-in's preferences); nothing is uploaded.
 */
package com.xiaomi.mistatistic.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xiaomi.mistatistic.sdk.a.u;

public class MiStatInterface {

	public static void initialize(Context context, String appId, String appKey, String channel) {
		Log.d("MiStatInterface", "initialize " + appId + " " + channel);
		if (context instanceof Activity) {
			u.a().b((Activity) context, null);
		}
	}

	public static void setUploadPolicy(int policy, long interval) {
		Log.d("MiStatInterface", "upload policy " + policy + " every " + interval + " ms: nothing is uploaded");
	}
}
