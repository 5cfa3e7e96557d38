/*
 * Dispatches server tasks by name through two static tables filled once in the static block:
 * ACTIONS for one-off commands and POLICIES for lasting settings, each entry an OrderFactory that
 * wraps a task in an Order. The waiting logic depends on the order of calls: takeOrder then
 * consumeAction for the response's actions, then takePolicy, orderCount and consumePolicy for the
 * policy list. Every Order goes through run, which records a single outcome on its TaskData and
 * forwards it. An action the policy list names again while it still runs is not rerun; RUNNING
 * lets consumePolicy attach to its eventual answer.
 */
package com.branezo.routerservice.policy;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.branezo.dpc.DpcSupport;
import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.dpc.kiosk.KioskUtils;
import com.branezo.dpc.kiosk.PinController;
import com.branezo.file.util.FileUtil;
import com.branezo.mdm.webclip.ShortcutUtil;
import com.branezo.mdm.webclip.WebClipStore;
import com.branezo.routerservice.CommandAdapter;
import com.branezo.routerservice.alert.AlertHandler;
import com.branezo.routerservice.appmanager.AppRestrictionsProxy;
import com.branezo.routerservice.db.MdmDbHelper;
import com.branezo.routerservice.filemanager.DownloadFileManager;
import com.branezo.routerservice.filemanager.UploadFileManager;
import com.branezo.routerservice.remotecontrol.RemoteControlManager;
import com.branezo.routerservice.ui.GetFileRemindActivity;
import com.branezo.routerservice.utils.AlarmUtils;
import com.branezo.routerservice.utils.HardwareScheduler;
import com.branezo.routerservice.utils.OemConfigUtils;
import com.branezo.routerservice.work.AppsReportWork;
import com.branezo.routerservice.work.TaskWork;
import com.branezo.settings.util.RenameDeviceDialog;
import com.branezo.system.core.DevicePolicyApiManager;
import com.branezo.system.core.PrefManager;
import com.branezo.system.core.TorchGuard;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.AppTimeFence;
import com.branezo.toolkit.bean.DeviceTimeFence;
import com.branezo.toolkit.bean.LocationFence;
import com.branezo.toolkit.bean.RemoveFilesData;
import com.branezo.toolkit.bean.ShortcutWebUrlData;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.bean.TaskResponse;
import com.branezo.toolkit.bean.TcpData;
import com.branezo.toolkit.commad.ICommand;
import com.branezo.toolkit.commad.IEvent;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Hands each server task to what carries it out, by its name: ICommand's actions (one-off
 * commands) and ICommand.Policy's policies (states kept until changed). Every task taken gets its
 * outcome: result "1" when applied, "2" when it failed or no handler knows its name, and "" while
 * it runs, which the report counts as not answered.
 */
public class PolicyBroker {
    private static final String TAG = "PolicyBroker";

    /**
     * Constructor references such as UserManagerPolicy::new fit this shape, so each table entry
     * builds a fresh Order for every task.
     */
    interface OrderFactory {
        Order create(TaskData taskData, long taskId);
    }

    /** A task carried out by code that is no Order of its own. */
    interface Handler {
        /**
         * May throw: handler() turns a throw into onError. Apart from that, the handler must
         * itself call one of the callbacks, possibly later and from another thread.
         */
        void handle(TaskData taskData, long taskId, Consumer<Void> onSuccess, Consumer<Exception> onError) throws Exception;
    }

    /**
     * Static and shared by every broker; entries are added only in the static block below.
     */
    static final Map<String, OrderFactory> POLICIES = new HashMap<>();
    static final Map<String, OrderFactory> ACTIONS = new HashMap<>();

    /** Actions still running, with what waits for their answer (the report of their batch). */
    private static final Map<TaskData, List<Consumer<Boolean>>> RUNNING = new IdentityHashMap<>();

