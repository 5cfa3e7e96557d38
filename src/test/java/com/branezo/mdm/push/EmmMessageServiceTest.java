package com.branezo.mdm.push;

import android.app.Application;
import android.os.Bundle;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.branezo.routerservice.utils.CacheUtils;
import com.branezo.standin.MdmServer;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

/** Firebase messages: a data push starts the client/control check-in; a new token is reported. */
@RunWith(RobolectricTestRunner.class)
public class EmmMessageServiceTest {
    private static MdmServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MdmServer.start(Files.createTempDirectory("served").toFile(), null);
        System.setProperty("mdm.base_url", server.baseUrl());
        System.setProperty("mdm.app_start", "true");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        System.clearProperty("mdm.base_url");
        System.clearProperty("mdm.app_start");
        server.close();
    }

    @Before
    public void enroll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        JSONObject enrolled = new JSONObject(server.post("mdm-api/client/enroll", "{\"sn\":\"SN-FCM\"}"));
        CacheUtils.setEnrollCode(enrolled.getString("projectCode"));
        CacheUtils.setDeviceID(enrolled.getString("deviceId"));
        CacheUtils.setDeviceToken(enrolled.getString("deviceToken"));
    }

    @Test
    public void aDataPushStartsTheControlCheckIn() throws Exception {
        Bundle data = new Bundle();
        data.putString("intfType", "1");
        data.putString("taskId", "42");
        new EmmMessageService().onMessageReceived(new RemoteMessage(data));

        String control = waitFor("client/control");
        assertTrue(control, control.contains("\"taskId\": 42"));
    }

    @Test
    public void aNewTokenIsReported() throws Exception {
        new EmmMessageService().onNewToken("fcm-token-7");
        // the report waits for a network, which the test driver says is there
        Application app = RuntimeEnvironment.getApplication();
        for (WorkInfo work : WorkManager.getInstance(app).getWorkInfosForUniqueWork("PushRegisteWork").get()) {
            WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work.getId());
        }

        String report = waitFor("client/reportFcm");
        assertTrue(report, report.contains("fcm-token-7"));
    }

    private static String waitFor(String path) throws Exception {
        String posted = "[]";
        for (int i = 0; i < 100 && posted.equals("[]"); i++) {
            Thread.sleep(50);
            posted = server.get("admin/reports?path=" + path);
        }
        return posted;
    }
}
