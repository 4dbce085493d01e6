/* Part of the Xiaomi statistics stand-in (see MiStatInterface): the SDK's own preferences. */
package com.xiaomi.mistatistic.sdk.a;

import android.content.Context;
import android.content.SharedPreferences;

public class p {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("mistat", Context.MODE_PRIVATE);
	}

	public static long a(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	public static String a(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void b(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	public static void b(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}
}
