/*
 * Setup-wizard step that decides whether to make this app the device owner. On create it hides the
 * navigation buttons. Only under the system uid does it ask DoViewModel whether the device was
 * imported on the server: true leads to setDo, false to the next wizard step with the normal code.
 * setDo sets the owner directly on versions above R; otherwise it launches the platform's
 * managed-device provisioning flow, whose result returns through onActivityResult. Each call to
 * nextStep also finishes this activity.
 */
package com.branezo.mdm.provision;

import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.setupwizardlib.GlifLayout;
import com.android.setupwizardlib.util.WizardManagerHelper;
import com.branezo.dpc.util.DpcUtils;
import com.branezo.mdm.R;
import com.branezo.mdm.databinding.ActivityDoBinding;
import com.branezo.mdm.receiver.DeviceOwnerReceiver;
import com.branezo.routerservice.work.ProvisionWork;
import com.branezo.system.core.DevicePolicyApiManager;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;
import com.branezo.toolkit.vm.BaseActivity;

public class DoActivity extends BaseActivity<DoViewModel, ActivityDoBinding> {
	private static final String TAG = "DoActivity";
	/**
	 * Result code handed to the wizard when device-owner setup is skipped or fails, as opposed to
	 * RESULT_OK on success.
	 */
	private static final int NORMAL_STEP_CODE = 101;
	private static final int REQUEST_PROVISION_DEVICE_OWNER = 2;

	private GlifLayout mSetupWizardLayout;
	private Button mFinishButton;

	public static void start(Context context) {
		Intent intent = new Intent(context, DoActivity.class);
		// NEW_TASK lets callers start this screen from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSetupWizardLayout = binding.setupWizardLayout;
		mFinishButton =
				mSetupWizardLayout.findViewById(R.id.suw_navbar_next);
		mFinishButton.setVisibility(View.GONE);
		binding.btnNormal.setVisibility(View.GONE);
		binding.btnSetDo.setVisibility(View.GONE);

		// Outside the system uid nothing is queried and no observer is registered, so the screen
		// stays with all buttons hidden.
		if (ToolKitApp.isSystemUid()) {
			viewModel.queryImportInfo();
			// Each value the view model posts triggers one branch, so the server answer alone
			// moves the wizard on.
			viewModel.getIsManageData().observe(this, isManageData -> {
				if (isManageData) {
					setDo();
				} else {
					nextStep(NORMAL_STEP_CODE);
				}
			});
		} else {
			LogUtils.e("can't set do,system uid error--s");
		}
	}

	public void nextStep(int code) {
		try {
			// getNextIntent builds the following wizard step from the intent this activity was
			// launched with, carrying the given result code.
			startActivity(WizardManagerHelper.getNextIntent(getIntent(), code));
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		// Finishes even when no next activity could be started, so this step never stays open
		// after a decision.
		this.finish();
	}

	public void setDo() {
		//无人录入，默认0
		SPUtils.instance().put("key_enroll_type", "0");
		// Above R the owner is set through DevicePolicyApiManager; on R and below the platform
		// provisioning intent is used instead.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
			boolean result = false;
			try {
				result = DevicePolicyApiManager.getInstance().setDeviceOwner();
			} catch (Exception e) {
				LogUtils.wtf(TAG, "Set DeviceOwner error ", e);
			}
			// Provisioning work starts only after a successful owner assignment. A thrown
			// exception leaves result false, and the wizard then continues with NORMAL_STEP_CODE.
			if (result) {
				ProvisionWork.start();
			}
			nextStep(result ? RESULT_OK : NORMAL_STEP_CODE);
		} else {
			// Create an intent to start device owner provisioning.
			Intent provisionIntent =
					new Intent(DevicePolicyManager.ACTION_PROVISION_MANAGED_DEVICE);

			// Use an explicit component name for the DPC package name and device admin
			// receiver.
			provisionIntent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME,
					DeviceOwnerReceiver.getComponentName(this));
			// Keeps preinstalled system apps enabled during managed-device provisioning.
			provisionIntent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_LEAVE_ALL_SYSTEM_APPS_ENABLED, true);

			// Check that there will be an activity available to handle this intent.
			if (provisionIntent.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(provisionIntent, REQUEST_PROVISION_DEVICE_OWNER);
			} else {
				Toast.makeText(this, R.string.provisioning_not_supported, Toast.LENGTH_SHORT)
						.show();
				nextStep(NORMAL_STEP_CODE);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_do;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d("requestCode-->" + requestCode + "  resultCode-->" + resultCode);
		switch (requestCode) {
			case REQUEST_PROVISION_DEVICE_OWNER:
				// A cancelled or failed provisioning only shows a toast and does not call
				// nextStep, so the activity stays open.
				if (resultCode == RESULT_OK) {
					nextStep(resultCode);
				} else {
					Toast.makeText(this, R.string.provisioning_failed_or_cancelled,
							Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.d("onResume------isDeviceOwner:" + DpcUtils.isDeviceOwner(this));
	}
}
