/*
 * Stand-in for the device ROM's vendor system API (com.system.api), Android 14+ variant of DpmApi.
 * It exists only on the device's system image; called members only.
 */
package com.system.api;

import android.content.Context;

public class DpmApiU extends DpmApi {
    private static DpmApiU sInstance;

    private DpmApiU(Context context) {
        super(context);
    }

    public static synchronized DpmApiU getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DpmApiU(context);
        }
        return sInstance;
    }
}
