/*
 * Builds the set of package names that applyPolicy and checkAppPolicy must never hide: fixed core
 * packages, this app, every home launcher, the enabled and default input methods and the current
 * WebView provider. isProtected adds prefix matches on top of that set. The set is rebuilt on each
 * call, and every dynamic layer sits in its own try, so a failing lookup drops only that layer.
 */
package com.branezo.routerservice.appmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class SystemAppKeepList {

    // 层 1：固定的系统包
    private static final String[] FIXED = {
            // 系统核心 / 系统 UI / 电话
            "android", "com.android.systemui", "com.android.phone",
            "com.android.server.telecom", "com.android.dialer",
            "com.google.android.dialer", "com.android.incallui",
            // 权限 / 安装器
            "com.android.permissioncontroller", "com.google.android.permissioncontroller",
            "com.android.packageinstaller", "com.google.android.packageinstaller",
            // Google 服务
            "com.google.android.gms", "com.google.android.gsf",
            // 强制门户登录 / 蓝牙 / shell
            "com.android.captiveportallogin", "com.google.android.captiveportallogin",
            "com.android.bluetooth", "com.android.shell",
            // WebView provider
            "com.android.webview", "com.google.android.webview",
    };

    private SystemAppKeepList() {}

    /** 运行时构建受保护包集合，不做缓存，以反映当前的桌面、输入法与 WebView 设置 */
    public static Set<String> get(Context ctx) {
        Set<String> keep = new HashSet<>(Arrays.asList(FIXED));
        // 本应用
        keep.add(ctx.getPackageName());

        PackageManager pm = ctx.getPackageManager();

        // 层 2：桌面应用
        try {
            Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            // Every activity that resolves HOME is kept, not only the default launcher, so
            // switching launchers cannot leave the device with a hidden one.
            for (ResolveInfo ri : pm.queryIntentActivities(home, 0)) {
                keep.add(ri.activityInfo.packageName);
            }
        } catch (Exception ignore) {
            // 解析异常则跳过
        }

        // 层 3：输入法
        try {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                for (InputMethodInfo imi : imm.getEnabledInputMethodList()) {
                    keep.add(imi.getPackageName());
                }
            }
            // 默认输入法：取组件名中 "/" 之前的包名
            String defIme = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            if (defIme != null && defIme.contains("/")) {
                keep.add(defIme.substring(0, defIme.indexOf('/')));
            }
        } catch (Exception ignore) {
        }

        // 层 4：当前 WebView provider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                PackageInfo wv = WebView.getCurrentWebViewPackage();
                if (wv != null) {
                    keep.add(wv.packageName);
                }
            } catch (Exception ignore) {
            }
        }

        return keep;
    }

    /**
     * 判定包名是否受保护：在集合中，或属于系统 provider / 网络栈前缀
     */
    public static boolean isProtected(Set<String> keep, String pkg) {
        // Prefix matches protect packages that are not in the set, e.g.
        // "com.android.providers.media".
        return keep.contains(pkg)
                || pkg.startsWith("com.android.providers.")        // 系统 provider
                || pkg.startsWith("com.android.networkstack")      // 网络栈（AOSP）
                || pkg.startsWith("com.google.android.networkstack"); // 网络栈（Google）
    }
}
