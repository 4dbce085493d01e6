/*
 * Keeps the logged-in user's fields and the device id in one private SharedPreferences file, with
 * static helpers for the app version, the device id, e-mail checks and stream addresses. Every
 * instance, whatever context opened it, reads and writes the same file, so a value set in one
 * activity is seen in any other. String fields read back as the empty string and the uid as 0 when
 * absent.
 */
package com.coder.wyzc_formal_edition_mibox_tv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 用户与设备信息（保存在SharedPreferences中）及公共方法
 */
public class PublicUtils {

	/**
	 * Accepts a local part, '@', dot-separated labels and a final label of at least two letters,
	 * so text with no dot after '@' fails.
	 */
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
	private SharedPreferences sp;

	public PublicUtils(Context context) {
		sp = context.getSharedPreferences(Constants.share_pre_name, Context.MODE_PRIVATE);
	}

	private String get(String key) {
		return sp.getString(key, "");
	}

	private void put(String key, String value) {
		// commit blocks until the file is written.
		sp.edit().putString(key, value).commit();
	}

	public String getIsLogin() {
		return get(Constants.ISLOGIN);
	}

	public void setIsLogin(String isLogin) {
		put(Constants.ISLOGIN, isLogin);
	}

	public int getUid() {
		// 0 when no uid is stored, which after clearUserInfo is the logged-out value.
		return sp.getInt(Constants.UID, 0);
	}

	public void setUid(int uid) {
		sp.edit().putInt(Constants.UID, uid).commit();
	}

	public String getUname() {
		return get(Constants.UNAME);
	}

	public void setUname(String uname) {
		put(Constants.UNAME, uname);
	}

	public String getUface() {
		return get(Constants.UFACE);
	}

	public void setUface(String uface) {
		put(Constants.UFACE, uface);
	}

	public String getEmail() {
		return get(Constants.EMAIL);
	}

	public void setEmail(String email) {
		put(Constants.EMAIL, email);
	}

	public String getSex() {
		return get(Constants.SEX);
	}

	public void setSex(String sex) {
		put(Constants.SEX, sex);
	}

	public String getMotto() {
		return get(Constants.MOTTO);
	}

	public void setMotto(String motto) {
		put(Constants.MOTTO, motto);
	}

	public String getOauth_token() {
		return get(Constants.OAUTH_TOKEN);
	}

	public void setOauth_token(String oauth_token) {
		put(Constants.OAUTH_TOKEN, oauth_token);
	}

	public String getOauth_token_secret() {
		return get(Constants.OAUTH_TOKEN_SECRET);
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		put(Constants.OAUTH_TOKEN_SECRET, oauth_token_secret);
	}

	public String getImeiNum() {
		return get(Constants.IMEI_NUM);
	}

	public void setImeiNum(String imeiNum) {
		put(Constants.IMEI_NUM, imeiNum);
	}

	public boolean isEmail(String email) {
		return EMAIL.matcher(email).matches();
	}

	/**
	 * 退出登录：清除登录状态和用户信息
	 */
	public void clearUserInfo() {
		// IMEI_NUM is not removed, so the device id survives a logout; removed string fields read
		// back as "" through get.
		sp.edit().remove(Constants.ISLOGIN).remove(Constants.UID).remove(Constants.UNAME)
				.remove(Constants.UFACE).remove(Constants.EMAIL).remove(Constants.SEX)
				.remove(Constants.MOTTO).remove(Constants.OAUTH_TOKEN)
				.remove(Constants.OAUTH_TOKEN_SECRET).commit();
	}

	/**
	 * 软件版本号（清单中的versionName）
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string when the app's own package info cannot be found.
			return "";
		}
	}

	/**
	 * 设备号：能取到IMEI时用IMEI，否则用ANDROID_ID
	 */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A null TelephonyManager makes getDeviceId throw a NullPointerException, which the
			// catch below also takes.
			id = tm.getDeviceId();
		} catch (RuntimeException e) {
			// 电视没有电话功能，或没有读取权限
		}
		// isEmpty covers both a null id and an empty one.
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	/**
	 * 没有.m3u8格式的视频地址换成它的.m3u8地址
	 */
	public static String createM3u8Url(String url) {
		int slash = url.lastIndexOf('/');
		int dot = url.lastIndexOf('.');
		// Only a dot after the last slash counts as an extension: "video/2.mp4" gives
		// "video/2.m3u8", while "a.b/c" has its dot before the slash and becomes "a.b/c.m3u8".
		String base = dot > slash ? url.substring(0, dot) : url;
		return base + ".m3u8";
	}
}
