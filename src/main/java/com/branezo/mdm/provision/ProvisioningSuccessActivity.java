/*
 * Runs once provisioning has completed. It launches FinalizeActivity only when
 * PostProvisioningTask returns an intent, which happens when this app is the device owner. In
 * either case it closes itself straight away.
 */
package com.branezo.mdm.provision;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.branezo.toolkit.utils.LogUtils;

public class ProvisioningSuccessActivity extends Activity {
    private static final String TAG = "ProvisioningSuccess";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d("ProvisioningSuccessActivity#onCreate------",true);

        PostProvisioningTask postProvisioningTask = new PostProvisioningTask(this);

        // The admin extras bundle from this intent is copied into the FinalizeActivity intent.
        Intent result = postProvisioningTask.getPostProvisioningLaunchIntent(getIntent());
        if (result != null) {
            startActivity(result);
        } else {
            // Device owner not set.
            LogUtils.e(TAG,"ProvisioningSuccessActivity.onCreate() invoked, but ownership not assigned",true);
        }

        finish();
    }
}
