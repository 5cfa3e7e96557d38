/*
 * Applies management policies to the device through the Android DevicePolicyManager, system
 * Settings keys and vendor API wrappers, using the application context and admin component that
 * ToolKitApp holds when an instance is built. App whitelist requests arrive as a JSON string, a
 * PolicyDataModel or a TaskData. Each is turned into index-aligned package and name lists and
 * passed to appWhiteListProcess. That method records the version, writes the install switch and
 * deny strings through doInstallAppWhiteList, then hides or shows each non-system package. URL
 * whitelist requests replace the stored URL table and set its enable flag, while most
 * DevicePolicyManager calls first check isDeviceOwner and do nothing when it fails.
 */
package com.branezo.system.core;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.system.api.DpmApi;
import com.system.api.DpmApiU;
import com.system.api.SystemApi;
import com.branezo.system.model.PolicyDataExtendModel;
import com.branezo.system.model.PolicyDataModel;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.utils.AppUtils;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance is kept in mInstance, but the constructor is public, so callers may also
 * build separate instances that read the same application context and admin component.
 */
public class DevicePolicyApiManager {
    private Context mContext;
    private DevicePolicyManager mDpm;
    private ComponentName mDevicePolicyComponentName;
    private static DevicePolicyApiManager mInstance;

    /**
     * 获取单例
     */
    @Deprecated
    public static DevicePolicyApiManager getInstance(Context context) {
        // The context argument is not used; the instance always takes its context from ToolKitApp,
        // so this behaves exactly like the no-argument getInstance.
        if (mInstance == null) {
            mInstance = new DevicePolicyApiManager();
        }
        return mInstance;
    }

    public static DevicePolicyApiManager getInstance() {
        if (mInstance == null) {
            mInstance = new DevicePolicyApiManager();
        }
        return mInstance;
    }

    /**
     * Reads the application, the device policy service and the admin component once, and every
     * later call uses these cached values, so ToolKitApp must already hold its application and
     * admin component when the first instance is built.
     */
    public DevicePolicyApiManager() {
        mContext = ToolKitApp.getApplication();
        mDpm = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        mDevicePolicyComponentName = ToolKitApp.getAdminComponent();
    }

