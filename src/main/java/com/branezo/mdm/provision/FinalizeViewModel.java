/*
 * Runs device registration and reports its progress to FinalizeActivity as Resource<String> values
 * in provisionData. deploy posts LOADING, then chains a permission grant with the enrollment
 * request on background threads. It posts SUCCESS on completion, or ERROR with the exception
 * message. registerObserver skips the network call when an enroll code is already cached;
 * otherwise a successful response is saved into SPUtils and CacheUtils and starts periodic tasks,
 * push setup and app reporting. Subscriptions are collected in compositeDisposable and disposed in
 * onCleared.
 */
package com.branezo.mdm.provision;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.branezo.dpc.PermissionUtils;
import com.branezo.mdm.push.PushUtils;
import com.branezo.routerservice.utils.CacheUtils;
import com.branezo.routerservice.work.AppsReportWork;
import com.branezo.routerservice.work.TaskWork;
import com.branezo.toolkit.bean.EnrollResponse;
import com.branezo.toolkit.http.TaskApiService;
import com.branezo.toolkit.network.ApiException;
import com.branezo.toolkit.resource.Resource;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.RxJavaUtils;
import com.branezo.toolkit.utils.SPUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class FinalizeViewModel extends AndroidViewModel {
    public static final int STATE_INIT = 0;
    public static final int STATE_REGISTER = 1;
    public static final int STATE_CHECK = 2;
    public static final int STATE_EXECUTE_CONFIG = 3;
    public static final int STATE_COMPLETE = 10;
    public static final int STATE_ERROR = -1;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private MutableLiveData<Resource<String>> provisionData = new MutableLiveData<>();
    private long taskId;

    public FinalizeViewModel(Application application) {
        super(application);
    }

    public void deploy() {
        // setValue must run on the main thread, so deploy has to be called from it, as the
        // activity does from onCreate and from the retry button.
        provisionData.setValue(Resource.loading("loading"));

        autoPermissionObserver().subscribeOn(Schedulers.io())
                .flatMap(new Function<String, Observable<String>>() {
                    @Override
                    public Observable<String> apply(String s) throws Exception {
                        return registerObserver();
                    }
                }).compose(RxJavaUtils.applySchedulers())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(String s) {
                        LogUtils.e("flatMap  " + s);
                        LogUtils.e("onNext-->" + Thread.currentThread().getName());
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        LogUtils.e(e.getMessage());
                        provisionData.postValue(Resource.error(e.getMessage()));
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.e("onComplete");
                        // SUCCESS is posted only when the whole chain completes, whatever value
                        // came before, such as "1000" for a device already registered.
                        provisionData.setValue(Resource.success("success"));
                    }
                });
    }

    /**
     * 注册前提前授权
     */
    private Observable<String> autoPermissionObserver() {
        // Grants permissions for a fixed package name before registration, then emits one message
        // and completes.
        return Observable.create(emitter -> {
            PermissionUtils.grantAllPermissions("com.whaty.classpad");
            emitter.onNext("grant permission complete");
            emitter.onComplete();
        });
    }

    private Observable<String> registerObserver() {
        // The cached enroll code is filled from the project code on a successful registration
        // below.
        if (!TextUtils.isEmpty(CacheUtils.getEnrollCode())) {
            //项目编码有值说明已注册，重新进入注册界面，直接跳过
            return Observable.just("1000");
        }
        //注册
        return TaskApiService.getEnrollObser()
                .flatMap(new Function<EnrollResponse, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(EnrollResponse response) throws Exception {
                        // On success the results are cached first, and then TaskWork, push
                        // registration and app reporting start. The emitted value is the numeric
                        // result code as a string.
                        if (response.success()) {
                            SPUtils.instance().put("key_project_code", response.getProjectCode());
                            CacheUtils.setDeviceID(response.getDeviceId());
                            CacheUtils.setPushTopic(response.getPushTopic());
                            CacheUtils.setRegisterTime(response.getEnrollTime());
                            CacheUtils.setEnrollCode(response.getProjectCode());
                            CacheUtils.setMqttCredentials(response.getMqttUrl(), response.getMqttUsername(), response.getMqttPassword());
                            CacheUtils.setDeviceToken(response.getDeviceToken());

                            TaskWork.startPeriod(0);
                            PushUtils.init(true);
                            PushUtils.registerFcm();
                            AppsReportWork.start(0L);
                            return Observable.just(response.getResult() + "");
                        } else {
                            // A failed response becomes an ApiException carrying the result code,
                            // which deploy's onError turns into an ERROR state with its message.
                            return Observable.error(new ApiException(response.getResult(), "Registration failed:" + response.getResult()));
                        }
                    }
                });
    }

    public MutableLiveData<Resource<String>> getProvisionData() {
        return provisionData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposing cancels a running registration, so its callbacks stop updating provisionData
        // after the view model is cleared.
        if (compositeDisposable.isDisposed()) {
            return;
        }
        compositeDisposable.dispose();
        compositeDisposable.clear();
    }
}
