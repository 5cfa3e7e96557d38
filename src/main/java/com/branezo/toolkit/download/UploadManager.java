/*
 * Runs file uploads, one per file path. start marks the file as uploading in the local database,
 * or inserts a row for it. It then builds a Retrofit client wired to a progress listener for that
 * path, posts the request body and stores the subscription's Disposable under the path. When the
 * server answers or the request fails, cancel writes the final status to the database, disposes
 * and drops the path's Disposable and listeners, and posts a LiveDataBus refresh event.
 * beginUploadFile asks the server which files of a folder it lacks, by name and MD5, and schedules
 * a FileUploadWork for each one that resolves inside that folder. Progress is written to the
 * database and passed to a caller's listener only while the row still reads uploading.
 */
package com.branezo.toolkit.download;

import com.branezo.toolkit.bean.ApiResult;
import com.branezo.toolkit.bean.CheckUploadFileRequest;
import com.branezo.toolkit.bean.UploadFileData;
import com.branezo.toolkit.db.EasyDbHepler;
import com.branezo.toolkit.http.ApiService;
import com.branezo.toolkit.http.ResponseCode;
import com.branezo.toolkit.network.RetrofitHelper;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.upload.ProgressRequestListener;
import com.branezo.toolkit.upload.UploadRetrofitHelper;
import com.branezo.toolkit.utils.EncryptUtils;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.work.FileUploadWork;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Singleton that runs uploads keyed by file path. The maps are touched from the worker thread that
 * starts an upload, the main thread and io threads (cancel): disposableHashMap only under its own
 * lock, the listener maps are concurrent.
 */
public class UploadManager {

    /**
     * These codes are written to the database's transfer status; progress reaches a caller's
     * listener only while the row reads UPLOAD_STATUS_UPLOADING.
     */
    public static final int UPLOAD_STATUS_UPLOADING = 1;
    public static final int UPLOAD_STATUS_PAUSE = 2;
    public static final int UPLOAD_STATUS_COMPLETE = 3;
    public static final int UPLOAD_STATUS_ERROR = 4;

    /**
     * volatile lets the double-checked creation in instance() hand a fully built object to other
     * threads.
     */
    private static volatile UploadManager instance;

    /**
     * Holds at most one live subscription per file path: onSubscribe replaces it and cancel
     * removes it.
     */
    private final HashMap<String, Disposable> disposableHashMap = new HashMap<>();

    /**
     * Listeners registered by callers through getListenerHashMap; UploadProgressListener passes
     * progress to the entry for its own path.
     */
    private final ConcurrentHashMap<String, ProgressRequestListener> listenerHashMap = new ConcurrentHashMap<>();

    /**
     * Progress listeners given to the upload Retrofit client, one per path. One is created on the
     * first upload and reused by later uploads of that path until cancel removes it.
     */
    private final ConcurrentHashMap<String, ProgressRequestListener> uploadListenerHashMap = new ConcurrentHashMap<>();

    private UploadManager() {
    }

    /**
     * The unlocked check skips the lock once the instance exists; the second check inside the lock
     * stops two threads that both saw null from each creating one.
     */
    public static UploadManager instance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Both steps end up on io threads, so the database write and the network request are not
     * ordered against each other.
     */
    public void start(RequestBody requestBody, final String filePath, final UploadFileData uploadFileData) {
        refreshDbDataAndUi(uploadFileData);
        upload(requestBody, filePath, uploadFileData);
    }

    private void upload(RequestBody requestBody, final String filePath, UploadFileData uploadFileData) {

        UploadRetrofitHelper retrofit = UploadRetrofitHelper.instance();

        // computeIfAbsent keeps the first listener for a path, so a second start before cancel
        // reuses the listener that holds the earlier UploadFileData.
        Retrofit uploadFileRetrofit = retrofit.createRetrofit(uploadListenerHashMap.computeIfAbsent(filePath, k -> new UploadProgressListener(k, uploadFileData)));

        ApiService uploadService = uploadFileRetrofit.create(ApiService.class);

        // The request runs on an io thread, and onNext and onError are delivered on the main
        // thread.
        uploadService.uploadFile(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult>() {
                    // Kept so onNext and onError can tell cancel which subscription is ending;
                    // cancel does nothing if the map by then holds a different one.
                    private Disposable upload;

                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtils.i("onSubscribe filePath: " + filePath + " disposable = " + d.hashCode());
                        upload = d;
                        // Disposing an earlier upload of the same path stops its request, and the
                        // new Disposable becomes the one that cancel compares against.
                        synchronized (disposableHashMap) {
                            Disposable disposable = disposableHashMap.get(filePath);
                            if (disposable != null) {
                                disposable.dispose();
                                disposableHashMap.remove(filePath);
                            }
                            disposableHashMap.put(filePath, d);
                        }
                        LiveDataBus.get().with("transfer_file_upload_refresh_all").postValue(uploadFileData.getFileName());
                    }

                    @Override
                    public void onNext(ApiResult result) {
                        // Only a result equal to ResponseCode.SUCCESS marks the file complete; any
                        // other code is handled like a thrown error.
                        if (result.getResult() == ResponseCode.SUCCESS) {
                            LogUtils.d("upload file success --->" + filePath);
                            // Completion posts to the refresh-all channel, while failures post to
                            // the processing channel.
                            cancel(filePath, upload, UPLOAD_STATUS_COMPLETE, uploadFileData.getFolder(), uploadFileData.getFileName(), "transfer_file_upload_refresh_all");
                        } else {
                            LogUtils.d("upload file fail --->" + filePath);
                            // 将任务列表中的状态设置为失败
                            cancel(filePath, upload, UPLOAD_STATUS_ERROR, uploadFileData.getFolder(), uploadFileData.getFileName(), "transfer_file_upload_processing");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.i("Throwable" + e.getMessage() + " onSubscribe filePath: " + filePath);
                        // 将任务列表中的状态设置为失败
                        cancel(filePath, upload, UPLOAD_STATUS_ERROR, uploadFileData.getFolder(), uploadFileData.getFileName(), "transfer_file_upload_processing");
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.i("onComplete");
                    }
                });
    }