    /**
     * True only when this package is the device owner and the admin component is active; a null
     * policy service also gives false.
     */
    public boolean isDeviceOwner() {
        if (mDpm != null && mDpm.isDeviceOwnerApp(mContext.getPackageName()) && mDpm.isAdminActive(mDevicePolicyComponentName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置设备所有者
     */
    public boolean setDeviceOwner() {
        // API 34 and later use the DpmApiU wrapper and older releases use DpmApi; both get the
        // admin component and false, and a RemoteException becomes a false result.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                return DpmApiU.getInstance(mContext).setDeviceOwner(ToolKitApp.getAdminComponent(), false);
            } else {
                return DpmApi.getInstance(mContext).setDeviceOwner(ToolKitApp.getAdminComponent(), false);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 设置用户控制，添加/删除
     */
    public void setUserRestriction(String key, boolean disallow) {
        // Without device owner rights the request is logged and dropped, so the caller gets no
        // sign that the restriction was not applied.
        if (!isDeviceOwner()) {
            LogUtils.e("is " + "not device owner!!!");
            return;
        }
        if (disallow) {
            mDpm.addUserRestriction(mDevicePolicyComponentName, key);
        } else {
            mDpm.clearUserRestriction(mDevicePolicyComponentName, key);
        }
    }

    /**
     * 获取用户控制列表
     */
    private Bundle getUserRestrictions(ComponentName who) {
        // Returns null instead of a Bundle when the app is not device owner.
        if (!isDeviceOwner()) {
            LogUtils.e("is " + "not device owner!!!");
            return null;
        }
        return mDpm.getUserRestrictions(who);
    }

    /**
     * 返回ComponentName
     */
    public ComponentName getDevicePolicyComponentName() {
        return mDevicePolicyComponentName;
    }

    /**
     * Returns the display name at the same index as pkg in pkgList, so nameList must be
     * index-aligned with pkgList; the literal "Null" comes back when pkg is absent or pkgList is null.
     */
    private String getName(List<String> pkgList, List<String> nameList, String pkg) {
        // Example: pkgList [a, b], nameList [A, B] and pkg b give index 1 and return B.
        String name = "Null";
        if (pkgList == null || TextUtils.isEmpty(pkg)) {
            LogUtils.d("[getName]  list = " + pkgList + "   pkgName = " + pkg);
            return name;
        }
        int num = pkgList.indexOf(pkg);
        if (num >= 0) {
            name = nameList.get(num);
            return name;
        }
        return name;
    }

    /**
     * 根据白名单列表开启/关闭安装卸载全局开关
     */
    public boolean doInstallAppWhiteList(List<String> list, List<String> name, String value) throws PackageManager.NameNotFoundException {
        // Both checks must pass before any setting is written; a false return means nothing was
        // changed.
        if (!ToolKitApp.isSystemTrans()) {
            return false;
        }
        if (!isDeviceOwner()) {
            return false;
        }
        LogUtils.d("[doInstallAppWhiteList]");
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi = null;
        String deny = "";
        String denyName = "";
        // Appends ':#pkg#' for each listed package that is either not installed or installed
        // without FLAG_SYSTEM, while installed system packages are left out. Example: list [x.a,
        // x.b] with x.b a system app gives deny ':#x.a#' and denyName ':#' plus the name at x.a's
        // index plus '#'.
        if (list.size() > 0) {
            for (String pkg : list) {
                if (AppUtils.isAppInstalled(pkg)) {
                    try {
                        pi = pm.getPackageInfo(pkg, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        deny = deny + ":#" + pkg + "#";
                        denyName = denyName + ":#" + getName(list, name, pkg) + "#";
                    } else {
                        continue;
                    }
                } else {
                    deny = deny + ":#" + pkg + "#";
                    denyName = denyName + ":#" + getName(list, name, pkg) + "#";
                }
            }
            LogUtils.d("deny:" + deny);
            LogUtils.d("name:" + denyName);
        }
        // Only '0', '1' and '2' update the install switch; any other value, null included, leaves
        // the previous switch in place while the deny strings below are still rewritten.
        if ("1".equalsIgnoreCase(value)) {
            Settings.System.putInt(mContext.getContentResolver(), "tabcontrol_mdm_app_install_enabled", 1);
        } else if ("2".equalsIgnoreCase(value)) {
            Settings.System.putInt(mContext.getContentResolver(), "tabcontrol_mdm_app_install_enabled", 2);
        } else if ("0".equalsIgnoreCase(value)) {
            Settings.System.putInt(mContext.getContentResolver(), "tabcontrol_mdm_app_install_enabled", 0);
        }

        // Both deny strings are written even when the list is empty, in which case they become
        // empty strings and clear the previous lists.
        Settings.System.putString(mContext.getContentResolver(), "tabcontrol_mdm_disable_install", deny);
        Settings.System.putString(mContext.getContentResolver(), "tabcontrol_mdm_disable_install_name", denyName);
        return true;
    }

    /**
     * Shared by every app whitelist request: stores the version and update time in PrefManager,
     * writes the install settings, then walks the installed packages. The name list must stay
     * index-aligned with list for the name lookup in doInstallAppWhiteList.
     */
    public void appWhiteListProcess(List<String> list, List<String> name, String value, String version) throws PackageManager.NameNotFoundException {
        LogUtils.d("[appWhiteListProcess]");
        String pkgName = "";
        // A missing or empty version is stored as '0'.
        if (version == null || TextUtils.isEmpty(version)) {
            version = "0";
        }
        LogUtils.d("appWhiteListVersion: " + version);
        PrefManager.getInstance().setAppWhiteListVersion(version);
        PrefManager.getInstance().setWhiteListUpdateTime(System.currentTimeMillis());
        // The boolean result is not checked, so the hide/show pass below still runs when the
        // install settings were skipped.
        doInstallAppWhiteList(list, name, value);

        PackageManager pm = mContext.getPackageManager();
        // MATCH_UNINSTALLED_PACKAGES also returns packages removed but kept with their data, so
        // those are hidden or shown as well.
        List<PackageInfo> packageList = pm.getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES);
        for (PackageInfo pi : packageList) {
            pkgName = pi.packageName;
            // Only non-system packages are touched. Value '1' with a non-empty list shows listed
            // packages and hides the rest; '2' hides listed packages and shows the rest; '0' shows
            // all; any other value, including null or '1' with an empty list, hides every
            // non-system package.
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if ("1".equalsIgnoreCase(value) && list.size() > 0) {//开启app白名单(只允许列表中的app安装运行，其它app不许安装运行)
                    if (list != null && list.contains(pkgName)) {
                        hideApp(pkgName, false);
                    } else {
                        hideApp(pkgName, true);
                    }
                } else if ("2".equalsIgnoreCase(value)) {
                    if (list != null && list.contains(pkgName)) {
                        hideApp(pkgName, true);
                    } else {
                        hideApp(pkgName, false);
                    }
                } else if ("0".equalsIgnoreCase(value)) {
                    hideApp(pkgName, false);
                } else {
                    hideApp(pkgName, true);
                }
            }

        }
    }

    /**
     * The JSONObject round trip only checks that the text parses as an object before Gson maps it
     * onto PolicyDataModel; a JSONException is printed and the request is dropped.
     */
    public void doAppWhiteList(String strData) throws PackageManager.NameNotFoundException {
        if (TextUtils.isEmpty(strData)) {
            LogUtils.w("[doAppWhiteList] jsonString is empty !!!");
            return;
        }
        try {
            LogUtils.d("[doAppWhiteList]" + "  " + strData);
            Gson gson = new Gson();
            PolicyDataModel dataModel = gson.fromJson(new JSONObject(strData).toString(), PolicyDataModel.class);
            if (dataModel != null) {
                doAppWhiteList(dataModel);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Entries with an empty package name are skipped in both lists at once, so package and name
     * lists keep matching indexes. Returns true once appWhiteListProcess returns.
     */
    public boolean doAppWhiteList(PolicyDataModel model) throws PackageManager.NameNotFoundException {
        LogUtils.d("[doAppWhiteList]");
        String value = model.getValue();
        String version = model.getVersion();
        List<PolicyDataExtendModel> list = model.getExtend();

        List<String> apkNameList = new ArrayList<>();
        List<String> apkNanmeList = new ArrayList<>();

        if (list != null && list.size() > 0) {
            for (PolicyDataExtendModel extendModel : list) {
                if (extendModel.getPkgName() != null && !TextUtils.isEmpty(extendModel.getPkgName())) {
                    apkNameList.add(extendModel.getPkgName());
                    apkNanmeList.add(extendModel.getname());
                    LogUtils.d("PkgName = " + extendModel.getPkgName());
                    LogUtils.d("Name = " + extendModel.getname());
                } else {
                    LogUtils.e("getPkgName is NULL  " + extendModel.getPkgName());
                }
            }
        }
        LogUtils.d("[doAppWhiteList]" + "     value = " + value + " ; version = " + version);
        appWhiteListProcess(apkNameList, apkNanmeList, value, version);
        return true;
    }

    /**
     * Same flow as the PolicyDataModel overload, but the extend field is a JSON array string
     * decoded with GsonUtils, and the value is turned into a string by concatenation before it is
     * compared.
     */
    public boolean doAppWhiteList(TaskData dataModel) throws PackageManager.NameNotFoundException {
        LogUtils.d("[doAppWhiteList]");
        List<PolicyDataExtendModel> list = GsonUtils.fromJson(dataModel.getExtend(), new TypeToken<List<PolicyDataExtendModel>>() {
        }.getType());

        List<String> apkNameList = new ArrayList<>();
        List<String> apkNanmeList = new ArrayList<>();

        if (list != null && list.size() > 0) {
            for (PolicyDataExtendModel extendModel : list) {
                if (extendModel.getPkgName() != null && !TextUtils.isEmpty(extendModel.getPkgName())) {
                    apkNameList.add(extendModel.getPkgName());
                    apkNanmeList.add(extendModel.getname());
                    LogUtils.d("PkgName = " + extendModel.getPkgName());
                    LogUtils.d("Name = " + extendModel.getname());
                } else {
                    LogUtils.e("getPkgName is NULL  " + extendModel.getPkgName());
                }
            }
        }
        LogUtils.d("[doAppWhiteList]" + "     value = " + dataModel.getValue());
        appWhiteListProcess(apkNameList, apkNanmeList, dataModel.getValue() + "", dataModel.getVersion());
        return true;
    }

    /**
     * Same parsing path as doAppWhiteList(String); only JSONException is caught.
     */
    public void doUrlWhiteList(String strData) {
        if (TextUtils.isEmpty(strData)) {
            LogUtils.w("[doUrlWhiteList] jsonString is empty !!!");
            return;
        }
        try {
            LogUtils.d("[doUrlWhiteList]" + "  " + strData);
            Gson gson = new Gson();
            PolicyDataModel dataModel = gson.fromJson(new JSONObject(strData).toString(), PolicyDataModel.class);
            if (dataModel != null) {
                doUrlWhiteList(dataModel);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Replaces rather than merges: the stored URL whitelist is deleted before new entries are
     * inserted, so an empty extend list leaves the table empty. The enable flag is 1 only for
     * value '1', otherwise 0.
     */
    public boolean doUrlWhiteList(PolicyDataModel model) {
        if (!ToolKitApp.isSystemTrans()) {
            return false;
        }
        LogUtils.d("[doUrlWhiteList]");
        String value = model.getValue();
        List<PolicyDataExtendModel> list = model.getExtend();
        List<String> urlList = new ArrayList<>();
        String version = model.getVersion();

        if (version == null || TextUtils.isEmpty(version)) {
            version = "0";
        }
        LogUtils.d("UrlWhiteListVersion: " + version);
        PrefManager.getInstance().setUrlWhiteListVersion(version);
        PrefManager.getInstance(mContext).setWhiteListUpdateTime(System.currentTimeMillis());
        DBManager.getInstance(mContext).deleteUrlWhiteList();
        if ("1".equalsIgnoreCase(value)) {//开启URL白名单(只允许浏览URL白名单内的页面)
            Settings.System.putInt(mContext.getContentResolver(), "tabcontrol_mdm_url_white_list_enabled", 1);
        } else {
            Settings.System.putInt(mContext.getContentResolver(), "tabcontrol_mdm_url_white_list_enabled", 0);

        }
        if (list != null && list.size() > 0) {
            for (PolicyDataExtendModel extendModel : list) {
                // Entries without a URL are logged and not inserted; the others are passed whole
                // to DBManager.
                if (extendModel.getUrl() != null && !TextUtils.isEmpty(extendModel.getUrl())) {
                    DBManager.getInstance(mContext).insertUrlWhiteListMain(extendModel);
                    LogUtils.d("Url = " + extendModel.getUrl());
                } else {
                    LogUtils.e("getUrl is NULL  " + extendModel.getUrl());
                }
            }
        }
        LogUtils.d("[doUrlWhiteList]" + "     value = " + value);
        return true;
    }

    /**
     * Mirror of the PolicyDataModel overload for TaskData, with the extend list decoded from its
     * JSON string and the value made into a string by concatenation.
     */
    public boolean doUrlWhiteList(TaskData model) {
        if (!ToolKitApp.isSystemTrans()) {
            return false;
        }
        LogUtils.d("[doUrlWhiteList]");
        String value = "" + model.getValue();
        String version = model.getVersion();
        List<PolicyDataExtendModel> list = GsonUtils.fromJson(model.getExtend(), new TypeToken<List<PolicyDataExtendModel>>() {
        }.getType());
        List<String> urlList = new ArrayList<>();

        if (version == null || TextUtils.isEmpty(version)) {
            version = "0";
        }
        LogUtils.d("UrlWhiteListVersion: " + version);
        PrefManager.getInstance().setUrlWhiteListVersion(version);
        PrefManager.getInstance().setWhiteListUpdateTime(System.currentTimeMillis());
        DBManager.getInstance(mContext).deleteUrlWhiteList();
        if ("1".equalsIgnoreCase(value)) {//开启URL白名单(只允许浏览URL白名单内的页面)
            Settings.System.putInt(mContext.getContentResolver(), "tabcontrol_mdm_url_white_list_enabled", 1);
        } else {
            Settings.System.putInt(mContext.getContentResolver(), "tabcontrol_mdm_url_white_list_enabled", 0);

        }
        if (list != null && list.size() > 0) {
            for (PolicyDataExtendModel extendModel : list) {
                if (extendModel.getUrl() != null && !TextUtils.isEmpty(extendModel.getUrl())) {
                    DBManager.getInstance(mContext).insertUrlWhiteListMain(extendModel);
                    LogUtils.d("Url = " + extendModel.getUrl());
                } else {
                    LogUtils.e("getUrl is NULL  " + extendModel.getUrl());
                }

            }
        }
        LogUtils.d("[doUrlWhiteList]" + "     value = " + value + " ; version = " + version);
        return true;
    }


    /**
     * 禁用或启用applications,就是禁用前台图标
     */
    public boolean disableApp(String pkgName[], boolean disable) {
        // All packages in the array go to setPackagesSuspended in one call; true suspends them,
        // false lifts the suspension.
        if (!isDeviceOwner()) {
            return false;
        }
        LogUtils.d("setPackagesSuspended:(" + pkgName.toString() + "，" + disable + ")");
        mDpm.setPackagesSuspended(mDevicePolicyComponentName, pkgName, disable);

        return true;
    }

    /**
     * 隐藏/取消隐藏 app
     *
     * @param pkgName 包名
     * @param hide    true,隐藏;false,取消隐藏
     * @return true/false
     */
    public boolean hideApp(String pkgName, boolean hide) {
        // Returns true once the call is made; false only means the app is not device owner.
        if (!isDeviceOwner()) {
            return false;
        }
        LogUtils.d("setApplicationHidden:(" + pkgName + "，" + hide + ")");
        mDpm.setApplicationHidden(mDevicePolicyComponentName, pkgName, hide);
        return true;
    }

    /**
     * 根据值打开或关闭wifi
     */
    public void disableWifi(boolean disable) {
        // Writes 1 to tabcontrol_mdm_wifi_enabled when disable is true and 0 otherwise, and writes
        // nothing unless isSystemTrans passes.
        if (!ToolKitApp.isSystemTrans()) {
            return;
        }
        if (disable) {
            Settings.System.putInt(mContext.getContentResolver(), "tabcontrol_mdm_wifi_enabled", 1);
        } else {
            Settings.System.putInt(mContext.getContentResolver(), "tabcontrol_mdm_wifi_enabled", 0);
        }
    }

    /**
     * 根据值是否开启wifi设置
     */
    public void disableWifiSetting(boolean disable) {
        // Same mapping as disableWifi, but for tabcontrol_mdm_lock_mode.
        if (!ToolKitApp.isSystemTrans()) {
            return;
        }
        if (disable) {
            Settings.System.putInt(mContext.getContentResolver(), "tabcontrol_mdm_lock_mode", 1);
        } else {
            Settings.System.putInt(mContext.getContentResolver(), "tabcontrol_mdm_lock_mode", 0);
        }
    }


    /**
     * 获取wifi热点状态
     */
    public int getWifiApState() {
        return SystemApi.getInstance(mContext).getWifiApState();
    }

    /**
     * 判断是否存在锁屏密码
     */
    public boolean isPasswordExists() {
        return SystemApi.getInstance(mContext).getPasswordExists();
    }

    /**
     * 挂载、卸载SD卡
     */
    public void mountSD(boolean mount) {
        // true mounts and false unmounts, through SystemApi with the application context.
        SystemApi.getInstance(mContext).mountUnmountSD(mount, mContext);
    }

}
