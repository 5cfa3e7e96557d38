/*
 * Grants a package every dangerous permission it requests by setting device-policy grant state.
 * grantAllPermissions asks getRuntimePermissions for the list, which reads the package's requested
 * permissions and keeps the ones that isRuntimePermission classes as dangerous. Each of these is
 * then set to granted for the toolkit's admin component, and failures are logged while the loop
 * goes on.
 */
package com.branezo.dpc;

import android.app.admin.DevicePolicyManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public static void grantAllPermissions( String targetPackage) {
        try {
            List<String> runtimePermissions = getRuntimePermissions(ToolKitApp.getApplication().getPackageManager(), targetPackage);
            // An unknown package yields an empty list from getRuntimePermissions, so nothing is
            // granted.
            for (String name : runtimePermissions) {
                // setPermissionGrantState returns false when the grant cannot be set, and the
                // remaining permissions are still tried.
                boolean success = EasyDevicePolicyManager
                        .instance().getDevicePolicyManager()
                        .setPermissionGrantState(ToolKitApp.getAdminComponent(),
                                targetPackage,
                                name,
                                DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
                LogUtils.d( "Auto-granting " + name + ", success: " + success);
                if (!success) {
                    LogUtils.e("Failed to auto grant permission to self: " + name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static List<String> getRuntimePermissions(PackageManager pm, String targetPackage) throws PackageManager.NameNotFoundException {
        List<String> list = new ArrayList<>();
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled. A package that
            // requests no permissions leaves it null, hence the null check.
            PackageInfo info = pm.getPackageInfo(targetPackage, PackageManager.GET_PERMISSIONS);
            if (info != null && info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    if (isRuntimePermission(pm, p)) {
                        list.add(p);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("Could not retrieve info about the package: "
                    + targetPackage + "\n"
                    + e.getMessage());
        }
        return list;
    }

    private static boolean isRuntimePermission(PackageManager packageManager, String permission) throws PackageManager.NameNotFoundException {
        try {
            PermissionInfo info = packageManager.getPermissionInfo(permission, 0);
            // PROTECTION_MASK_BASE removes the flag bits, so a level of dangerous plus any flag
            // still counts, while normal or signature levels do not. An unknown permission is
            // logged and gives false.
            if (info != null &&
                    (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
                            == PermissionInfo.PROTECTION_DANGEROUS) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            LogUtils.i( "Could not retrieve info about the permission: " + permission);
        }
        return false;
    }
}
