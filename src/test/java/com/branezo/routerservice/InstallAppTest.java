package com.branezo.routerservice;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;

import com.branezo.routerservice.work.TaskWork;
import com.branezo.toolkit.utils.PackageInstallationUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * installApp and installAndUpdateApp through the app's own path: the task from a check-in, the
 * APK downloaded from the stand-in and written into a package installer session; the test plays
 * the platform, which installs the APK and sends the session's status, and the stand-in gets the
 * result (client/exeReport) and the change (client/changeAppReport).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallAppTest {
    private static final String REPORT = "client/exeReport";
    private static final String NOTES = "com.example.notes";

    private Application app;
    private EnrolledDevice device;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        device = new EnrolledDevice(app);
    }

    @After
    public void tearDown() throws Exception {
        device.close();
    }

    /** Builds a small APK of com.example.notes into the folder the stand-in serves. */
    private File apk(String name, int versionCode) throws Exception {
        File manifest = new File(device.files, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + NOTES + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\""
                + versionCode + ".0\"><application/></manifest>").getBytes(StandardCharsets.UTF_8));
        File apk = new File(device.files, name);
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        return apk;
    }

    private String task(String name, File apk, int versionCode) {
        return "{\"name\":\"" + name + "\",\"value\":1,\"extend\":[{\"pkgName\":\"" + NOTES + "\",\"versionCode\":"
                + versionCode + ",\"url\":\"" + device.server.fileUrl(apk.getName()) + "\"}]}";
    }

    /** The platform's part: once the app committed its session, install the APK and send the status. */
    private void platformInstalls(File apk) throws Exception {
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        for (int i = 0; i < 100 && installer.getAllSessions().isEmpty(); i++) {
            shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        int session = installer.getAllSessions().get(0).getSessionId();
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        shadowOf(app.getPackageManager()).installPackage(info);
        PendingIntent status = PendingIntent.getBroadcast(app, session,
                new Intent(PackageInstallationUtils.ACTION_INSTALL_COMPLETE).setPackage(app.getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        status.send(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, info.packageName).putExtra(PackageInstaller.EXTRA_SESSION_ID, session));
        installer.abandonSession(session);
    }

    private static String result(JSONObject report, String name) throws Exception {
        JSONArray data = report.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            if (data.getJSONObject(i).getString("name").equals(name)) {
                return data.getJSONObject(i).getString("result");
            }
        }
        return null;
    }

    @Test
    public void anAppIsInstalledThenUpdatedAndEachResultReported() throws Exception {
        File first = apk("notes-1.apk", 1);
        device.queue("[" + task("installApp", first, 1) + "]");
        TaskWork.dataSync(0L);
        platformInstalls(first);
        JSONObject installed = device.await(REPORT, 2, Duration.ofMillis(50));
        assertEquals("1", result(installed, "installApp"));
        assertEquals("1.0", device.await("client/changeAppReport", 1, Duration.ofMillis(50)).getString("versionName"));

        File second = apk("notes-2.apk", 2);
        device.queue("[" + task("installAndUpdateApp", second, 2) + "]");
        TaskWork.dataSync(0L);
        platformInstalls(second);
        assertEquals("1", result(device.await(REPORT, 4, Duration.ofMillis(50)), "installAndUpdateApp"));
        assertEquals(2, app.getPackageManager().getPackageInfo(NOTES, 0).getLongVersionCode());

        // an APK the stand-in does not have: after the download's retries the task is failed
        device.queue("[" + task("installApp", new File(device.files, "missing.apk"), 3) + "]");
        TaskWork.dataSync(0L);
        assertEquals("2", result(device.await(REPORT, 6, Duration.ofSeconds(20)), "installApp"));
    }
}
