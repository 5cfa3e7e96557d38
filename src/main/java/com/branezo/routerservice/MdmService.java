/*
 * Runs as the long-lived background service of the MDM client. On creation it checks device-owner
 * status and registers its broadcast receivers. It also starts periodic SIM flow work, restores
 * the torch guard, and subscribes to the database and LiveDataBus channels that carry policy
 * commands and on-screen messages. Outside system-trans mode on Android O and later,
 * onStartCommand promotes the service to the foreground with a silent notification. Observers are
 * bound to the service lifecycle, and each receiver is kept in a field so onDestroy can unregister
 * it through the same context it was registered with.
 */
package com.branezo.routerservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.Observer;

import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.interfaces.OnInvokeView;
import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.dpc.kiosk.KioskActivity;
import com.branezo.dpc.kiosk.KioskUtils;
import com.branezo.dpc.notify.MessageActivity;
import com.branezo.dpc.util.DpcUtils;
import com.branezo.mdm.brand.BrandUtils;
import com.branezo.routerservice.receiver.AlarmReceiver;
import com.branezo.routerservice.receiver.AppCrashReceiver;
import com.branezo.routerservice.receiver.BatteryReceiver;
import com.branezo.routerservice.receiver.BootCompletedReceiver;
import com.branezo.routerservice.receiver.CheckNetWorkReceiver;
import com.branezo.routerservice.receiver.PackageInstallReceiver;
import com.branezo.routerservice.receiver.SilentInstallReceiver;
import com.branezo.routerservice.receiver.TimeUpdateReceiver;
import com.branezo.routerservice.utils.AlarmUtils;
import com.branezo.routerservice.work.SimFlowWork;
import com.branezo.system.core.Const;
import com.branezo.system.core.DevicePolicyApiManager;
import com.branezo.system.core.TorchGuard;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.MessageInfo;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.bean.TaskResponse;
import com.branezo.toolkit.db.EasyDbHepler;
import com.branezo.toolkit.db.TabcontrolDb;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.ActivityCollector;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;
import com.branezo.toolkit.utils.ToolUtils;
import com.branezo.toolkit.view.MarqueeTextView;

/**
 * mdm后台主服务
 */
public class MdmService extends LifecycleService {
    /**
     * Channel id used both when the channel is created and when the foreground notification is
     * built; the two must match for the notification to find its channel on O and later.
     */
    private static final String NOTIFICATION_CHANNEL = "foreground-notification";
    /**
     * Id of the foreground notification; startForeground rejects an id of 0.
     */
    private static final int NOTIFICATION_FOREGROUND = 3;
    /**
     * Set only after startForeground returns normally, so later start commands skip the promotion.
     */
    private volatile boolean isForegroundStarted;
    /**
     * Set when startForeground throws, so later start commands stop retrying for the life of this
     * instance.
     */
    private volatile boolean isForegroundBlocked;
    private NotificationManager notificationManager;
    private SilentInstallReceiver silentInstallReceiver;
    private BootCompletedReceiver bootCompletedReceiver;
    private BatteryReceiver batteryReceiver;
    private AppCrashReceiver appCrashReceiver;
    private PackageInstallReceiver packageInstallReceiver;
    private CheckNetWorkReceiver checkNetWorkReceiver;
    private AlarmReceiver alarmReceiver;
    private TimeUpdateReceiver timeUpdateReceiver;


