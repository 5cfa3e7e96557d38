/*
 * Connects okdownload tasks to the transfer table. createTask builds a tagged task, and enqueue or
 * cancel each queue a status write and a LiveDataBus refresh on the database pool before acting on
 * the task. Listeners live one per url-plus-folder key in a shared concurrent map, so re-enqueuing
 * the same download reuses its DownloadSpeedListener until completion removes it.
 * executeSourceFileTask feeds a JSON file list through executeSingleFileTask, which skips files
 * whose local MD5 already matches.
 */
package com.branezo.toolkit.download;

import com.google.gson.reflect.TypeToken;
import com.liulishuo.okdownload.DownloadTask;
import com.branezo.toolkit.bean.SourceFileData;
import com.branezo.toolkit.bean.TransferData;
import com.branezo.toolkit.db.EasyDbHepler;
import com.branezo.toolkit.db.TabcontrolDb;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.EncryptUtils;
import com.branezo.toolkit.utils.FileUtils;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {
    /**
     * Volatile so the double-checked locking in instance() never publishes a partly built object;
     * the inner null check stops two threads that both passed the outer check from each creating a
     * manager.
     */
    private volatile static DownloadManager instance = null;
    private DownloadManager() {}
    public static DownloadManager instance(){
        if (null == instance) {
            synchronized (DownloadManager.class) {
                if (null == instance) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    //管理所有下载任务，enqueue 在主线程和 io 线程都会调用
    private final ConcurrentHashMap<String, DownloadSpeedListener> listenersManager = new ConcurrentHashMap<>();

    public static final int DOWNLOAD_STATUS_DOWNLOADING = 1;//下载中
    public static final int DOWNLOAD_STATUS_PAUSE = 2;//下载暂停
    public static final int DOWNLOAD_STATUS_COMPLETE = 3;//下载完成
    public static final int DOWNLOAD_STATUS_ERROR = 4;//下载错误

    private static final int MD5_TAG = 1;//文件md5
    private static final int TASK_ID_TAG = 2;//任务id

    /**
     * 新增下载任务
     *
     * @param task 下载任务
     */
    public void enqueue(DownloadTask task) {
        //下载时先将数据状态更改成下载中并刷新
        ThreadManager.getDataBaseThreadPool().add(new Runnable() {
            @Override
            public void run() {
                // This write runs on the database pool while task.enqueue below runs at once, so
                // the download can start before the row reads DOWNLOADING; progress that arrives
                // earlier is not forwarded to the progress listener.
                EasyDbHepler.updateTransferStatus(DOWNLOAD_STATUS_DOWNLOADING, task.getUrl(), task.getParentFile().toString());
                LiveDataBus.get()
                        .with("transfer_file_download_refresh_all")
                        .postValue(task.getUrl());
            }
        });
        String downloadUrl = task.getUrl() + task.getParentFile();
        task.enqueue(listenersManager.computeIfAbsent(downloadUrl, k -> new DownloadSpeedListener()));
    }

    /**
     * 取消下载任务
     *
     * @param task 下载任务
     */
    public void cancel(DownloadTask task) {
        //取消时先将数据状态更改成下载暂停并刷新
        ThreadManager.getDataBaseThreadPool().add(new Runnable() {
            @Override
            public void run() {
                // Written before cancelling; for a running task the listener's taskEnd then gets
                // CANCELED, writes PAUSE and posts on this channel again.
                EasyDbHepler.updateTransferStatus(DOWNLOAD_STATUS_PAUSE, task.getUrl(), task.getParentFile().toString());
                LiveDataBus.get()
                        .with("transfer_file_download_processing")
                        .postValue(task.getUrl());
            }
        });
        task.cancel();
    }

    /**
     * 创建下载任务
     *
     * @param url        下载地址
     * @param parentFile 保存目录
     * @param filename   文件名
     * @param md5        文件md5
     * @param priority   优先级
     * @param taskId     任务id
     * @return 下载任务
     */
    public DownloadTask createTask(String url, String parentFile, String filename, String md5, int priority, long taskId) {
        // The 1000 ms minimum interval limits progress callbacks, and the database update each one
        // makes, to about once a second.
        DownloadTask task = new DownloadTask.Builder(url, parentFile, filename)
                .setMinIntervalMillisCallbackProcess(1000)
                //  do re-download even if the task has already been completed in the past.
                .setPassIfAlreadyCompleted(false)
                .setPriority(priority)
                .build();
        task.addTag(MD5_TAG, md5);
        task.addTag(TASK_ID_TAG, taskId);
        return task;
    }

    /**
     * @return 获取下载任务监听器列表
     */
    public ConcurrentHashMap<String, DownloadSpeedListener> getListenersManager() {
        return listenersManager;
    }

    /**
     * 执行资源文件下载任务
     *
     * @param data 资源文件列表json
     */
    public void executeSourceFileTask(String data){
        List<SourceFileData> sourceFileDataList = GsonUtils.fromJson(data, new TypeToken<List<SourceFileData>>() {
        }.getType());
        for (SourceFileData sourceFileData: sourceFileDataList) {
            DownloadManager.instance().executeSingleFileTask(sourceFileData.getFolder(), sourceFileData.getFileName(), sourceFileData.getMd5(), sourceFileData.getUrl(), sourceFileData.getSize());
        }
    }

    /**
     * 执行单一资源文件下载
     */
    public void executeSingleFileTask(String folder, String fileName, String md5, String url, String size) {
        String path = folder + "/" + fileName;
        // Observable.just evaluates isFileExist on the calling thread immediately; only the map
        // body, with the MD5 hashing and database work, moves to the io scheduler.
        Observable.just(FileUtils.isFileExist(path)).map(new Function<Boolean, String>() {
            @Override
            public String apply(Boolean exist) throws Exception {
                if (exist == true) {
                    //拉取本地文件md5
                    if (md5.equals(EncryptUtils.getFileMD5(path))){
                        LogUtils.d("file md5 sample, do not download");
                        return "end";
                    } else {
                        LogUtils.d("file md5 different, update file");
                        enqueue(createTask(url, folder, fileName, md5, 5, 0));
                        return "end";
                    }
                } else {
                    // Status 0 matches none of the four constants; the row is inserted only when
                    // none exists for this URL and folder, so repeat calls add no duplicates.
                    if (TabcontrolDb.getInstance().getTransferDao().getByTypeAndUrl(url, folder) == null) {
                        TransferData transferData = new TransferData();
                        transferData.setTransferStatus(0);
                        transferData.setFileName(fileName);
                        transferData.setFolder(folder);
                        transferData.setFileSize(size);
                        transferData.setFileUrl(url);
                        transferData.setFileMd5(md5);
                        LogUtils.i("insert single transfer data");
                        TabcontrolDb.getInstance().getTransferDao().singleInsert(transferData);
                    }
                    LogUtils.i("source file download");
                    DownloadManager.instance().enqueue(DownloadManager.instance().createTask(url, folder, fileName, md5, 5, 0));
                    return "end";
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<String>() {
                       @Override
                       public void accept(String s) throws Exception {

                       }
                   }, new Consumer<Throwable>() {
                       @Override
                       public void accept(Throwable throwable) throws Exception {
                           throwable.printStackTrace();
                       }
                   }
        );
    }
}
