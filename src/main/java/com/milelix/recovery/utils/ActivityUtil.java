package com.milelix.recovery.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Knows the screen that resumed last, for code that has no activity of its own.
 */
public class ActivityUtil {
    private static final ActivityUtil instance = new ActivityUtil();
    /**
     * A weak reference lets a destroyed screen be collected; get may then return null.
     */
    private WeakReference<Activity> topActivity = new WeakReference<>(null);

    public static ActivityUtil getInstance() {
        return instance;
    }

    /**
     * Replaces any earlier screen; only one is remembered.
     */
    public void setTopActivity(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    /**
     * Null before any screen is set, and after the one set has been collected.
     */
    public Activity getTopActivity() {
        return topActivity.get();
    }
}
