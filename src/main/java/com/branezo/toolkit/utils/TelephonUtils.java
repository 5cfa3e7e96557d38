/*
 * Builds one SingalInfo per active SIM, holding its slot, data network type, signal level and dBm,
 * to report the device's cellular state. Each SIM is queried through a TelephonyManager bound to
 * its subscription id.
 */
package com.branezo.toolkit.utils;

import android.content.Context;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.SingalInfo;

import java.util.ArrayList;
import java.util.List;

public class TelephonUtils {

    /** Signal of each active SIM; null when the SIMs may not be read (no phone permission). */
    public static List<SingalInfo> getSignalStrengths() {
        Context context = ToolKitApp.getApplication();
        SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (sm == null || tm == null) {
            return null;
        }
        try {
            List<SubscriptionInfo> subscriptions = sm.getActiveSubscriptionInfoList();
            List<SingalInfo> result = new ArrayList<>();
            // No active SIM gives an empty list rather than null, so null means only a missing
            // service or a refused permission.
            if (subscriptions == null) {
                return result;
            }
            for (SubscriptionInfo info : subscriptions) {
                // The returned manager answers the calls below for this SIM rather than for the
                // default one.
                TelephonyManager slotTm = tm.createForSubscriptionId(info.getSubscriptionId());
                SignalStrength strength = slotTm.getSignalStrength();
                SingalInfo singal = new SingalInfo();
                singal.setSlotIndex(info.getSimSlotIndex());
                // Stored as the platform's numeric constant in text form, e.g. "13" for LTE.
                singal.setNetworkType(String.valueOf(slotTm.getDataNetworkType()));
                // With no signal reading, level and dBm keep SingalInfo's own defaults.
                if (strength != null) {
                    singal.setLevel(strength.getLevel());
                    // Only the first cell reading's dBm is kept; with no readings, dBm is 0.
                    singal.setDbm(strength.getCellSignalStrengths().isEmpty()
                            ? 0 : strength.getCellSignalStrengths().get(0).getDbm());
                }
                result.add(singal);
            }
            return result;
        } catch (SecurityException e) {
            LogUtils.e("getSignalStrengths: " + e.getMessage());
            return null;
        }
    }
}
