package com.telnovik.homeschool.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * A stack of the screens that register themselves, so that some of them can be closed together.
 */
public class ActivityManagerCommon {

	private static ActivityManagerCommon instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityManagerCommon() {
	}

	public static synchronized ActivityManagerCommon getScreenManager() {
		if (instance == null) {
			instance = new ActivityManagerCommon();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Finishes the activity and takes it off the stack.
	 */
	public void popActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			activityStack.remove(activity);
		}
	}

	/** The last activity pushed, or null. */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	public Stack<Activity> getStackActivity() {
		return activityStack;
	}

	/**
	 * Finishes every stacked activity that is not of class cls.
	 */
	public void popAllActivityExceptOne(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.getClass().equals(cls)) {
				popActivity(activity);
			}
		}
	}
}