    /**
     * In system-trans mode a plain startService is used. Otherwise, on O and later,
     * startForegroundService is required, which obliges the service to call startForeground soon
     * after; onStartCommand does that.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MdmService.class);
        if (ToolKitApp.isSystemTrans()) {
            context.startService(intent);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * notificationManager is assigned here because createNotificationChannel dereferences it, and
     * onCreate always runs before the first onStartCommand.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        checkDeviceOwner();
        notificationManager = getSystemService(NotificationManager.class);
        observerPolicyTask();
        registerBroadCast();
        registerCheckNetworkBroadcast();
        registerTimeChangeReceiver();
        SimFlowWork.startPeriod();
        restoreTorchGuard();
    }

    /**
     * The database read runs on the shared thread pool, off the main thread. If the stored
     * "disableFlash" task exists and is enabled, the torch guard is switched back on; failures are
     * only logged. Skipped in system-trans mode, the same case that skips foreground promotion.
     */
    private void restoreTorchGuard() {
        if (ToolKitApp.isSystemTrans()) {
            return;
        }
        ThreadManager.getDefaultThreadPool().add(new Runnable() {
            @Override
            public void run() {
                try {
                    TaskData taskData = TabcontrolDb.getInstance().getTaskDao().getTask("disableFlash");
                    if (taskData != null && taskData.enable()) {
                        if (TorchGuard.get().enable()) {
                            LogUtils.w("disableFlash \u5df2\u6309\u5b58\u91cf\u7b56\u7565\u6062\u590d\u624b\u7535\u5b88\u62a4");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.w("\u6062\u590d\u624b\u7535\u5b88\u62a4\u5931\u8d25\uff1a" + e.getMessage());
                }
            }
        }) ;

    }

    /**
     * Runs on every start request, not just the first. Recreating an existing channel only updates
     * it, and the foreground flags keep startForeground to a single attempt. The result of super
     * is returned unchanged.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!ToolKitApp.isSystemTrans()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel();
                startForegroundSafely();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only when full control is enabled does a missing device-owner status lead to setDeviceOwner;
     * otherwise nothing is done.
     */
    private void checkDeviceOwner() {
        if (ToolKitApp.isFullControl() && !DevicePolicyApiManager.getInstance().isDeviceOwner()) {
            LogUtils.e("The app is not the device owner. set it");
            DevicePolicyApiManager.getInstance().setDeviceOwner();
        }
    }

    /**
     * IMPORTANCE_LOW with a null sound keeps the persistent notification silent; the channel name
     * shown to the user comes from BrandUtils.appName.
     */
    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL, BrandUtils.appName(this), NotificationManager.IMPORTANCE_LOW);
        channel.setSound(null, null);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * isForegroundStarted is set after the call, so an exception leaves it false and lets
     * startForegroundSafely record the failure instead.
     */
    private void startForeground() {

        startForeground(NOTIFICATION_FOREGROUND, new Notification.Builder(this)
                .setContentTitle(getString(R.string.notify_content))
                .setSmallIcon(R.drawable.ic_notify_icon)
                .setChannelId(NOTIFICATION_CHANNEL)
                .build());
        isForegroundStarted = true;
    }

    /**
     * Any Throwable from startForeground is caught and logged, since newer Android releases can
     * refuse a foreground start. One failure blocks every later attempt through
     * isForegroundBlocked.
     */
    private void startForegroundSafely() {
        if (isForegroundStarted || isForegroundBlocked) {
            return;
        }

        try {
            startForeground();
        } catch (Throwable tr) {
            isForegroundBlocked = true;
            LogUtils.e("startForegroundSafely failed: " + tr.getMessage(), true);
        }
    }

    /**
     * Groups the receivers registered on the service context; the network receiver and the time
     * receiver are registered separately from onCreate.
     */
    private void registerBroadCast() {
        rigisterBatteryBroadcast();
        rigisterPackageInstallBroadcast();
        registerAlarmBroadcast();
        registerAppCrashReceiver();
        registerShutdownBroadcast();
    }


    /**
     * BootCompletedReceiver is registered here for ACTION_SHUTDOWN only.
     */
    private void registerShutdownBroadcast() {
        bootCompletedReceiver = new BootCompletedReceiver();
        IntentFilter shutdownFilter = new IntentFilter();
        shutdownFilter.addAction(Intent.ACTION_SHUTDOWN);
        registerReceiver(bootCompletedReceiver, shutdownFilter);
    }

    /**
     * ACTION_TIME_TICK fires once a minute and is delivered only to receivers registered at
     * runtime, which is why this filter is not declared statically. ACTION_TIME_CHANGED covers
     * manual clock changes.
     */
    private void registerTimeChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        timeUpdateReceiver = new TimeUpdateReceiver();
        registerReceiver(timeUpdateReceiver, filter);
    }

    // 注册在Application上，注销时也需用Application
    private void registerCheckNetworkBroadcast() {
        // Listens for the app's own Const.CHECK_NETWORK_ACTION; onDestroy must unregister through
        // the Application as well.
        IntentFilter checkNetWorkFilter = new IntentFilter();
        checkNetWorkFilter.addAction(Const.CHECK_NETWORK_ACTION);
        checkNetWorkReceiver = new CheckNetWorkReceiver();
        ToolKitApp.getApplication().registerReceiver(checkNetWorkReceiver, checkNetWorkFilter);
    }

    // 注册电量广播
    private void rigisterBatteryBroadcast() {
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state
        // immediately, not just later changes.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, filter);
    }