    static {
        // Every name maps to the same UserManagerPolicy factory; the task handed to it carries the
        // name.
        for (String name : UserManagerPolicy.EXTRA_RESTRICTIONS.keySet()) {
            POLICIES.put(name, UserManagerPolicy::new);
        }
        for (String name : new String[]{ICommand.Policy.DISABLEHOTSPOT, ICommand.Policy.DISABLEWIFI,
                ICommand.Policy.DISABLEMOBILEDATA, ICommand.Policy.DISABLEBTTRANSFER, ICommand.Policy.DISABLECALL,
                ICommand.Policy.DISABLEMESSAGE, ICommand.Policy.DISABLEBTTRANSFERFILE, ICommand.Policy.DISABLENFCMODE,
                ICommand.Policy.DISABLEMICROPHONE, ICommand.Policy.DISABLEFLIGHTMODE, ICommand.Policy.DISABLEVOLUMESETTING,
                ICommand.Policy.DISABLESCREENBRIGHTNESSSETTING, ICommand.Policy.SYNCHRONIZEDATEANDTIME,
                ICommand.Policy.ONLYCHARGEUSB, ICommand.Policy.DISABLEEXTERNALSTORAGE, ICommand.Policy.DISABLEUNKNOWNSOURCES,
                ICommand.Policy.DISABLEUSBDEBUGGINGMODE, ICommand.Policy.DISABLEFACTORYRESET}) {
            POLICIES.put(name, UserManagerPolicy::new);
        }
        // The same LocationPolicyTask also serves the ACTION_LOCATION_ON and ACTION_LOCATION_OFF
        // actions below.
        POLICIES.put(ICommand.Policy.DISABLEGPS, LocationPolicyTask::new);
        POLICIES.put(ICommand.Policy.KEYGUARD_DISABLED_CONTROL, KeyGuardControlTask::new);
        POLICIES.put(ICommand.Policy.KIOSK_HARDENING, KioskHardeningPolicy::new);
        POLICIES.put(ICommand.Policy.WALLPAPER, WallPaperPolicy::new);
        POLICIES.put(ICommand.Policy.WIFICONFIGURATION, WifiPolicy::new);
        // Success is reported right after AlertHandler takes the data, without waiting for
        // anything it starts.
        POLICIES.put(ICommand.Policy.ALERTS, handler((task, id, ok, err) -> {
            AlertHandler.updateAlterData(task);
            ok.accept(null);
        }));
        // Each fence policy replaces its whole table when enabled and empties it when disabled;
        // the same helper serves all three tables.
        POLICIES.put(ICommand.Policy.LBS, fences(new TypeToken<List<LocationFence>>() {
        }, MdmDbHelper::updateAllLocations, MdmDbHelper::deleteLocations));
        POLICIES.put(ICommand.Policy.DEVICETIMEFENCE, fences(new TypeToken<List<DeviceTimeFence>>() {
        }, MdmDbHelper::updateAllDeviceTimeFence, MdmDbHelper::deleteDeviceTimeFence));
        POLICIES.put(ICommand.Policy.APPTIMEFENCE, fences(new TypeToken<List<AppTimeFence>>() {
        }, MdmDbHelper::updateAllAppTimeFence, MdmDbHelper::deleteAppTimeFence));
        POLICIES.put(ICommand.Policy.APPPOLICY, handler((task, id, ok, err) -> AppRestrictionsProxy.applyPolicy(id, task, ok, err)));
        POLICIES.put(ICommand.Policy.APPKIOSK, handler((task, id, ok, err) -> KioskUtils.handleAppKiosk(task, ok, err)));
        POLICIES.put(ICommand.Policy.CHECKCYCLE, handler((task, id, ok, err) -> {
            // number prefers a digit-only extend, else the value, and the int cast narrows it:
            // extend "30" gives 30, an empty extend with value 15 gives 15.
            PrefManager.getInstance().setCheckCycle((int) number(task));
            TaskWork.startPeriod(1);
            ok.accept(null);
        }));
        POLICIES.put(ICommand.Policy.WEBAPPS, handler((task, id, ok, err) -> {
            if (task.enable()) {
                // Enabled: the extend's list is saved before the shortcuts are created; disabled:
                // the store is cleared and the shortcuts deleted.
                WebClipStore.save(GsonUtils.fromJson(task.getExtend(), new TypeToken<List<ShortcutWebUrlData>>() {
                }.getType()));
                ShortcutUtil.createShortcut(ToolKitApp.getApplication());
            } else {
                WebClipStore.clear();
                ShortcutUtil.deleteShortcut(ToolKitApp.getApplication());
            }
            ok.accept(null);
        }));
        POLICIES.put(ICommand.Policy.ALERTCYCLE, handler((task, id, ok, err) -> {
            // The cycle is written before AlarmUtils.AlertCheck is called.
            SPUtils.instance().put("alert_cycle_key", (int) number(task));
            AlarmUtils.AlertCheck(ToolKitApp.getApplication());
            ok.accept(null);
        }));
        POLICIES.put(ICommand.Policy.OFFLINE_PROTECTION, handler((task, id, ok, err) -> {
            // 0 when disabled; otherwise number(task), so extend "600" stores 600L.
            SPUtils.instance().put("offline_auto_lock_period", task.enable() ? number(task) : 0L);
            ok.accept(null);
        }));
        POLICIES.put(ICommand.Policy.POWERONTIME, handler((task, id, ok, err) -> {
            if (task.enable()) {
                try {
                    // A Throwable from the alarm is wrapped as an Exception so that handler()
                    // reports it through onError.
                    AlarmUtils.setBootAlarm(ToolKitApp.getApplication(), number(task));
                } catch (Throwable e) {
                    throw new Exception(e);
                }
            } else {
                AlarmUtils.cancelBootAlarm(ToolKitApp.getApplication());
            }
            ok.accept(null);
        }));
        // Unlike POWERONTIME, these refuse a non-numeric extend instead of falling back to the
        // value.
        POLICIES.put(ICommand.Policy.POWEROFFTIME, powerSchedule(AlarmUtils.TASK_SHUTDOWN));
        POLICIES.put(ICommand.Policy.REBOOTTIME, powerSchedule(AlarmUtils.TASK_REBOOT));
        POLICIES.put(ICommand.Policy.FILEDOWNLOAD, handler((task, id, ok, err) -> {
            if (task.enable() && PrefManager.getInstance().getDownloadFileRemind()) {
                // "do not remind me again" was chosen: the schedule is set as the reminder's OK does
                DownloadFileManager.getInstance().checkSyncSchedule(task.getExtend());
            } else if (task.enable()) {
                // the user confirms first; the schedule is set from the reminder
                GetFileRemindActivity.start(task.getExtend(), "file_download");
            } else {
                DownloadFileManager.getInstance().clearSyncSchedule();
            }
            // Success is reported as soon as the reminder is started, before the user answers it.
            ok.accept(null);
        }));
        POLICIES.put(ICommand.Policy.FILEUPLOAD, handler((task, id, ok, err) -> {
            if (!task.enable()) {
                UploadFileManager.getInstance().clearSyncSchedule();
                ok.accept(null);
                return;
            }
            // Missing paths are found before arming, and the schedule is armed even when some are
            // missing; the task then fails with the list of missing paths.
            List<String> missing = UploadFileManager.missingFiles(task.getExtend());
            UploadFileManager.getInstance().checkSyncSchedule(task.getExtend());
            if (missing.isEmpty()) {
                ok.accept(null);
            } else {
                err.accept(new FileNotFoundException("no such file: " + missing));
            }
        }));
        POLICIES.put(ICommand.Policy.HARDWARE_SCHEDULE, handler((task, id, ok, err) -> {
            HardwareScheduler.apply(task, task.enable());
            ok.accept(null);
        }));
        POLICIES.put(ICommand.Policy.DISABLEFLASH, handler((task, id, ok, err) -> {
            // Disabling always succeeds; enabling fails when TorchGuard reports no camera with a
            // flash.
            if (!task.enable()) {
                TorchGuard.get().disable();
            } else if (!TorchGuard.get().enable()) {
                err.accept(new UnsupportedOperationException("no camera with a flash"));
                return;
            }
            ok.accept(null);
        }));

        ACTIONS.put(ICommand.ACTION_LAUNCH_APP, LaunchAppTask::new);
        ACTIONS.put(ICommand.ACTION_LOCATION, LocationTask::new);
        // Two names share LocationTask.
        ACTIONS.put(ICommand.POSITIONING, LocationTask::new);
        ACTIONS.put(ICommand.ACTION_LOCATION_ON, LocationPolicyTask::new);
        ACTIONS.put(ICommand.ACTION_LOCATION_OFF, LocationPolicyTask::new);
        ACTIONS.put(ICommand.ACTION_INSTALLAPP, InstallAppTask::new);
        ACTIONS.put(ICommand.INSTALL_AND_UPDATE_APP, InstallAndUpdateAppTask::new);
        ACTIONS.put(ICommand.ACTION_FACTORYRESET, WipeDataTask::new);
        ACTIONS.put(ICommand.ACTION_SENDMSG, MessageTask::new);
        ACTIONS.put(ICommand.ACTION_LOGCAPTURE, LogCaptureTask::new);
        ACTIONS.put(ICommand.ACTION_TCPING, TCPingTask::new);
        ACTIONS.put(ICommand.ACTION_REBOOT, handler((task, id, ok, err) -> {
            // Success is reported only if the reboot call returns.
            EasyDevicePolicyManager.instance().getDpcGateWay().reboot();
            ok.accept(null);
        }));
        ACTIONS.put(ICommand.ACTION_DATASYNC, handler((task, id, ok, err) -> {
            // The task id goes along to the data sync.
            TaskWork.dataSync(id);
            ok.accept(null);
        }));
        ACTIONS.put(ICommand.ACTION_CLEARPOLICY, handler((task, id, ok, err) -> {
            CommandAdapter.clearAllPolicy();
            ok.accept(null);
        }));
        ACTIONS.put(ICommand.ACTION_SOURCE_FILE, handler((task, id, ok, err) -> {
            GetFileRemindActivity.start(task.getExtend(), "source_file");
            ok.accept(null);
        }));
        ACTIONS.put(ICommand.ACTION_APPLISTREPORT, handler((task, id, ok, err) -> {
            AppsReportWork.start(0);
            ok.accept(null);
        }));
        ACTIONS.put(ICommand.ACTION_OEM_CONFIG, handler((task, id, ok, err) -> {
            OemConfigUtils.saveOemConfig(task, id);
            ok.accept(null);
        }));
        ACTIONS.put(ICommand.ACTION_UNINSTALL_OEM_CONFIG, handler((task, id, ok, err) -> {
            OemConfigUtils.removeOemConfig(task);
            ok.accept(null);
        }));
        ACTIONS.put(ICommand.ACTION_AUTO_UPDATE, handler((task, id, ok, err) -> {
            SPUtils.instance().put("sp_key_auto_update", task.enable());
            ok.accept(null);
        }));
        ACTIONS.put(ICommand.ACTION_PIN_APP, handler((task, id, ok, err) -> {
            // Only the first entry is used.
            List<PinApp> apps = GsonUtils.fromJson(task.getExtend(), new TypeToken<List<PinApp>>() {
            }.getType());
            if (apps == null || apps.isEmpty() || TextUtils.isEmpty(apps.get(0).pkgName)) {
                // A throw here reaches onError through handler().
                throw new IllegalArgumentException("pinApp needs [{\"pkgName\":…}]");
            }
            // pin waits up to ~8 s for the lock to hold
            ThreadManager.getDefaultThreadPool().add(() -> answer(PinController.pin(apps.get(0).pkgName, apps.get(0).minutes), ok, err));
        }));
        // Release runs on the pool like pin, and a false result, meaning nothing was pinned, is a
        // failure.
        ACTIONS.put(ICommand.ACTION_UNPIN_APP, handler((task, id, ok, err) -> ThreadManager.getDefaultThreadPool().add(() ->
                answer(PinController.release("unpinApp") ? null : "nothing is pinned", ok, err))));
        // 101: the server's own lock, which its unlock lifts whatever else holds the device
        ACTIONS.put(ICommand.ACTION_LOCK, handler((task, id, ok, err) ->
                answer(KioskUtils.lock(0, 101) ? null : "not device owner", ok, err)));
        // Uses the same 101 as lock, so this lifts the server's lock.
        ACTIONS.put(ICommand.ACTION_UNLOCK, handler((task, id, ok, err) ->
                answer(KioskUtils.unLock(0, 101) ? null : "not device owner", ok, err)));
        ACTIONS.put(ICommand.ACTION_POWER_OFF, handler((task, id, ok, err) -> {
            // Power-off now goes through the same alarm path as a scheduled power-off, with the
            // current time.
            armPowerAlarm(AlarmUtils.TASK_SHUTDOWN, System.currentTimeMillis());
            ok.accept(null);
        }));
        ACTIONS.put(ICommand.ACTION_UPDATE_DEVICE_NAME, handler((task, id, ok, err) -> {
            if (TextUtils.isEmpty(task.getExtend())) {
                throw new IllegalArgumentException("updateDeviceName needs the name in extend");
            }
            // The write's boolean becomes success, or a failure carrying the message.
            answer(RenameDeviceDialog.writeDeviceName(ToolKitApp.getApplication(), task.getExtend()) ? null : "the name was refused", ok, err);
        }));
        ACTIONS.put(ICommand.ACTION_SYNOTO, handler((task, id, ok, err) -> {
            List<TcpData> targets = GsonUtils.fromJson(task.getExtend(), new TypeToken<List<TcpData>>() {
            }.getType());
            // Only the first target is used.
            if (targets == null || targets.isEmpty()) {
                throw new IllegalArgumentException("synoTo needs [{\"address\":…,\"port\":…}]");
            }
            // binding waits for the connection, which the main thread delivers
            ThreadManager.getDefaultThreadPool().add(() -> {
                try {
                    answer(RemoteControlManager.getInstance().initControl(targets.get(0).getAddress(), targets.get(0).getPort())
                            ? null : "remote control service not reached", ok, err);
                } catch (InterruptedException e) {
                    // An interruption while waiting for the connection counts as a failure.
                    err.accept(e);
                }
            });
        }));
        // One handler shared by REMOVE_FILES and FILE_DELETE.
        OrderFactory removeFiles = handler((task, id, ok, err) -> {
            List<RemoveFilesData> files = GsonUtils.fromJson(task.getExtend(), new TypeToken<List<RemoveFilesData>>() {
            }.getType());
            if (files == null || files.isEmpty()) {
                throw new IllegalArgumentException("no file named");
            }
            List<String> failed = new ArrayList<>();
            for (RemoveFilesData data : files) {
                File file = new File(data.getFilePath());
                boolean existed = file.exists();
                FileUtil.deleteFileOrFolder(file);
                // A path fails when it did not exist before or still exists after: with a present
                // and deleted, and b absent, only b is reported.
                if (!existed || file.exists()) {
                    failed.add(data.getFilePath());
                }
            }
            answer(failed.isEmpty() ? null : "not deleted (missing or refused): " + failed, ok, err);
        });
        ACTIONS.put(ICommand.REMOVE_FILES, removeFiles);
        ACTIONS.put(ICommand.FILE_DELETE, removeFiles);

        POLICIES.put(ICommand.Policy.FRP_ACCOUNTS, handler((task, id, ok, err) -> {
            // Disabled passes null to saveFrpData; enabled needs a JSON string array, and a null
            // parse result is refused.
            String[] emails = task.enable() ? GsonUtils.fromJson(task.getExtend(), String[].class) : null;
            if (task.enable() && emails == null) {
                throw new IllegalArgumentException("frpAdminEmails needs [\"e-mail\", …]");
            }
            EasyDevicePolicyManager.instance().saveFrpData(emails);
            ok.accept(null);
        }));
        POLICIES.put(ICommand.Policy.INTERNETRESTRICTION, handler((task, id, ok, err) -> {
            DpcSupport.browserRestrictions(task);
            ok.accept(null);
        }));
        POLICIES.put(ICommand.Policy.APPRESTRICTION, handler((task, id, ok, err) -> {
            // Applied to the device before being saved for later reapplication.
            DevicePolicyApiManager.getInstance().doAppWhiteList(task);
            // applied again after each install (PackageInstallReceiver.checkAppWhite)
            PrefManager.getInstance().setWhiteListTaskData(GsonUtils.toJson(task));
            ok.accept(null);
        }));
        // settings rows: 1 shows, 0 hides; clearPolicy's revert (task id 0) leaves a row unset,
        // which shows it. The screens that show them re-read on the event
        for (String name : new String[]{ICommand.Policy.ABOUT, ICommand.Policy.WLAN, ICommand.Policy.MOBILEDATA}) {
            POLICIES.put(name, handler((task, id, ok, err) -> {
                // With id 0 and value 0 the key is removed; any other id with value 0 stores 0,
                // which hides the row.
                if (id == 0 && !task.enable()) {
                    SPUtils.instance().remove(task.getName());
                } else {
                    SPUtils.instance().put(task.getName(), task.enable() ? 1 : 0);
                }
                // postValue hands the changed name to LiveData observers on the main thread.
                LiveDataBus.get().with(IEvent.SETTINGS_CHANGE, String.class).postValue(task.getName());
                ok.accept(null);
            }));
        }
        POLICIES.put(ICommand.Policy.DISABLE_USB_DATA, handler((task, id, ok, err) -> {
            // Inverted: enabling the policy turns USB data signalling off.
            EasyDevicePolicyManager.instance().getDpcGateWay().setUsbDataSignalingEnabled(!task.enable());
            ok.accept(null);
        }));
        // The gateway calls ok or err itself.
        POLICIES.put(ICommand.Policy.SYNCHRONIZETIMEZONE, handler((task, id, ok, err) ->
                EasyDevicePolicyManager.instance().getDpcGateWay().setAutoTimeZoneEnabled(task.enable(), ok, err)));
    }

