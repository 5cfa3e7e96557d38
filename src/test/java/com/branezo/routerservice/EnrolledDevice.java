/*
 * Each test builds one of these around its Application and closes it afterwards. The constructor
 * clears the statics an earlier test's application left behind and starts the test server on a
 * fresh temporary directory. It then makes ADMIN the device owner, installs a test WorkManager,
 * initializes the app against the server, enrolls and starts MdmService. Tests then call queue,
 * trigger a check-in and call await, which steps the main looper and frees waiting work until the
 * server has recorded enough posts. Static helpers build an APK with aapt and act as the platform
 * for a session install.
 */
package com.branezo.routerservice;

import android.app.Application;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageParser;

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
import com.branezo.routerservice.filemanager.DownloadFileManager;
import com.branezo.routerservice.filemanager.UploadFileManager;
import com.branezo.routerservice.log.LogCaptureManager;
import com.branezo.routerservice.utils.CacheUtils;
import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.routerservice.enroll.TokenSelfHeal;
import com.branezo.system.core.DevicePolicyApiManager;
import com.system.api.DpmApi;
import com.system.api.DpmApiU;
import com.branezo.system.core.DeviceApiManager;
import com.branezo.system.core.PrefManager;
import com.branezo.toolkit.db.TabcontrolDb;
import com.branezo.toolkit.network.RetrofitHelper;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.DeviceUtils;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.PackageInstallationUtils;
import com.branezo.toolkit.utils.SPUtils;
import com.liulishuo.okdownload.OkDownload;
import com.system.api.SystemApi;
import com.branezo.standin.MdmServer;
import com.branezo.standin.MqttBroker;
import com.branezo.toolkit.recipe.ToolConfigBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageParser;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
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
 * what it posts; small APKs to serve and the platform's part of installing them.
 */
public final class EnrolledDevice implements AutoCloseable {
    /**
     * The device-owner receiver set in the constructor and passed to the app as its admin
     * component; tests also use it for device policy manager queries.
     */
    static final ComponentName ADMIN =
            new ComponentName("com.branezo.mdm", "com.branezo.mdm.receiver.DeviceOwnerReceiver");

    final Application app;
    final MdmServer server;
    /**
     * The directory the server serves files from; tests write files here to offer them for
     * download.
     */
    final File files;
    /**
     * Topic from the enrollment response, used to set up push and to build the uplink topic that
     * connectPush returns.
     */
    private final String pushTopic;
    /**
     * Kept so close can destroy the service.
     */
    private final ServiceController<MdmService> service;
    /**
     * Set only by connectPush; close releases push only when it is set.
     */
    private HPushService push;

