/*
 * Covers single device commands one at a time. Each test queues a task and lets the app check in
 * through run. It then asserts the reported result together with the effect on the device: a
 * wallpaper bitmap, a started activity, a stored kiosk setting, an overlay window or MQTT
 * messages. run is told which exeReport post to wait for, so a test that runs several tasks passes
 * 1, 2, 3 in turn.
 */
package com.branezo.routerservice;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.branezo.dpc.kiosk.KioskHardeningStore;
import com.branezo.dpc.notify.MessageActivity;
import com.branezo.mdm.R;
import com.branezo.routerservice.work.TaskWork;
import com.branezo.standin.MqttBroker;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device commands queued in the management-server stand-in and carried out after a check-in:
 * what each does on the device and the result the stand-in receives (client/exeReport).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceCommandsTest extends EnrolledDeviceTest {
    private static final String REPORT = "client/exeReport";

    /** Queues the task, lets the app check in, and returns the result of the report'th report. */
    private String run(String taskJson, int report) throws Exception {
        device.queue("[" + taskJson + "]");
        TaskWork.dataSync(0L);
        // Reads the result of the first entry only, since each batch holds one task.
        return device.await(REPORT, report, Duration.ofMillis(50)).getJSONArray("data").getJSONObject(0).getString("result");
    }

    @Test
    public void wallpaperIsLoadedFromTheServedImageAndSet() throws Exception {
        // A 4x3 bitmap filled with opaque red; its size and color later show that the wallpaper
        // set came from this file.
        Bitmap red = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFFF0000);
        // Written into the directory the test server serves, so fileUrl can point at it.
        try (FileOutputStream out = new FileOutputStream(new File(device.files, "wall.png"))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertEquals("1", run("{\"name\":\"wallpaper\",\"value\":1,\"extend\":"
                + "[{\"type\":1,\"url\":\"" + device.server.fileUrl("wall.png") + "\"}]}", 1));

        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        Bitmap set = null;
        // Polls up to 100 times, each step 50 ms of looper time plus 50 ms of real time, about 5 s
        // in all, because the image is fetched and set off the test's thread.
        for (int i = 0; i < 100 && set == null; i++) {
            shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            set = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
        }
        assertNotNull(set);
        assertEquals(4, set.getWidth());
        assertEquals(0xFFFF0000, set.getPixel(1, 1));
    }

    @Test
    public void disableFlashFailsOnADeviceWithoutAFlash() throws Exception {
        // The Robolectric device has no flash, so the command reports failure.
        assertEquals("2", run("{\"name\":\"disableFlash\",\"value\":1}", 1));
    }

    @Test
    public void launchAppStartsTheNamedAppsLaunchIntent() throws Exception {
        device.installLaunchable("com.example.notes");
        ComponentName main = new ComponentName("com.example.notes", "com.example.notes.Main");

        assertEquals("1", run("{\"name\":\"launchApp\",\"value\":1,\"extend\":[{\"pkgName\":\"com.example.notes\"}]}", 1));
        // The launch intent resolves to the Main activity that installLaunchable gave the launcher
        // filter.
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void kioskHardeningIsStoredForTheKioskAndLiftedAgain() throws Exception {
        // Here extend is an object, not an array; the two flags end up in KioskHardeningStore.
        assertEquals("1", run("{\"name\":\"kioskHardening\",\"value\":1,\"extend\":{\"inAppWifi\":1,\"showQuit\":0}}", 1));
        assertTrue(KioskHardeningStore.inAppWifi());
        assertFalse(KioskHardeningStore.showQuit());

        // The second report, for the second task of this test.
        assertEquals("1", run("{\"name\":\"kioskHardening\",\"value\":0}", 2));
        assertFalse(KioskHardeningStore.enabled());
    }

    @Test
    public void messagesShowAsDialogFloatingMarqueeAndOpenedUrl() throws Exception {
        // Type 1 shows a dialog: MessageActivity starts with the content in para_message.
        assertEquals("1", run("{\"name\":\"sendMsg\",\"value\":1,\"extend\":[{\"type\":1,\"title\":\"Notice\",\"content\":\"Meeting at ten\"}]}", 1));
        shadowOf(app.getMainLooper()).idle();
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("Meeting at ten", dialog.getStringExtra("para_message"));

        // frames held back while the report comes; let go, the marquee runs its cycles and leaves
        ShadowChoreographer.setPaused(true);
        assertEquals("1", run("{\"name\":\"sendMsg\",\"value\":1,\"extend\":[{\"type\":4,\"content\":\"Store closes at six\","
                + "\"position\":1,\"speed\":50,\"backgroundColor\":\"#202020\",\"textColor\":\"#FFFFFF\",\"textSize\":14,\"cycles\":3}]}", 2));
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, windows.getViews().size());
        assertNotNull(windows.getViews().get(0).findViewById(R.id.marqueeTextView));
        // another one while it runs, without playMode, is not shown: the task fails
        assertEquals("2", run("{\"name\":\"sendMsg\",\"value\":1,\"extend\":[{\"type\":4,\"content\":\"Closed on Sunday\"}]}", 3));
        // Still only the first marquee's window.
        assertEquals(1, windows.getViews().size());
        ShadowChoreographer.setPaused(false);
        // With frames running again, 10 s of looper time lets the three cycles end, and the window
        // is removed.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, windows.getViews().size());

        // Type 3 opens the content as a URL with ACTION_VIEW.
        assertEquals("1", run("{\"name\":\"sendMsg\",\"value\":1,\"extend\":[{\"type\":3,\"content\":\"https://intranet.example/news\"}]}", 4));
        Intent url = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://intranet.example/news", url.getDataString());
    }

    @Test
    public void tcpingPublishesEachProbeAndTheStatisticsToThePushBroker() throws Exception {
        // A local broker with the given user and password, plus a socket bound to a free port so
        // the probe finds it open; both close at the end of the block.
        try (MqttBroker broker = MqttBroker.start("mdm", "mdm-push"); ServerSocket open = new ServerSocket(0)) {
            // Connects the app's push and gets the topic it publishes uplink messages on.
            String uplink = device.connectPush(broker);
            BlockingQueue<String> published = new LinkedBlockingQueue<>();
            // A second client, subscribed to the app's uplink topic, collects every payload the
            // app publishes.
            MqttClient server = new MqttClient(broker.url(), "server", new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(broker.user);
            options.setPassword(broker.password.toCharArray());
            server.connect(options);
            server.subscribe(uplink, (topic, message) -> published.add(new String(message.getPayload())));

            // With n at 2, the test expects two probe lines followed by one statistics line.
            assertEquals("1", run("{\"name\":\"TCPing\",\"value\":1,\"extend\":[{\"address\":\"127.0.0.1\",\"port\":\""
                    + open.getLocalPort() + "\",\"n\":2,\"i\":0,\"w\":2000,\"d\":false}]}", 1));
            String probe = "1|Probing 127.0.0.1:" + open.getLocalPort() + "/tcp - Port is open - time=";
            // Each message starts with "1|" and the probe text. The time differs from run to run,
            // so only the start is compared. If nothing arrives, poll returns null after 10 s and
            // the test fails.
            assertTrue(published.poll(10, TimeUnit.SECONDS).startsWith(probe));
            assertTrue(published.poll(10, TimeUnit.SECONDS).startsWith(probe));
            assertTrue(published.poll(10, TimeUnit.SECONDS).startsWith("1|Ping statistics for 127.0.0.1:" + open.getLocalPort()));
            // a port out of range fails the task
            assertEquals("2", run("{\"name\":\"TCPing\",\"value\":1,\"extend\":[{\"address\":\"127.0.0.1\",\"port\":\"70000\",\"n\":1}]}", 2));
            server.disconnect();
            server.close();
        }
    }
}