    /** An extend entry of pinApp: the app, and minutes until the pin ends (0: until unpinApp). */
    static class PinApp {
        /**
         * Filled by Gson from the extend's JSON.
         */
        String pkgName;
        int minutes;
    }

    /**
     * Per-broker lists, filled by takeOrder and takePolicy and walked by the consume methods.
     */
    private final List<Order> actions = new ArrayList<>();
    private final List<Order> policies = new ArrayList<>();
    /** Actions of the batch that were still running when the policies were taken. */
    private final List<TaskData> waiting = new ArrayList<>();

    /** Takes the response's actions. */
    public void takeOrder(TaskResponse response) {
        // A missing task id becomes 0.
        long taskId = response.getTaskId() == null ? 0 : response.getTaskId();
        // Names not in ACTIONS are skipped here; takePolicy judges them later.
        for (TaskData task : response.getData()) {
            OrderFactory factory = ACTIONS.get(task.getName());
            if (factory != null) {
                actions.add(factory.create(task, taskId));
            }
        }
    }

    /** Runs the actions taken; each answer lands in its task. */
    public void consumeAction(long taskId) {
        for (Order order : actions) {
            final TaskData task = order.taskData;
            synchronized (RUNNING) {
                // Registered before run, so a policy pass can find the action while it runs; an
                // action that answers synchronously removes itself again before run returns.
                RUNNING.put(task, new ArrayList<>());
            }
            // Either outcome removes the entry from RUNNING and wakes its waiters.
            run(order, unused -> actionDone(task, true), e -> actionDone(task, false));
        }
    }

