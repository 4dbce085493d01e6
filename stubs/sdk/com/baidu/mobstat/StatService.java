/*
 * Stand-in for the Baidu mobile statistics SDK, which no registry serves: only the calls the app
 * makes, each a log line. Nothing is counted or uploaded.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

public class StatService {
	private static final String TAG = "StatService";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onResume(Fragment fragment) {
		Log.d(TAG, "onResume " + fragment.getClass().getSimpleName());
	}

	public static void onPause(Fragment fragment) {
		Log.d(TAG, "onPause " + fragment.getClass().getSimpleName());
	}
}
