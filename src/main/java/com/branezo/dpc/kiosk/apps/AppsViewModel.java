/*
 * Backs the kiosk launcher screen with two flows that share one CompositeDisposable, which
 * onCleared disposes so no callback writes to LiveData once the ViewModel is gone. checkPassword
 * sends the quit password to the server and reports the outcome on resourceLiveData. loadKioskApps
 * reads the stored kiosk apps on an IO thread, builds display entries for installed packages,
 * queues downloads for missing ones and publishes the list on appsLiveData. An empty list is
 * reported on resourceLiveData instead, so observers need to watch both LiveData objects.
 */
package com.branezo.dpc.kiosk.apps;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.branezo.dpc.R;
import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.dpc.kiosk.KioskHardeningStore;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.AppInfo;
import com.branezo.toolkit.bean.KioskApp;
import com.branezo.toolkit.bean.KioskQuitResult;
import com.branezo.toolkit.db.EasyDbHepler;
import com.branezo.toolkit.db.TabcontrolDb;
import com.branezo.toolkit.download.EasyDownloadManager;
import com.branezo.toolkit.http.ApiService;
import com.branezo.toolkit.http.ResponseCode;
import com.branezo.toolkit.network.RetrofitHelper;
import com.branezo.toolkit.resource.Resource;
import com.branezo.toolkit.utils.AppUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.RxJavaUtils;
import com.branezo.toolkit.utils.SPUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsViewModel extends AndroidViewModel {
    /**
     * Carries the loading, success, error and empty states for both flows; it is written with
     * setValue, so writes have to happen on the main thread.
     */
    private MutableLiveData<Resource<String>> resourceLiveData = new MutableLiveData<>();
    private MutableLiveData<List<AppInfo>> appsLiveData = new MutableLiveData<>();
    /**
     * Holds the subscriptions from both flows until onCleared disposes them.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public AppsViewModel(@NonNull Application application) {
        super(application);
    }

    public void checkPassword(String password) throws JSONException {
        // The loading state is set synchronously before the request starts, so callers must be on
        // the main thread.
        resourceLiveData.setValue(Resource.loading("loading"));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body is a JSON object with a single "password" field, sent as
        // application/json.
        RetrofitHelper.instance().getApiService(ApiService.class)
                .checkPassword(RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                        , jsonObject.toString()))
                .compose(RxJavaUtils.applySchedulers())
                .subscribe(new Observer<KioskQuitResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(KioskQuitResult result) {
                        // Any result that is not a success and has a type other than 1 or 2
                        // publishes nothing, so the loading state stays in place.
                        if (result.getResult()==ResponseCode.SUCCESS){ //密码正确退出
                            EasyDbHepler.resetVersion("appKiosk");
                            resourceLiveData.setValue(Resource.success("success"));
                        }else if (result.getType()==1){ //密码错误
                            resourceLiveData.setValue(Resource.error(ToolKitApp.getApplication().getString(R.string.password_error, result.getNumber())));
                        }else if (result.getType()==2){ //密码错误且达到锁定次数
                            // Stores an absolute unlock time with getNumber() taken as minutes: a
                            // value of 5 stores the current time plus 300000 ms.
                            SPUtils.instance().put("kiosk_quit_lock_delay_key", System.currentTimeMillis()+result.getNumber()*60000L);
                            resourceLiveData.setValue(Resource.error(ToolKitApp.getApplication().getString(R.string.password_error_delay, result.getNumber())));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d(e.getMessage());
                        e.printStackTrace();
                        // Any failure of the request itself is reported as the network error
                        // message, which is kept apart from the wrong-password messages.
                        resourceLiveData.setValue(Resource.error(ToolKitApp.getApplication().getString(R.string.password_error_network)));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public MutableLiveData<Resource<String>> getResourceLiveData() {
        return resourceLiveData;
    }

    /**
     * Loads the kiosk app entries for display, with the settings tile first when it is enabled,
     * and starts downloads for listed apps that are not installed.
     */
    public void loadKioskApps() {
        // The DAO query runs inside Observable.create so that subscribeOn(Schedulers.io()) takes
        // it off the main thread.
        Observable.create((ObservableOnSubscribe<List<KioskApp>>) emitter -> {
            List<KioskApp> kioskApps = TabcontrolDb.getInstance().getKioskAppDao().getAll();
            emitter.onNext(kioskApps);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .flatMap((Function<List<KioskApp>, ObservableSource<List<AppInfo>>>) kioskApps -> {
                    ArrayList<AppInfo> appInfos = new ArrayList<>();
                    //init settings app
                    int mobileData = SPUtils.instance().getInt("mobileData", 1);
                    int wlan = SPUtils.instance().getInt("wlan", 1);
                    int about = SPUtils.instance().getInt("about", 1);
                    LogUtils.d("wlan :" + wlan + " ,mobileData ：" + mobileData + " ,about :" + about);
                    // The tile is shown if any of its sections is enabled and the hardening store
                    // does not hide it; mobile data counts only when ToolKitApp.isSystemUid() is
                    // true. For example, mobileData=1, wlan=0 and about=0 in a non-system app
                    // leave the tile out.
                    if (((mobileData > 0 && ToolKitApp.isSystemUid()) || wlan > 0 || about > 0) && !KioskHardeningStore.hideSettingsTile()) {
                        appInfos.add(initSettingsAppInfo());
                    }
                    //init kiosk app list
                    if (kioskApps.isEmpty()) {
                        // With no stored apps, the PackageManager and download work is skipped and
                        // the list holds at most the settings tile.
                        return Observable.just(appInfos);
                    }
                    PackageManager packageManager = ToolKitApp.getApplication().getPackageManager();
                    ArrayList<KioskApp> downloadTask = new ArrayList<>();
                    for (KioskApp kioskApp : kioskApps) {
                        // Installed packages get their label, icon and suspended state read now;
                        // missing ones are collected for download and do not appear in this
                        // result.
                        if (AppUtils.isAppInstalled(kioskApp.getPkgName())) {
                            try {
                                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(kioskApp.getPkgName(), PackageManager.GET_META_DATA);
                                AppInfo appInfo = new AppInfo();
                                appInfo.setAppName(applicationInfo.loadLabel(packageManager).toString());
                                appInfo.setDrawable(applicationInfo.loadIcon(packageManager));
                                appInfo.setAppPkgname(kioskApp.getPkgName());
                                appInfo.setSuspended(EasyDevicePolicyManager.instance().getDpcGateWay().isPackageSuspended(kioskApp.getPkgName()));
                                appInfos.add(appInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            downloadTask.add(kioskApp);
                        }
                    }
                    //prepare install kiosk app
                    for (KioskApp app : downloadTask) {
                        // Each missing app is queued on the multiple-download queue with its URL,
                        // package name and MD5; enqueue below runs once, and only if at least one
                        // task was added.
                        EasyDownloadManager.instance().addTask(EasyDownloadManager.instance().createTask(app.getUrl(), app.getPkgName(), app.getMd5(), 5, 0), EasyDownloadManager.QUEUE_INDEX_MULTIPLE);
                    }
                    //downloading kiosk app
                    if (downloadTask.size() != 0) {
                        EasyDownloadManager.instance().enqueue(EasyDownloadManager.QUEUE_INDEX_MULTIPLE);
                    }
                    return Observable.just(appInfos);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<AppInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(List<AppInfo> kioskApps) {
                        // An empty list, with neither the settings tile nor any installed app, is
                        // sent to resourceLiveData as empty, so appsLiveData keeps its previous
                        // value.
                        if (!kioskApps.isEmpty()) {
                            appsLiveData.setValue(kioskApps);
                        } else {
                            resourceLiveData.setValue(Resource.empty());

                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public MutableLiveData<List<AppInfo>> getAppsLiveData() {
        return appsLiveData;
    }

    /**
     * Builds the settings tile from app resources; its app type of 100 is what sets it apart from
     * the entries built in loadKioskApps, which carry a package name but no app type.
     */
    public AppInfo initSettingsAppInfo() {
        AppInfo settingsInfo = new AppInfo();
        settingsInfo.setDrawable(getApplication().getResources().getDrawable(R.drawable.ic_setting));
        settingsInfo.setAppName(getApplication().getString(R.string.settings));
        settingsInfo.setAppType(100);
        return settingsInfo;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposing cancels pending password checks and app loads, so neither can write to
        // LiveData after the ViewModel is cleared.
        compositeDisposable.dispose();
    }
}
