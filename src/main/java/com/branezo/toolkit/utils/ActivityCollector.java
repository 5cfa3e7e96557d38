/*
 * Keeps a registry of activities, each mapped to a class, in insertion order under the class lock.
 * isActivityExist scans it for an entry of that class whose activity is not finishing.
 */
package com.branezo.toolkit.utils;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's live activities, added and removed by the activity lifecycle callbacks.
 */
public class ActivityCollector {

    private static final Map<Activity, Class<?>> ACTIVITIES = new LinkedHashMap<>();

    public static synchronized void addActivity(Activity activity, Class<?> clazz) {
        ACTIVITIES.put(activity, clazz);
    }

    public static synchronized void removeActivity(Activity activity) {
        ACTIVITIES.remove(activity);
    }

    public static synchronized boolean isActivityExist(Class<?> clazz) {
        for (Map.Entry<Activity, Class<?>> entry : ACTIVITIES.entrySet()) {
            // Classes are compared by identity, so an activity registered under a subclass does
            // not match.
            if (entry.getValue() == clazz && !entry.getKey().isFinishing()) {
                return true;
            }
        }
        return false;
    }
}
