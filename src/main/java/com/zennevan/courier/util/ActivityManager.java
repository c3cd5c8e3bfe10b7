/*
 * Keeps a process-wide stack of open activities and closes them all on exit. The lazily created
 * singleton holds the stack. Activities register on creation and unregister on finish, and AppExit
 * finishes whatever is left and may then end the process.
 */
package com.zennevan.courier.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 应用的Activity栈：BaseActivity 创建时加入、finish 时移除，退出时全部关闭。
 */
public class ActivityManager {

	private static ActivityManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityManager() {
	}

	/**
	 * Synchronized so two threads calling first cannot create two instances with separate stacks.
	 */
	public static synchronized ActivityManager getAppManager() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 退出应用：关闭所有Activity；isBackground 为 true 时进程留在后台（定位服务继续运行），否则结束进程。
	 */
	public void AppExit(Context context, boolean isBackground) {
		// Works on a copy because finishing an activity leads it to call removeActivity, which
		// would change the stack mid-loop and throw ConcurrentModificationException.
		List<Activity> all = new ArrayList<Activity>(activityStack);
		for (Activity activity : all) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared even for entries that were already finishing, so the stack is empty after exit.
		activityStack.clear();
		if (!isBackground) {
			// Ends the process at once; nothing after this line runs when isBackground is false.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
