/*
 * Logs uncaught exceptions and then passes them to whichever default handler existed when the
 * singleton was built. Because the constructor captures that handler, getInstance must run before
 * this object is installed as the default. Otherwise it would capture itself and call itself
 * again.
 */
package com.zennevan.courier.util;

import android.content.Context;
import android.util.Log;

import com.zennevan.courier.log.YYLogger;

/**
 * 未捕获异常处理：记录日志后交给系统默认的处理器。
 */
public class AppException implements Thread.UncaughtExceptionHandler {

	private static AppException instance;
	private final Thread.UncaughtExceptionHandler defaultHandler;

	private AppException() {
		// Captured once; changing the default handler later does not change where exceptions are
		// passed on.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static synchronized AppException getInstance(Context context) {
		if (instance == null) {
			instance = new AppException();
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		YYLogger.e("AppException", Log.getStackTraceString(ex));
		// With no earlier handler, the exception is only logged and the thread ends without the
		// system's usual crash handling.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
