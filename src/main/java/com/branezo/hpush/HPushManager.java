/*
 * Binds the push service, keeps its connection alive and schedules exact wake-up alarms. init
 * registers a connectivity receiver and binds the service. Once the binder arrives, the connection
 * callback passes on the device id, installs a relay listener and calls startPush. Binding,
 * connectivity changes, reported disconnects and repeated init all reconnect through startPush. It
 * needs a network, no live connection and more than five seconds since the last attempt, and that
 * time is kept statically across instances. The static alarm helpers build matching broadcast
 * PendingIntents so that scheduling and cancelling refer to the same alarm.
 */
package com.branezo.hpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;

public class HPushManager {
    private Context mContext;
    /**
     * Set only in onServiceConnected and cleared by uninit and onServiceDisconnected. While it is
     * null, isConnected is false, sendMessage drops messages and startPush makes no call to the
     * service.
     */
    private HPushService mPushService;
    /**
     * Read by the connection callback, so init stores it before binding.
     */
    private String mDeviceId;
    private HPushListener mPushListener;
    /**
     * Prevents registering mHPushReceiver twice and prevents unregistering it when it was never
     * registered.
     */
    private boolean mReceiverTag = false;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Time of the last startPush that passed its checks, shared by every instance, including the
     * one each alarm creates. It starts at 0, so the first attempt always passes the gap test.
     */
    private static long mLastTime;
    /**
     * Minimum gap of 5000 ms between reconnect attempts.
     */
    private static final long MAX_DISCONNECT_TIME = 1000 * 5;
    /**
     * Static: set when the service reports a connection, cleared when it reports a disconnection,
     * on uninit or service disconnect. While true, init just retries startPush and keeps the
     * previous device id and listener.
     */
    private static boolean mInited;
    public static final String SEND_CUSTOM_SERVICE_ACTION = "com.android.mdm.custom_service";

    /**
     * Extra key that carries the task id on alarm intents.
     */
    public static final String TASK_ID = "task_id";
    public static final int TASK_ID_SYSTEM_WAKEUP = 1;

    public HPushManager(Context context) {
        this.mContext = context;

    }

    public void init(String devicedId, HPushListener pushListener) throws NoSuchAlgorithmException, IOException, KeyStoreException, CertificateException, KeyManagementException, IllegalArgumentException {
        HPushLog.d("devicedId = " + devicedId + "; mInited = " + mInited);
        if (mInited) {
            startPush();
            return;
        }
        mDeviceId = devicedId;
        mPushListener = pushListener;
        // Registered before binding. Until the service is bound, the receiver only logs
        // connectivity changes.
        registerBroadcast();
        // bindService returns before the binder arrives, so on a fresh bind startPush runs later
        // from onServiceConnected. A manager that already holds the service retries at once.
        if (mPushService == null) {
            Intent intent = new Intent(mContext, HPushService.class);
            mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        } else {
            startPush();
        }

    }


    public void uninit() {
        if (mReceiverTag) {
            mReceiverTag = false;
            mContext.unregisterReceiver(mHPushReceiver);
            // registered by the init that bound the service, whose connection may not have
            // arrived yet
            mContext.unbindService(conn);
        }
        // The relay listener checks this field on every callback, so clearing it before stopPush
        // silences callbacks fired while stopping.
        mPushListener = null;
        if (null != mPushService) {
            mPushService.stopPush();
            // Reset only when a service was held. The next init then rebinds, because mPushService
            // is null again.
            mInited = false;
            mPushService = null;
        }
    }


    /**
     * When no service is bound or it is not connected, msg is dropped without queuing or error.
     */
    public void sendMessage(String msg) throws IllegalStateException {
        if (isConnected()) {
            mPushService.sendMessage(msg);
        }
    }

    public boolean isConnected() {
        return null != mPushService && mPushService.isConnected();
    }

