package org.veltelix.util;

import android.app.Activity;

import java.util.Stack;

/** The app's activities in the order they were created; the newest is the current one. */
public class AppManager {
	private static final AppManager instance = new AppManager();
	private final Stack<Activity> activities = new Stack<Activity>();

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public Activity currentActivity() {
		return activities.lastElement();
	}

	/** Finishes the current activity and drops it from the stack. */
	public void finishActivity() {
		if (!activities.isEmpty()) {
			activities.pop().finish();
		}
	}
}
