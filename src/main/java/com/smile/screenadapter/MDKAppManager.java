/*
 * Keeps a registry of activities keyed by the simple name of their class and holds each one
 * through a SoftReference, so the registry alone does not keep an activity in memory.
 * AbstractActivity registers each instance in onCreate. The finish methods look entries up by
 * class, call Activity.finish and drop them, either singly, all at once, or all but one. The map
 * is static and is only created on the first add, so every other method first checks it for null.
 * All methods that change it are synchronized on the single manager instance.
 */
package com.smile.screenadapter;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 管理应用中的Activity
 */
public class MDKAppManager {
    private static MDKAppManager instance;
    private final static String TAG = "HYBAppManager";
    /**
     * Null until the first addActivity call; get() on a value may return null once the collector
     * has cleared it.
     */
    private static Map<String, SoftReference<Activity>> activityReferences;

    private MDKAppManager() {
    }

    /**
     * @return 当前实例
     */
    public static MDKAppManager getAppManager() {
        if (instance == null) {
            instance = new MDKAppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到容器中
     */
    public synchronized void addActivity(Class<? extends Activity> target, Activity activity) {
        if (activityReferences == null) {
            activityReferences = new HashMap<String, SoftReference<Activity>>();
        }
        // 先判断是否存在 存在了就删除
        if (activityReferences.get(target.getSimpleName()) != null) {
            activityReferences.remove(target.getSimpleName());
        }
        activityReferences.put(target.getSimpleName(), new SoftReference<Activity>(activity));
    }

    public synchronized void removeActivity(Class<? extends Activity> target) {
        if (activityReferences != null) {
            SoftReference<Activity> sractivity = activityReferences.get(target.getSimpleName());
            if (sractivity != null) {
                Activity act = sractivity.get();
                // If the activity was already collected, the entry stays in the map; only a live
                // activity is finished and removed.
                if (act != null) {
                    act.finish();
                    activityReferences.remove(target.getSimpleName());
                }
            }
        }
    }

    public synchronized void finishActivity(Class<? extends Activity> target) {
        if (activityReferences != null) {
            SoftReference<Activity> sractivity = activityReferences.get(target.getSimpleName());
            if (sractivity != null) {
                Activity act = sractivity.get();
                if (act != null) {
                    act.finish();
                    activityReferences.remove(target.getSimpleName());
                }
            }
        }
    }

    /**
     * 退出所有Activity
     */
    public synchronized void finishAllActivity() {

        if (activityReferences != null) {
            Iterator<Map.Entry<String, SoftReference<Activity>>> iter = activityReferences.entrySet().iterator();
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
            // Clearing after the loop also drops entries whose activities were already collected.
            activityReferences.clear();
        }
    }

    /**
     * 关闭除AbstractActivity以外的所有Activity
     */
    public synchronized void backSetting() {

        if (activityReferences != null) {
            Iterator<Map.Entry<String, SoftReference<Activity>>> iter = activityReferences.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, SoftReference<Activity>> entry = iter
                        .next();
                String simpleName = entry.getKey();
                // Only the entry keyed "AbstractActivity" is kept; because keys come from
                // getAbsClass(), an entry matches only if its activity returned that base class.
                if (!simpleName.equals(AbstractActivity.class.getSimpleName())) {
                    SoftReference<Activity> sractivity = entry.getValue();
                    if (sractivity != null) {
                        Activity act = sractivity.get();
                        if (act != null) {
                            act.finish();
                        }
                    }
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the entry set.
                    iter.remove();
                }

            }
        }
    }

    public synchronized void appExit(Context context,Boolean isBackground) {
        try {
            finishAllActivity();
        } finally {
            if(!isBackground) {
                System.exit(0);
            }
        }
    }
}
