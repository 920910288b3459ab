/*
 * Keeps one process-wide map from an activity's simple class name to a soft reference to its
 * latest instance, reached through a lazily created singleton. Activities add themselves on create
 * and ask for removal on destroy. Other callers can check for an entry, finish one entry, finish
 * every entry, finish everything except an entry named AbstractActivity, or finish everything and
 * end the process. The map is created on the first addActivity, so each other method first checks
 * it for null.
 */
package com.dallevio.travelbank.screen;

import android.app.Activity;
import android.content.Context;

import com.dallevio.travelbank.utils.Logger;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Activity管理器，用Map存储
 */
public class MDKAppManager {
	/**
	 * Soft references let the garbage collector reclaim an activity, and a cleared reference reads
	 * as null, which every loop here skips.
	 */
	private static Map<String, SoftReference<Activity>> activityReferences;
	private static MDKAppManager instance;
	private static final String TAG = "HYBAppManager";

	private MDKAppManager() {

	}

	public static MDKAppManager getAppManager() {
		if (instance == null) {
			instance = new MDKAppManager();
		}
		return instance;
	}

	// 保存Activity
	public synchronized void addActivity(Class<? extends Activity> target,
			Activity activity) {
		if (activityReferences == null) {
			activityReferences = new HashMap<String, SoftReference<Activity>>();
		}
		// Only one entry per simple name is kept, so registering a new instance of a class already
		// present replaces the older instance.
		if (activityReferences.get(target.getSimpleName()) != null) {
			activityReferences.remove(target.getSimpleName());
		}
		activityReferences.put(target.getSimpleName(),
				new SoftReference<Activity>(activity));
		// Logs each entry whose activity is still reachable after every registration.
		Iterator<Map.Entry<String, SoftReference<Activity>>> iter = activityReferences
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, SoftReference<Activity>> entry = iter.next();
			SoftReference<Activity> sractivity = entry.getValue();
			String simplename = entry.getKey();
			if (sractivity != null) {
				Activity act = sractivity.get();
				if (act != null) {
					Logger.i(TAG, "简单名称：" + simplename + ",activity = "
							+ act.toString());
				}
			}
		}
	}

	// 删除Activity
	public synchronized void removeActivity(Class<? extends Activity> target) {
		if (activityReferences == null) {
			return;
		}
		SoftReference<Activity> sractivity = activityReferences
				.get(target.getSimpleName());
		if (sractivity != null) {
			Activity act = sractivity.get();
			// 只移除正在结束的实例：同一界面的新实例仍在显示时，旧实例销毁不影响它
			if (act != null && act.isFinishing()) {
				act.finish();
				Logger.i(TAG, "删除Activity---简单名称："
						+ target.getSimpleName() + "," + "普通名称："
						+ target.getName());
				activityReferences.remove(target.getSimpleName());
			}
		}
	}

	public synchronized boolean isContains(Class<? extends Activity> target) {
		if (activityReferences == null) {
			return false;
		}
		// Returns true while an entry exists, even when its soft reference has already been
		// cleared.
		return activityReferences.get(target
				.getSimpleName()) != null;
	}

	public synchronized void finishActivity(
			Class<? extends Activity> target) {
		if (activityReferences == null) {
			return;
		}
		SoftReference<Activity> sractivity = activityReferences
				.get(target.getSimpleName());
		if (sractivity != null) {
			Activity act = sractivity.get();
			// A cleared reference leaves its entry in the map, because the entry is removed only
			// together with a live instance.
			if (act != null) {
				act.finish();
				activityReferences.remove(target.getSimpleName());
			}
		}
	}

	/**
	 * 结束map里的所有Activity
	 */
	public synchronized void finishAllActivity() {
		if (activityReferences != null) {
			Iterator<Map.Entry<String, SoftReference<Activity>>> iter = activityReferences
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, SoftReference<Activity>> entry = iter.next();
				SoftReference<Activity> sractivity = entry.getValue();
				if (sractivity != null) {
					Activity act = sractivity.get();
					if (act != null) {
						act.finish();
					}
				}
			}
			// Clearing after the loop keeps the map unchanged while its entry iterator is in use.
			activityReferences.clear();
		}
	}

	/**
	 * 结束除AbstractActivity以外的所有Activity，并从map中移除它们
	 */
	public synchronized void backSetting() {
		if (activityReferences != null) {
			Iterator<Map.Entry<String, SoftReference<Activity>>> iter = activityReferences
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, SoftReference<Activity>> entry = iter.next();
				String simpleName = entry.getKey();
				// Matches only the literal AbstractActivity simple name, not subclasses. Every
				// other entry is finished if still live and is removed through the iterator, even
				// when its reference was already cleared.
				if (!simpleName.equals(AbstractActivity.class.getSimpleName())) {
					SoftReference<Activity> sractivity = entry.getValue();
					if (sractivity != null) {
						Activity act = sractivity.get();
						if (act != null) {
							act.finish();
						}
					}
					iter.remove();
				}
			}
		}
	}

	/**
	 * 结束map中所有的Activity，不在后台时退出进程
	 */
	public synchronized void appExit(Context context, Boolean isBackground) {
		try {
			finishAllActivity();
		} finally {
			// Runs in finally, so when isBackground is false the process ends even if finishing an
			// activity throws.
			if (!isBackground) {
				System.exit(0);
			}
		}
	}
}
