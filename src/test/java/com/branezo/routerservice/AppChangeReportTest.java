/*
 * Checks that package changes and the installed-app list reach the test server as reports. Each
 * test registers com.example.notes with Robolectric's package manager. It then drives the app with
 * a package broadcast or a queued server command. EnrolledDevice.await steps the main looper until
 * the server has recorded the expected number of posts to a path, and hands back the last body.
 */
package com.branezo.routerservice;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.branezo.routerservice.work.TaskWork;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * App reports. Installing and removing an app posts client/changeAppReport (type 1 installed, 0
 * removed) with the app's package and version, as PackageInstallReceiver in MdmService sees the
 * broadcasts; the server's appListReport command posts the installed apps (client/appListReport).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppChangeReportTest extends EnrolledDeviceTest {
    private static final String CHANGE = "client/changeAppReport";

    /**
     * Registers com.example.notes with version name 2.1, so the change report and the app-list
     * report both have a version to read; the callers ignore the returned info.
     */
    private PackageInfo notes(ShadowPackageManager packages) {
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.versionName = "2.1";
        packages.installPackage(notes);
        return notes;
    }

    /**
     * The package: URI carries the package name. The broadcast is delivered only when the main
     * looper runs, which await does.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action, Uri.parse("package:com.example.notes")));
    }

    @Test
    public void installAndRemovalAreReported() throws Exception {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        notes(packages);
        broadcast(Intent.ACTION_PACKAGE_ADDED);
        // Count 1 waits for the first post to CHANGE, stepping the looper 50 ms at a time.
        JSONObject installed = device.await(CHANGE, 1, Duration.ofMillis(50));
        assertEquals("com.example.notes", installed.getString("pkgName"));
        assertEquals(1, installed.getInt("type"));
        assertEquals("2.1", installed.getString("versionName"));

        packages.removePackage("com.example.notes");
        broadcast(Intent.ACTION_PACKAGE_REMOVED);
        // Posts to a path add up over a test, so the removal is the second post to CHANGE; the
        // install report was the first.
        JSONObject removed = device.await(CHANGE, 2, Duration.ofMillis(50));
        assertEquals("com.example.notes", removed.getString("pkgName"));
        assertEquals(0, removed.getInt("type"));
    }

    @Test
    public void theAppListCommandReportsTheInstalledApps() throws Exception {
        notes(shadowOf(app.getPackageManager()));
        device.queue("[{\"name\":\"appListReport\",\"value\":1}]");
        // Starts a check-in at once, which fetches the queued appListReport command.
        TaskWork.dataSync(0L);

        JSONArray apps = device.await("client/appListReport", 1, Duration.ofMillis(50)).getJSONArray("data");
        Map<String, String> versions = new HashMap<>();
        for (int i = 0; i < apps.length(); i++) {
            // optString gives an empty string when an entry has no appVersion, so other apps in
            // the list do not throw. The assertion message prints the whole list.
            versions.put(apps.getJSONObject(i).getString("appPkgName"), apps.getJSONObject(i).optString("appVersion"));
        }
        assertEquals(apps.toString(), "2.1", versions.get("com.example.notes"));
    }
}
