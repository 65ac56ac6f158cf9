/*
 * Keeps a process-wide record of open activities so they can be finished one at a time, all at
 * once, or on app exit. getInstance creates the single instance lazily. Its stack is created only
 * on the first addActivity, so every reader checks it for null. Both pop methods remove the
 * activity from the stack and also call finish on it. exitApp pops everything and then asks the
 * system to kill this package's background processes.
 */
package com.brabeno.jallatix.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity堆栈管理（注意：如果将Activity添加入ArrayList，在close时不要忘记移除该Activity）
 * 
 */
public class AppManager {

	private static AppManager instance;
	public static ArrayList<Activity> activityS = new ArrayList<Activity>();// 退出app
	public static ArrayList<Activity> activityfatie = new ArrayList<Activity>();// 展开fatie

	private Stack<Activity> mStack;

	private AppManager() {
	}

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity管理
	 * 
	 * @param actvity
	 *            要添加的Activity
	 */
	public void addActivity(Activity actvity) {
		// Until the first add, getStack returns null and the pop methods do nothing.
		if (mStack == null) {
			mStack = new Stack<Activity>();
		}
		mStack.add(actvity);
	}

	/**
	 * 移除Activity管理(最后一个)
	 */
	public void popActivity() {
		Activity activity = getLastActivity();
		popActivity(activity);
	}

	/**
	 * 移除Activity管理(指定)
	 * 
	 * @param activity
	 *            要移除并关闭的Activity
	 */
	public void popActivity(Activity activity) {
		if (mStack != null) {
			if (mStack.size() > 0) {
				if (activity != null) {
					mStack.remove(activity);
					activity.finish();
				}
			}
		}
	}

	/**
	 * 移除所有Activity管理
	 */
	public void popAllActivity() {
		if (mStack != null) {
			while (mStack.size() > 0) {
				Activity activity = getLastActivity();
				if (activity == null) {
					break;
				}
				popActivity(activity);
			}
			mStack.clear();
		}
	}

	/**
	 * 获取最后一个Activity（栈为空时返回 null）
	 */
	public Activity getLastActivity() {
		return mStack == null || mStack.isEmpty() ? null : mStack.lastElement();
	}

	/**
	 * 获取Activity堆栈
	 */
	public Stack<Activity> getStack() {
		return mStack;
	}

	/**
	 * 退出应用程序
	 */
	public void exitApp(Context ctx) {
		try {
			popAllActivity();
			// This runs only after every tracked activity has been finished. Any exception here,
			// as in the pop step, is only printed and not rethrown.
			ActivityManager activityMgr = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
			activityMgr.killBackgroundProcesses(ctx.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
