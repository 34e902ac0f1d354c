/*
 * Tracks open activities in one static list, in the order they were added. Callers add an activity
 * when it starts and remove or finish it through here. Lookups walk the list from its newest end.
 */
package com.dralenia.wlhy.vhc.common.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈管理（单例）
 */
public class IActivityManager {

    private static IActivityManager instance;
    /**
     * Holds strong references, so an activity stays listed until removeCurrentAct, finishActivity
     * or finishAll runs. Duplicates are allowed, and remove drops only the first match.
     */
    private static final List<Activity> activities = new ArrayList<>();

    private IActivityManager() {
    }

    public static synchronized IActivityManager getInstance() {
        if (instance == null) {
            instance = new IActivityManager();
        }
        return instance;
    }

    public IActivityManager addActivity(Activity activity) {
        activities.add(activity);
        return this;
    }

    /**
     * 移出栈，不结束
     */
    public void removeCurrentAct(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 当前（最后加入且未在结束中的）Activity
     */
    public static Activity getCurrentAct() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        // Reached only when the list is empty or every entry is finishing. In that case the newest
        // entry is returned anyway, or null when the list is empty.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activities.remove(activity);
        activity.finish();
    }

    /**
     * 结束该类的所有 Activity
     */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy because finishActivity removes from the live list. Only the exact
        // class matches, not its subclasses.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // finish does not touch the list, so the list is cleared after the loop.
        activities.clear();
    }
}
