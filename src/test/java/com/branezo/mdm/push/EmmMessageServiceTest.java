/*
 * Checks the two entry points of the Firebase message service against the test server.
 * onMessageReceived with a data bundle must lead to a client/control request that carries the task
 * id as a number. onNewToken must reach client/reportFcm with the token once the report's network
 * constraint is declared met. setUp enrolls a serial first, so both paths run for an enrolled
 * device.
 */
package com.branezo.mdm.push;

import android.app.Application;
import android.os.Bundle;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.branezo.standin.AppWithServer;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** Firebase messages: a data push starts the client/control check-in; a new token is reported. */
@RunWith(RobolectricTestRunner.class)
public class EmmMessageServiceTest extends AppWithServer {

    @Before
    public void setUp() throws Exception {
        enroll("SN-FCM");
    }

    @Test
    public void aDataPushStartsTheControlCheckIn() throws Exception {
        Bundle data = new Bundle();
        // Both values are given as strings; the check-in is expected to send taskId as the JSON
        // number 42.
        data.putString("intfType", "1");
        data.putString("taskId", "42");
        new EmmMessageService().onMessageReceived(new RemoteMessage(data));

        // Blocks until a client/control body containing this text arrives; the assert passes the
        // body as its failure message.
        String control = server.await("client/control", "\"taskId\": 42");
        assertTrue(control, control.contains("\"taskId\": 42"));
    }

    @Test
    public void aNewTokenIsReported() throws Exception {
        new EmmMessageService().onNewToken("fcm-token-7");
        // the report waits for a network, which the test driver says is there
        Application app = RuntimeEnvironment.getApplication();
        // Work under this unique name is the token report; the test WorkManager would never run it
        // unless its constraints are marked met.
        for (WorkInfo work : WorkManager.getInstance(app).getWorkInfosForUniqueWork("PushRegisteWork").get()) {
            WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work.getId());
        }

        String report = server.await("client/reportFcm", "fcm-token-7");
        assertTrue(report, report.contains("fcm-token-7"));
    }
}