    EnrolledDevice(Application app) throws Exception {
        this.app = app;
        // Must come first, so the singletons built during init see this application and not an
        // earlier one.
        forgetEarlierApp(app);
        files = Files.createTempDirectory("served").toFile();
        server = MdmServer.start(files, null);
        // Set before init, so the owner is already in place when the app initializes.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setDeviceOwner(ADMIN);
        // The test WorkManager lets await mark the constraints of enqueued work as met through the
        // test driver.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        MdmApp.init(app, new ToolConfigBuilder().baseUrl(server.baseUrl()).debug(true).controlType("do")
                .adminComponent(ADMIN).httpHeader(() -> {
                    Map<String, String> header = new HashMap<>();
                    header.put("deviceToken", CacheUtils.getDeviceToken());
                    return header;
                }).build());
        // Enrolls serial SN-1; the response carries the push topic.
        JSONObject enrolled = server.enroll("SN-1");
        pushTopic = enrolled.getString("pushTopic");
        // Start flags 0 and start id 1.
        service = Robolectric.buildService(MdmService.class).create().startCommand(0, 1);
    }

    /**
     * The singletons an earlier test's application left behind (a test gets a new one), and the
     * token self-heal's once-a-process mark.
     */
    public static void forgetEarlierApp(Application app) throws Exception {
        // DeviceUtils gets the new application as its context instead of being cleared.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "mContext", app);
        ReflectionHelpers.setStaticField(OkDownload.class, "singleton", null);
        ReflectionHelpers.setStaticField(RetrofitHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(EasyDevicePolicyManager.class, "mPolicyManager", null);
        ReflectionHelpers.setStaticField(DevicePolicyApiManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DpmApi.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DpmApiU.class, "sInstance", null);
        // Lets the token self-heal run again in this test, since the process is shared.
        ReflectionHelpers.setStaticField(TokenSelfHeal.class, "sTriedThisProcess", false);
        ReflectionHelpers.setStaticField(DeviceApiManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(SystemApi.class, "sInstance", null);
        // MdmDbHelper keeps the DAOs of the first database for good: all tests share that one, emptied
        if (ReflectionHelpers.getStaticField(TabcontrolDb.class, "sInstance") != null) {
            // Cleared on a fresh single thread and waited for with get, so the tables are empty
            // before the test goes on and the clearing does not run on the test's thread.
            Executors.newSingleThreadExecutor().submit(() -> TabcontrolDb.getInstance().clearAllTables()).get();
        }
        ReflectionHelpers.setStaticField(SPUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(PrefManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ThreadManager.class, "mainHandler", null);
        ReflectionHelpers.setStaticField(LogCaptureManager.class, "mLogCaptureManager", null);
        ReflectionHelpers.setStaticField(UploadFileManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadFileManager.class, "instance", null);
        ((Map<?, ?>) ReflectionHelpers.getField(LiveDataBus.get(), "bus")).clear();
    }

    /** Apps on the device beside this one. */
    void install(String... packages) {
        for (String pkg : packages) {
            // A bare PackageInfo: package name only, no version.
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /** An app beside this one with a launcher activity, Main. */
    void installLaunchable(String pkg) {
        install(pkg);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /**
     * Starts push as enrollment does (PushUtils.init) with the broker's address and user, and
     * returns once connected. Returns the topic the app publishes its uplink messages on.
     */
    String connectPush(MqttBroker broker) throws Exception {
        // setupService creates the push service inside the test.
        push = Robolectric.setupService(HPushService.class);
        // Binding to HPushService from this application returns this instance's binder, so the app
        // talks to this push service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HPushService.class), push.onBind(null));
        CacheUtils.setPushTopic(pushTopic);
        CacheUtils.setMqttCredentials(broker.url(), broker.user, broker.password);
        // what an earlier test's push left in statics: its manager (of another application), the
        // connected flag and the time of the last connect attempt (5 s must pass)
        ReflectionHelpers.setStaticField(PushSDK.class, "pushManager", null);
        ReflectionHelpers.setStaticField(HPushManager.class, "mInited", false);
        ReflectionHelpers.setStaticField(HPushManager.class, "mLastTime", 0L);
        PushUtils.init(true);
        // Up to 100 rounds of looper idle plus a 100 ms sleep, about 10 s of real time, for the
        // connection.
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
        // The server takes the tasks under a "tasks" key and hands them out at the next check-in.
        server.post("admin/tasks", "{\"tasks\":" + tasksJson + "}");
    }

    JSONArray posted(String path) throws Exception {
        // Every post the server has recorded to the path; each element holds the post's content
        // under body.
        return new JSONArray(server.get("admin/reports?path=" + path));
    }

    /**
     * Lets the app work until the stand-in holds count posts to path: the main looper steps idle
     * at a time, waiting work gets its network. Returns the last body.
     */
    JSONObject await(String path, int count, Duration idle) throws Exception {
        // Up to 100 rounds. Each round idles the main looper by idle and marks the constraints of
        // every enqueued work as met, so network work runs. It then counts the posts. The 100 ms
        // sleeps alone add up to 10 s before the error.
        for (int i = 0; i < 100; i++) {
            shadowOf(app.getMainLooper()).idleFor(idle);
            for (WorkInfo work : WorkManager.getInstance(app).getWorkInfos(
                    WorkQuery.fromStates(Collections.singletonList(WorkInfo.State.ENQUEUED))).get()) {
                WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work.getId());
            }
            JSONArray posts = posted(path);
            // At least count, not exactly count, so extra posts do not make it wait.
            if (posts.length() >= count) {
                // The body of the last recorded post; it is the count'th one only when no more
                // have arrived.
                return posts.getJSONObject(posts.length() - 1).getJSONObject("body");
            }
            Thread.sleep(100);
        }
        // The message lists the posts on every path, to show what did arrive.
        throw new AssertionError("nothing posted to " + path + "; posted: " + server.get("admin/reports"));
    }

    /** A small APK of the package at the version, its one activity the launcher, made with aapt into dir. */
    public static File apk(File dir, String pkg, int versionCode) throws Exception {
        File manifest = new File(dir, "AndroidManifest.xml");
        // versionName is versionCode followed by ".0", so version 3 becomes "3.0".
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + pkg + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionCode + ".0\">"
                + "<application><activity android:name=\".Main\"><intent-filter>"
                + "<action android:name=\"android.intent.action.MAIN\"/><category android:name=\"android.intent.category.LAUNCHER\"/>"
                + "</intent-filter></activity></application></manifest>").getBytes(StandardCharsets.UTF_8));
        File apk = new File(dir, pkg + "-" + versionCode + ".apk");
        // Runs aapt from PATH against framework resources at a fixed path; -f overwrites an
        // earlier APK.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new AssertionError("aapt could not make " + apk);
        }
        return apk;
    }

    /**
     * The platform's part once the app committed its install session: the APK installed, the
     * session's status sent to the receiver the app handed to commit.
     */
    public static void platformInstalls(Application app, File apk) throws Exception {
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        // Waits up to 200 rounds, about 10 s of real time, for the app to open an install session.
        for (int i = 0; i < 200 && installer.getAllSessions().isEmpty(); i++) {
            shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Takes the first session; with none open this throws.
        int session = installer.getAllSessions().get(0).getSessionId();
        // Robolectric parses the APK and adds the package as if the platform had installed it.
        PackageParser.Package parsed = ShadowPackageParser.callParsePackage(apk.toPath());
        shadowOf(app.getPackageManager()).addPackageInternal(parsed);
        // FLAG_NO_CREATE returns the PendingIntent the app made with the session id as request
        // code and this action and package, or null when it made none. FLAG_MUTABLE lets send fill
        // in the extras.
        PendingIntent status = PendingIntent.getBroadcast(app, session,
                new Intent(PackageInstallationUtils.ACTION_INSTALL_COMPLETE).setPackage(app.getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        // Fills in the extras that PackageInstaller puts on a session result: status, package name
        // and session id.
        status.send(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, parsed.packageName)
                .putExtra(PackageInstaller.EXTRA_SESSION_ID, session));
        // Abandoning the session leaves none open for the next install.
        installer.abandonSession(session);
    }

    @Override
    public void close() throws Exception {
        // Push is released only if connectPush started it.
        if (push != null) {
            PushSDK.release();
        }
        service.destroy();
        server.close();
    }
}
