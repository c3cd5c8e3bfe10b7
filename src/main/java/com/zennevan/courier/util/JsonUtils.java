/*
 * Converts objects to and from JSON with a fresh Gson per call; both parse methods return null
 * instead of throwing when parsing fails.
 */
package com.zennevan.courier.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtils {
	public static <T> String entityToJsonString(T t) {
		Gson gson = new Gson();
		String json = gson.toJson(t);
		return json;
	}
    public static <T> T jsonStringToEntity(String res, Class<T> c) {
		T t = null;
		try {
			Gson gson = new Gson();
			t = gson.fromJson(res, c);
		} catch (Exception e) {
		}
		return t;
	}
    /**
     * A Type, such as one from Gson's TypeToken, keeps generic arguments like List<Foo> that a
     * Class cannot carry.
     */
    public static <T> T jsonStringToEntity(String res, Type typeOfT) {
    	T t = null;
		try {
			Gson gson = new Gson();
			t = gson.fromJson(res, typeOfT);
		} catch (Exception e) {
		}
		return t;
	}
}
