/*
 * Runs the push SDK against an MQTT broker that MqttBroker starts for each test. init hands
 * PushSDK a listener that feeds the messages and status queues, and the test polls those queues
 * with timeouts. A separate Paho client publishes to the device topic the way the server would.
 * setUp registers HPushService's binder so that bindService reaches the running service, then
 * sleeps out the SDK's connect throttle measured from the previous tearDown. tearDown releases the
 * SDK and closes the broker.
 */
package com.branezo.hpush;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.branezo.standin.MqttBroker;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push SDK against a real mosquitto broker on this machine. */
@RunWith(RobolectricTestRunner.class)
public class HPushTest {

    /**
     * The SDK subscribes to this topic and publishUntilReceived publishes to it, and the send
     * topic in init is derived from it.
     */
    private static final String TOPIC = "device_100001";
    /** HPushManager lets one connect attempt through per 5 s of real time, across instances. */
    private static long lastInit;

    /**
     * The listener fills these queues from the SDK's own threads, and blocking queues let the test
     * thread wait on them with a timeout.
     */
    private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    private final BlockingQueue<Boolean> status = new LinkedBlockingQueue<>();
    private Application app;
    private MqttBroker broker;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        broker = MqttBroker.start("YOUR_MQTT_USER", "YOUR_MQTT_PASSWORD");
        // the system's part: binding HPushService hands out the binder of the running service
        HPushService service = Robolectric.setupService(HPushService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HPushService.class), service.onBind(null));
        // Example: if tearDown ran at t and this line runs at t+1000 ms, it sleeps 4100 ms. In the
        // first test lastInit is 0, so the sum is negative and the sleep is 0. The extra 100 ms is
        // margin over the 5 s throttle.
        Thread.sleep(Math.max(0, lastInit + 5100 - System.currentTimeMillis()));
    }

    @After
    public void tearDown() throws Exception {
        // The time is recorded before release, so the next wait covers the whole release too.
        lastInit = System.currentTimeMillis();
        PushSDK.release();
        broker.close();
    }

    @Test
    public void connectsOverTlsWithTheBundledTruststoreAndDeliversTheDeviceTopic() throws Exception {
        init(broker.tlsUrl(), broker.password);

        assertEquals(Boolean.TRUE, status.poll(15, TimeUnit.SECONDS));
        // The payload must arrive unchanged through the TLS connection.
        assertEquals("{\"taskId\":\"7\",\"message\":\"1\"}", publishUntilReceived("{\"taskId\":\"7\",\"message\":\"1\"}"));
    }

    @Test
    public void wrongPasswordIsRefusedByTheBrokerAndLogged() throws Exception {
        init(broker.url(), "not-the-password");

        // The broker's refusal must be reported as false. The next poll may then see no report, or
        // another false, but never true within a second.
        assertEquals(Boolean.FALSE, status.poll(15, TimeUnit.SECONDS));
        assertNotEquals(Boolean.TRUE, status.poll(1, TimeUnit.SECONDS));
        // The broker's refusal reason must reach the SDK's log tag.
        assertTrue(ShadowLog.getLogsForTag(HPushLog.TAG).stream()
                .anyMatch(log -> log.msg.contains("Not authorized")));
    }

    @Test
    public void reconnectsWhenTheBrokerComesBack() throws Exception {
        init(broker.url(), broker.password);
        assertEquals(Boolean.TRUE, status.poll(15, TimeUnit.SECONDS));

        broker.stop();
        // Stopping the broker must surface as a false status.
        assertEquals(Boolean.FALSE, status.poll(15, TimeUnit.SECONDS));
        broker.restart();
        // the wake-up alarm as the device fires it: HPushAlarmReceiver has the service connect again
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The next scheduled alarm must target HPushAlarmReceiver, otherwise nothing would
        // reconnect after the broker returns.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(HPushAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarms.fireAlarm(alarm);
        // Idling runs the broadcast delivery and whatever the receiver posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        // publishUntilReceived keeps publishing until the reconnected client has subscribed again.
        assertEquals("again", publishUntilReceived("again"));
        // the receiver set the next wake-up a minute on
        assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() > alarm.getTriggerAtMs());
    }

    @Test
    public void aStartedServiceThatInitBindsKeepsOneConnection() throws Exception {
        init(broker.url(), broker.password);
        assertEquals(Boolean.TRUE, status.poll(15, TimeUnit.SECONDS));
        // After release, the service below is started by itself, without the SDK, to stand in for
        // a system restart.
        PushSDK.release();
        // the system starts the service again: it connects with the settings push last had
        HPushService started = Robolectric.buildService(HPushService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HPushService.class), started.onBind(null));
        // The sleep waits out the 5 s throttle counted from the first init, so the second init is
        // allowed to connect.
        Thread.sleep(5100);
        init(broker.url(), broker.password);

        assertEquals(Boolean.TRUE, status.poll(15, TimeUnit.SECONDS));
        // the started connection was closed, so no second client of the device's id takes turns with it
        assertNull(status.poll(5, TimeUnit.SECONDS));
    }

    private void init(String url, String password) throws Exception {
        // Every test connects with the same device id and topics and differs only in URL and
        // password.
        PushSDK.init(app, new PushConfig.Builder()
                .deviceId("100001")
                .topicId(TOPIC)
                .topicIdSend("/mqtt/up/tcping/" + TOPIC)
                .connectionUrl(url)
                .userName(broker.user)
                .password(password)
                .listener(new HPushListener() {
                    @Override
                    public void onMessageReceived(String message) {
                        messages.add(message);
                    }

                    @Override
                    public void onStatusChanged(boolean connected) {
                        status.add(connected);
                    }
                })
                .build());
        // the bind completes on the main thread
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Publishes as the server would, again until the subscription the SDK makes after connecting is in place. */
    private String publishUntilReceived(String payload) throws Exception {
        // The nanoTime suffix keeps each publisher's client id unique, so it never displaces the
        // SDK's client or an earlier publisher that shares an id.
        MqttClient server = new MqttClient(broker.url(), "server-" + System.nanoTime(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(broker.user);
        options.setPassword(broker.password.toCharArray());
        server.connect(options);
        try {
            // There are at most 20 rounds of publish plus a 2 s wait, about 40 s, before returning
            // null, which then fails the caller's assertEquals.
            for (int i = 0; i < 20; i++) {
                // The message is QoS 1 and not retained, so a publish made before the SDK
                // subscribes is not kept, which is why the loop publishes again.
                server.publish(TOPIC, payload.getBytes(), 1, false);
                String received = messages.poll(2, TimeUnit.SECONDS);
                if (received != null) {
                    return received;
                }
            }
            return null;
        } finally {
            // The publisher disconnects and closes on every path, so no extra client stays on the
            // broker for the next test.
            server.disconnect();
            server.close();
        }
    }
}