    /**
     * Takes the list's policies. Its actions are not run again: one still running is waited for;
     * a name no handler knows fails at once.
     */
    public void takePolicy(long taskId, List<TaskData> list) {
        // RUNNING is keyed by identity, so an action is waited for only if this list carries the
        // same TaskData object takeOrder saw; one already finished is neither waited for nor
        // counted.
        for (TaskData task : list) {
            OrderFactory factory = POLICIES.get(task.getName());
            if (factory != null) {
                policies.add(factory.create(task, taskId));
            } else if (ACTIONS.containsKey(task.getName())) {
                synchronized (RUNNING) {
                    if (RUNNING.containsKey(task)) {
                        waiting.add(task);
                    }
                }
            } else {
                LogUtils.e(TAG, "no handler for " + task.getName());
                // Marked failed at once with no callback, so it adds nothing to orderCount.
                task.setResult(TaskData.RESULT_FAIL);
                task.setStatus(TaskData.STATUS_COMPLETE);
            }
        }
    }

    /** How many answers consumePolicy will give: one per policy and per action waited for. */
    public int orderCount() {
        // The number of callbacks consumePolicy will make: 3 policies and 1 waited action give 4.
        return policies.size() + waiting.size();
    }

    public void consumePolicy(Consumer<Void> onEachSuccess, Consumer<Exception> onEachError) {
        for (Order order : policies) {
            run(order, onEachSuccess, onEachError);
        }
        for (TaskData task : waiting) {
            // Turns the action's boolean outcome into the caller's two callbacks.
            Consumer<Boolean> answer = success -> {
                if (success) {
                    onEachSuccess.accept(null);
                } else {
                    onEachError.accept(new Exception(task.getName() + " failed"));
                }
            };
            List<Consumer<Boolean>> waiters;
            // Under the lock the action is either still running, and the waiter is queued, or
            // actionDone has removed it, and its stored result is read below, so an answer landing
            // between takePolicy and here is not lost.
            synchronized (RUNNING) {
                waiters = RUNNING.get(task);
                if (waiters != null) {
                    waiters.add(answer);
                }
            }
            if (waiters == null) {
                // Only result "1" counts as success.
                answer.accept(TaskData.RESULT_SUCCESS.equals(task.getResult()));
            }
        }
    }

