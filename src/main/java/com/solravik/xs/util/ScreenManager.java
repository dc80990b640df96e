/*
 * Keeps one shared list of activities that callers push as they open, so that exitAllActivity can
 * finish every one of them at once. The single instance is created lazily on the first
 * getScreenManager call, and access to the list is synchronized.
 */
package com.solravik.xs.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面，退出时全部关闭
 */
public class ScreenManager {

	private static ScreenManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public synchronized void pushActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void exitAllActivity() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// The list is emptied after finishing, so later pushes start fresh and finished activities
		// are no longer held; ones that were already finishing are skipped but dropped as well.
		activities.clear();
	}
}
