/*
 * Handles license activation results from the Knox library for two license kinds, reported by the
 * KNOX_LICENSE_STATUS and LICENSE_STATUS actions. Every broadcast first clears the shared
 * KnoxUtils.activited flag, which is set again only when the matching error extra is 0. Success
 * also aligns the Knox factory-reset policy with the device-policy user restriction. A failure is
 * mapped by code to a localized message, shown as a toast and logged. A null intent or action
 * shows a toast and returns with the flag still false.
 */
package com.branezo.routerservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.dpc.util.DpcUtils;
import com.branezo.routerservice.R;
import com.branezo.routerservice.utils.KnoxUtils;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.utils.LogUtils;

import java.util.List;
import java.util.stream.Collectors;

public class KnoxLicenseReceiver extends BroadcastReceiver {
    /**
     * A missing error extra reads as -1. No table lists -1, so it ends in the generic unknown-code
     * message.
     */
    private static final int DEFAULT_ERROR_CODE = -1;

    private void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is cleared first, so any non-zero code or unrelated action leaves it false.
        KnoxUtils.activited = false;

        if (intent == null) {
            showToast(context, context.getResources().getString(R.string.no_intent));
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            showToast(context, context.getResources().getString(R.string.no_intent_action));
            return;
        }

        if (action.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {
            // The KNOX_LICENSE action reads its own error and status extra keys, which are
            // separate from those of the LICENSE action.
            int errCode = intent
                    .getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", DEFAULT_ERROR_CODE);

            if (errCode == 0) {
                showToast(context, context.getResources().getString(R.string.kpe_activated_succesfully));
                LogUtils.d("KnoxLicenseReceiver", context.getString(R.string.kpe_activated_succesfully));
                KnoxUtils.activited = true;
                // The factory-reset sync runs only after the flag has been set to true.
                checkFactoryReset(); // 是否允许恢复出厂设置
            } else {
                String message = getKPEErrorMessage(context, intent, errCode);
                showToast(context, message);
                LogUtils.d("KnoxLicenseReceiver", message);
            }
        } else if (action.equals("com.samsung.android.knox.intent.action.LICENSE_STATUS")) {
            // The LICENSE action uses the LICENSE_ERROR_CODE extra, and its failures are described
            // by the ELM table.
            int errCode = intent
                    .getIntExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", DEFAULT_ERROR_CODE);

            if (errCode == 0) {
                showToast(context, context.getResources().getString(R.string.elm_action_successful));
                LogUtils.d("KnoxLicenseReceiver", context.getString(R.string.elm_action_successful));
                KnoxUtils.activited = true;
                checkFactoryReset();
            } else {
                String message = getELMErrorMessage(context, intent, errCode);
                showToast(context, message);
                LogUtils.d("KnoxLicenseReceiver", message);
            }
        }
    }

    /**
     * Each known code maps to a fixed string resource. Codes 206 and 207 appear only in this
     * table.
     */
    private String getELMErrorMessage(Context context, Intent intent, int errCode) {
        if (errCode == 101) {
            return context.getResources().getString(R.string.err_elm_null_params);
        } else if (errCode == 102) {
            return context.getResources().getString(R.string.err_elm_unknown);
        } else if (errCode == 201) {
            return context.getResources().getString(R.string.err_elm_licence_invalid_license);
        } else if (errCode == 301) {
            return context.getResources().getString(R.string.err_elm_internal);
        } else if (errCode == 401) {
            return context.getResources().getString(R.string.err_elm_internal_server);
        } else if (errCode == 601) {
            return context.getResources().getString(R.string.err_elm_user_disagrees_license_agreement);
        } else if (errCode == 501) {
            return context.getResources().getString(R.string.err_elm_network_disconnected);
        } else if (errCode == 502) {
            return context.getResources().getString(R.string.err_elm_network_general);
        } else if (errCode == 203) {
            return context.getResources().getString(R.string.err_elm_licence_terminated);
        } else if (errCode == 204) {
            return context.getResources().getString(R.string.err_elm_invalid_package_name);
        } else if (errCode == 205) {
            return context.getResources().getString(R.string.err_elm_not_current_date);
        } else if (errCode == 206) {
            return context.getResources().getString(R.string.err_elm_sig_mismatch);
        } else if (errCode == 207) {
            return context.getResources().getString(R.string.err_elm_ver_code_mismatch);
        } else {
            // For an unlisted code, the number and the LICENSE_STATUS extra are formatted into the
            // generic message; code 999, for example, yields the unknown text with "999".
            return context.getResources().getString(R.string.err_elm_code_unknown, Integer
                    .toString(errCode), intent.getStringExtra("com.samsung.android.knox.intent.extra.LICENSE_STATUS"));
        }
    }