    private static void actionDone(TaskData task, boolean success) {
        List<Consumer<Boolean>> waiters;
        synchronized (RUNNING) {
            // Removed under the lock and answered after releasing it.
            waiters = RUNNING.remove(task);
        }
        if (waiters != null) {
            for (Consumer<Boolean> waiter : waiters) {
                waiter.accept(success);
            }
        }
    }

    /**
     * Runs an order so that it answers once: the first callback counts; a failure after a success
     * still marks the task failed. A throw is a failure.
     */
    private static void run(Order order, Consumer<Void> onSuccess, Consumer<Exception> onError) {
        final TaskData task = order.taskData;
        final AtomicBoolean answered = new AtomicBoolean(false);
        // Empty result and executed status mark the task as in progress until a callback fires.
        task.setResult("");
        task.setStatus(TaskData.STATUS_EXECUTED);
        Consumer<Void> success = unused -> {
            // compareAndSet lets only the first callback through to the caller.
            if (answered.compareAndSet(false, true)) {
                task.setResult(TaskData.RESULT_SUCCESS);
                task.setStatus(TaskData.STATUS_COMPLETE);
                onSuccess.accept(null);
            }
        };
        Consumer<Exception> error = e -> {
            LogUtils.e(TAG, task.getName() + " failed: " + e);
            // Written before the answered check, so a failure after a success still leaves result
            // "2" although the caller already got its single onSuccess.
            task.setResult(TaskData.RESULT_FAIL);
            task.setStatus(TaskData.STATUS_COMPLETE);
            if (answered.compareAndSet(false, true)) {
                onError.accept(e);
            }
        };
        try {
            order.execute(success, error);
        } catch (Exception e) {
            // A synchronous throw from execute takes the same path as onError.
            error.accept(e);
        }
    }

