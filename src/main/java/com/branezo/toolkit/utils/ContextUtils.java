package com.branezo.toolkit.utils;

import android.app.Activity;

public class ContextUtils {

    /** The activity may still be used for UI: it exists and is neither finishing nor destroyed. */
    public static boolean checkContext(Activity activity) {
        // isFinishing becomes true once finish() is called, before the activity is destroyed.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
