/*
 * Drives the single-app kiosk screen: it works out which locked app to show and publishes that as
 * a Resource state (loading, progress, update, success or error) through one LiveData. When the
 * app is missing or older than the server's version, it downloads the app and publishes download
 * percentages through a second LiveData. The app record comes from the local TabcontrolDb, and
 * initCheck first asks the server through ApiService. Every Rx subscription goes into one
 * CompositeDisposable that onCleared disposes. The initChecking flag links initCheck,
 * changeKioskApp and the download listener: initCheck sets it, changeKioskApp will not replace an
 * installed app's screen while it is set, and a non-progress result or the end of a download
 * clears it.
 */
package com.branezo.dpc.kiosk.single;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;
import com.branezo.toolkit.bean.ApiResult;
import com.branezo.toolkit.bean.AppPolicy;
import com.branezo.toolkit.bean.DataSyncRequest;
import com.branezo.toolkit.bean.KioskApp;
import com.branezo.toolkit.db.AppPolicyDao;
import com.branezo.toolkit.db.TabcontrolDb;
import com.branezo.toolkit.download.DownloadSerialQueue;
import com.branezo.toolkit.download.EasyDownloadManager;
import com.branezo.toolkit.http.ApiService;
import com.branezo.toolkit.http.ResponseCode;
import com.branezo.toolkit.network.RetrofitHelper;
import com.branezo.toolkit.resource.Resource;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.AppUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.NetworkUtils;
import com.branezo.toolkit.utils.PathUtils;
import com.branezo.toolkit.utils.RxJavaUtils;
import com.branezo.toolkit.utils.SPUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SingleViewModel extends AndroidViewModel {

  /**
   * Main screen state. Its data holds the KioskApp on success and on some errors, and is null for
   * the loading, progress and update states.
   */
  private MutableLiveData<Resource<KioskApp>> kioskAppMutableLiveData = new MutableLiveData<>();
  /**
   * Download progress as a percentage from 0 to 100, posted from the download listener; error
   * states carry 0.
   */
  private MutableLiveData<Resource<Float>> progressLiveData = new MutableLiveData<>();
  /**
   * Set by checkKioskApp so that its boot-time server check runs at most once for this ViewModel.
   */
  private boolean hasInitCheck = false;
  /**
   * True while initCheck is running or while the download it started has not ended; changeKioskApp
   * reads it before replacing the screen.
   */
  private boolean initChecking = false;
  /**
   * Set when the queue ends this download with SAME_TASK_BUSY, and reset when a task starts; read
   * through isDownloadConflict.
   */
  private boolean downloadConflict = false;
  /**
   * Holds every Rx subscription made here so that onCleared can dispose them together.
   */
  private CompositeDisposable compositeDisposable = new CompositeDisposable();

  public SingleViewModel(@NonNull Application application) {
    super(application);
  }


  /**
   * now not use
   */
  @Deprecated
  private void checkKioskApp() {
    // Milliseconds since boot, including deep sleep. For example, 30000 means the device booted 30
    // seconds ago, so the first call asks the server, while 60000 only reads the local record.
    long elapsedDiff = SystemClock.elapsedRealtime();//已经运行了多长时间
    LogUtils.d("elapsedDiff==>" + elapsedDiff + " NetworkUtils.isConnected()==>" + NetworkUtils.isConnected());
    //开机刚运行时查询服务器，请求初始化的kiosk app
    if (elapsedDiff < 45000 && !hasInitCheck) {//小于45s认为是开机刚运行
      // Set before the call, so a second call within the first 45 seconds falls through to the
      // local lookup.
      hasInitCheck = true;
      initCheck();
    } else {
      //查询本地是否包含
      searchKioskApp(false);
    }
  }

  /**
   * Reads the stored single kiosk app and decides whether to show it or download it. With
   * needUpdate, it also compares the stored versionCode with the installed one: stored 12 against
   * installed 11 downloads, and 11 against 11 shows the app. No stored record ends in error with
   * null data.
   */
  public void searchKioskApp(boolean needUpdate) {
    Observable
        .create(new ObservableOnSubscribe<KioskApp>() {
          @Override
          public void subscribe(ObservableEmitter<KioskApp> emitter) throws Exception {
            KioskApp kioskApp = TabcontrolDb.getInstance().getKioskAppDao().getSingleKiosk();
            if (kioskApp == null) {
              LogUtils.e("searchKioskApp error==> check kisok app data");
              // tryOnError delivers the error only while the chain is still subscribed, so a
              // disposed subscription does not raise an undeliverable error.
              emitter.tryOnError(new IllegalArgumentException(""));
            } else {
              emitter.onNext(kioskApp);
            }
            emitter.onComplete();
          }
        })
        .compose(RxJavaUtils.<KioskApp>applySchedulers())
        .subscribe(new Observer<KioskApp>() {
          @Override
          public void onSubscribe(Disposable d) {
            compositeDisposable.add(d);
          }

          @Override
          public void onNext(KioskApp kioskApp) {
            try {
              // When needUpdate is false, an installed app is shown whatever its version. A
              // missing app is always downloaded, and a download that cannot start is an error.
              if (!AppUtils.isAppInstalled(kioskApp.getPkgName()) || (needUpdate && kioskApp.getVersionCode() > AppUtils
                  .getAppVersionCode(kioskApp.getPkgName()))) {
                kioskAppMutableLiveData.setValue(Resource.<KioskApp>progress(null));
                if (!downloadFile(kioskApp)) {
                  kioskAppMutableLiveData.setValue(Resource.<KioskApp>error(kioskApp));
                }
              } else {
                kioskAppMutableLiveData.setValue(Resource.success(kioskApp));
              }
            } catch (PackageManager.NameNotFoundException e) {
              // If the installed version lookup throws, this call publishes no state.
              e.printStackTrace();
            }
          }

          @Override
          public void onError(Throwable e) {
            e.printStackTrace();
            // Reached when no record is stored; null data tells observers there is nothing to
            // show.
            kioskAppMutableLiveData.setValue(Resource.<KioskApp>error(null));
          }

          @Override
          public void onComplete() {

          }
        });

  }


  /**
   * Re-reads the stored kiosk app and refreshes the screen only when its package differs from the
   * one shown. Unlike searchKioskApp, it does not version-check an installed app, and it only logs
   * a missing record.
   */
  public void changeKioskApp() {
    LogUtils.d("changeKioskApp---- check---------");

    Observable
        .create(new ObservableOnSubscribe<KioskApp>() {
          @Override
          public void subscribe(ObservableEmitter<KioskApp> emitter) throws Exception {
            KioskApp kioskApp = TabcontrolDb.getInstance().getKioskAppDao().getSingleKiosk();
            if (kioskApp == null) {
              LogUtils.e("searchKioskApp error==> check kisok app data");
              emitter.tryOnError(new IllegalArgumentException(""));
            } else {
              emitter.onNext(kioskApp);
            }
            emitter.onComplete();
          }
        })
        .compose(RxJavaUtils.<KioskApp>applySchedulers())
        .subscribe(new Observer<KioskApp>() {
          @Override
          public void onSubscribe(Disposable d) {
            compositeDisposable.add(d);
          }

          @Override
          public void onNext(KioskApp kioskApp) {
            if (kioskAppMutableLiveData.getValue() != null && kioskAppMutableLiveData.getValue().data != null && TextUtils
                .equals(kioskAppMutableLiveData.getValue().data.getPkgName(), kioskApp.getPkgName())) {
              //当前显示的应用与本地数据包名一样，就不替换了
              LogUtils.e("单应用霸屏未变化，不需要更新---------");
              return;
            }
            // A missing app switches the screen to progress before the download starts, and to
            // error if it cannot start.
            if (!AppUtils.isAppInstalled(kioskApp.getPkgName())) {
              //没有安装的情况下，先把之前替换成更新
              kioskAppMutableLiveData.setValue(Resource.<KioskApp>progress(null));
              if (!downloadFile(kioskApp)) {
                kioskAppMutableLiveData.setValue(Resource.<KioskApp>error(kioskApp));
              }
            } else {
              if (initChecking) {
                //后台正在更新，此时不要替换内容
                return;
              }
              //替换内容，刷新界面
              kioskAppMutableLiveData.setValue(Resource.success(kioskApp));
            }
          }

          @Override
          public void onError(Throwable e) {
            e.printStackTrace();
            // A missing record leaves the current screen as it is.
            LogUtils.e("changeKioskApp error:" + e.getMessage());

          }

          @Override
          public void onComplete() {

          }
        });

  }

  /**
   * 打开单应用锁屏页面先检测数据库中对于的数据，看apppolicy数据中是否需要更新，如果需要更新就执行更新操作
   */
  public void preInitCheck() {
    // Package saved as the single kiosk app; its AppPolicy decides whether the server is asked
    // first.
    final String singleKioskPkg = SPUtils.instance().getString("key_single_kiosk_app");
    AppPolicyDao appPolicyDao = TabcontrolDb.getInstance().getAppPolicyDao();
    // The policy query runs on the database pool, so results reach LiveData through postValue,
    // which may be called from a worker thread.
    ThreadManager.getDataBaseThreadPool().add(new Runnable() {
      @Override
      public void run() {
        AppPolicy policy = appPolicyDao.getByPkgName(singleKioskPkg);
        // A package with no policy publishes nothing, so the screen keeps whatever state it had.
        if (policy == null) {
          return;
        } else {
          LogUtils.d("checkAppPolicy = " + policy.toString());
          //如果升级策略需要升级，就走网络升级
          if (policy.getInitialUpdate() == 1) {
            initCheck();
          } else {
            // A KioskApp that carries only the package name is published as success; no url,
            // version or md5 is set on it.
            KioskApp kiosk = new KioskApp();
            kiosk.setPkgName(singleKioskPkg);
            kioskAppMutableLiveData.postValue(Resource.success(kiosk));
          }
        }
      }
    });
  }


  /**
   * 做检测网络请求，以及初始化检测的方法
   */
  public void initCheck() {
    // Asks the server which app to show and downloads it when isDownload says so; otherwise it
    // checks the local record. It publishes loading first and a final state through onNext or
    // onError.
    LogUtils.d("initCheck execute----");
    kioskAppMutableLiveData.postValue(Resource.<KioskApp>loading(null));
    // Set before the request, so changeKioskApp does not replace the screen while this check runs.
    initChecking = true;
    // The request is made one second after subscription.
    Observable.timer(1, TimeUnit.SECONDS)
        .flatMap(new Function<Long, ObservableSource<ApiResult<java.util.List<KioskApp>>>>() {
          @Override
          public ObservableSource<ApiResult<List<KioskApp>>> apply(Long aLong) throws Exception {
            return RetrofitHelper.instance().getApiService(ApiService.class).initCheck(DataSyncRequest.createRequestBody());
          }
        }).subscribeOn(Schedulers.io())
        .flatMap(new Function<ApiResult<List<KioskApp>>, ObservableSource<Boolean>>() {
          @Override
          public ObservableSource<Boolean> apply(ApiResult<List<KioskApp>> listApiResult) throws Exception {
            // Only the first entry of the server list is used. A false result means a download has
            // been started, and the last flatMap turns it into progress. A download that cannot
            // start goes on to the local check below.
            if (isDownload(listApiResult) && downloadFile(listApiResult.getData().get(0))) {//下载File
              return Observable.just(false);
            }
            return Observable.just(true);
          }
        })
        .onErrorResumeNext(new Function<Throwable, ObservableSource<Boolean>>() {
          @Override
          public ObservableSource<Boolean> apply(Throwable throwable) throws Exception {
            // Any error from the request or from the download decision lands here. It posts update
            // and returns true, so the local record is still checked below.
            LogUtils.e("onErrorResumeNext---->" + throwable.getMessage());
            throwable.printStackTrace();
            //这里有可能是没有网络或者请求服务失败，这里属于数据未更新
            kioskAppMutableLiveData.postValue(Resource.<KioskApp>update(null));
            return Observable.just(true);
          }
        })
        //后台school选中的应用可能与本地数据不符合，这里就做一步数据核实，返回正确数据，使appInfo页面不一直转圈
        .flatMap(new Function<Boolean, ObservableSource<Resource<KioskApp>>>() {
          @Override
          public ObservableSource<Resource<KioskApp>> apply(Boolean aBoolean) throws Exception {
            LogUtils.e("initCheck22-----" + aBoolean);
            //需要下载文件，直接返回
            if (!aBoolean) {
              // False came from a started download, so progress is passed on and the local record
              // is not read.
              return Observable.just(Resource.<KioskApp>progress(null));
            }

            KioskApp kioskApp = TabcontrolDb.getInstance().getKioskAppDao().getSingleKiosk();
            // A record without a url cannot be downloaded, so it counts as a config error even
            // when the app is installed.
            if (kioskApp == null || TextUtils.isEmpty(kioskApp.getUrl())) {
              LogUtils.e("getSingleKiosk error==> check kisok app data");
              return Observable.error(new IllegalArgumentException("config error"));
            } else {
              if (!AppUtils.isAppInstalled(kioskApp.getPkgName())) {//检查应用没有被卸载,没有的话，走下载流程
                // Posted at once, ahead of the final value emitted below.
                kioskAppMutableLiveData.postValue(Resource.<KioskApp>progress(null));
                if (!downloadFile(kioskApp)) {
                  // This error reaches onError, which publishes error and clears initChecking.
                  return Observable.error(new IllegalStateException("download not started"));
                }
                return Observable.just(Resource.<KioskApp>progress(null));
              } else {
                return Observable.just(Resource.success(kioskApp));
              }
            }

          }
        })
        .compose(RxJavaUtils.<Resource<KioskApp>>applySchedulers())
        .subscribe(new Observer<Resource<KioskApp>>() {
          @Override
          public void onSubscribe(Disposable d) {
            compositeDisposable.add(d);
          }

          @Override
          public void onNext(Resource<KioskApp> value) {
            kioskAppMutableLiveData.setValue(value);
            // Clears the flag only after the result is published. A started download (progress)
            // leaves it set until the download's taskEnd.
            if (value.status != Resource.Status.PROGRESS) {
              initChecking = false;
            }
          }

          @Override
          public void onError(Throwable e) {
            LogUtils.e("initCheck error==>" + e.getMessage());
            e.printStackTrace();
            kioskAppMutableLiveData.postValue(Resource.<KioskApp>error(null));
            initChecking = false;
          }

          @Override
          public void onComplete() {

          }
        });
  }

  /**
   * 是否需要更新应用
   * 1、检查网络请求success
   * 2、检查data个数大于0
   * 3、检测包名是否为空
   * 4、检查本地是否有该单应用数据
   * 5、检查应用是否安装
   * 6、检查应用版本号是否更新
   *
   */
  private boolean isDownload(ApiResult<List<KioskApp>> body) {
    // Returns true only when the server's first app has a package name, a matching local record
    // exists, and the app is either not installed or installed with a lower version. For example,
    // server 12 against installed 11 gives true, and 12 against 12 gives false. A non-success
    // result, an empty list or a failed version lookup gives false.
    try {
      //1、检查网络请求success
      if (body.getResult() == ResponseCode.SUCCESS) {

        //2、检查data个数大于0
        if (body.getData() != null && !body.getData().isEmpty()) {

          KioskApp kioskApp = body.getData().get(0);//需要更新的应用

          //3、检测包名
          if (TextUtils.isEmpty(kioskApp.getPkgName())) {
            LogUtils.d("isDownload---empty pkgName ---false");
            return false;
          }

          //4、查询常驻本地的单应用
          KioskApp localKiosk = TabcontrolDb.getInstance().getKioskAppDao().getSingleKiosk(kioskApp.getPkgName());
          if (localKiosk == null) {
            LogUtils.d("isDownload---localKiosk is empty ---false");
            return false;
          }

          //5、检查应用是否安装本地
          if (!AppUtils.isAppInstalled(kioskApp.getPkgName())) {
            LogUtils.d("isDownload---isAppInstalled ---false");
            return true;
          }

          //6、检查版本号是否更新
          if (kioskApp.getVersionCode() <= AppUtils.getAppVersionCode(kioskApp.getPkgName())) {
            return false;
          } else {
            LogUtils.d("isDownload------true");
            return true;
          }

        } else {
          LogUtils.d("isDownload---empty data ---false");
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return false;
  }

  public MutableLiveData<Resource<KioskApp>> getKioskAppMutableLiveData() {
    return kioskAppMutableLiveData;
  }

  //-----------------下载相关----------------------------------------------------------

  /**
   * Returns false when no download was started: no url, no download folder or no network.
   */
  public boolean downloadFile(final KioskApp kioskApp) {
    // A true result means the task is only queued. The outcome arrives later through the listener,
    // which writes progressLiveData and, on failure, kioskAppMutableLiveData.
    LogUtils.d("downloadFile---->" + kioskApp.toString());
    //防止下载地址为空
    if (TextUtils.isEmpty(kioskApp.getUrl())) {
      LogUtils.e("download url is empty:" + kioskApp.toString());
      return false;
    }

    if (PathUtils.getExternalAppDownloadFile() == null) {
      //文件夹为空，记录一下日志
      LogUtils.d("getExternalAppDownloadFile======nulll");
      return false;
    }

    if (!NetworkUtils.isConnected()) {
      LogUtils.d("network dis connect");
      return false;
    }

    EasyDownloadManager downloadManager = EasyDownloadManager.instance();
    //创建下载任务
    DownloadTask task = downloadManager.createTask(kioskApp.getUrl(), kioskApp.getPkgName(), kioskApp.getMd5(), 1, 0);
    // Each call sets a new listener on the queue reserved for the single kiosk app; the listener
    // is bound to this call's kioskApp, which it reports in error states.
    DownloadSerialQueue downloadSerialQueue = downloadManager.getSerialQueueList().get(EasyDownloadManager.QUEUE_INDEX_SINGLE);
    downloadSerialQueue.setListener(new DownloadListener2() {
      @Override
      public void taskStart(@NonNull DownloadTask task) {
        //task启动回调
        LogUtils.w("taskStart--:" + task.getFilename(), true);
        downloadConflict = false;
      }

      @Override
      public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
        //task完成回调
        initChecking = false;
        if (realCause != null) {
          LogUtils.e("taskEnd--:" + task.getFilename() + "==error:" + realCause.getMessage(), true);
          realCause.printStackTrace();
          progressLiveData.postValue(Resource.<Float>error(0f));
          kioskAppMutableLiveData.setValue(Resource.<KioskApp>error(kioskApp));
        } else {
          if (StatusUtil.isCompleted(task)) {
            //结束且成功，安装应用
            EasyDownloadManager.instance().installPackage(task, true);
            progressLiveData.postValue(Resource.<Float>progress(100f));
            LogUtils.w("taskEnd--complete--file--" + task.getFilename(), true);
          } else if (cause == EndCause.CANCELED) {
            // A cancelled task publishes no state.
            LogUtils.e("taskEnd--CANCELED--" + task.getFilename(), true);
          } else if (cause == EndCause.SAME_TASK_BUSY) {
            LogUtils.e("taskEnd--SAME_TASK_BUSY--" + task.getFilename(), true);
            // Another task for the same file is busy. No error is published; the flag lets callers
            // detect the conflict instead.
            downloadConflict = true;
          } else {
            LogUtils.e("taskEnd--but not complete--" + task.getFilename(), true);
            progressLiveData.postValue(Resource.<Float>error(0f));
            kioskAppMutableLiveData.setValue(Resource.<KioskApp>error(kioskApp));
          }
        }
      }

      @Override
      public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
        //task进度回调
        BreakpointInfo currentInfo = StatusUtil.getCurrentInfo(task);
        StatusUtil.Status status = StatusUtil.getStatus(task);

        LogUtils.w("fetchProgress--:" + task.getFilename() +
            "  blockIndex:" + blockIndex +
            "==increaseBytes:" + increaseBytes);
        if (currentInfo != null) {
          //计算进度
          float progress = (currentInfo.getTotalOffset() / (float) currentInfo.getTotalLength()) * 100;
          LogUtils.w("【当前进度11】" + progress + "%  --status:" + status);
          if (status == StatusUtil.Status.RUNNING) {//处于running状态下才更新进度
            progressLiveData.postValue(Resource.<Float>progress(progress));
          }
        }
      }
    });
    // Added and then enqueued on the single queue; the method returns right after, before the
    // transfer has produced any callback.
    downloadManager.addTask(task, EasyDownloadManager.QUEUE_INDEX_SINGLE);
    downloadManager.enqueue(EasyDownloadManager.QUEUE_INDEX_SINGLE);
    return true;
  }

  /**
   * Reads the stored record for pkgName and publishes it as success. A missing record goes to
   * onError instead, because an RxJava 2 emitter turns a null onNext into a NullPointerException.
   */
  public void onKioskInstall(final String pkgName) {
    Observable
        .create(new ObservableOnSubscribe<KioskApp>() {
          @Override
          public void subscribe(ObservableEmitter<KioskApp> emitter) throws Exception {
            //查询本地应用
            KioskApp singleKiosk = TabcontrolDb.getInstance().getKioskAppDao().getSingleKiosk(pkgName);
            emitter.onNext(singleKiosk);
            emitter.onComplete();
          }
        })
        .compose(RxJavaUtils.<KioskApp>applySchedulers())
        .subscribe(new Observer<KioskApp>() {
          @Override
          public void onSubscribe(Disposable d) {
            compositeDisposable.add(d);
          }

          @Override
          public void onNext(KioskApp kioskApp) {
            kioskAppMutableLiveData.setValue(Resource.success(kioskApp));
          }

          @Override
          public void onError(Throwable e) {
            LogUtils.e("initCheck error==>" + e.getMessage());
            e.printStackTrace();
            kioskAppMutableLiveData.setValue(Resource.<KioskApp>error(null));
          }

          @Override
          public void onComplete() {

          }
        });
  }


  public MutableLiveData<Resource<Float>> getProgressLiveData() {
    return progressLiveData;
  }

  @Override
  protected void onCleared() {
    super.onCleared();
    // Disposing stops pending database reads and the initCheck chain. It does not touch queued
    // downloads or their listener, which can still set state afterwards.
    compositeDisposable.dispose();
  }

  /**
   * True only between a SAME_TASK_BUSY end and the next task start.
   */
  public boolean isDownloadConflict() {
    return downloadConflict;
  }
}
