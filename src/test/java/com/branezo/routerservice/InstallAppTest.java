package com.branezo.routerservice;

import android.app.Application;

import com.branezo.routerservice.work.TaskWork;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;

/**
 * installApp and installAndUpdateApp through the app's own path: the task from a check-in, the
 * APK downloaded from the stand-in and written into a package installer session; the test plays
 * the platform, which installs the APK and sends the session's status, and the stand-in gets the
 * result (client/exeReport) and the change (client/changeAppReport).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallAppTest extends EnrolledDeviceTest {
    private static final String REPORT = "client/exeReport";
    private static final String NOTES = "com.example.notes";

    private String task(String name, File apk, int versionCode) {
        return "{\"name\":\"" + name + "\",\"value\":1,\"extend\":[{\"pkgName\":\"" + NOTES + "\",\"versionCode\":"
                + versionCode + ",\"url\":\"" + device.server.fileUrl(apk.getName()) + "\"}]}";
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
        File first = EnrolledDevice.apk(device.files, NOTES, 1);
        device.queue("[" + task("installApp", first, 1) + "]");
        TaskWork.dataSync(0L);
        EnrolledDevice.platformInstalls(app, first);
        JSONObject installed = device.await(REPORT, 2, Duration.ofMillis(50));
        assertEquals("1", result(installed, "installApp"));
        assertEquals("1.0", device.await("client/changeAppReport", 1, Duration.ofMillis(50)).getString("versionName"));

        // the update comes with an empty md5: there is nothing to check the file against
        File second = EnrolledDevice.apk(device.files, NOTES, 2);
        device.queue("[" + task("installAndUpdateApp", second, 2).replace("\"url\"", "\"md5\":\"\",\"url\"") + "]");
        TaskWork.dataSync(0L);
        EnrolledDevice.platformInstalls(app, second);
        assertEquals("1", result(device.await(REPORT, 4, Duration.ofMillis(50)), "installAndUpdateApp"));
        assertEquals(2, app.getPackageManager().getPackageInfo(NOTES, 0).getLongVersionCode());

        // an APK the stand-in does not have: after the download's retries the task is failed
        device.queue("[" + task("installApp", new File(device.files, "missing.apk"), 3) + "]");
        TaskWork.dataSync(0L);
        assertEquals("2", result(device.await(REPORT, 6, Duration.ofSeconds(20)), "installApp"));
    }
}
