/*
 * Adds or removes the web-clip entry point in two ways together: a launcher icon alias switched on
 * or off through the package manager, and a pinned shortcut to WebClipActivity through
 * ShortcutManager. createShortcut and deleteShortcut each switch the alias first, so the alias
 * still changes on devices below API 26 or whose launcher cannot pin shortcuts. Both methods use
 * the same shortcut id, which lets createShortcut find and re-enable a shortcut that
 * deleteShortcut only disabled.
 */
package com.branezo.mdm.webclip;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.branezo.mdm.R;
import com.branezo.toolkit.utils.LogUtils;

import java.util.Collections;

/**
 * Helper to add/delete the web-clip launcher shortcut.
 */
public final class ShortcutUtil {
    /**
     * Shared by create and delete; changing it would leave shortcuts pinned under the old id
     * unmatched.
     */
    private static final String SHORTCUT_ID = "web_clip_shortcut_id";
    /** Launcher-visible alias of the web-clip entry; only its class name is used. */
    private static final ComponentName LAUNCHER_ALIAS =
            new ComponentName("com.whaty.classpad",
                    "com.branezo.mdm.webclip.WebClipLauncher");

    private ShortcutUtil() {
    }

    /**
     * Enable/disable the launcher-visible icon alias through its
     * PackageManager component-enabled state.
     */
    private static void setLauncherIcon(Context context, boolean visible) {
        try {
            PackageManager pm = context.getPackageManager();
            // The alias is rebuilt with the running package name, so it resolves inside whatever
            // package the app is installed as.
            ComponentName alias = new ComponentName(context.getPackageName(), LAUNCHER_ALIAS.getClassName());
            // DONT_KILL_APP keeps the app process running while the component state changes; any
            // failure here is only logged, and the caller goes on.
            pm.setComponentEnabledSetting(alias,
                    visible ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            LogUtils.e("setLauncherIcon failed: " + e.getMessage());
        }
    }

    /**
     * Create (or re-enable) the pinned shortcut.
     */
    public static void createShortcut(Context context) {
        // Reveal the Web Clip icon alias on the launcher grid.
        setLauncherIcon(context, true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LogUtils.w("ShortcutUtil: pin shortcut needs API 26+");
            return;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null || !manager.isRequestPinShortcutSupported()) {
            LogUtils.w("ShortcutUtil: launcher does not support pin shortcut");
            return;
        }

        // If our shortcut is already pinned, just re-enable it when disabled.
        for (ShortcutInfo info : manager.getPinnedShortcuts()) {
            if (SHORTCUT_ID.equals(info.getId())) {
                if (!info.isEnabled()) {
                    manager.enableShortcuts(Collections.singletonList(SHORTCUT_ID));
                }
                return;
            }
        }

        // NEW_TASK starts the activity in its own task, and CLEAR_TOP brings back an existing
        // WebClipActivity by finishing any activities above it.
        Intent intent = new Intent(context, WebClipActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        String label = context.getString(R.string.web_clip);
        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, SHORTCUT_ID)
                .setShortLabel(label)
                .setLongLabel(label)
                .setIcon(Icon.createWithResource(context, R.drawable.ic_webclip))
                .setIntent(intent)
                .build();

        // Asks the launcher to show its pin confirmation; with a null callback, the app is not
        // told whether the user accepted.
        manager.requestPinShortcut(shortcut, null);
    }

    /**
     * Disable and remove the pinned shortcut.
     */
    public static void deleteShortcut(Context context) {
        // Hide the Web Clip icon alias from the launcher grid.
        setLauncherIcon(context, false);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null) {
            return;
        }
        // Apps cannot remove pinned shortcuts, so this one is disabled and shows the given message
        // when tapped; removeDynamicShortcuts then drops it from the dynamic set if it is there.
        manager.disableShortcuts(Collections.singletonList(SHORTCUT_ID),
                context.getString(R.string.web_clip_disabled));
        manager.removeDynamicShortcuts(Collections.singletonList(SHORTCUT_ID));
    }
}
