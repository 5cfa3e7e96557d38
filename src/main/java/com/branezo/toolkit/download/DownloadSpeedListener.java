/*
 * Receives okdownload callbacks for one url-plus-folder key and mirrors them into the transfer
 * table. infoReady records the total length that progress later uses for the percentage and text,
 * so it must run first. Each progress callback writes percentage, text and speed, re-reads the
 * row, and forwards to the registered DownloadProgressListener only while the row is DOWNLOADING.
 * taskEnd maps the end cause to COMPLETE, PAUSE or ERROR, posts a LiveDataBus refresh, and on
 * completion removes this listener from DownloadManager's map; the remaining callbacks only log or
 * do nothing.
 */
package com.branezo.toolkit.download;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.Util;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import com.branezo.toolkit.bean.TransferData;
import com.branezo.toolkit.db.TabcontrolDb;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.FileUtils;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.RxJavaUtils;
import com.branezo.toolkit.utils.TimeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;

public class DownloadSpeedListener extends DownloadListener4WithSpeed {
    private DownloadProgressListener downloadProgressListener;
    private String readableTotalLength;
    /**
     * Zero until infoReady runs; progress divides by it.
     */
    private long totalLength;

    @Override
    public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockSpeed) {
        LogUtils.i("【7、blockEnd】" + blockIndex);
    }

    @Override
    public void taskStart(DownloadTask task) {
        LogUtils.i("【1、taskStart】");
    }

    @Override
    public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel model) {
        totalLength = info.getTotalLength();
        readableTotalLength = Util.humanReadableBytes(totalLength, true);
        LogUtils.i("【2、infoReady】当前进度" + info.getTotalOffset() / (float) totalLength * 100 + "%，" + info.toString());
    }

    @Override
    public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {
        LogUtils.i("【3、connectStart】" + blockIndex);
    }

    @Override
    public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {
        LogUtils.i("【4、connectEnd】" + blockIndex + "，" + responseCode);
    }

    @Override
    public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset, SpeedCalculator blockSpeed) {
    }

    @Override
    public void progress(DownloadTask downloadTask, long currentOffset, SpeedCalculator taskSpeed) {
        final String progressText = Util.humanReadableBytes(currentOffset, true)
                + "/" + readableTotalLength;
        final String speed = taskSpeed.speed();
        // Float division, e.g. 512000 of 1024000 bytes gives 50.0, stored as 50 after the int
        // cast; a zero total gives Infinity or NaN instead of throwing.
        final float percent = currentOffset / (float) totalLength * 100;
        // The update and re-read happen on the scheduler set by RxJavaUtils.applySchedulers, and
        // the re-read row decides whether the UI hears about this progress.
        Observable.create(new ObservableOnSubscribe<TransferData>() {
            @Override
            public void subscribe(ObservableEmitter<TransferData> emitter) throws Exception {
                //刷新下载百分比、下载进度、下载速度
                TabcontrolDb.getInstance().getTransferDao().updateTransferProgress((int) percent,
                        progressText,
                        speed,
                        downloadTask.getUrl(),
                        downloadTask.getParentFile().toString());
                // If no row exists the lookup yields null, which RxJava rejects in onNext and
                // reports to onError, where it is logged; no progress is forwarded then.
                emitter.onNext(TabcontrolDb.getInstance().getTransferDao().getByTypeAndUrl(downloadTask.getUrl(), downloadTask.getParentFile().toString()));
            }
        }).compose(RxJavaUtils.applySchedulers())
                .subscribe(new Observer<TransferData>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(TransferData transferData) {
                        // 通知下载进度（仅下载中状态）
                        if (downloadProgressListener != null) {
                            // Checking the stored status means a task marked paused or errored in
                            // the table stops reporting, even if okdownload delivers a few more
                            // callbacks.
                            if (transferData.getTransferStatus() == DownloadManager.DOWNLOAD_STATUS_DOWNLOADING){
                                downloadProgressListener.fetchProgress(downloadTask, progressText, speed, percent);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LogUtils.i("onError: " + throwable.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void taskEnd(DownloadTask downloadTask, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
        LogUtils.i("【8、taskEnd】" + cause.name() + "：" + (realCause != null ? realCause.getMessage() : "无异常"));
        if (cause == EndCause.COMPLETED) {//任务完成
            LogUtils.i("任务完成");
            // 更改旧下载任务下载状态为下载完成，下载更新时间，文件大小，并且刷新
            ThreadManager.getDataBaseThreadPool().add(new Runnable() {
                @Override
                public void run() {
                    // File time and size are taken from the finished file on disk, not from the
                    // callback's counters.
                    TabcontrolDb.getInstance().getTransferDao().updateTransferStatusAndTime(DownloadManager.DOWNLOAD_STATUS_COMPLETE,
                            TimeUtils.allTimeTransDate(downloadTask.getFile().lastModified()),
                            downloadTask.getUrl(),
                            downloadTask.getParentFile().toString(),
                            FileUtils.getFileSize(downloadTask.getFile().length()));
                    LiveDataBus.get()
                            .with("transfer_file_download_refresh_all")
                            .postValue(downloadTask.getUrl());
                }
            });
            // Only completion removes the listener; after cancel or error it stays in the map, so
            // a later enqueue of the same key gets this instance with its progress listener still
            // set.
            DownloadManager.instance().getListenersManager().remove(downloadTask.getUrl() + downloadTask.getParentFile());
        } else if (cause == EndCause.CANCELED) {//任务被暂停
            LogUtils.i("【taskCancel】" + cause.name());
            //更改传输数据状态并刷新回调
            ThreadManager.getDataBaseThreadPool().add(new Runnable() {
                @Override
                public void run() {
                    TabcontrolDb.getInstance().getTransferDao().updateTransferStatus(DownloadManager.DOWNLOAD_STATUS_PAUSE, downloadTask.getUrl(), downloadTask.getParentFile().toString());
                    LiveDataBus.get()
                            .with("transfer_file_download_processing")
                            .postValue(downloadTask.getUrl());
                }
            });
        } else if (cause == EndCause.ERROR || cause == EndCause.FILE_BUSY || cause == EndCause.SAME_TASK_BUSY || cause == EndCause.PRE_ALLOCATE_FAILED) {//任务异常
            // These error-like causes are all written as ERROR; a cause outside the three checks
            // writes nothing.
            LogUtils.i("【taskEnd】" + cause.name());
            //更改传输数据状态并刷新回调
            ThreadManager.getDataBaseThreadPool().add(new Runnable() {
                @Override
                public void run() {
                    TabcontrolDb.getInstance().getTransferDao().updateTransferStatus(DownloadManager.DOWNLOAD_STATUS_ERROR, downloadTask.getUrl(), downloadTask.getParentFile().toString());
                    LiveDataBus.get()
                            .with("transfer_file_download_processing")
                            .postValue(downloadTask.getUrl());
                }
            });
        }
    }

    /**
     * Replaces any earlier callback on this instance; since the instance is shared per URL and
     * folder, the last caller wins, and null turns forwarding off.
     */
    public void setTransferProgressListener(DownloadProgressListener downloadProgressListener) {
        this.downloadProgressListener = downloadProgressListener;
    }
}
