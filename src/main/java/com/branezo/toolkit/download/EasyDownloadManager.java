/*
 * Downloads app packages with OkDownload and hands finished files to a silent installer. JSON task
 * data is parsed into apps, filtered to those missing or outdated, and turned into download tasks
 * tagged with package name, MD5 and business task id, which go onto one of three serial queues.
 * All queues and direct enqueues report to one shared listener. That listener starts a watchdog
 * for each running task, retries errors after a minute, and reports failure once retries run out.
 * Completed or watchdog-rescued downloads then go to installPackage, which checks the MD5, blocks
 * repeat installs, and passes every task id registered for the URL.
 */
package com.branezo.toolkit.download;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadContextListener;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.branezo.toolkit.bean.AppPolicy;
import com.branezo.toolkit.bean.KioskApp;
import com.branezo.toolkit.bean.OemRestrictionsData;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.AppUtils;
import com.branezo.toolkit.utils.EncryptUtils;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.PackageInstallationUtils;
import com.branezo.toolkit.utils.PathUtils;
import com.branezo.toolkit.utils.SPUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EasyDownloadManager {
    /**
     * Indexes into serialQueueList. The constructor creates exactly three queues, so valid values
     * are 0 to 2; the silent-install index works out to 1 + 1 = 2.
     */
    public static final int QUEUE_INDEX_SINGLE = 0;
    public static final int QUEUE_INDEX_MULTIPLE = 1;
    public static final int QUEUE_INDEX_SILENT_INSTALL = QUEUE_INDEX_MULTIPLE + 1;

    private static volatile EasyDownloadManager instance;
    /**
     * Filled with three queues in the constructor and never resized.
     */
    private final List<DownloadSerialQueue> serialQueueList = new ArrayList<>(3);
    /**
     * One static counter covers every task and queue. It grows on each scheduled retry and resets
     * to 0 on a successful end or once failure is reported.
     */
    private static int retryCount;
    /**
     * After three re-enqueues, the next error reports failure instead of retrying.
     */
    private static int retryMaxCount = 3;

    /** addTag 用到的下标 */
    private static final int PKGNAME_TAG = 0;
    private static final int MD5_TAG = 1;
    /**
     * The task-id tag is read back with toString() and parsed, so any tag value whose text is a
     * positive long is accepted.
     */
    private static final int TASKID_TAG = 2;

    /** 按 URL 登记的业务任务号，安装时一并取出 */
    private static final Map<String, Set<Long>> TASK_IDS = new ConcurrentHashMap<>();

    /** 被看门狗主动中断、结束后仍需走安装的任务 id */
    private static final Set<Integer> RESCUED = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /** 正在监测卡住的下载任务 id（防同一任务重复起勾） */
    private static final Set<Integer> WATCHING = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /** 已发起安装的「文件路径+MD5」指纹，60 秒内不再重复安装同一份 */
    private static final Set<String> INSTALLING = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Delay in seconds between watchdog rounds, and before the first round.
     */
    private static final long WATCHDOG_INTERVAL_SECONDS = 20;
    private static final int WATCHDOG_MAX_ROUNDS = 180;     // 60 分钟上限
    private static final int WATCHDOG_STUCK_ROUNDS = 2;     // 连续 2 轮文件已满仍未结束才判卡住
    /**
     * How long an install fingerprint stays in INSTALLING before a scheduled task removes it.
     */
    private static final long INSTALL_GUARD_SECONDS = 60;

    /**
     * Compares the main looper's thread with the caller's thread. taskEnd uses this to decide
     * whether its one-minute retry wait must move off the current thread.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Double-checked lazy singleton. The volatile field lets the unlocked first check see a fully
     * built instance.
     */
    public static EasyDownloadManager instance() {
        if (instance == null) {
            synchronized (EasyDownloadManager.class) {
                if (instance == null) {
                    instance = new EasyDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * commonListener is declared further down, but field initializers run before the constructor
     * body, so each queue receives the non-null shared listener.
     */
    private EasyDownloadManager() {
        for (int i = 0; i < 3; i++) {
            serialQueueList.add(new DownloadSerialQueue(commonListener));
        }
    }

    /**
     * Delegates to the queue at that index; an index outside 0..2 throws
     * IndexOutOfBoundsException.
     */
    public void resume(int index) {
        serialQueueList.get(index).resume();
    }

    public void addTask(DownloadTask task, int queueIndex) {
        // The id is registered before the task reaches the queue, so it is already recorded when
        // the download ends and drainTaskIds collects it.
        registerTaskId(task);
        serialQueueList.get(queueIndex).addTask(task);
    }

    /** 把任务的业务任务号登记到其 URL 上 */
    private static void registerTaskId(DownloadTask task) {
        // Null, unparsable or non-positive ids are ignored. A parse failure is caught and only
        // logged, so the task is still queued.
        Object tag = task.getTag(TASKID_TAG);
        if (tag == null) {
            return;
        }
        try {
            long taskId = Long.parseLong(tag.toString());
            if (taskId <= 0) {
                return;
            }
            // If two threads create a set for the same URL at once, put returns the set it
            // replaced, and those ids are copied into the new one.
            Set<Long> ids = TASK_IDS.get(task.getUrl());
            if (ids == null) {
                // Insertion order is kept, so ids come out of drainTaskIds in the order they were
                // registered.
                ids = Collections.synchronizedSet(new LinkedHashSet<>());
                Set<Long> exists = TASK_IDS.put(task.getUrl(), ids);
                if (exists != null) {
                    ids.addAll(exists);
                }
            }
            ids.add(taskId);
        } catch (Exception e) {
            LogUtils.w("登记下载任务号失败：" + tag);
        }
    }

    /** 取出某 URL 至今登记的全部业务任务号，并清空该 URL 的登记 */
    private static long[] drainTaskIds(String url, long currentTaskId) {
        // Builds the result with the current id first, then the registered ids, dropping
        // duplicates. For example, current 7 with registered {3, 7, 9} gives [7, 3, 9]; current 0
        // gives just [3, 7, 9].
        LinkedHashSet<Long> ids = new LinkedHashSet<>();
        if (currentTaskId > 0) {
            ids.add(currentTaskId);
        }
        // Removing the entry means a later download of the same URL starts with an empty
        // registration.
        Set<Long> registered = TASK_IDS.remove(url);
        if (registered != null) {
            // addAll iterates the synchronized set, and iteration needs the set's own lock held by
            // hand.
            synchronized (registered) {
                ids.addAll(registered);
            }
        }
        long[] result = new long[ids.size()];
        int i = 0;
        for (Long id : ids) {
            result[i++] = id;
        }
        return result;
    }

    /**
     * 下载看门狗：按固定间隔巡查，下载文件已填满却任务未结束且连续 N 轮如此，
     * 校验 MD5 通过（或无 MD5）后主动结束任务并走安装。
     */
    void startWatchdog(final DownloadTask task) {
        // taskStart fires again on every retry. add returns false while a watchdog for this id is
        // already running, so each task gets only one chain.
        if (!WATCHING.add(task.getId())) {
            return;
        }
        // Single-element arrays let the anonymous Runnable update its counters across its own
        // rescheduled runs.
        final int[] round = {0};
        final int[] stuck = {0};
        ThreadManager.executeWithDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    round[0]++;
                    // Once the task stops running, the id leaves WATCHING so a later taskStart for
                    // it can attach a fresh watchdog.
                    if (StatusUtil.getStatus(task) != StatusUtil.Status.RUNNING) {
                        // 已不在运行，交给回调处理
                        WATCHING.remove(task.getId());
                        return;
                    }
                    BreakpointInfo info = StatusUtil.getCurrentInfo(task);
                    File file = task.getFile();
                    // Counts as filled only when the total length is known, the reported offset
                    // has reached it, and the file on disk has exactly that many bytes.
                    boolean filled = info != null
                            && info.getTotalLength() > 0
                            && info.getTotalOffset() >= info.getTotalLength()
                            && file != null && file.exists()
                            && file.length() == info.getTotalLength();
                    // Any round that is not filled resets the count. Filled, not filled, filled
                    // gives 1, 0, 1, so rescue needs two filled rounds in a row, about 40 seconds.
                    stuck[0] = filled ? stuck[0] + 1 : 0;
                    if (stuck[0] >= WATCHDOG_STUCK_ROUNDS) {
                        // 长度够不代表内容对：有 MD5 时先校验，不符就继续等待
                        Object md5Tag = task.getTag(MD5_TAG);
                        // A missing MD5 tag becomes an empty string, which skips the hash check
                        // below.
                        String expectMd5 = md5Tag == null ? "" : md5Tag.toString();
                        if (!TextUtils.isEmpty(expectMd5)
                                && !TextUtils.equals(expectMd5, EncryptUtils.getFileMD5(file.getAbsolutePath()))) {
                            LogUtils.w("看门狗：" + task.getUrl() + " 长度已满但校验值不符，继续等待");
                            stuck[0] = 0;   // 重新计数
                        } else {
                        LogUtils.w("看门狗：" + task.getUrl() + " 已完整（" + file.length()
                                + " 字节）但任务未结束，主动收尾并安装");
                        // RESCUED is set before cancel(), so the taskEnd that the cancel produces
                        // finds the id and installs despite its non-COMPLETED cause.
                        WATCHING.remove(task.getId());
                        RESCUED.add(task.getId());
                        task.cancel();
                        return;
                        }
                    }
                    // Reschedules this same Runnable. On round 180 it stops instead, and the log
                    // reports 180 × 20 / 60 = 60 minutes.
                    if (round[0] < WATCHDOG_MAX_ROUNDS) {
                        ThreadManager.executeWithDelay(this, WATCHDOG_INTERVAL_SECONDS);
                    } else {
                        WATCHING.remove(task.getId());
                        LogUtils.w("看门狗：" + task.getUrl() + " 巡查 " + (WATCHDOG_MAX_ROUNDS
                                * WATCHDOG_INTERVAL_SECONDS / 60) + " 分钟仍未结束，停止巡查");
                    }
                } catch (Throwable e) {
                    // Any error also ends watching, so the id is not left blocking a future
                    // watchdog.
                    WATCHING.remove(task.getId());
                    LogUtils.w("看门狗异常：" + e);
                }
            }
        }, WATCHDOG_INTERVAL_SECONDS);
    }

    /**
     * Starts the serial queue at that index, which runs its tasks one at a time with
     * commonListener.
     */
    public void enqueue(int index) {
        serialQueueList.get(index).enqueue();
    }

    /**
     * Skips the serial queues and starts one task at priority 10. It still uses commonListener, so
     * the watchdog, retries and install all apply. An empty URL creates no task.
     */
    public void enqueue(AppPolicy appPolicy, long taskId) {
        if (TextUtils.isEmpty(appPolicy.getUrl())) {
            return;
        }
        DownloadTask task = createTask(appPolicy.getUrl(), appPolicy.getPkgName(), appPolicy.getMd5(), 10, taskId);
        registerTaskId(task);
        task.enqueue(commonListener);
    }

    public DownloadTask createTask(String url, String pkgName, String md5, int pri, long taskId) {
        // Files go into the app's external download directory. setPassIfAlreadyCompleted(false)
        // fetches again even if a completed copy exists. Progress callbacks arrive at most once
        // per 1000 ms.
        DownloadTask task = new DownloadTask.Builder(url, PathUtils.getExternalAppDownloadFile())
                .setMinIntervalMillisCallbackProcess(1000)
                .setPassIfAlreadyCompleted(false)
                .setPriority(pri)
                .build();

        // These three tags are what the listener, watchdog and installPackage read back later by
        // index.
        task.addTag(PKGNAME_TAG, pkgName);
        task.addTag(MD5_TAG, md5);
        task.addTag(TASKID_TAG, taskId);
        return task;
    }

    /**
     * 创建下载队列的task任务并开始下载
     *
     * @param taskData 下载信息
     */
    public void startInstallTask(final TaskData taskData, final long taskId) {
        if (taskData == null) {
            LogUtils.e("download task is empty");
            return;
        }
        // JSON parsing and the installed-version checks run on the default thread pool, not on the
        // caller's thread.
        ThreadManager.getDefaultThreadPool().add(new Runnable() {
            @Override
            public void run() {
                String downTaskStr = taskData.getExtend();
                LogUtils.d("download task :" + downTaskStr);

                // The extend field is expected to hold a JSON array of KioskApp objects.
                final List<KioskApp> packageList = GsonUtils.fromJson(downTaskStr, new TypeToken<List<KioskApp>>() {
                }.getType());
                checkInstallTask(packageList, taskId);
            }
        });
    }

    /**
     * Filters all apps first and only then creates tasks. A NameNotFoundException from
     * isDownloadApk therefore aborts the whole batch before anything is queued. The silent-install
     * queue is started even when nothing was added.
     */
    public void checkInstallTask(final List<KioskApp> packageList, final long taskId) {
        try {
            if (packageList == null || packageList.size() == 0) {
                LogUtils.e("down load packageList is empty");
                return;
            }
            List<KioskApp> downAppList = new ArrayList<>();
            for (KioskApp p : packageList) {
                // Null entries and entries without a package name are skipped; the rest of the
                // list is still checked.
                if (p == null || TextUtils.isEmpty(p.getPkgName())) {
                    LogUtils.e("down load packageList is empty");
                    continue;
                }
                if (isDownloadApk(p)) {
                    downAppList.add(p);
                }
            }

            for (KioskApp p : downAppList) {
                DownloadTask task = createTask(p.getUrl(), p.getPkgName(), p.getMd5(), 10, taskId);
                // All tasks share the one business taskId and go to the silent-install queue, so
                // they download one after another.
                addTask(task, EasyDownloadManager.QUEUE_INDEX_SILENT_INSTALL);
            }
            enqueue(EasyDownloadManager.QUEUE_INDEX_SILENT_INSTALL);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建下载队列的task任务并开始下载
     *
     * @param taskData 下载信息
     */
    public void startInstallOEMConfigTask(final TaskData taskData, final long taskId) {
        if (taskData == null) {
            LogUtils.e("download task is empty");
            return;
        }
        ThreadManager.getDefaultThreadPool().add(new Runnable() {
            @Override
            public void run() {
                String downTaskStr = taskData.getExtend();
                LogUtils.d("download task :" + downTaskStr);

                // The single app described by the OEM config JSON is copied into a one-element
                // KioskApp list and run through the same check-and-queue path.
                OemRestrictionsData data = OemRestrictionsData.parseJson(downTaskStr);
                KioskApp app = new KioskApp();
                app.setSize(data.getSize());
                app.setUrl(data.getUrl());
                app.setVersionCode(data.getVersionCode());
                app.setPkgName(data.getPkgName());
                app.setMd5(data.getMd5());
                List<KioskApp> apps = new ArrayList<>();
                apps.add(app);
                checkInstallTask(apps, taskId);
            }
        });

    }

    /**
     * 检测该apk是否需要下载安装
     */
    private boolean isDownloadApk(KioskApp p) throws PackageManager.NameNotFoundException {
        // An empty URL also returns false, although the log text mentions only the package name.
        if (TextUtils.isEmpty(p.getPkgName()) || TextUtils.isEmpty(p.getUrl())) {
            LogUtils.e("check Download apk error: packagename is empty");
            return false;
        }
        // An app that is not installed always needs a download.
        if (!AppUtils.isAppInstalled(p.getPkgName())) {
            return true;
        }
        int localCode = AppUtils.getAppVersionCode(p.getPkgName());
        // An installed app is downloaded only if the server gives a positive version code above
        // the local one. Server 12 against local 10 downloads; server 0 or 10 does not.
        if (p.getVersionCode() > 0 && p.getVersionCode() > localCode) {
            return true;
        }
        LogUtils.e(p.getPkgName() + " current version " + localCode + " don't download");
        return false;
    }

    private void startDownLoad(List<KioskApp> packageList) {
        if (packageList == null || packageList.isEmpty()) {
            return;
        }
        LogUtils.d("getExternalAppDownloadPath----->"+ PathUtils.getExternalAppDownloadPath());

        // Binds every URL into one DownloadContext under the download directory and runs them
        // serially through commonListener. Only package and MD5 tags are set, so installPackage
        // sees task id 0 and relies on ids registered for the URL.
        DownloadContext.QueueSet queueSet = new DownloadContext.QueueSet();
        DownloadContext.Builder builder = queueSet
                .setParentPathFile(PathUtils.getExternalAppDownloadFile())
                .setMinIntervalMillisCallbackProcess(1500)
                .commit();
        for (KioskApp p : packageList) {
            builder.bind(p.getUrl())
                    .addTag(PKGNAME_TAG, p.getPkgName())
                    .addTag(MD5_TAG, p.getMd5());
        }
        builder.setListener(new DownloadContextListener() {
            @Override
            public void queueEnd(DownloadContext context) {
                LogUtils.d("queueEnd--");
            }

            @Override
            public void taskEnd(DownloadContext context, DownloadTask task, EndCause cause, Exception realCause, int remainCount) {
                LogUtils.d("taskEnd:" + task.getUrl());
            }
        });
        DownloadContext context = builder.build();
        context.startOnSerial(commonListener);
    }

    /**
     * The single listener shared by all three queues and by direct enqueues. It drives the
     * watchdog, retries, failure reporting and install.
     */
    private final DownloadListener commonListener = new DownloadListener() {
        @Override
        public void taskStart(DownloadTask task) {
            LogUtils.d("taskStart--:" + task.getFilename(), true);
            // 挂上下载看门狗
            startWatchdog(task);
        }

        @Override
        public void connectTrialStart(DownloadTask task, Map<String, List<String>> requestHeaderFields) {
            LogUtils.d("connectTrialStart--:" + task.getFilename());
        }

        @Override
        public void connectTrialEnd(DownloadTask task, int responseCode, Map<String, List<String>> responseHeaderFields) {
            LogUtils.d("connectTrialEnd--:" + task.getFilename() + "---responseCode:" + responseCode);
        }

        @Override
        public void downloadFromBeginning(DownloadTask task, BreakpointInfo info, ResumeFailedCause cause) {
            LogUtils.d("downloadFromBeginning--:" + task.getFilename());
        }

        @Override
        public void downloadFromBreakpoint(DownloadTask task, BreakpointInfo info) {
            LogUtils.d("downloadFromBreakpoint--:" + task.getFilename());
        }

        @Override
        public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {
            LogUtils.d("connectStart--:" + task.getFilename());
        }

        @Override
        public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {
            LogUtils.d("connectEnd--:" + task.getFilename());
        }

        @Override
        public void fetchStart(DownloadTask task, int blockIndex, long contentLength) {
            LogUtils.d("fetchStart--:" + task.getFilename());
        }

        @Override
        public void fetchProgress(DownloadTask task, int blockIndex, long increaseBytes) {
            LogUtils.d("fetchProgress--:" + task.getFilename() + "  blockIndex:" + blockIndex +"==increaseBytes:" + increaseBytes);
            // Percent is offset / total × 100. For example, 5,000,000 of 20,000,000 bytes gives
            // 25.0. It is posted to the UI bus only in single-kiosk mode.
            BreakpointInfo info =  StatusUtil.getCurrentInfo(task);
            if(info != null) {
                float p = (float) info.getTotalOffset()/info.getTotalLength() * 100;
                LogUtils.d("【当前进度】" + p + "%");
                if(TextUtils.equals(SPUtils.instance().getString("kiosk_mode_key"), "kiosk_mode_single")) {
                    LiveDataBus.get().with("single_kiosk_download_percent").postValue(p);
                }
            }
        }

        @Override
        public void fetchEnd(DownloadTask task, int blockIndex, long contentLength) {
            LogUtils.d("fetchEnd--:" + task.getFilename() + "  contentLength:" + contentLength);
        }

        @Override
        public void taskEnd(final DownloadTask downloadTask, EndCause cause, Exception e) {
            // Read once here and reused, both for the completion broadcast and as the launch flag
            // passed to installPackage.
            boolean isSingleKioskMode = TextUtils.equals(SPUtils.instance().getString("kiosk_mode_key"), "kiosk_mode_single");
            if(e != null) {
                LogUtils.e("taskEnd--:" + downloadTask.getFilename() + "==error:" + e.getMessage(), true);
                e.printStackTrace();
                // Retries only if the task is not recorded as completed and the shared counter is
                // still below 3. Otherwise the counter resets and failure is reported.
                if(!StatusUtil.isCompletedOrUnknown(downloadTask).equals(StatusUtil.Status.COMPLETED) && retryCount < retryMaxCount){
                    retryCount++;
                    // On the main thread, the 60-second wait runs on a new thread. On any other
                    // thread, the callback thread itself sleeps for a minute before re-enqueueing.
                    if (isMainThread()) {
                        new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                SystemClock.sleep(60 * 1000);
                                downloadTask.enqueue(commonListener);
                                LogUtils.d("start download retry:" + retryCount+",isMainThread:"+ EasyDownloadManager.isMainThread());

                            }
                        }.start();
                    }else{
                        LogUtils.d("start download retry:" + retryCount+",isMainThread:"+ EasyDownloadManager.isMainThread()+",Delayed execution:" + 60 * 1000);
                        SystemClock.sleep(60 * 1000);
                        downloadTask.enqueue(commonListener);

                    }
                }else {
                    retryCount = 0;
                    LogUtils.e("Exceeded the maximum download retry count,report error!");
                    Object pkgName = downloadTask.getTag(PKGNAME_TAG);
                    // Passes 0 as the current id, so the report carries every id registered for
                    // this URL and clears that registration.
                    PackageInstallationUtils.reportFailure(pkgName == null ? null : pkgName.toString(),
                            drainTaskIds(downloadTask.getUrl(), 0));
                }
            }else{
                LogUtils.d("taskEnd--:" + downloadTask.getFilename(), true);
                retryCount = 0;
                if(isSingleKioskMode) {
                    LiveDataBus.get().with("single_kiosk_download_complete").postValue("complete");
                }
            }
            // 仅在下载完成或被看门狗主动收尾时安装
            boolean isRescued = RESCUED.remove(downloadTask.getId());
            if (cause != EndCause.COMPLETED && !isRescued) {
                LogUtils.w("下载未完成（" + cause + "），不安装：" + downloadTask.getUrl());
                return;
            }
            // Runs even after an error callback if the cause is COMPLETED or the task was rescued.
            // The launch flag is true only in single-kiosk mode.
            installPackage(downloadTask, isSingleKioskMode);
        }
    };

    /**
     * Checks and installs on the thread pool. Order: MD5 check, task-id parse, duplicate guard, id
     * drain, then the installer call.
     */
    public void installPackage(final DownloadTask downloadTask, boolean launch){
        // 在线程池中校验并安装
        ThreadManager.getDefaultThreadPool().add(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null task or file returns before any guard entry is made or any ids are
                    // drained.
                    if(null == downloadTask || downloadTask.getFile() == null){
                        LogUtils.e("download error===task empty");
                        return;
                    }
                    try {
                        String pkgName = (downloadTask.getTag(PKGNAME_TAG) != null)?  downloadTask.getTag(PKGNAME_TAG).toString() : null;

                        // 服务端 MD5 与本地文件 MD5 不一致则不安装；服务端没给 MD5（空）时不校验
                        if (downloadTask.getTag(MD5_TAG) != null && !TextUtils.isEmpty(downloadTask.getTag(MD5_TAG).toString())) {
                            String serverMD5 = downloadTask.getTag(MD5_TAG).toString();
                            String localMD5 = EncryptUtils.getFileMD5(downloadTask.getFile().getAbsolutePath());
                            if(!TextUtils.equals(serverMD5, localMD5)){
                                LogUtils.e("download file md5("+localMD5+") don't match server md5 ("+serverMD5 +")");
                                return;
                            }
                        }
                        // 当前任务的业务任务号，解析失败按 0 处理
                        long taskId = 0;
                        // A tag that does not parse leaves taskId at 0, and the install then
                        // relies only on ids registered for the URL.
                        if (downloadTask.getTag(TASKID_TAG) != null) {
                            try {
                                taskId = Long.parseLong(downloadTask.getTag(TASKID_TAG).toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // 同一文件+MD5 在 INSTALL_GUARD_SECONDS 内只发起一次安装
                        final String installKey = downloadTask.getFile().getAbsolutePath() + "#"
                                + (downloadTask.getTag(MD5_TAG) == null ? "" : downloadTask.getTag(MD5_TAG).toString());
                        // The key is the absolute file path, "#", and the MD5 tag text (empty if
                        // absent). add returns false while the same key is still held, so only the
                        // first caller installs.
                        if (!INSTALLING.add(installKey)) {
                            LogUtils.w("同一个包已在安装中，跳过重复安装：" + installKey);
                            return;
                        }
                        // The key is released after 60 seconds whether or not the install
                        // succeeds, so the same file can be installed again after that.
                        ThreadManager.executeWithDelay(new Runnable() {
                            @Override
                            public void run() {
                                INSTALLING.remove(installKey);
                            }
                        }, INSTALL_GUARD_SECONDS);

                        // Ids are drained only after passing the guard, so a skipped duplicate
                        // call leaves them for the call that installs.
                        long[] taskIdArr = drainTaskIds(downloadTask.getUrl(), taskId);
                        LogUtils.w("发起安装 " + pkgName + " taskIds=" + Arrays.toString(taskIdArr));
                        PackageInstallationUtils.installPackage(downloadTask.getFile(), pkgName, launch, taskId, taskIdArr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e("install failed===>"+e.getMessage());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Stops the queue at that index; an index outside 0..2 throws before the null check is
     * reached.
     */
    public void shutdown(int index){
        if(serialQueueList.get(index) != null){
            serialQueueList.get(index).shutdown();
        }
    }

    /**
     * Returns the internal list itself, so callers act directly on the live queues.
     */
    public List<DownloadSerialQueue> getSerialQueueList() {
        return serialQueueList;
    }

}