    /**
     * This table shares codes 101–205 with the ELM one but adds 700–704 and lacks 206 and 207. For
     * example, 700 gives the deactivated message, while 206 falls to the generic unknown message.
     */
    private String getKPEErrorMessage(Context context, Intent intent, int errCode) {
        if (errCode == 101) {
            return context.getResources().getString(R.string.err_kpe_null_params);
        } else if (errCode == 102) {
            return context.getResources().getString(R.string.err_kpe_unknown);
        } else if (errCode == 201) {
            return context.getResources().getString(R.string.err_kpe_licence_invalid_license);
        } else if (errCode == 301) {
            return context.getResources().getString(R.string.err_kpe_internal);
        } else if (errCode == 401) {
            return context.getResources().getString(R.string.err_kpe_internal_server);
        } else if (errCode == 601) {
            return context.getResources().getString(R.string.err_kpe_user_disagrees_license_agreement);
        } else if (errCode == 501) {
            return context.getResources().getString(R.string.err_kpe_network_disconnected);
        } else if (errCode == 502) {
            return context.getResources().getString(R.string.err_kpe_network_general);
        } else if (errCode == 203) {
            return context.getResources().getString(R.string.err_kpe_licence_terminated);
        } else if (errCode == 204) {
            return context.getResources().getString(R.string.err_kpe_invalid_package_name);
        } else if (errCode == 205) {
            return context.getResources().getString(R.string.err_kpe_not_current_date);
        } else if (errCode == 700) {
            return context.getResources().getString(R.string.err_kpe_license_deactivated);
        } else if (errCode == 701) {
            return context.getResources().getString(R.string.err_kpe_license_expired);
        } else if (errCode == 702) {
            return context.getResources().getString(R.string.err_kpe_license_quantity_exhausted);
        } else if (errCode == 703) {
            return context.getResources().getString(R.string.err_kpe_license_activation_not_found);
        } else if (errCode == 704) {
            return context.getResources().getString(R.string.err_kpe_license_quantity_exhausted_on_auto_release);
        } else {
            // Here the status text comes from the KNOX_LICENSE_STATUS extra rather than
            // LICENSE_STATUS.
            return context.getResources().getString(R.string.err_kpe_code_unknown, Integer
                    .toString(errCode), intent.getStringExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS"));
        }
    }

    private void checkFactoryReset() {
        // The sync runs only as device owner. If the admin's user restrictions include
        // no_factory_reset, Knox is told to disallow factory reset; otherwise it is allowed.
        if (DpcUtils.isDeviceOwner(ToolKitApp.getApplication())) {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(ToolKitApp.getApplication());
            // Only the key set of the restrictions bundle is examined, so the decision rests on
            // whether the key is present.
            List<String> userRestrictions = EasyDevicePolicyManager.instance().getDevicePolicyManager()
                    .getUserRestrictions(ToolKitApp.getAdminComponent()).keySet()
                    .stream()
                    .collect(Collectors.toList());
            boolean disableFactoryReset = userRestrictions.contains("no_factory_reset");
            edm.getRestrictionPolicy().allowFactoryReset(!disableFactoryReset);
        }
    }
}
