/*
 * Drives a kiosk home screen that shows a four-column grid of allowed apps, battery and Wi-Fi
 * status icons, and a toolbar menu for Wi-Fi, about, quit and data sync. App entries come from
 * AppsViewModel's live data and from per-package change events. After each change the fragment
 * rebuilds the lock-task package set from its own package, DpcUtils.getKioskLockApps() and every
 * listed app, hands it to the device policy gateway, then calls KioskLock.enterIfNeeded. A battery
 * broadcast receiver redraws both status icons, and LiveDataBus channels trigger reloads or Wi-Fi
 * refreshes. The RxJava subscriptions for per-app lookups and for the sync request share one
 * CompositeDisposable that onDestroy disposes.
 */
package com.branezo.dpc.kiosk.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.GridLayoutManager;

import com.branezo.dpc.R;
import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.dpc.databinding.FragmentAppsBinding;
import com.branezo.dpc.kiosk.BaseKioskFragment;
import com.branezo.dpc.kiosk.KioskHardeningStore;
import com.branezo.dpc.kiosk.KioskLock;
import com.branezo.dpc.kiosk.KioskWifi;
import com.branezo.dpc.kiosk.dialog.AboutDialogFragment;
import com.branezo.dpc.kiosk.dialog.Loading2Fragment;
import com.branezo.dpc.kiosk.dialog.QuitDialogFragment;
import com.branezo.dpc.util.DpcUtils;
import com.branezo.dpc.work.ReportKioskWork;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.AppInfo;
import com.branezo.toolkit.bean.KioskApp;
import com.branezo.toolkit.bean.TaskResponse;
import com.branezo.toolkit.db.TabcontrolDb;
import com.branezo.toolkit.http.ResponseCode;
import com.branezo.toolkit.http.TaskApiService;
import com.branezo.toolkit.resource.Resource;
import com.branezo.toolkit.utils.AppUtils;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.NetworkUtils;
import com.branezo.toolkit.utils.RxJavaUtils;
import com.branezo.toolkit.utils.SPUtils;
import com.branezo.toolkit.utils.ToolUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class AppsFragment extends BaseKioskFragment<AppsViewModel, FragmentAppsBinding> {

    private AppsAdapter mAdapter;
    private BatteryReceiver batteryReceiver;
    /**
     * Created on the first sync and reused for later ones; shown with showNow before the request
     * and dismissed in both onNext and onError.
     */
    private Loading2Fragment loading2Fragment;
    /**
     * Passed to AppsAdapter at creation and afterwards only changed in place (clear, addAll, set,
     * add, remove), with an adapter notify call after each change.
     */
    private List<AppInfo> appInfoList;
    /**
     * Collects the subscriptions from checkKioskApps and syncData so onDestroy can cancel any that
     * are still running.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();


    /**
     * Registered for ACTION_BATTERY_CHANGED; each broadcast refreshes the Wi-Fi icon too, then
     * picks a battery drawable from the level and the charging state.
     */
    class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateWifi();
            if (intent != null) {
                String action = intent.getAction();
                int level = intent.getIntExtra("level", 0);//电池电量，获取当前电量
                int plugged = intent.getIntExtra("plugged", -1);//充电接口类型，0 表示未接电源
                // A missing plugged extra defaults to -1, which counts as charging here; only 0
                // means running on battery.
                boolean charging = (plugged != 0);
                LogUtils.d("AppsFragment " + " action : " + action + " ; level: " + level);
                // Buckets include their upper bound: up to 20, 21-30, 31-50, 51-60, 61-80, 81-90,
                // then full above 90. For example, level 25 while plugged in shows the charging 30
                // icon, and a missing level extra reads as 0 and lands in the lowest bucket.
                if (level <= 20) {
                    if (charging) {
                        binding.imgBattery.setImageResource(R.drawable.ic_battery_charging_20_24dp);
                    } else {
                        binding.imgBattery.setImageResource(R.drawable.ic_battery_20_24dp);
                    }
                } else if (level > 20 && level <= 30) {
                    if (charging) {
                        binding.imgBattery.setImageResource(R.drawable.ic_battery_charging_30_24dp);
                    } else {
                        binding.imgBattery.setImageResource(R.drawable.ic_battery_30_24dp);
                    }
                } else if (level > 30 && level <= 50) {
                    if (charging) {
                        binding.imgBattery.setImageResource(R.drawable.ic_battery_charging_50_24dp);
                    } else {
                        binding.imgBattery.setImageResource(R.drawable.ic_battery_50_24dp);
                    }

                } else if (level > 50 && level <= 60) {
                    if (charging) {
                        binding.imgBattery.setImageResource(R.drawable.ic_battery_charging_60_24dp);
                    } else {
                        binding.imgBattery.setImageResource(R.drawable.ic_battery_60_24dp);
                    }

                } else if (level > 60 && level <= 80) {
                    if (charging) {
                        binding.imgBattery.setImageResource(R.drawable.ic_battery_charging_80_24dp);
                    } else {
                        binding.imgBattery.setImageResource(R.drawable.ic_battery_80_24dp);
                    }

                } else if (level > 80 && level <= 90) {
                    if (charging) {
                        binding.imgBattery.setImageResource(R.drawable.ic_battery_charging_90_24dp);
                    } else {
                        binding.imgBattery.setImageResource(R.drawable.ic_battery_90_24dp);
                    }
                } else {
                    if (charging) {
                        binding.imgBattery.setImageResource(R.drawable.ic_battery_charging_full_24dp);
                    } else {
                        binding.imgBattery.setImageResource(R.drawable.ic_battery_full_24dp);
                    }
                }
            }
        }
    }

    @Override
    protected String getMode() {
        return "kiosk_mode_mutiles";
    }

    /**
     * Returns a fragment with an empty arguments bundle; nothing in this class reads the
     * arguments.
     */
    public static AppsFragment newInstance() {
        AppsFragment fragment = new AppsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        appInfoList = new ArrayList<>();
        mAdapter = new AppsAdapter(getContext(), appInfoList);
        binding.cvApps.setAdapter(mAdapter);
        ReportKioskWork.start(2);
        // Must run after mAdapter and appInfoList exist, because its observers and
        // updateLockPackages use both right away.
        obserData();
        // Registered here; the receiver of an earlier view is unregistered first, and the last one
        // in onDestroy, so each registration has exactly one matching unregister.
        rigisterBatteryBroadcast();

        // Any settings change message reloads the kiosk app list; the payload string is ignored.
        LiveDataBus.get().with("settings_change", String.class).observe(getViewLifecycleOwner(), s ->
                viewModel.loadKioskApps());
    }


    private void initView() {
        // Without an activity, the toolbar listener, the grid layout manager and the menu
        // visibility are all left unset.
        if (getActivity() == null) {
            return;
        }
        binding.toolbarApps.setOverflowIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_apps_menu));
        binding.toolbarApps.setOnMenuItemClickListener(menuItem -> {
            int itemId = menuItem.getItemId();
            if (itemId == R.id.action_wifi) {
                KioskWifi.open(getActivity());
                return true;
            }
            if (itemId == R.id.action_about) {
                AboutDialogFragment.newInstance().show(getChildFragmentManager(), "about");
                return true;
            }
            if (itemId == R.id.action_quit) {
                // The stored value is an epoch-millisecond time before which quitting is blocked;
                // the default 0 never blocks.
                long quitLockDelay = SPUtils.instance().getLong("kiosk_quit_lock_delay_key", 0L);
                if (System.currentTimeMillis() > quitLockDelay) {
                    QuitDialogFragment.newInstance().showNow(getChildFragmentManager(), "quit");
                } else {
                    // Whole minutes remaining, rounded down and raised to at least 1: 150000 ms
                    // left gives 2, and 30000 ms left gives 0, which is shown as 1.
                    int minuteCount = (int) ((quitLockDelay - System.currentTimeMillis()) / (1000 * 60));
                    if (minuteCount <= 0) {
                        minuteCount = 1;
                    }
                    Toast.makeText(ToolKitApp.getApplication(), getString(R.string.password_error_delay, minuteCount), Toast.LENGTH_LONG).show();
                }
                return true;
            }
            if (itemId == R.id.action_sync) {
                syncData();
                return true;
            }
            return false;
        });

        binding.cvApps.setLayoutManager(new GridLayoutManager(getContext(), 4));
        binding.cvApps.setFocusable(false);
        applyMenuVisibility();
    }

    /** Show or hide toolbar entries according to the kiosk hardening settings. */
    private void applyMenuVisibility() {
        if (binding == null) {
            return;
        }
        // Quit follows its own showQuit flag, while the other three items are looked up by key
        // through menuVisible.
        Menu menu = binding.toolbarApps.getMenu();
        setItemVisible(menu, R.id.action_wifi, KioskHardeningStore.menuVisible("wifi"));
        setItemVisible(menu, R.id.action_sync, KioskHardeningStore.menuVisible("sync"));
        setItemVisible(menu, R.id.action_about, KioskHardeningStore.menuVisible("about"));
        setItemVisible(menu, R.id.action_quit, KioskHardeningStore.showQuit());
    }

    /**
     * Ids missing from the inflated menu are skipped, so a menu resource without one of these
     * items does not throw.
     */
    private static void setItemVisible(Menu menu, int id, boolean visible) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    private void obserData() {
        // Runs first with the list still empty, so the lock-task set holds the own package and the
        // DpcUtils lock apps before loadKioskApps delivers anything.
        updateLockPackages();
        viewModel.loadKioskApps();

        viewModel.getAppsLiveData().observe(getViewLifecycleOwner(), appInfos -> {
            // Replaces the whole list in place, then resyncs the lock-task packages so the allowed
            // set follows the new list.
            appInfoList.clear();
            appInfoList.addAll(appInfos);
            mAdapter.notifyDataSetChanged();
            updateLockPackages();
        });

        viewModel.getResourceLiveData().observe(getViewLifecycleOwner(), stringResource -> {
            LogUtils.d("stringResource onChanged==>" + stringResource.status.name());

            // ERROR carries its message in data, which is shown as a toast. SUCCESS asks the
            // gateway to clear kiosk mode for this package and ignores both callbacks.
            if (stringResource.status == Resource.Status.ERROR) {
                Toast.makeText(getActivity(), stringResource.data, Toast.LENGTH_LONG).show();
                return;
            } else if (stringResource.status == Resource.Status.SUCCESS) {
                //退出Kiosk模式
                EasyDevicePolicyManager.instance().getDpcGateWay().clearKiosk(getContext().getPackageName(), unused -> {
                }, error -> {
                });
            } else if (stringResource.status == Resource.Status.EMPTY) {
                // EMPTY clears the grid and shrinks the lock-task set back to the own package plus
                // the DpcUtils lock apps.
                appInfoList.clear();
                mAdapter.notifyDataSetChanged();
                updateLockPackages();
            }
        });

        LiveDataBus.get().with("system_broadcast", String.class).observe(getViewLifecycleOwner(), s -> updateWifi());

        // The payload is a package name; checkKioskApps works out whether that app is added,
        // refreshed or removed.
        LiveDataBus.get().with("app_state_change", String.class).observe(getViewLifecycleOwner(), s -> {
            LogUtils.d("AppsFragment receive app_change==>" + s);
            checkKioskApps(s);
        });
    }

    public void updateLockPackages() {
        // The array is ordered as the own package, then the DpcUtils lock apps, then each listed
        // app with a non-null package name; the gateway's success and error callbacks are ignored.
        List<String> pkgNames = new ArrayList<>();
        pkgNames.add(getContext().getPackageName());
        pkgNames.addAll(DpcUtils.getKioskLockApps());
        for (int i = 0; i < appInfoList.size(); i++) {
            if (appInfoList != null && appInfoList.get(i) != null && appInfoList.get(i).getAppPkgName() != null) {
                pkgNames.add(appInfoList.get(i).getAppPkgName());
            }
        }
        EasyDevicePolicyManager.instance().getDpcGateWay().setLockTaskPackages(pkgNames.toArray(new String[0]), unused -> {
        }, error -> {
        });
        // Called on every update, after the package set has been submitted to the gateway.
        KioskLock.enterIfNeeded(getActivity());
    }

    private void checkKioskApps(String pkgName) {
        Observable.create((ObservableOnSubscribe<AppInfo>) emitter -> {
            // A package without a kiosk table row emits nothing and only completes, so onComplete
            // still refreshes the lock-task packages.
            KioskApp kioskApp = TabcontrolDb.getInstance().getKioskAppDao().getSingleKiosk(pkgName);
            if (kioskApp == null) {
                emitter.onComplete();
                return;
            }
            AppInfo appInfo = new AppInfo();
            // An app that has a table row but is not installed is emitted with an empty name,
            // which onNext treats as a removal.
            if (!AppUtils.isAppInstalled(pkgName)) {
                appInfo.setAppPkgname(pkgName);
                appInfo.setAppName("");
            } else {
                PackageManager packageManager = ToolKitApp.getApplication().getPackageManager();
                ApplicationInfo ai = packageManager.getApplicationInfo(kioskApp.getPkgName(), PackageManager.GET_META_DATA);
                String appName = ai.loadLabel(packageManager).toString();

                appInfo.setAppPkgname(ai.packageName);
                appInfo.setAppName(appName);
                appInfo.setDrawable(ai.loadIcon(packageManager));
                appInfo.setAppPkgname(kioskApp.getPkgName());
                // The suspended flag is read from the gateway only for installed apps; the
                // uninstalled branch leaves it unset.
                appInfo.setSuspended(EasyDevicePolicyManager.instance().getDpcGateWay().isPackageSuspended(pkgName));
            }
            emitter.onNext(appInfo);
            emitter.onComplete();
        }).compose(RxJavaUtils.applySchedulers())
                .subscribe(new io.reactivex.Observer<AppInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(AppInfo appInfo) {
                        // indexOf relies on AppInfo.equals, so whether a new entry matches an
                        // existing one depends on how AppInfo compares them.
                        int position = appInfoList.indexOf(appInfo);
                        LogUtils.d(appInfo.getAppPkgName() + " position==>" + position);
                        // An empty name means uninstalled: the entry is dropped if present, and
                        // nothing is added otherwise.
                        if (TextUtils.isEmpty(appInfo.getAppName())) {
                            if (position >= 0) {
                                appInfoList.remove(position);
                                mAdapter.notifyItemRemoved(position);
                            }
                            return;
                        }
                        // An installed app replaces its existing entry in place, or is appended at
                        // the end of the grid.
                        if (position >= 0) {
                            appInfoList.set(position, appInfo);
                            mAdapter.notifyItemChanged(position);
                        } else {
                            appInfoList.add(appInfo);
                            mAdapter.notifyItemInserted(appInfoList.size() - 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // getApplicationInfo throws NameNotFoundException if the package
                        // disappears after the install check. That error ends the stream here, so
                        // onComplete does not run and the lock-task set is not refreshed.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // Runs after an insert, update or removal, and also when no kiosk row was
                        // found.
                        AppsFragment.this.updateLockPackages();
                    }
                });
    }


    private void syncData() {
        if (loading2Fragment == null) {
            loading2Fragment = Loading2Fragment.newInstance();
        }
        // showNow adds the dialog at once, so a fast response can dismiss it in onNext without
        // racing a pending transaction.
        loading2Fragment.showNow(getChildFragmentManager(), "loading2");

        TaskApiService.getDataSyncObser().compose(RxJavaUtils.applySchedulers())
                .subscribe(new io.reactivex.Observer<TaskResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(TaskResponse mTaskResponse) {
                        loading2Fragment.dismiss();
                        // The sync time is recorded for any response, before its content or result
                        // code is checked.
                        SPUtils.instance().put("last_sync_data_time", System.currentTimeMillis());
                        Toast.makeText(getContext(), R.string.data_sync_success, Toast.LENGTH_SHORT).show();
                        if (mTaskResponse.getData() == null || mTaskResponse.getData().isEmpty()) {
                            LogUtils.d("taskResponse data is empty");
                        } else {
                            String lastSyncMD5 = SPUtils.instance().getString("sync_data_md5");
                            // A blank MD5 always counts as changed; otherwise only an MD5 that
                            // differs from the stored one, ignoring case, goes on. The new MD5 is
                            // stored before the result code is checked, so a failed result with a
                            // new hash counts as unchanged on the next sync.
                            if (TextUtils.isEmpty(mTaskResponse.getMd5()) || !mTaskResponse.getMd5().equalsIgnoreCase(lastSyncMD5)) {
                                SPUtils.instance().put("sync_data_md5", mTaskResponse.getMd5());
                                if (mTaskResponse.getResult() == ResponseCode.SUCCESS) {
                                    // Changed data with a success result is posted on the
                                    // action_data channel.
                                    LiveDataBus.get().with("action_data", TaskResponse.class).postValue(mTaskResponse);
                                } else {
                                    LogUtils.e("TaskWork response result error:" + mTaskResponse.getResult(), true);
                                }
                            } else {
                                LogUtils.d(" sync data no change");
                                // Unchanged data is still passed to ToolUtils.checkHistroyPolicy.
                                ToolUtils.checkHistroyPolicy(mTaskResponse.getData());
                            }
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        // Dismissed on failure as well, so the loading dialog never stays on
                        // screen after the request ends.
                        loading2Fragment.dismiss();
                        Toast.makeText(getContext(), getString(R.string.data_sync_fail), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        LogUtils.e("Data Sync failed:" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onDestroy() {
        if (compositeDisposable != null) {
            // Cancels any pending app lookup or sync so their callbacks don't touch the adapter or
            // toasts after destruction.
            compositeDisposable.dispose();
        }
        if (batteryReceiver != null) {
            // Unregisters the receiver from the last view so it stops updating status icons once
            // the fragment is gone.
            getActivity().unregisterReceiver(batteryReceiver);
        }
        super.onDestroy();
    }

    private void rigisterBatteryBroadcast() {
        // 注册BroadcastReceiver
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Drops the receiver of an earlier view, because onViewCreated can run again for the same
        // fragment.
        if (batteryReceiver != null) {
            getActivity().unregisterReceiver(batteryReceiver);
        }
        batteryReceiver = new BatteryReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state right after registering and the icons fill in without waiting for a change.
        getActivity().registerReceiver(batteryReceiver, intentFilter);
    }

    public void updateWifi() {
        if (NetworkUtils.isWifiConnected()) {
            binding.imgWifi.setVisibility(View.VISIBLE);
            WifiManager wifiManager = (WifiManager) ToolKitApp.getApplication().getSystemService(Context.WIFI_SERVICE);
            // RSSI is in dBm: -45 shows four bars, -60 three, -75 two and -90 one. A reading of 0
            // or above, or of -100 or below, shows zero bars.
            int signalLevel = wifiManager.getConnectionInfo().getRssi();
            if (signalLevel > -50 && signalLevel < 0) {
                binding.imgWifi.setImageResource(R.drawable.ic_signal_wifi_4_bar_24dp);
            } else if (signalLevel > -70 && signalLevel <= -50) {

                binding.imgWifi.setImageResource(R.drawable.ic_signal_wifi_3_bar_24dp);
            } else if (signalLevel > -80 && signalLevel <= -70) {

                binding.imgWifi.setImageResource(R.drawable.ic_signal_wifi_2_bar_24dp);
            } else if (signalLevel > -100 && signalLevel <= -80) {

                binding.imgWifi.setImageResource(R.drawable.ic_signal_wifi_1_bar_24dp);
            } else {

                binding.imgWifi.setImageResource(R.drawable.ic_signal_wifi_0_bar_24dp);
            }
        } else {
            // The icon is hidden, not shown empty, whenever the active connection is not Wi-Fi.
            binding.imgWifi.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_apps;
    }

    @Override
    protected void refresh() {
        // Menu visibility is reapplied first so hardening changes show up, then the base refresh
        // runs and the app list reloads.
        applyMenuVisibility();
        LogUtils.d("AppsFragment # refresh-------");
        super.refresh();
        viewModel.loadKioskApps();
    }
}
