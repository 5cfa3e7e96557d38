/*
 * Stand-in for Samsung Knox (com.samsung.android.knox), which no registry serves: the entry point
 * the app calls. Knox policies need an activated licence, and the licence stand-in
 * (license.KnoxEnterpriseLicenseManager) refuses every activation.
 */
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.restriction.RestrictionPolicy;

public class EnterpriseDeviceManager {
    private final RestrictionPolicy restrictionPolicy = new RestrictionPolicy();

    private EnterpriseDeviceManager() {
    }

    public static EnterpriseDeviceManager getInstance(Context context) {
        return new EnterpriseDeviceManager();
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return restrictionPolicy;
    }
}
