/*
 * Reads and writes one private SharedPreferences file. Each call fetches it again through sp.
 * Writes use commit, and objects are stored as Gson JSON strings under a single key.
 */
package com.zennevan.courier.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharedPreferences 存取。缺省值：字符串 ""，getSharedBoolean false，getSharedBoolean2 true，
 * getLong -1（-1 为鲜急送模式）。对象以 JSON 存放。
 */
public class SharedValueUtil {

	private static final String NAME = "xjs_courier";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void saveSharedString(Context context, String key, String value) {
		// commit writes synchronously on the calling thread, so the value is on disk when this
		// returns.
		sp(context).edit().putString(key, value).commit();
	}

	public static String getSharedString(Context context, String key) {
		return sp(context).getString(key, "");
	}

	public static void saveSharedBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getSharedBoolean(Context context, String key) {
		return sp(context).getBoolean(key, false);
	}

	/**
	 * 与 getSharedBoolean 相同，但缺省为 true（如 isUpload：未关闭前一直上传定位）
	 */
	public static boolean getSharedBoolean2(Context context, String key) {
		return sp(context).getBoolean(key, true);
	}

	public static void putLong(Context context, String key, long value) {
		sp(context).edit().putLong(key, value).commit();
	}

	public static long getLong(Context context, String key) {
		// -1 is returned both when the key is missing and when -1 was stored, so the two cannot be
		// told apart.
		return sp(context).getLong(key, -1);
	}

	public static void setObject(Context context, String key, Object value) {
		// Serialized by Gson from the object's fields, so getObject must be given a class with
		// matching fields to read it back.
		saveSharedString(context, key, new Gson().toJson(value));
	}

	public static <T> T getObject(Context context, String key, Class<T> c) {
		return JsonUtils.jsonStringToEntity(getSharedString(context, key), c);
	}

	public static void cleanSharedValue(Context context, String key) {
		// After removal, each getter returns its own default again, e.g. true from
		// getSharedBoolean2.
		sp(context).edit().remove(key).commit();
	}
}
