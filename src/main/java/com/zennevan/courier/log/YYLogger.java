/*
 * Static wrappers over android.util.Log at info and error level. Prefixing "" turns a null message
 * into the text "null" before Log receives it.
 */
package com.zennevan.courier.log;

import android.util.Log;

/**
 * 日志打印。调用处都是静态调用 YYLogger.i/e，故不实现 ILogger（实例方法与静态方法同名同参不能共存）。
 */
public class YYLogger {

	public static void i(String tag, String message) {
		Log.i(tag, "" + message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, "" + message);
	}
}