    //包安装卸载广播
    private void rigisterPackageInstallBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);//每安装一个apk时候，系统会发出一个广播
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);//每卸载一个app时，会收到卸载成功广播
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);//每当更新一个app时，会收到此广播
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of the three actions.
        filter.addDataScheme("package");
        packageInstallReceiver = new PackageInstallReceiver();
        registerReceiver(packageInstallReceiver, filter);
    }

    //appCrash广播
    private void registerAppCrashReceiver() {
        IntentFilter appCrashFilter = new IntentFilter();
        // Receives the app-defined AppCrashReceiver.ACTION broadcast.
        appCrashFilter.addAction(AppCrashReceiver.ACTION);
        appCrashReceiver = new AppCrashReceiver();
        registerReceiver(appCrashReceiver, appCrashFilter);
    }

    //定时器广播
    private void registerAlarmBroadcast() {
        IntentFilter filter = new IntentFilter();
        // Both alarm actions defined in AlarmUtils go to the same AlarmReceiver.
        filter.addAction(AlarmUtils.SEND_CUSTOM_SERVICE_ACTION);
        filter.addAction(AlarmUtils.SEND_LOG_TIMEOUT);
        alarmReceiver = new AlarmReceiver();
        registerReceiver(alarmReceiver, filter);
    }


    //dpc任务watch
    private void observerPolicyTask() {
        // Each emission of the report-task list is handled only while the app is device owner.
        // Every task in a non-empty list is marked STATUS_COMPLETE and the whole list is written
        // back in one update. When not device owner, the list is left untouched.
        EasyDbHepler.getReportTasks().observe(this, taskList -> {
            //更新数据库任务完成状态
            if (!DpcUtils.isDeviceOwner(ToolKitApp.getApplication())) {
                LogUtils.e("MDM is not device owner");
                return;
            }

            if (taskList != null && !taskList.isEmpty()) {
                LogUtils.d("getReportTasks onChanged-----");
                for (TaskData task : taskList) {
                    task.setStatus(TaskData.STATUS_COMPLETE);
                }
                EasyDbHepler.updateTaskList(taskList);
            } else {
                LogUtils.i("empty report list-----");
            }
        });

        //发送的任务消息执行
        LiveDataBus.get().with("action_data", TaskResponse.class).observe(this, new Observer<TaskResponse>() {
            @Override
            public void onChanged(TaskResponse taskResponse) {
                LogUtils.d("get ACTION_DATA TaskResponse---------");
                CommandAdapter.executeAction(taskResponse);
            }
        });

        //收到dialog消息 这里也会执行单应用的启动界面
        LiveDataBus.get().with("message", MessageInfo.class).observe(this, messageInfo -> {
            LogUtils.d("send message==>" + messageInfo.toString());
//            存在这样的情况 发送消息时单应用没打开 这里需要把单应用先打开
            if (TextUtils.equals(SPUtils.instance().getString("kiosk_mode_key"), "kiosk_mode_single") && !EasyDevicePolicyManager.instance().getDpcGateWay().isLockTaskPermitted(getPackageName())) {
                KioskUtils.resetSingleLockPkgs(true);
                MessageActivity.start(MdmService.this, messageInfo.getTitle(), messageInfo.getContent(), messageInfo.getFileUrl(), messageInfo.getType(), true);
                LogUtils.d("send message====\u6dfb\u52a0\u8fc7\u6ee4\u5305");
                return;
            }

            boolean isKioskActivityExist = ActivityCollector.isActivityExist(KioskActivity.class);//单应用Acitivity是否存在
            if (TextUtils.equals(SPUtils.instance().getString("current_kiosk_key"), "kiosk_mode_lock") && isKioskActivityExist) {
                LogUtils.e("lock fragment show message");
                LiveDataBus.get().with("lock_and_show_message").postValue(messageInfo);
            } else {
                LogUtils.i("message activity show message");
                MessageActivity.start(MdmService.this, messageInfo.getTitle(), messageInfo.getContent(), messageInfo.getFileUrl(), messageInfo.getType());
            }
        });

        //收到悬浮滚动消息
        LiveDataBus.get().with("window_float", MessageInfo.class).observe(MdmService.this, messageInfo -> {
            try {
                LogUtils.d("send message==>" + messageInfo.toString());
                EasyFloat.with(ToolKitApp.getApplication())
                        .setShowPattern(ShowPattern.ALL_TIME)
                        .setGravity(changePos(messageInfo.getPosition()), 0, 0)
                        .setMatchParent(true, false)
                        .setAnimator(null)
                        .setDragEnable(false)
                        .setLayout(R.layout.float_layout, new OnInvokeView() {
                            @Override
                            public void invoke(View view) {
                                LogUtils.d("show marqueeView!!");
                                MarqueeTextView marqueeTextView = view.findViewById(R.id.marqueeTextView);
                                LogUtils.d("speed " + messageInfo.getSpeed() / 10);
                                // Color.parseColor throws IllegalArgumentException for a malformed
                                // colour string.
                                marqueeTextView.setBackgroundColor(Color.parseColor(messageInfo.getBackgroundColor()));
                                marqueeTextView.setTextColor(Color.parseColor(messageInfo.getTextColor()));
                                // The speed is scaled down by ten before use, e.g. a speed of 50
                                // becomes 5.
                                marqueeTextView.setSpeed(messageInfo.getSpeed() / 10);
                                // The text size arrives in sp and is converted to pixels for this
                                // view.
                                marqueeTextView.setTextSize(ToolUtils.spToPx(MdmService.this, messageInfo.getTextSize()));
                                marqueeTextView.setText(messageInfo.getContent());
                                marqueeTextView.setRepeat(-1);
                                marqueeTextView.setRepeatCount(messageInfo.getCycles());
                                // When the marquee reports its roll-over, the float window is
                                // dismissed.
                                marqueeTextView.setOnMargueeListener(new MarqueeTextView.OnMargueeListener() {
                                    @Override
                                    public void onRollOver() {
                                        EasyFloat.dismiss();
                                    }
                                });
                                marqueeTextView.start();
                            }
                        }).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        });

        //收到dialog消息
        LiveDataBus.get().with("alert_message", Boolean.class).observe(this, showDialog -> {
//            存在这样的情况 发送消息时单应用没打开 这里需要把单应用先打开
            if (TextUtils.equals(SPUtils.instance().getString("kiosk_mode_key"), "kiosk_mode_single") && !EasyDevicePolicyManager.instance().getDpcGateWay().isLockTaskPermitted(getPackageName())) {
                KioskUtils.resetSingleLockPkgs(true);
                String messageContent = SPUtils.instance().getString("LOCK_DIALOG_MESSAGE_KEY");
                messageContent = TextUtils.isEmpty(messageContent) ? "" : messageContent;
                MessageActivity.start(MdmService.this, "", messageContent, "", 1, true);
                SPUtils.instance().put("LOCK_DIALOG_MESSAGE_KEY", "");
                LogUtils.i("alert message --> activity show message ====\u6dfb\u52a0\u8fc7\u6ee4\u5305");
                return;
            }
            boolean isKioskActivityExist = ActivityCollector.isActivityExist(KioskActivity.class);//单应用Acitivity是否存在
            boolean isLockMode = TextUtils.equals(SPUtils.instance().getString("current_kiosk_key"), "kiosk_mode_lock");
            String messageContent = SPUtils.instance().getString("LOCK_DIALOG_MESSAGE_KEY");

            // With true, the text is reposted to the lock screen if lock mode is set or
            // KioskActivity exists, and the key is kept. With false, MessageActivity opens and the
            // key is cleared unless both hold. For example, true with neither condition, or false
            // with both, shows nothing.
            if (showDialog) {
                if (isLockMode || isKioskActivityExist) {
                    LogUtils.i("alert message --> dialog show message");
                    LiveDataBus.get().with("lock_and_show_message").postValue(new MessageInfo(messageContent));
                }
            } else {
                if (!isLockMode || !isKioskActivityExist) {//单应用不在，直接跳转提示框
                    LogUtils.i("alert message --> activity show message");
                    messageContent = TextUtils.isEmpty(messageContent) ? "" : messageContent;
                    MessageActivity.start(MdmService.this, "", messageContent, "", 1);
                    SPUtils.instance().put("LOCK_DIALOG_MESSAGE_KEY", "");
                }
            }
        });
    }

    /**
     * super.onDestroy dispatches the lifecycle destroy event, which removes the observers above.
     * Receivers are unregistered only if their field was set. The network receiver must go through
     * the Application because it was registered there.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (silentInstallReceiver != null) {
            unregisterReceiver(silentInstallReceiver);
        }
        if (bootCompletedReceiver != null) {
            unregisterReceiver(bootCompletedReceiver);
        }
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        if (appCrashReceiver != null) {
            unregisterReceiver(appCrashReceiver);
        }
        if (packageInstallReceiver != null) {
            unregisterReceiver(packageInstallReceiver);
        }
        if (checkNetWorkReceiver != null) {
            ToolKitApp.getApplication().unregisterReceiver(checkNetWorkReceiver);
        }
        if (alarmReceiver != null) {
            unregisterReceiver(alarmReceiver);
        }
        if (timeUpdateReceiver != null) {
            unregisterReceiver(timeUpdateReceiver);
        }
    }

    /**
     * Maps the message's position code to a float gravity: 1 gives TOP, 2 gives CENTER, and any
     * other value, including 0 or 3, falls through to BOTTOM.
     */
    private int changePos(int position) {
        switch (position) {
            case 1:
                return Gravity.TOP;
            case 2:
                return Gravity.CENTER;
        }
        return Gravity.BOTTOM;
    }
}
