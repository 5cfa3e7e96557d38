/*
 * Applies device-owner policy through one shared instance: Chrome URL and search restrictions, the
 * reset-password token, and factory reset protection accounts. Chrome and token writes go through
 * a DevicePolicyManagerGateway built once from the application context. FRP reads and writes and
 * the token-active checks call the platform DevicePolicyManager that the gateway exposes. The
 * token is stored as Base64 in SPUtils under password_token_key. initLockScreenPassword and
 * getPasswordToken share that stored value, so a token is generated only while none is stored and
 * is otherwise re-applied.
 */
package com.branezo.dpc.core;

import android.app.admin.DevicePolicyManager;
import android.app.admin.FactoryResetProtectionPolicy;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.branezo.dpc.util.DpcUtils;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.BrowserRestrication;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class EasyDevicePolicyManager {

    public static final String CHROME_PACKAGE = "com.android.chrome";
    private static final String BROADCAST_ACTION_FRP_CONFIG_CHANGED = "com.google.android.gms.auth.FRP_CONFIG_CHANGED";
    private static final String GMSCORE_PACKAGE = "com.google.android.gms";
    /**
     * TaskData values that pick allow-list mode (1) or block-list mode (2); any other value,
     * including a null value read as 0, removes the URL list keys.
     */
    private static final int CHROME_ALLOW_TAG = 1;
    private static final int CHROME_BLOCK_TAG = 2;
    /**
     * Created lazily by instance() and reused for the life of the process.
     */
    private static EasyDevicePolicyManager mPolicyManager;
    private final Context mContext;
    private DevicePolicyManagerGateway mDpcGateWay;

    private EasyDevicePolicyManager() {
        mContext = ToolKitApp.getApplication();
        mDpcGateWay = new DevicePolicyManagerGatewayImpl(mContext);
    }

    /**
     * The first call builds the instance; later calls return that same object.
     */
    public static EasyDevicePolicyManager instance() {
        if (mPolicyManager == null) {
            mPolicyManager = new EasyDevicePolicyManager();
        }
        return mPolicyManager;
    }

    public DevicePolicyManagerGateway getDpcGateWay() {
        return mDpcGateWay;
    }

    public DevicePolicyManager getDevicePolicyManager() {
        return mDpcGateWay.getDevicePolicyManager();
    }

    public ComponentName getAdminComponent() {
        return mDpcGateWay.getAdmin();
    }

    // region chrome策略
    public void browserRestrications(TaskData data) {
        // Each key and value of the built bundle is logged, then getChromeRestrications is called
        // again and its result goes to the gateway; success is ignored and failures only print a
        // stack trace.
        Bundle chromeBundle = getChromeRestrications(data);
        final StringBuilder builder = new StringBuilder("Chrome 限制下发: ");
        for (String s : chromeBundle.keySet()) {
            builder.append(s).append('=').append(chromeBundle.get(s)).append("; ");
        }
        LogUtils.e(builder.toString(), true);
        Consumer<Void> successListner = new Consumer<Void>() {
            @Override
            public void accept(Void result) {
                // nothing to do on success
            }
        };
        Consumer<Exception> failListner = new Consumer<Exception>() {
            @Override
            public void accept(Exception exception) {
                exception.printStackTrace();
            }
        };

        mDpcGateWay.setApplicationRestrictions(CHROME_PACKAGE,
                getChromeRestrications(data), successListner, failListner);
    }


    /**
     * Starts from the bundle the gateway returns for Chrome, so keys not set or removed here keep
     * what that bundle held.
     */
    private Bundle getChromeRestrications(TaskData data) {
        Bundle chromeAppInstallBundle =
                mDpcGateWay.getApplicationRestrictions(CHROME_PACKAGE);
        int value = data.getValue() == null ? 0 : data.getValue();
        boolean isNeedLimit = value == CHROME_ALLOW_TAG
                || value == CHROME_BLOCK_TAG;
        // In both list modes the three search and incognito keys are set; no branch removes them,
        // so a later mode-0 call leaves them as they were.
        if (isNeedLimit) {
            //强制安全搜索
            chromeAppInstallBundle.putBoolean("ForceGoogleSafeSearch", true);
            //强制YouTube筛选模式
            chromeAppInstallBundle.putInt("ForceYouTubeRestrict", 2);
            //隐身模式
            chromeAppInstallBundle.putInt("IncognitoModeAvailability", 1);
        }
        // The task's extend string is parsed as a JSON list; a null or empty list, or entries with
        // an empty url, add nothing to urlList.
        List<BrowserRestrication> url =
                GsonUtils.fromJson(data.getExtend(),
                new TypeToken<List<BrowserRestrication>>() {
                }.getType());
        //url过滤
        ArrayList<String> urlList = new ArrayList<>();
        if (url != null && url.size() > 0) {
            for (BrowserRestrication web : url) {
                if (!TextUtils.isEmpty(web.getUrl())) {
                    urlList.add(web.getUrl());
                }
            }
        }
        // Each list is written under two key names with the same value. Example: value 1 with urls
        // a.com and b.com blocks "*" and allows ["a.com","b.com"]; value 1 with no urls blocks "*"
        // and allows "[]".
        if (value == CHROME_ALLOW_TAG) {
            if (!urlList.isEmpty()) {
                String json = GsonUtils.toJson(urlList);
                LogUtils.d("getChromeRestrications allowList==>" + json);
                chromeAppInstallBundle.putString("URLBlacklist", "[\"*\"]");
                chromeAppInstallBundle.putString("URLBlocklist", "[\"*\"]");
                chromeAppInstallBundle.putString("URLWhitelist", json);
                chromeAppInstallBundle.putString("URLAllowlist", json);
            } else {
                chromeAppInstallBundle.putString("URLBlacklist", "[\"*\"]");
                chromeAppInstallBundle.putString("URLBlocklist", "[\"*\"]");
                chromeAppInstallBundle.putString("URLWhitelist", "[]");
                chromeAppInstallBundle.putString("URLAllowlist", "[]");
            }
        } else if (value == CHROME_BLOCK_TAG) {
            // Mirror of allow mode. Example: value 2 with url a.com blocks ["a.com"] and allows
            // "*"; value 2 with no urls blocks "[]" and allows "*".
            if (!urlList.isEmpty()) {
                String json = GsonUtils.toJson(urlList);
                LogUtils.d("getChromeRestrications blockList==>" + json);
                chromeAppInstallBundle.putString("URLBlacklist", json);
                chromeAppInstallBundle.putString("URLBlocklist", json);
                chromeAppInstallBundle.putString("URLWhitelist", "[\"*\"]");
                chromeAppInstallBundle.putString("URLAllowlist", "[\"*\"]");
            } else {
                chromeAppInstallBundle.putString("URLBlacklist", "[]");
                chromeAppInstallBundle.putString("URLBlocklist", "[]");
                chromeAppInstallBundle.putString("URLWhitelist", "[\"*\"]");
                chromeAppInstallBundle.putString("URLAllowlist", "[\"*\"]");
            }
        } else {
            chromeAppInstallBundle.remove("URLWhitelist");
            chromeAppInstallBundle.remove("URLAllowlist");
            chromeAppInstallBundle.remove("URLBlocklist");
            chromeAppInstallBundle.remove("URLBlacklist");
        }
        return chromeAppInstallBundle;
    }
    // endregion

    /**
     * 锁屏密码 token 相关功能
     */
    public void initLockScreenPassword() {
        LogUtils.d("initLockScreenPassword");
        // Does nothing below Android O or when the app is not device owner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && DpcUtils.isDeviceOwner(ToolKitApp.getApplication())) {
            String passwordToken =
                    SPUtils.instance().getString("password_token_key");
            boolean isTokenActived =
                    getDevicePolicyManager().isResetPasswordTokenActive(getAdminComponent());
            LogUtils.d("isTokenActived===>" + isTokenActived);
            // A token is created when none is stored, and re-applied when the stored one is not
            // active. getPasswordToken reuses a stored token rather than replacing it.
            if (TextUtils.isEmpty(passwordToken) || !isTokenActived) {
                getPasswordToken();
            }
        }
    }

    /**
     * Returns the token bytes, or null below Android O. A stored token is decoded and re-applied
     * if the platform reports it inactive. With nothing stored, a new token is generated, saved
     * and applied.
     */
    public byte[] getPasswordToken() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        String passwordToken =
                SPUtils.instance().getString("password_token_key");
        if (TextUtils.isEmpty(passwordToken)) {
            byte[] token = generateRandomPasswordToken();
            if (token != null) {
                // The gateway's clear runs before the new token is saved and set, so only the
                // newly generated token is applied.
                mDpcGateWay.clearResetPasswordToken();
                SPUtils.instance().put("password_token_key",
                        Base64.getEncoder().encodeToString(token));
                setPasswordToken(token);
            }
            LogUtils.d("generate password token");
            return token;
        } else {
            try {
                // A stored value that is not valid Base64 throws here; the catch then returns its
                // UTF-8 bytes without applying them.
                byte[] token = Base64.getDecoder().decode(passwordToken);
                if (getDevicePolicyManager().isResetPasswordTokenActive(getAdminComponent())) {
                    return token;
                } else {
                    setPasswordToken(token);
                    return token;
                }
            } catch (IllegalArgumentException e) {
                return passwordToken.getBytes(StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * Sets the token, checks whether it is active, and sets it once more if not, so there are at
     * most two attempts. The result of the second attempt is not checked or reported.
     */
    private void setPasswordToken(byte[] token) {
        mDpcGateWay.setResetPasswordToken(token);
        if (getDevicePolicyManager().isResetPasswordTokenActive(getAdminComponent())) {
            return;
        }
        LogUtils.d("Password token not active,set again");
        mDpcGateWay.setResetPasswordToken(token);
    }

    /**
     * generateSeed(32) yields 32 bytes from the SHA1PRNG provider.
     */
    private byte[] generateRandomPasswordToken() {
        try {
            SecureRandom randomer = SecureRandom.getInstance("SHA1PRNG");
            return randomer.generateSeed(32);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when SHA1PRNG is unavailable; the caller still sees a non-null, zero-length
        // array.
        return new byte[0];
    }

    /**
     * Writes the given accounts into Google Play services' application restrictions and broadcasts
     * the change. A null array is stored as an empty one.
     */
    public void saveFrpData(String[] emails) {
        if (emails == null) emails = new String[]{};
        Bundle applicationRestrictions =
                getDevicePolicyManager().getApplicationRestrictions(
                        getAdminComponent(), GMSCORE_PACKAGE);
        // Merged into the existing GMS core bundle, so its other keys are kept. The disable flag
        // is set to false on every call.
        applicationRestrictions.putStringArray("factoryResetProtectionAdmin", emails);
        applicationRestrictions.putBoolean("disableFactoryResetProtectionAdmin", false);
        getDevicePolicyManager().setApplicationRestrictions(getAdminComponent(), GMSCORE_PACKAGE,
                applicationRestrictions);
        // The FRP change broadcast is limited to the GMS core package, so only that package
        // receives it.
        Intent intent = new Intent(BROADCAST_ACTION_FRP_CONFIG_CHANGED);
        intent.setPackage(GMSCORE_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ToolKitApp.getApplication().sendBroadcast(intent);
        LogUtils.d("save frp email  complete--" + emails.length);
    }

    /**
     * Android R and above: replaces the FRP policy with one holding the given accounts, with
     * protection enabled. Does nothing below R.
     */
    private void saveFrpDataR(List<String> account) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
        FactoryResetProtectionPolicy updatedFrpPolicy =
                new FactoryResetProtectionPolicy.Builder()
                        .setFactoryResetProtectionAccounts(account)
                        .setFactoryResetProtectionEnabled(true)
                        .build();

        getDevicePolicyManager().setFactoryResetProtectionPolicy(
                getAdminComponent(),
                updatedFrpPolicy);
    }

    /**
     * Below Android R, or when no policy is set, an empty list is returned. Otherwise each account
     * and the enabled flag are logged and the policy's own account list is returned.
     */
    public List<String> getFrpAccounts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            FactoryResetProtectionPolicy mFrpPolicy =
                    getDevicePolicyManager().getFactoryResetProtectionPolicy(getAdminComponent());

            if (mFrpPolicy == null) {
                LogUtils.e("mFrpPolicy is  null");
                return Collections.emptyList();
            }
            //目前仅适用于 Android 11 (API Level 30) 及以上的 Android
            List<String> mAccounts = mFrpPolicy.getFactoryResetProtectionAccounts();
            //Whether factory reset protection should be used on the device.
            boolean isEnable = mFrpPolicy.isFactoryResetProtectionEnabled();
            for (String key : mAccounts) {
                LogUtils.d("frp key:" + key);
            }
            LogUtils.d("isEnable:" + isEnable);

            return mAccounts;
        } else {
            LogUtils.e("only support above android R");
        }
        return Collections.emptyList();
    }
}