    // 唤醒待机状态的系统
    public void alarmReceiver() {
        HPushLog.d("network = " + isNetworkAvailable());

        acquireWakeLock();

        // new Handler() uses the calling thread's Looper, so the caller needs one, such as the
        // main thread in onReceive. The release runs one second later on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                releaseWakeLock();
            }
        }, 1000); // 延迟 1000 毫秒（1秒）
    }

    /**
     * A new lock is created on first use and acquired; further calls acquire the same lock again,
     * and each releaseWakeLock releases once, dropping the reference once the lock is no longer
     * held.
     */
    public void acquireWakeLock() {
        HPushLog.d("acquireWakeLock = " + mWakeLock);
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may stay off.
            // ON_AFTER_RELEASE only affects the screen timeout when the lock is released.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "test:HPushService");
            if (mWakeLock != null) {
                HPushLog.d("acquireWakeLock; mWakeLock = " + mWakeLock);
                mWakeLock.acquire();
            } else {
                HPushLog.e("mWakeLock is null!");
            }
        } else {
            HPushLog.d("acquireWakeLock; mWakeLock = " + mWakeLock);
            // Wake locks count references by default, so each acquire here needs its own release.
            mWakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        HPushLog.d("releaseWakeLock = " + mWakeLock);
        if (mWakeLock != null) {
            mWakeLock.release();
            // Example: after two acquires, the first release leaves the lock held and the field
            // kept. The second release frees it, and the next acquire creates a new lock.
            if (!mWakeLock.isHeld()) {
                mWakeLock = null;
            }
        } else {
            HPushLog.e("mWakeLock is null!");
        }
    }

    private void registerBroadcast() {
        if (mReceiverTag) {
            return;
        }
        // Any change in network connectivity triggers a reconnect attempt through mHPushReceiver.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        mReceiverTag = true;
        mContext.registerReceiver(mHPushReceiver, intentFilter);
    }

    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                HPushLog.d("name = " + name.toString());
                // The cast assumes the binder is HPushService's local ServiceBinder, which is what
                // a bind in the same process returns.
                mPushService = ((HPushService.ServiceBinder) service).getService();
                // Handed over before the startPush call below, so the id is in place when the
                // first connection attempt begins.
                mPushService.setDeviceId(mDeviceId);
                // The relay stays registered for the service's lifetime and reads mPushListener on
                // each call, so the app can swap or clear its listener without re-registering.
                mPushService.registerListener(new HPushListener() {
                    @Override
                    public void onMessageReceived(String message) {
                        if (null != mPushListener) {
                            mPushListener.onMessageReceived(message);
                        }
                    }

                    @Override
                    public void onStatusChanged(boolean connected) {
                        try {
                            if (connected) {
                                mInited = true;
                            } else {
                                // Example: an attempt at t=0 s and a drop at t=3 s give a gap of
                                // 3000 ms, so the retry is skipped. A drop at t=7 s gives 7000 ms,
                                // and the reconnect goes ahead.
                                mInited = false;
                                startPush();
                            }
                            // The app hears about the change only after any reconnect attempt has
                            // been issued.
                            if (null != mPushListener) {
                                mPushListener.onStatusChanged(connected);
                            }
                        } catch (NoSuchAlgorithmException | IOException | KeyStoreException | CertificateException |
                                 KeyManagementException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // First connection attempt after binding. It passes through the same network,
                // connection and time-gap checks as every other attempt.
                startPush();
            } catch (NoSuchAlgorithmException | IOException | KeyStoreException | CertificateException |
                     KeyManagementException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            HPushLog.d("name = " + name.toString());
            // Clearing both fields makes the next init bind again instead of reusing a dead
            // service.
            mInited = false;
            mPushService = null;
        }
    };

    BroadcastReceiver mHPushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                HPushLog.d(intent.getAction());
                // Before the service is bound, a connectivity change is only logged.
                if (mPushService != null) {
                    startPush();
                } else {
                    HPushLog.e("push service is null!!");
                }
            } catch (NoSuchAlgorithmException | IOException | KeyStoreException | CertificateException |
                     KeyManagementException e) {
                e.printStackTrace();
            }
        }

    };

    public void startPush() throws NoSuchAlgorithmException, IOException, KeyStoreException, CertificateException, KeyManagementException, IllegalArgumentException {
        // Returns without stamping mLastTime, so the first attempt once a network appears is not
        // held back by the gap.
        if (!isNetworkAvailable()) {
            HPushLog.e("isNetworkAvailable = false");
            return;
        }

        // Also leaves mLastTime unchanged.
        if (isConnected()) {
            HPushLog.e("push is Connected");
            return;
        }

        long currentTime = System.currentTimeMillis();
        HPushLog.d("mLastTime = " + mLastTime + "; currentTime = " + currentTime);
        // Math.abs counts a clock set backwards as a gap. Example: mLastTime 10000 and now 4000
        // give 6000, which passes.
        long timeGap = Math.abs(currentTime - mLastTime);
        // Example: a last attempt at 1000 ms and now 4000 ms give 3000 ≤ 5000, so the call is
        // skipped. At 7000 ms the gap is 6000, and the attempt goes ahead.
        if (timeGap > MAX_DISCONNECT_TIME) {
            // Stamped even when no service is bound, so such a call still starts a new five-second
            // wait.
            mLastTime = System.currentTimeMillis();
            if (null != mPushService) {
                mPushService.startPush();
            }
        } else {
            HPushLog.e("time gap <= " + MAX_DISCONNECT_TIME);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means there is no default network, which counts as unavailable.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        return (info != null && info.isAvailable());
    }


    private boolean ping() throws InterruptedException, IOException {
        boolean result = false;
        try {
            Process process = Runtime.getRuntime().exec("ping -c 3 -w 100 msg-gateway.example");
            int status = -1;
            BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuffer stringBuffer = new StringBuffer();
            String content = "";
            while ((content = input.readLine()) != null) {
                stringBuffer.append(content);
            }
            status = process.waitFor();
            HPushLog.d("ping msg-gateway.example result, content = " + stringBuffer.toString() + ", status = " + status);
            if (status == 0) {
                result = true;
            }

        } catch (IOException e) {
            HPushLog.d("ping IOException = " + e.getMessage());
        } catch (InterruptedException e) {
            HPushLog.d("ping InterruptedException = " + e.getMessage());
        }

        return result;
    }

    public static void cancelSystemWakeUpAlarm(Context context, Class<?> cls) {
        HPushLog.d("cancel system wakeup alarm");
        // 1080 and the action must equal the request code and action used in
        // startSystemWakeUpAlarm, or the cancel will not match the pending alarm.
        cancelAlarm(context, cls, SEND_CUSTOM_SERVICE_ACTION, 1080);
    }

    /**
     * 设置一个系统唤醒闹钟。
     *
     * @param context:   Context对象，用于获取AlarmManager服务并发送Intent。
     * @param cls:       接收系统唤醒闹钟的类，即AlarmReceiver。
     * @param time:      系统唤醒闹钟的触发时间，单位：毫秒，从1970年1月1日开始。
     */
    public static void startSystemWakeUpAlarm(Context context, Class<?> cls, long time) {
        HPushLog.d("system wakeup time = " + SimpleDateFormat.getDateTimeInstance().format(time));

        common_alarm(context, cls, SEND_CUSTOM_SERVICE_ACTION, TASK_ID_SYSTEM_WAKEUP, time, 1080);
    }


    private static void cancelAlarm(Context context, Class<?> cls, String action, int alarmId) {
        HPushLog.d("cancel " + alarmId + " alarm");
        // PendingIntent matching ignores extras but compares actions, so the intent carries the
        // action the alarm was set with.
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        PendingIntent pendingIntent = null;
        // Android 12 and later require a PendingIntent to declare mutability, hence
        // FLAG_IMMUTABLE. FLAG_CANCEL_CURRENT replaces any matching PendingIntent, and cancel then
        // removes the alarm whose intent matches it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // 处理 Android 12 (SDK 31) 或更高版本
            pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * A null action or a task_id of Integer.MAX_VALUE means that part is left off the intent. The
     * alarmId becomes the PendingIntent request code used for matching.
     */
    public static void common_alarm(Context context, Class<?> cls, String action, int task_id, long time, int alarmId) {
        Intent intent = new Intent(context, cls);
        if (action != null) {
            intent.setAction(action);
        }
        if (task_id != Integer.MAX_VALUE) {
            intent.putExtra(TASK_ID, task_id);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // 处理 Android 12 (SDK 31) 或更高版本
            // FLAG_CANCEL_CURRENT cancels an earlier PendingIntent with the same request code and
            // intent, so rescheduling leaves only the newest alarm able to fire.
            pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
        // If AlarmManager is unavailable, the alarm is silently not set. RTC_WAKEUP takes
        // wall-clock milliseconds, wakes the device and fires only once.
        if (alarmManager != null) {
            HPushLog.d("requestCode = " + alarmId);
            // Doze 模式下也在指定时间触发
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }


}