    /** Success when error is null, else a failure with error as its reason. */
    private static void answer(String error, Consumer<Void> ok, Consumer<Exception> err) {
        if (error == null) {
            ok.accept(null);
        } else {
            err.accept(new Exception(error));
        }
    }

    private static OrderFactory handler(Handler handler) {
        // The anonymous Order takes the factory's arguments, and its execute sends any handler
        // throw to onError.
        return (task, id) -> new Order(task, id) {
            @Override
            public void execute(Consumer<Void> onSuccess, Consumer<Exception> onError) {
                try {
                    handler.handle(taskData, taskId, onSuccess, onError);
                } catch (Exception e) {
                    onError.accept(e);
                }
            }
        };
    }

    /** A fence table: the extend's fences replace the stored ones; value 0 deletes them. */
    private static <T> OrderFactory fences(TypeToken<List<T>> type, Consumer<List<T>> update, Runnable delete) {
        return handler((task, id, ok, err) -> {
            if (task.enable()) {
                // Enabled: the extend is parsed as the table's fence type and replaces the stored
                // rows.
                update.accept(GsonUtils.fromJson(task.getExtend(), type.getType()));
            } else {
                delete.run();
            }
            ok.accept(null);
        });
    }

    /** A power-off or reboot time: the extend, a time in ms; one that is no number is refused. */
    private static OrderFactory powerSchedule(int alarmTask) {
        return handler((task, id, ok, err) -> {
            // extendNumber rather than number, so the task's value is never used as a time.
            Long time = extendNumber(task);
            if (task.enable() && time == null) {
                err.accept(new IllegalArgumentException(task.getName() + " without a time: " + task.getExtend()));
                return;
            }
            if (task.enable()) {
                armPowerAlarm(alarmTask, time);
            } else {
                AlarmUtils.CancelPowerSchedule(ToolKitApp.getApplication(), alarmTask);
            }
            ok.accept(null);
        });
    }

    /** The power-off or reboot alarm (AlarmUtils' task) at the time. */
    private static void armPowerAlarm(int alarmTask, long time) throws Exception {
        try {
            // A Throwable from AlarmUtils is wrapped so that callers only deal with Exception.
            AlarmUtils.PowerSchedule(ToolKitApp.getApplication(), alarmTask, time);
        } catch (Throwable e) {
            throw new Exception(e);
        }
    }

    /** The extend as a number, or null when it is none. */
    private static Long extendNumber(TaskData task) {
        String extend = task.getExtend() == null ? "" : task.getExtend().trim();
        // Only unsigned digits count: "120" and " 120 " give 120, "-5" or "1.5" give null. A run
        // of digits beyond the long range makes Long.valueOf throw NumberFormatException, which a
        // handler turns into onError.
        return extend.matches("\\d+") ? Long.valueOf(extend) : null;
    }

    /** A policy's number (minutes, hours, a time in ms): the extend when it is one, else the value. */
    static long number(TaskData task) {
        Long extend = extendNumber(task);
        if (extend != null) {
            return extend;
        }
        // A null value gives 0.
        return task.getValue() == null ? 0 : task.getValue();
    }
}
