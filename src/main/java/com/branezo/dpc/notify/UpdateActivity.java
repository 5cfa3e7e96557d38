/*
 * Asks the user to confirm an app update described by an AppPolicy from the launch intent,
 * together with a download task id. onCreate names the app by its installed label. It falls back
 * to the package name when the package can't be looked up or has no application info, and puts
 * that name into the hint text. Confirming hands the policy and task id to EasyDownloadManager and
 * closes the screen; cancelling only closes it.
 */
package com.branezo.dpc.notify;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.branezo.dpc.R;
import com.branezo.dpc.databinding.ActivityUpdateBinding;
import com.branezo.toolkit.bean.AppPolicy;
import com.branezo.toolkit.download.EasyDownloadManager;
import com.branezo.toolkit.vm.BaseActivity;
import com.branezo.toolkit.vm.NoViewModel;

public class UpdateActivity extends BaseActivity<NoViewModel, ActivityUpdateBinding> {
    private static final String PARA_APP = "para_app";
    private static final String PARA_TASKID = "para_taskid";

    /**
     * The policy is passed as a Parcelable extra and read back with getParcelableExtra. NEW_TASK
     * lets callers that have no activity context start this screen.
     */
    public static void start(Context context, AppPolicy appPolicy, long taskId) {
        Intent intent = new Intent(context, UpdateActivity.class);
        intent.putExtra(PARA_APP, appPolicy);
        intent.putExtra(PARA_TASKID, taskId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPolicy appPolicy = getIntent().getParcelableExtra(PARA_APP);
        // Without a policy there is nothing to update, so the screen closes at once and return
        // skips the rest of the setup.
        if (appPolicy == null) {
            finish();
            return;
        }
        // A missing task id reads as 0.
        long taskId = getIntent().getLongExtra(PARA_TASKID, 0);

        PackageInfo packageInfo = null;
        // getPackageInfo throws when the package isn't installed; the exception is caught and the
        // name falls back to the package name.
        try {
            packageInfo = getPackageManager().getPackageInfo(appPolicy.getPkgName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String name = packageInfo == null || packageInfo.applicationInfo == null
                ? appPolicy.getPkgName()
                : packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
        binding.tvMessage.setText(getString(R.string.app_update_hint, name));

        binding.btnCancel.setOnClickListener(v -> finish());
        // The download is queued only on confirm, and both buttons finish the activity.
        binding.btnOK.setOnClickListener(v -> {
            EasyDownloadManager.instance().enqueue(appPolicy, taskId);
            finish();
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update;
    }
}
