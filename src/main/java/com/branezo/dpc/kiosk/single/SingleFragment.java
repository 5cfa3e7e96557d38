/*
 * Runs the single-app kiosk screen: it asks the view model for the kiosk app, turns the loading,
 * progress, error and update states it posts into dialogs and on-screen messages, and then
 * launches that app under lock task. Work starts in onViewCreated, which either searches right
 * away or waits for a boot-completed broadcast, then registers every observer. Later, boot and
 * connectivity broadcasts, install events and refresh calls feed back into the view model. The
 * fields mKioskApp, waitingBootReceiver, clickedRetry, kioskList and the two dialogs are shared
 * between these callbacks.
 */
package com.branezo.dpc.kiosk.single;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.branezo.dpc.R;
import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.dpc.databinding.FragmentSingleBinding;
import com.branezo.dpc.kiosk.BaseKioskFragment;
import com.branezo.dpc.kiosk.KioskLock;
import com.branezo.dpc.kiosk.KioskWifi;
import com.branezo.dpc.kiosk.dialog.LoadingDialog;
import com.branezo.dpc.kiosk.dialog.ProgressDialog;
import com.branezo.dpc.util.DpcUtils;
import com.branezo.dpc.work.ReportKioskWork;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.KioskApp;
import com.branezo.toolkit.resource.Resource;
import com.branezo.toolkit.utils.AppUtils;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.LockUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.NetworkUtils;
import com.branezo.toolkit.utils.PathUtils;
import com.branezo.toolkit.utils.SPUtils;
import com.branezo.toolkit.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class SingleFragment extends BaseKioskFragment<SingleViewModel, FragmentSingleBinding> {
    private static final String TAG = "SingleFragment";

    @Override
    protected String getMode() {
        // Mode key this fragment hands to the base kiosk fragment through its abstract hook.
        return "kiosk_mode_single";
    }

    /**
     * Holds the data of the last SUCCESS state and may be null; both the launch button and
     * launchKioskApp depend on it.
     */
    private KioskApp mKioskApp;
    private LoadingDialog loadingDialog;
    private ProgressDialog progressDialog;
    /**
     * A reused buffer that is cleared and rebuilt before each setLockTaskPackages call.
     */
    private List<String> kioskList = new ArrayList<>();

    /**
     * Builds the fragment with an empty argument bundle, since it reads no arguments.
     */
    public static SingleFragment newInstance() {
        Bundle args = new Bundle();
        SingleFragment fragment = new SingleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG, "SingleFragment onCreateView()-------");
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * True while the view was created too early in boot to search. The boot-completed broadcast
     * clears it, and until then connectivity changes and refresh start no checks.
     */
    private boolean waitingBootReceiver = false;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Whole seconds since boot; for example, 30500 ms of uptime gives 30.
        long time = SystemClock.elapsedRealtime() / 1000;
        LogUtils.d(TAG, "SingleFragment onViewCreated-------" + time);
        // Searches at once if the user is unlocked, more than 45 s have passed and the download
        // folder exists, or if boot is already flagged complete. For example, 120 s of uptime with
        // both other conditions met searches, while 30 s waits unless bootCompleted is set.
        if ((LockUtils.isUserUnlocked() && time > 45 && PathUtils.getExternalAppDownloadFile() != null) || ToolUtils.bootCompleted) {
            viewModel.searchKioskApp(false);
            LogUtils.d(TAG, "SingleFragment=====searchKioskApp--------");
            waitingBootReceiver = false;
        } else {
            waitingBootReceiver = true;
            LogUtils.d(TAG, "等待开机通知--------");
        }
        // Registering the observers after the search call still works, because LiveData hands an
        // active observer its latest value.
        observerKiosk();
        observerProgress();
        observerInstall();
        observerKioskCommand();
        //区域锁定
        kioskList.clear();
        // Before any kiosk app is known, this app's own package is allowed in lock task together
        // with the configured lock apps.
        kioskList.add(ToolKitApp.getApplication().getPackageName());
        kioskList.addAll(DpcUtils.getKioskLockApps());
        // Both callbacks are empty, so the result of this call does not change the flow.
        EasyDevicePolicyManager.instance().getDpcGateWay().setLockTaskPackages(kioskList.toArray(new String[0]), success -> {
        }, throwable -> {
        });

        binding.tvRetry.setOnClickListener(v -> {
            // Set before searching, so that an ERROR from this attempt shows the launch and
            // network buttons instead of retry again.
            clickedRetry = true;
            viewModel.searchKioskApp(true);
        });

        binding.btnKIOSK.setOnClickListener(v -> {
            if (mKioskApp != null) {
                launchKioskApp();
            } else {
                Toast.makeText(getContext(), R.string.not_install, Toast.LENGTH_SHORT).show();
            }
        });
        binding.btnNetworkSettings.setOnClickListener(v -> KioskWifi.open(getActivity()));
    }

    // set once the user has tapped retry; a later error then shows the network buttons
    private boolean clickedRetry = false;

    private void observerKiosk() {
        // Each Resource status drives its own mix of dialogs, spinner, retry link and message.
        viewModel.getKioskAppMutableLiveData().observe(getViewLifecycleOwner(), resp -> {
            LogUtils.d("SingleFragment getKioskAppMutableLiveData--->" + resp.toString());
            if (resp.status == Resource.Status.SUCCESS) {
                dismissDialog();
                // A SUCCESS state with null data clears the screen but launches nothing.
                mKioskApp = resp.data;
                binding.progressBar.setVisibility(View.GONE);
                binding.tvRetry.setVisibility(View.GONE);
                binding.tvMessage.setText("");
                if (mKioskApp != null) {
                    //直接指定 kiosk app 并设置成 lockTask pkg.
                    launchKioskApp();
                }
            } else if (resp.status == Resource.Status.ERROR) {
                dismissDialog();
                Toast.makeText(ToolKitApp.getApplication(), R.string.kiosk_error, Toast.LENGTH_LONG).show();
                if (binding != null) {
                    if (binding.tvMessage != null) binding.tvMessage.setText(R.string.kiosk_error);
                }
                binding.progressBar.setVisibility(View.GONE);
                // The first failure offers only retry. After a retry, the message set above is
                // replaced by a network hint: connected gives the invalid-network text, and
                // disconnected gives the no-network text.
                if (clickedRetry) {
                    binding.btnKIOSK.setVisibility(View.VISIBLE);
                    binding.btnNetworkSettings.setVisibility(View.VISIBLE);
                    if (NetworkUtils.isConnected()) {
                        binding.tvMessage.setText(R.string.init_check_invalid_network);
                    } else {
                        binding.tvMessage.setText(R.string.init_check_no_network);
                    }
                } else {
                    binding.tvRetry.setVisibility(View.VISIBLE);
                }
            } else if (resp.status == Resource.Status.LOADING) {
                // The loading dialog is created once and shown again on later LOADING states.
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.show(getContext());
                } else {
                    loadingDialog.show();
                }
                binding.progressBar.setVisibility(View.VISIBLE);
                binding.tvRetry.setVisibility(View.GONE);
                binding.tvMessage.setText(R.string.loading);
            } else if (resp.status == Resource.Status.PROGRESS) {
                // When the download starts, the loading dialog is closed and the progress dialog
                // is shown. A reused progress dialog is reset to 0 so that an earlier run's value
                // does not carry over.
                dismissDialog();
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(getContext());
                } else {
                    progressDialog.show();
                    progressDialog.updateProgress(0f);
                }
                binding.progressBar.setVisibility(View.GONE);
                binding.tvRetry.setVisibility(View.GONE);
            } else if (resp.status == Resource.Status.UPDATE) {
                LogUtils.d("Resource.Status.UPDATE");
                // Shows the same connectivity-based hint as a failed retry, but as a toast, and
                // leaves retry visible.
                if (NetworkUtils.isConnected()) {
                    Toast.makeText(getContext(), R.string.init_check_invalid_network, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.init_check_no_network, Toast.LENGTH_SHORT).show();
                }
                binding.progressBar.setVisibility(View.GONE);
                binding.tvRetry.setVisibility(View.VISIBLE);
            }
        });
        LiveDataBus.get().with("SINGLE_KIOSK_reboot_offline", String.class).observe(getViewLifecycleOwner(), resp -> {
            LogUtils.d("single kiosk reboot offline");
            // Re-runs the search without the retry flag, so a failure here shows the retry link
            // again.
            viewModel.searchKioskApp(false);
        });
    }

    private void observerProgress() {
        // The data is a percentage. Once it reaches 100, the spinner and the installing text
        // appear while the dialog stays up until another state closes it.
        viewModel.getProgressLiveData().observe(getViewLifecycleOwner(), new Observer<Resource<Float>>() {
            @Override
            public void onChanged(Resource<Float> floatResource) {
                LogUtils.w("progress : " + floatResource.data + " ,state : " + floatResource.status);
                if (floatResource.status == Resource.Status.PROGRESS) {
                    if (progressDialog != null) {
                        progressDialog.updateProgress(floatResource.data);
                    }
                    if (floatResource.data >= 100) {
                        binding.progressBar.setVisibility(View.VISIBLE);
                        binding.tvMessage.setText(R.string.installing);
                    }
                } else if (floatResource.status == Resource.Status.ERROR) {
                    Toast.makeText(getContext(), R.string.kiosk_error, Toast.LENGTH_SHORT).show();
                    dismissDialog();
                }
            }
        });
        LiveDataBus.get().with("single_kiosk_download_percent", Float.class).observe(getViewLifecycleOwner(), (Float percent) -> {
            // Bus percentages are forwarded only when the view model reports a download conflict.
            // postValue lets this work from any thread.
            if (viewModel.isDownloadConflict()) {
                viewModel.getProgressLiveData().postValue(Resource.progress(percent));
            }
        });
        LiveDataBus.get().with("single_kiosk_download_complete", String.class).observe(getViewLifecycleOwner(), (String v) -> {
            if (viewModel.isDownloadConflict()) {
                // Completion is mapped to 100, which in the observer above switches the screen to
                // the installing message.
                viewModel.getProgressLiveData().postValue(Resource.progress(100f));
            }
        });
    }

    private void observerInstall() {
        LiveDataBus.get().with("slient_install", String.class).observe(getViewLifecycleOwner(), (String pkgName) -> {
            // The view model decides whether the installed package matters to the kiosk.
            viewModel.onKioskInstall(pkgName);
        });
    }

    private void observerKioskCommand() {
        LiveDataBus.get().with("system_broadcast", String.class).observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String action) {
                LogUtils.d("SYSTEM_BROADCAST = onChanged: " + action);

                if (TextUtils.equals(action, Intent.ACTION_BOOT_COMPLETED)) {
                    // Boot ends the waiting period; the check starts right away only when a
                    // network is up, and otherwise waits for a later connectivity change.
                    waitingBootReceiver = false;
                    if (NetworkUtils.isConnected()) {
                        viewModel.preInitCheck();
                    }
                }
                if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // Connectivity changes that arrive before boot completes are dropped, because
                    // the boot handler starts the first check itself.
                    if (!waitingBootReceiver) {
                        viewModel.preInitCheck();
                    }
                }
            }
        });
    }

    /**
     * Called from the observers and from both teardown callbacks, so each dialog is checked for
     * null.
     */
    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void launchKioskApp() {
        LogUtils.d("getTopApp===>" + AppUtils.getTopPkgName());
        // True when the lock is required but not yet engaged. In that case the app is launched
        // again even if it is already in front.
        boolean kioskLockCheck = KioskLock.enforced() && !KioskLock.isLocked();
        // For example, if the kiosk app is on top and the lock is enforced and already engaged,
        // nothing happens; if it is enforced but not engaged, the launch goes ahead.
        if (TextUtils.equals(AppUtils.getTopPkgName(), mKioskApp.getPkgName()) && !kioskLockCheck) {
            return;
        }
        if (AppUtils.isAppInstalled(mKioskApp.getPkgName())) {
            kioskList.clear();
            // The kiosk package takes the place of this app's own package in the allowed list.
            kioskList.add(mKioskApp.getPkgName());
            kioskList.addAll(DpcUtils.getKioskLockApps());
            EasyDevicePolicyManager.instance().getDpcGateWay().setLockTaskPackages(kioskList.toArray(new String[0]), success -> {
            }, throwable -> {
            });
            LogUtils.d("launchKisokApp----------" + mKioskApp.getPkgName());
            // Tries a locked launch first and falls back to a plain launch. The package, the time
            // and the report job are recorded only if one of the two returns true.
            if (KioskLock.launchLocked(getActivity(), mKioskApp.getPkgName()) || AppUtils.launchApp(getActivity(), mKioskApp.getPkgName())) {
                SPUtils.instance().put("key_single_kiosk_app", mKioskApp.getPkgName());
                SPUtils.instance().put("key_single_kiosk_time", System.currentTimeMillis());

                ReportKioskWork.start(1);
            }
        } else {
            LogUtils.d("App not install ===>" + mKioskApp.getPkgName());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_single;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e("SingleFragment===>onResume-------");
        // If the last state was ERROR and the network has since come back, the view is reset to
        // retry only, hiding the buttons shown after a failed retry.
        if (viewModel.getKioskAppMutableLiveData().getValue() != null && viewModel.getKioskAppMutableLiveData().getValue().status == Resource.Status.ERROR && NetworkUtils.isConnected()
        ) {
            binding.tvRetry.setVisibility(View.VISIBLE);
            binding.btnKIOSK.setVisibility(View.GONE);
            binding.btnNetworkSettings.setVisibility(View.GONE);
            binding.tvMessage.setText(R.string.kiosk_error);
        }
    }

    @Override
    protected void refresh() {
        super.refresh();
        // While boot is pending, no kiosk change is started, so the search started after boot is
        // the first one.
        if (waitingBootReceiver) {
            LogUtils.d("waiting for boot receiver---don't changeKioskApp");
        } else {
            viewModel.changeKioskApp();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes the dialogs so they do not outlive the fragment's attachment.
        dismissDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the close in case the fragment is destroyed without first being detached.
        dismissDialog();
    }

}