    /**
     * Inserts a row when none exists for the folder and file name; otherwise it only resets the
     * existing row's status to uploading. The returned 2 is a placeholder, because just and map
     * serve only to run the database work on an io thread.
     */
    private void refreshDbDataAndUi(UploadFileData uploadFileData) {
        Observable.just(1)
                .map(integer -> {
                    UploadFileData dbFile = EasyDbHepler.getUploadDataByFilePath(uploadFileData.getFolder(), uploadFileData.getFileName());
                    if (dbFile == null) {
                        EasyDbHepler.insertUploadFileData(uploadFileData);
                    } else {
                        EasyDbHepler.refreshUploadStatus(UPLOAD_STATUS_UPLOADING, uploadFileData.getFolder(), uploadFileData.getFileName());
                    }
                    return 2;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * A restart goes through FileUploadWork with the path alone and does not reuse any
     * UploadFileData held here.
     */
    public void reStart(String filePath) {
        LogUtils.i("restart upload file = " + filePath);
        FileUploadWork.start(0L, filePath);
    }

    /**
     * Entry point for a cancel from outside: the null Disposable skips the ownership check, so the
     * status is always written and whatever upload the path now has is disposed.
     */
    public void cancel(final String filePath, int status, String folder, String fileName, String refresh) {
        cancel(filePath, null, status, folder, fileName, refresh);
    }

    /**
     * An upload that ends (upload not null) changes nothing once a newer upload of the same path or
     * a cancel has taken its place.
     */
    private void cancel(final String filePath, Disposable upload, int status, String folder, String fileName, String refresh) {
        Observable.just(1)
                .map(integer -> {
                    // The check, the status write and the removal share the lock that onSubscribe
                    // uses, so a new upload of the same path cannot put its Disposable in the map
                    // between these steps.
                    synchronized (disposableHashMap) {
                        if (upload != null && disposableHashMap.get(filePath) != upload) {
                            return false;
                        }
                        // The status is written even when no Disposable is stored, for example
                        // before the upload has subscribed; the refresh event is posted only when
                        // one was removed.
                        EasyDbHepler.refreshUploadStatus(status, folder, fileName);
                        // 停止指定路径上传的任务
                        Disposable disposable = disposableHashMap.get(filePath);
                        if (disposable != null) {
                            LogUtils.i("disposable cancel " + filePath + " disposable = " + disposable.hashCode());
                            disposable.dispose();
                            disposableHashMap.remove(filePath);
                            // Both listener maps are cleared together with the Disposable. The
                            // next start therefore builds a new UploadProgressListener with the
                            // new UploadFileData, and a caller's listener has to be registered
                            // again.
                            listenerHashMap.remove(filePath);
                            uploadListenerHashMap.remove(filePath);
                            return true;
                        }
                        return false;
                    }
                })
                .map(aBoolean -> {
                    // Only a true from the step above posts fileName on the channel named by
                    // refresh.
                    if (aBoolean) {
                        LogUtils.i("cancel success: " + filePath);
                        LiveDataBus.get().with(refresh).postValue(fileName);
                    }
                    return 3;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * The check runs on the database thread pool. The folder sent to the server is the parent of
     * the first path only, so the list is expected to hold files of one directory.
     */
    public void beginUploadFile(ArrayList<String> arrayList) {
        // 得到需要上传的文件之后 需要检查云端缺失文件
        if (arrayList != null && !arrayList.isEmpty()) {
            ThreadManager.getDataBaseThreadPool().add(new Runnable() {
                @Override
                public void run() {
                    try {
                        String fileFolder = new File(arrayList.get(0)).getParent();
                        CheckUploadFileRequest checkUploadFileRequest = new CheckUploadFileRequest();
                        checkUploadFileRequest.setFileFolder(fileFolder);
                        checkUploadFileRequest.setTaskId(0);
                        ArrayList<CheckUploadFileRequest.UploadFileParam> uploadFileParams = new ArrayList<>();
                        for (String s : arrayList) {
                            CheckUploadFileRequest.UploadFileParam uploadFileParam = new CheckUploadFileRequest.UploadFileParam();
                            // Each file is described by its MD5 and bare name; the server answers
                            // with the names it still needs.
                            uploadFileParam.setFileMD5(EncryptUtils.getFileMD5(s));
                            uploadFileParam.setFileName(new File(s).getName());
                            uploadFileParams.add(uploadFileParam);
                        }
                        checkUploadFileRequest.setUploadFileParam(uploadFileParams);

                        try {
                            // execute() runs the call synchronously on this pool thread, and the
                            // body is the request object serialized as JSON.
                            Response<ApiResult<List<String>>> response = RetrofitHelper.instance().getApiService(ApiService.class).checkUploadFile(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(checkUploadFileRequest))).execute();
                            // Only a 2xx HTTP status is read; any other status schedules nothing.
                            if (response.code() >= 200 && response.code() < 300) {
                                ApiResult<List<String>> apiResult = response.body();
                                List<String> responseNeedUploadFileList = apiResult.getData();
                                LogUtils.d("need upload file size = " + responseNeedUploadFileList.size());
                                for (String fileName : responseNeedUploadFileList) {
                                    // Each returned name is resolved against the folder and
                                    // skipped if it leads outside it. For example, "../x.txt"
                                    // under "/data/up" becomes "/data/x.txt", which lacks the
                                    // "/data/up/" prefix.
                                    if (!isInsideFolder(fileFolder, fileName)) {
                                        LogUtils.d("skip upload file outside folder: " + fileName);
                                        continue;
                                    }
                                    FileUploadWork.start(0L, fileFolder + "/" + fileName);
                                }
                            }
                        } catch (Exception exception) {
                            LogUtils.d("checkUploadFile exception: " + exception.getMessage());
                            exception.printStackTrace();
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            });
        } else {
            LogUtils.i("folder not exist or upload list is empty");
        }
    }

    public ConcurrentHashMap<String, ProgressRequestListener> getListenerHashMap() {
        return listenerHashMap;
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments. The trailing separator on the
     * prefix stops a sibling such as "/data/upload" from matching "/data/up". An IOException
     * thrown here ends the caller's loop in its catch block.
     */
    private static boolean isInsideFolder(String folder, String fileName) throws IOException {
        if (folder == null || fileName == null) {
            return false;
        }
        String basePath = new File(folder).getCanonicalPath();
        String targetPath = new File(folder + "/" + fileName).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * Progress sink for one path's upload: start posts a refresh event, and onRequestProgress
     * writes progress on io, reads the row back and calls the caller's listener on the main
     * thread.
     */
    class UploadProgressListener implements ProgressRequestListener {

        final String filePath;
        final UploadFileData uploadFileData;

        UploadProgressListener(String filePath, UploadFileData uploadFileData) {
            this.filePath = filePath;
            this.uploadFileData = uploadFileData;
        }

        @Override
        public void start() {
            LogUtils.i("upload start success: " + filePath);
            LiveDataBus.get().with("transfer_file_upload_refresh_all").postValue(uploadFileData.getFileName());
        }

        @Override
        public void onRequestProgress(int progress, String folder, String fileName, boolean finish) {
            Observable.just("start")
                    .map(ignored -> {
                        // The row is read back after the write so the status check below sees its
                        // current value. For example, once a cancel has set ERROR or PAUSE, no
                        // further progress reaches the caller.
                        EasyDbHepler.refreshUploadProgress(progress, folder, fileName, uploadFileData.getFolder(), uploadFileData.getFileName());
                        return EasyDbHepler.getUploadDataByFilePath(uploadFileData.getFolder(), uploadFileData.getFileName());
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UploadFileData>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(UploadFileData uploadFileData) {
                            // The caller's listener is looked up on every callback, so one
                            // registered mid-upload starts receiving progress, and none is called
                            // after cancel removes it.
                            ProgressRequestListener progressRequestListener = listenerHashMap.get(filePath);
                            if (progressRequestListener != null && uploadFileData.getTransferStatus() == UPLOAD_STATUS_UPLOADING) {
                                progressRequestListener.onRequestProgress(progress, folder, fileName, finish);
                            }
                        }
                        @Override
                        public void onError(Throwable e) {
                            LogUtils.i("onError: " + e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }
}
