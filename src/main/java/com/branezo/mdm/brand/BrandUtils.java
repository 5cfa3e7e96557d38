package com.branezo.mdm.brand;

import android.content.Context;

/**
 * The name this build shows for itself: the application label from the manifest.
 */
public class BrandUtils {

    public static CharSequence appName(Context context) {
        // loadLabel falls back to the package name when the manifest gives no label.
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }
}
