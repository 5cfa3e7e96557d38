package com.branezo.routerservice;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.LocationManager;
import android.os.UserManager;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.branezo.routerservice.utils.CacheUtils;
import com.branezo.routerservice.work.TaskWork;
import com.branezo.standin.MdmServer;
import com.branezo.toolkit.recipe.ToolConfigBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Server commands through the app's own path: queued in the management-server stand-in, fetched
 * by a check-in (client/dataSync), handed by MdmService to CommandAdapter and PolicyBroker, and
 * reported back (client/exeReport).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandDispatchTest {
    private static final ComponentName ADMIN =
            new ComponentName("com.branezo.mdm", "com.branezo.mdm.receiver.DeviceOwnerReceiver");

    private Application app;
    private MdmServer server;
    private DevicePolicyManager dpm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = MdmServer.start(Files.createTempDirectory("files").toFile(), null);
        dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setDeviceOwner(ADMIN);
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        MdmApp.init(app, new ToolConfigBuilder().baseUrl(server.baseUrl()).controlType("do")
                .adminComponent(ADMIN).httpHeader(() -> {
                    Map<String, String> header = new HashMap<>();
                    header.put("deviceToken", CacheUtils.getDeviceToken());
                    return header;
                }).build());
        JSONObject enrolled = new JSONObject(server.post("mdm-api/client/enroll", "{\"sn\":\"SN-1\"}"));
        CacheUtils.setDeviceID(enrolled.getString("deviceId"));
        CacheUtils.setDeviceToken(enrolled.getString("deviceToken"));
        Robolectric.buildService(MdmService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private void queue(String tasksJson) throws Exception {
        server.post("admin/tasks", "{\"tasks\":" + tasksJson + "}");
    }

    /** Lets the app work, idle steps on the main looper, until the stand-in holds a task report. */
    private JSONObject awaitReport(Duration idle) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(app.getMainLooper()).idleFor(idle);
            for (WorkInfo work : WorkManager.getInstance(app).getWorkInfos(
                    WorkQuery.fromStates(Collections.singletonList(WorkInfo.State.ENQUEUED))).get()) {
                WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work.getId());
            }
            JSONArray reports = new JSONArray(server.get("admin/reports?path=client/exeReport"));
            if (reports.length() > 0) {
                return reports.getJSONObject(reports.length() - 1).getJSONObject("body");
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no task report");
    }

    private static Map<String, String> results(JSONObject report) throws Exception {
        Map<String, String> results = new HashMap<>();
        JSONArray data = report.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            results.put(data.getJSONObject(i).getString("name"), data.getJSONObject(i).getString("result"));
        }
        return results;
    }

    @Test
    public void restrictionsLocationAndUnknownKeysAreAppliedAndReported() throws Exception {
        queue("[{\"name\":\"disallowInstallApps\",\"value\":1},{\"name\":\"disableCall\",\"value\":1},"
                + "{\"name\":\"locationShut\",\"value\":1},{\"name\":\"noSuchCommand\",\"value\":1}]");

        TaskWork.dataSync(0L);
        Map<String, String> results = results(awaitReport(Duration.ofMillis(50)));

        assertTrue(dpm.getUserRestrictions(ADMIN).getBoolean(UserManager.DISALLOW_INSTALL_APPS));
        assertTrue(dpm.getUserRestrictions(ADMIN).getBoolean(UserManager.DISALLOW_OUTGOING_CALLS));
        assertFalse(((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).isLocationEnabled());
        assertEquals("1", results.get("disallowInstallApps"));
        assertEquals("1", results.get("disableCall"));
        assertEquals("1", results.get("locationShut"));
        assertEquals("2", results.get("noSuchCommand"));
    }

    @Test
    public void aPolicyThatNeverAnswersHoldsTheReportUntilTheTimeOutAndFails() throws Exception {
        // disableGPS lifted answers neither way; the batch's report waits the 90 s and counts it failed
        queue("[{\"name\":\"disableGPS\",\"value\":0},{\"name\":\"disableCall\",\"value\":1}]");

        TaskWork.dataSync(0L);
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Thread.sleep(500);
        assertEquals(0, new JSONArray(server.get("admin/reports?path=client/exeReport")).length());

        Map<String, String> results = results(awaitReport(Duration.ofSeconds(31)));
        assertEquals("2", results.get("disableGPS"));
        assertEquals("1", results.get("disableCall"));
    }
}
