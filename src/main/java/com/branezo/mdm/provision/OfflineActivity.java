/*
 * Acts as a setup-wizard step whose own next button is hidden, so it advances the wizard by
 * itself. A system property decides the path. When the property reads "1", the step only moves on.
 * Otherwise it records enroll type "0" in shared preferences and tries to make this app device
 * owner. Both paths call nextStep with RESULT_OK, which launches the next wizard screen and then
 * closes this one.
 */
package com.branezo.mdm.provision;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.setupwizardlib.GlifLayout;
import com.android.setupwizardlib.util.WizardManagerHelper;
import com.system.api.SysProp;
import com.branezo.mdm.R;
import com.branezo.mdm.databinding.ActivityOfflineBinding;
import com.branezo.system.core.DevicePolicyApiManager;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;
import com.branezo.toolkit.vm.BaseActivity;
import com.branezo.toolkit.vm.NoViewModel;

public class OfflineActivity extends BaseActivity<NoViewModel, ActivityOfflineBinding> {

    private GlifLayout mSetupWizardLayout;
    private Button mFinishButton;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_offline;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSetupWizardLayout = binding.setupWizardLayout;
        // suw_navbar_next is the next button in the GlifLayout navigation bar.
        mFinishButton = mSetupWizardLayout.findViewById(R.id.suw_navbar_next);
        mFinishButton.setVisibility(View.GONE);

        // An unset property reads as RO_SETDO_ZEROTOUCH "0", so only a value of exactly "1" skips
        // device owner setup.
        if (TextUtils.equals(SysProp.getString(ProvisioningUtil.RO_SETDO, ProvisioningUtil.RO_SETDO_ZEROTOUCH), ProvisioningUtil.RO_SETDO_NO)) {
            LogUtils.i("Skip----");
            nextStep(Activity.RESULT_OK);
        } else {
            LogUtils.i("Can't Skip----");
            SPUtils.instance().put("key_enroll_type", "0");
            // A failure here is only logged, so the wizard still advances with RESULT_OK.
            try {
                DevicePolicyApiManager.getInstance().setDeviceOwner();
            } catch (Exception e) {
                LogUtils.wtf("BaseActivity", "Set DeviceOwner error ", e);
            }
            nextStep(Activity.RESULT_OK);
        }
    }

    /**
     * 跳转到下一个向导界面
     *
     * @param resultCode 传给向导的结果码
     */
    private void nextStep(int resultCode) {
        // The next intent is built from the incoming wizard intent plus the result code, and a
        // missing target is only logged.
        Intent intent = WizardManagerHelper.getNextIntent(getIntent(), resultCode);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("BaseActivity", e.getMessage());
        }
        // This runs even when startActivity failed.
        finish(); //主动关闭当前页面
    }
}
