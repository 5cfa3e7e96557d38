package com.branezo.routerservice;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.branezo.hpush.HPushManager;
import com.branezo.hpush.HPushService;
import com.branezo.hpush.PushSDK;
import com.branezo.mdm.push.PushUtils;
import com.branezo.routerservice.log.LogCaptureManager;
import com.branezo.routerservice.utils.CacheUtils;
import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.system.core.PrefManager;
import com.branezo.toolkit.db.TabcontrolDb;
import com.branezo.toolkit.network.RetrofitHelper;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.DeviceUtils;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.SPUtils;
import com.liulishuo.okdownload.OkDownload;
import com.branezo.standin.MdmServer;
import com.branezo.standin.MqttBroker;
import com.branezo.toolkit.recipe.ToolConfigBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

/**
 * A device-owner app enrolled with the management-server stand-in, started as MdmApp.init starts
 * it with MdmService running (WorkManager runs work on the caller's thread), and a way to wait for
 * what it posts.
 */
final class EnrolledDevice implements AutoCloseable {
    static final ComponentName ADMIN =
            new ComponentName("com.branezo.mdm", "com.branezo.mdm.receiver.DeviceOwnerReceiver");

    final Application app;
    final MdmServer server;
    final File files;
    private final String pushTopic;
    private final ServiceController<MdmService> service;
    private HPushService push;

    EnrolledDevice(Application app) throws Exception {
        this.app = app;
        forgetEarlierApp(app);
        files = Files.createTempDirectory("served").toFile();
        server = MdmServer.start(files, null);
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setDeviceOwner(ADMIN);
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        MdmApp.init(app, new ToolConfigBuilder().baseUrl(server.baseUrl()).debug(true).controlType("do")
                .adminComponent(ADMIN).httpHeader(() -> {
                    Map<String, String> header = new HashMap<>();
                    header.put("deviceToken", CacheUtils.getDeviceToken());
                    return header;
                }).build());
        JSONObject enrolled = new JSONObject(server.post("mdm-api/client/enroll", "{\"sn\":\"SN-1\"}"));
        CacheUtils.setEnrollCode(enrolled.getString("projectCode"));
        CacheUtils.setDeviceID(enrolled.getString("deviceId"));
        CacheUtils.setDeviceToken(enrolled.getString("deviceToken"));
        pushTopic = enrolled.getString("pushTopic");
        service = Robolectric.buildService(MdmService.class).create().startCommand(0, 1);
    }

    /** The singletons an earlier test's application left behind (a test gets a new one). */
    private static void forgetEarlierApp(Application app) throws Exception {
        ReflectionHelpers.setStaticField(DeviceUtils.class, "mContext", app);
        ReflectionHelpers.setStaticField(OkDownload.class, "singleton", null);
        ReflectionHelpers.setStaticField(RetrofitHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(EasyDevicePolicyManager.class, "mPolicyManager", null);
        // MdmDbHelper keeps the DAOs of the first database for good: all tests share that one, emptied
        if (ReflectionHelpers.getStaticField(TabcontrolDb.class, "sInstance") != null) {
            Executors.newSingleThreadExecutor().submit(() -> TabcontrolDb.getInstance().clearAllTables()).get();
        }
        ReflectionHelpers.setStaticField(SPUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(PrefManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ThreadManager.class, "mainHandler", null);
        ReflectionHelpers.setStaticField(LogCaptureManager.class, "mLogCaptureManager", null);
        ((Map<?, ?>) ReflectionHelpers.getField(LiveDataBus.get(), "bus")).clear();
    }

    /**
     * Starts push as enrollment does (PushUtils.init) with the broker's address and user, and
     * returns once connected. Returns the topic the app publishes its uplink messages on.
     */
    String connectPush(MqttBroker broker) throws Exception {
        push = Robolectric.setupService(HPushService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HPushService.class), push.onBind(null));
        CacheUtils.setPushTopic(pushTopic);
        CacheUtils.setMqttCredentials(broker.url(), broker.user, broker.password);
        // what an earlier test's push left in statics: its manager (of another application), the
        // connected flag and the time of the last connect attempt (5 s must pass)
        ReflectionHelpers.setStaticField(PushSDK.class, "pushManager", null);
        ReflectionHelpers.setStaticField(HPushManager.class, "mInited", false);
        ReflectionHelpers.setStaticField(HPushManager.class, "mLastTime", 0L);
        PushUtils.init(true);
        for (int i = 0; i < 100 && !push.isConnected(); i++) {
            shadowOf(app.getMainLooper()).idle();
            Thread.sleep(100);
        }
        if (!push.isConnected()) {
            throw new AssertionError("push did not connect to " + broker.url());
        }
        return "/mqtt/up/tcping/" + pushTopic;
    }

    void queue(String tasksJson) throws Exception {
        server.post("admin/tasks", "{\"tasks\":" + tasksJson + "}");
    }

    JSONArray posted(String path) throws Exception {
        return new JSONArray(server.get("admin/reports?path=" + path));
    }

    /**
     * Lets the app work until the stand-in holds count posts to path: the main looper steps idle
     * at a time, waiting work gets its network. Returns the last body.
     */
    JSONObject await(String path, int count, Duration idle) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(app.getMainLooper()).idleFor(idle);
            for (WorkInfo work : WorkManager.getInstance(app).getWorkInfos(
                    WorkQuery.fromStates(Collections.singletonList(WorkInfo.State.ENQUEUED))).get()) {
                WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work.getId());
            }
            JSONArray posts = posted(path);
            if (posts.length() >= count) {
                return posts.getJSONObject(posts.length() - 1).getJSONObject("body");
            }
            Thread.sleep(100);
        }
        throw new AssertionError("nothing posted to " + path + "; posted: " + server.get("admin/reports"));
    }

    @Override
    public void close() throws Exception {
        if (push != null) {
            PushSDK.release();
        }
        service.destroy();
        server.close();
    }
}
