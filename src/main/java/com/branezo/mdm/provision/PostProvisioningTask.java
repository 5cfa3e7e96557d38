package com.branezo.mdm.provision;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import com.branezo.toolkit.utils.LogUtils;

/**
 * Builds the launch intent used after successful provisioning as device owner.
 */
public class PostProvisioningTask {
    private static final String TAG = "PostProvisioningTask";

    private final Context mContext;

    private final DevicePolicyManager mDevicePolicyManager;

    public PostProvisioningTask(Context context) {
        mContext = context;
        mDevicePolicyManager =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * Returns an {@link Intent} for {@link FinalizeActivity}, or null if this app is not the device owner.
     */
    public Intent getPostProvisioningLaunchIntent(Intent source) {
        LogUtils.e("getPostProvisioningLaunchIntent-----", true);
        PersistableBundle bundle = source.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);

        // Device-owner status is checked for this app's own package only, so profile-owner
        // provisioning yields null.
        boolean deviceOwnerMode = mDevicePolicyManager.isDeviceOwnerApp(mContext.getPackageName());

        if (deviceOwnerMode) {
            Intent intent = new Intent(mContext, FinalizeActivity.class);
            intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, bundle);
            // NEW_TASK lets callers that are not in an activity task start this intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }

        return null;
    }
}
