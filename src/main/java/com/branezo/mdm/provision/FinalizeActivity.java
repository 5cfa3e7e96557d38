/*
 * Final provisioning screen that stores enrollment parameters and runs device registration through
 * FinalizeViewModel. onCreate copies codes from the provisioning admin extras into SPUtils, sets
 * up the wizard finish button, subscribes to the view model's Resource stream and then calls
 * deploy. changeState maps LOADING, SUCCESS and ERROR to an animation, text and a button tag. The
 * button handler reads that tag to choose between retrying deploy and finishing with RESULT_OK.
 * When the binding is null the screen runs without UI and finishes by itself on success.
 */
package com.branezo.mdm.provision;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.airbnb.lottie.LottieDrawable;
import com.android.setupwizardlib.GlifLayout;
import com.branezo.dpc.util.DpcUtils;
import com.branezo.mdm.R;
import com.branezo.mdm.brand.BrandUtils;
import com.branezo.mdm.databinding.ActivityFinalizeBinding;
import com.branezo.routerservice.diag.DiagReporter;
import com.branezo.routerservice.utils.KnoxUtils;
import com.branezo.toolkit.resource.Resource;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;
import com.branezo.toolkit.vm.BaseActivity;

/**
 * Final screen shown after provisioning completes.
 */
public class FinalizeActivity extends BaseActivity<FinalizeViewModel, ActivityFinalizeBinding> {
    /**
     * Keys read from the admin extras bundle supplied to the provisioning flow.
     */
    private static final String ENROLL_TYPE = "enrollType";

    private static final String PARA_ENROLL_CODE = "enrollCode";
    private static final String PARA_PROJECT_CODE = "projectCode";

    /**
     * Tag stored on the finish button after an error; onNavigateNext compares against it to decide
     * on a retry.
     */
    private static final String TAG_FAILED = "button_tag_failed";

    private GlifLayout mSetupWizardLayout;
    private Button mFinishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        DiagReporter.checkpoint("provision.finalize");
        LogUtils.e("FinalizeActivity===>onCreate", true);
        // The profile is enabled only when savedInstanceState is null, so a recreated activity
        // does not repeat it.
        if (savedInstanceState == null && DpcUtils.isManagedProfileOwner(this)) {
            ProvisioningUtil.enableProfile(this);
        }

        if (getIntent() != null) {
            PersistableBundle bundle = getIntent().getParcelableExtra(
                    DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);
            if (null != bundle) {
                String enrollCode = bundle.getString(PARA_ENROLL_CODE);
                String projectCode = bundle.getString(PARA_PROJECT_CODE);
                String enrollType = bundle.getString(ENROLL_TYPE);
                LogUtils.d(
                        "enrollCode:" + enrollCode + "  projectCode:" + projectCode + " enrollType:"
                                + enrollType, true);
                // The codes are written even when the bundle lacks them, in which case getString
                // yields null.
                SPUtils.instance()
                        .put("key_project_code", projectCode);
                SPUtils.instance()
                        .put("key_enroll_code", enrollCode);

                // An empty or non-numeric type falls back to 0. For example, "abc" and a missing
                // key both store "0", while "2" is kept as it is. Only a non-empty bad value is
                // logged.
                if (TextUtils.isEmpty(enrollType) || !TextUtils.isDigitsOnly(enrollType)) {
                    if (!TextUtils.isEmpty(enrollType)) {
                        LogUtils.e("二维码里的 enrollType 非数字，按 0 处理：" + enrollType, true);
                    }
                    enrollType = "0";
                }
                SPUtils.instance()
                        .put("key_enroll_type", enrollType);
            }
        }

        // A null binding means the layout was not inflated. Then all view setup is skipped, and
        // changeState's no-UI branch handles the results.
        if (null != binding) {
            mSetupWizardLayout = binding.setupWizardLayout;
            mSetupWizardLayout.setHeaderText(BrandUtils.appName(this));

            mFinishButton = mSetupWizardLayout.findViewById(R.id.suw_navbar_next);
            mFinishButton.setText(R.string.finish_button);
            mFinishButton.setOnClickListener(v -> this.onNavigateNext(v));
            // The button stays hidden until changeState shows it for SUCCESS or ERROR.
            mFinishButton.setVisibility(View.GONE);
        } else {
            LogUtils.e("FinalizeActivity 布局膨胀失败，走无界面降级，仅执行注册", true);
        }

        // Observing before deploy lets the screen receive the LOADING state and every later
        // result.
        observerData();

        viewModel.deploy();
    }

    private void observerData() {
        viewModel.getProvisionData().observe(this, stringResource -> {
            // Null values are ignored, since the LiveData starts without a value.
            if (null == stringResource) {
                return;
            }
            changeState(stringResource);
        });
    }

    private void changeState(Resource<String> resource) {
        // Without a binding, SUCCESS finishes with RESULT_OK, while ERROR only records a
        // checkpoint and leaves the activity open with no retry path.
        if (null == binding) {
            Resource.Status status = resource.status;
            LogUtils.e("无界面降级下的注册状态：" + status, true);
            if (status == Resource.Status.SUCCESS) {
                //初始化KNOX SDK
                KnoxUtils.init();
                setResult(RESULT_OK);
                finish();
            } else if (status == Resource.Status.ERROR) {
                DiagReporter.checkpoint("provision.finalize.deployError");
            }
            return;
        }

        // Stops the current animation before loading the one for the new state.
        binding.lottieAnimationView.clearAnimation();
        Resource.Status status = resource.status;
        if (status == Resource.Status.SUCCESS) {
            binding.lottieAnimationView.setAnimation(R.raw.success);
            mFinishButton.setTag("success");
            mFinishButton.setText(R.string.finish_button);
            binding.explanation.setText(R.string.finish_setup);
            // The success and error animations play once, while the LOADING animation loops until
            // another state replaces it.
            binding.lottieAnimationView.setRepeatCount(0);
            binding.lottieAnimationView.playAnimation();
            mFinishButton.setVisibility(View.VISIBLE);
        } else if (status == Resource.Status.ERROR) {
            binding.lottieAnimationView.setAnimation(R.raw.failed);
            mFinishButton.setTag(TAG_FAILED);
            mFinishButton.setText(R.string.try_again);
            binding.lottieAnimationView.setRepeatCount(0);
            binding.lottieAnimationView.playAnimation();
            mFinishButton.setVisibility(View.VISIBLE);
            // resource.data holds the error message from the view model and fills the placeholder
            // of the error string.
            binding.explanation.setText(getString(R.string.error_message, resource.data));
        } else if (status == Resource.Status.LOADING) {
            mFinishButton.setVisibility(View.GONE);
            binding.lottieAnimationView.setAnimation(R.raw.settings);
            // Clearing the tag makes a later press finish rather than retry, unless an ERROR state
            // sets the tag again.
            mFinishButton.setTag("");
            mFinishButton.setText(R.string.settingup);
            binding.lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
            binding.lottieAnimationView.playAnimation();
            //显示加载中...
            binding.explanation.setText(R.string.settingup);
        }
    }

    /**
     * Handler for button press.
     */
    public void onNavigateNext(View view) {
        // Any other tag, including null, takes the finish path and returns RESULT_OK.
        if (null != view.getTag() && TextUtils.equals(TAG_FAILED, view.getTag().toString())) {
            viewModel.deploy();
        } else {
            // 点击【完成】按钮后初始化KNOX SDK
            KnoxUtils.init();
            setResult(RESULT_OK);
            finish();
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, FinalizeActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_finalize;
    }
}
