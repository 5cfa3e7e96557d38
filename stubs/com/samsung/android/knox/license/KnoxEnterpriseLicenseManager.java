/*
 * Stand-in for Samsung Knox's licence manager (com.samsung.android.knox), which no registry
 * serves. A licence server stand-in: every activation is refused. The result arrives as Knox sends
 * it, a KNOX_LICENSE_STATUS broadcast to the caller's package with error code 201 (invalid
 * licence).
 */
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

public class KnoxEnterpriseLicenseManager {
    public static final String ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS";
    public static final String EXTRA_LICENSE_STATUS = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS";
    public static final String EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE";
    public static final int ERROR_INVALID_LICENSE = 201;

    private final Context context;

    private KnoxEnterpriseLicenseManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        return new KnoxEnterpriseLicenseManager(context);
    }

    public void activateLicense(String licenseKey) {
        Intent intent = new Intent(ACTION_LICENSE_STATUS);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_LICENSE_STATUS, "fail");
        intent.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_INVALID_LICENSE);
        context.sendBroadcast(intent);
    }
}
