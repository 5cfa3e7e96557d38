/*
 * Runs the app's MQTT push path end to end against a local broker and an MDM test server built on
 * it. The test stores the topic and credentials that enrollment returns, clears push state left in
 * statics, and starts push. It then publishes on the topic as the server would, until a
 * client/control check-in reaches the server. The broker and server are shared by the class and
 * closed after it, and the test releases PushSDK itself.
 */
package com.branezo.mdm.push;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.branezo.hpush.HPushManager;
import com.branezo.hpush.HPushService;
import com.branezo.hpush.PushSDK;
import com.branezo.routerservice.utils.CacheUtils;
import com.branezo.standin.MdmServer;
import com.branezo.standin.MqttBroker;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MQTT: with the enrolled credentials the app listens on its topic; a push there starts client/control. */
@RunWith(RobolectricTestRunner.class)
public class EmqPushTest {
    /**
     * Started once in start() and shared by the class; the server is built from the broker.
     */
    private static MqttBroker broker;
    private static MdmServer server;

    @BeforeClass
    public static void start() throws Exception {
        broker = MqttBroker.start("mdm", "mdm-push");
        server = MdmServer.startForApp(broker);
    }

    @AfterClass
    public static void stop() throws Exception {
        // Closed in reverse order of starting: the server before the broker it was built on.
        server.close();
        broker.close();
    }

    @Test
    public void aPushOnTheEnrolledTopicStartsTheControlCheckIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A bind to HPushService must return a real service instance's binder; without this
        // mapping Robolectric has no binder to give the app's bindService call.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HPushService.class),
                Robolectric.setupService(HPushService.class).onBind(null));
        // A synchronous executor runs enqueued work on the enqueuing thread, so work that the push
        // triggers needs no separate pump.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // what enrollment stores, then starts push with
        JSONObject enrolled = server.enroll("SN-MQTT");
        CacheUtils.setPushTopic(enrolled.getString("pushTopic"));
        CacheUtils.setMqttCredentials(enrolled.getString("mqttUrl"),
                enrolled.getString("mqttUsername"), enrolled.getString("mqttPassword"));
        // what an earlier test class's push left in statics: its manager (of another application),
        // the connected flag and the time of the last connect attempt (5 s must pass)
        ReflectionHelpers.setStaticField(PushSDK.class, "pushManager", null);
        ReflectionHelpers.setStaticField(HPushManager.class, "mInited", false);
        ReflectionHelpers.setStaticField(HPushManager.class, "mLastTime", 0L);
        // init(true) starts push with the credentials stored above; idling the looper lets the
        // start-up steps posted there run.
        PushUtils.init(true);
        shadowOf(Looper.getMainLooper()).idle();

        // The payload gives taskId as the string "77"; the check-in must send it as the number 77.
        String control = publishUntilPosted(enrolled.getString("pushTopic"), "{\"taskId\":\"77\",\"message\":\"1\"}");
        assertTrue(control, control.contains("\"taskId\": 77"));
        // Released so this test's push manager does not stay in PushSDK's static field after the
        // test.
        PushSDK.release();
    }

    /** Publishes as the server does, again until the app's subscription is in place and it checked in. */
    private static String publishUntilPosted(String topic, String payload) throws Exception {
        // A new client id on each call, taken from nanoTime, so the publisher does not reuse an id
        // already connected to the broker.
        MqttClient client = new MqttClient(broker.url(), "server-" + System.nanoTime(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(broker.user);
        options.setPassword(broker.password.toCharArray());
        client.connect(options);
        try {
            String posted = "[]";
            // At most 30 rounds of 500 ms, about 15 s. Publishing repeats because the message is
            // not retained, so one sent before the app subscribes is lost. The loop ends once the
            // server's client/control report list is no longer "[]".
            for (int i = 0; i < 30 && posted.equals("[]"); i++) {
                // QoS 1 delivers at least once to the subscribers present at the time of
                // publishing.
                client.publish(topic, payload.getBytes(), 1, false);
                Thread.sleep(500);
                posted = server.get("admin/reports?path=client/control");
            }
            return posted;
        } finally {
            client.disconnect();
            client.close();
        }
    }
}
