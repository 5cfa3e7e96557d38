/*
 * Reports the display size from the application's resources as "width*height" pixels, for example
 * "1080*2340".
 */
package com.branezo.toolkit.utils;

import android.util.DisplayMetrics;

import com.branezo.toolkit.ToolKitApp;

public class DensityUtils {

    /** Screen size in pixels, "width*height". */
    public static String getScreenSize() {
        DisplayMetrics metrics = ToolKitApp.getApplication().getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }
}
