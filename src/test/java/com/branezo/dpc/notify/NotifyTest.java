/*
 * Robolectric tests for the device-side messaging screens. They cover a message dialog that loads
 * a picture from a URL served by MdmServer, a posted notification whose tap intent opens that
 * dialog, a shutdown notice that counts down each second, and an update prompt that queues or
 * skips an OkDownload task. A last test covers lock-task membership when a message is dismissed.
 * Activities are built from intents made by their own helpers or by the notification, views are
 * read from the latest shown dialog, and the main looper is driven by hand.
 */
package com.branezo.dpc.notify;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branezo.dpc.R;
import com.branezo.standin.MdmServer;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.AppPolicy;
import com.branezo.toolkit.recipe.ToolConfigBuilder;
import com.branezo.toolkit.utils.GsonUtils;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.StatusUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives real bitmap encoding, decoding and drawable sizes, which the image
 * aspect-ratio check relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotifyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Re-initialised before every test with a default configuration; the lock-task test later
        // replaces it with a device-owner configuration.
        ToolKitApp.init(app, new ToolConfigBuilder().build());
    }

    /**
     * Polls done, and between checks advances the paused main looper by 20 ms of simulated time
     * and sleeps 10 ms of real time so background loaders can finish. It gives up silently after
     * 500 rounds (about 10 s simulated, 5 s real), leaving the following assertion to fail. A
     * condition that is already true returns without advancing anything.
     */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    @Test
    public void messageShowsTitleTextAndServedImageAndALaterOneWithoutImageShowsNone() throws Exception {
        File files = tmp.newFolder("files");
        // A 40 by 20 picture gives a width-to-height ratio of 2.0, which later identifies the
        // loaded drawable as this file.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(files, "notice.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The server serves the files folder and is closed by try-with-resources after the
        // assertions; fileUrl gives the address the dialog loads from.
        try (MdmServer server = MdmServer.start(files, null)) {
            Intent intent = MessageActivity.getIntent(app, "Exam", "Starts at nine", server.fileUrl("notice.png"), 1, false);
            ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class, intent).setup();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ImageView image = dialog.findViewById(R.id.image);
            assertEquals("Exam", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
            assertEquals("Starts at nine", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
            // Title and message are already set when setup returns, but the picture is only waited
            // for here, before its view is checked.
            settle(() -> image.getDrawable() != null);
            assertEquals(View.VISIBLE, image.getVisibility());
            // Intrinsic width over height, 40 / 20 = 2.0 within 0.01, ties the shown drawable to
            // the served file.
            assertEquals(2.0, image.getDrawable().getIntrinsicWidth() / (double) image.getDrawable().getIntrinsicHeight(), 0.01);

            // later messages arrive while the dialog is still up and are drawn into the same view
            controller.newIntent(MessageActivity.getIntent(app, "Break", "No picture", "", 1, false));
            assertEquals("Break", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
            // An empty image address sets the image view to GONE, so the previous picture does not
            // stay on screen.
            assertEquals(View.GONE, image.getVisibility());
            controller.newIntent(MessageActivity.getIntent(app, "Again", "With picture", server.fileUrl("notice.png"), 1, false));
            // Visibility is checked straight after newIntent with no settle, so the view must
            // already be visible when the call returns.
            assertEquals(View.VISIBLE, image.getVisibility());
        }
    }

    @Test
    public void notificationTapOpensTheMessage() {
        NotificationUtils.sendMessage("Exam", "Starts at nine");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by its fixed id, and its content intent's saved Intent is
        // what a tap would launch; the activity below is built from that Intent.
        Notification posted = shadowOf(manager).getNotification(NotificationUtils.MESSAGE_NOTIFY_ID);
        assertNotNull(posted);
        Intent opened = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());

        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, opened).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Exam", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Starts at nine", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        // Queued main-looper work is run first so that anything the click posted has happened
        // before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shutdownNoticeCountsDownAndItsButtonCloses() {
        NoticeActivity.start(app, NoticeActivity.TYPE_SHUT);
        // start only records the launch on the shadow application; the recorded Intent is taken
        // back and built into a live activity here.
        Intent started = shadowOf(app).getNextStartedActivity();
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class, started).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView time = dialog.findViewById(R.id.time);
        assertEquals(app.getString(R.string.power_off_title), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().startsWith("The device will shut down at"));
        // The countdown starts at 60s and one simulated second later reads 59s.
        assertEquals("60s", time.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The dialog is fetched again so the check holds whether the tick rewrites the same dialog
        // or shows a new one.
        Dialog ticking = ShadowDialog.getLatestDialog();
        assertEquals("59s", ((TextView) ticking.findViewById(R.id.time)).getText().toString());

        ticking.findViewById(R.id.positiveButton).performClick();
        // No looper idle is done here: the click alone must finish the activity and dismiss the
        // dialog.
        assertTrue(activity.isFinishing());
        assertFalse(ticking.isShowing());
    }

    @Test
    public void updatePromptShowsTheAppAndOkQueuesTheDownloadWhileCancelDoesNot() throws Exception {
        // The catch treats an IllegalArgumentException as the singleton already being set by an
        // earlier test in the same process, so setup continues.
        try {
            OkDownload.setSingletonInstance(new OkDownload.Builder(app).build());
        } catch (IllegalArgumentException alreadySet) {
            // another test of this run set it
        }
        String url = "http://127.0.0.1:9/app.apk";
        // The policy is parsed from JSON naming only a package and a download address on the
        // loopback host.
        AppPolicy policy = GsonUtils.fromJson("{\"pkgName\":\"com.example.reader\",\"url\":\"" + url + "\"}", AppPolicy.class);
        // The status checks below look up the task by address and this download folder.
        File folder = app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);

        UpdateActivity cancelled = Robolectric.buildActivity(UpdateActivity.class, updateIntent(policy)).setup().get();
        assertEquals(app.getString(R.string.app_update_hint, "com.example.reader"),
                ((TextView) cancelled.findViewById(R.id.tvMessage)).getText().toString());
        cancelled.findViewById(R.id.btnCancel).performClick();
        assertTrue(cancelled.isFinishing());
        // After cancel no task is known for the address and folder, so nothing was queued.
        assertEquals(StatusUtil.Status.UNKNOWN, StatusUtil.getStatus(url, folder.getPath(), null));

        UpdateActivity confirmed = Robolectric.buildActivity(UpdateActivity.class, updateIntent(policy)).setup().get();
        confirmed.findViewById(R.id.btnOK).performClick();
        assertTrue(confirmed.isFinishing());
        // Either a pending or running task, or any known status, counts as queued, so the check
        // does not depend on how far the download thread got.
        assertTrue(StatusUtil.isSameTaskPendingOrRunning(
                new com.liulishuo.okdownload.DownloadTask.Builder(url, folder).build())
                || StatusUtil.getStatus(url, folder.getPath(), null) != StatusUtil.Status.UNKNOWN);
    }

    /**
     * Calls the real start helper with 7L as given and returns the Intent it recorded, so each
     * activity is built as start would launch it.
     */
    private Intent updateIntent(AppPolicy policy) {
        UpdateActivity.start(app, policy, 7L);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aMessageThatOpenedTheLockTaskForItselfHandsItBackToTheKioskAppWhenDismissed() {
        android.content.ComponentName admin = new android.content.ComponentName(app, "com.branezo.mdm.receiver.DeviceOwnerReceiver");
        // A device-owner configuration with an admin component replaces the one from setUp.
        ToolKitApp.init(app, new ToolConfigBuilder().adminComponent(admin).controlType("do").build());
        // Both cached static fields are nulled, so neither keeps an object made under the earlier
        // configuration.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.branezo.dpc.core.EasyDevicePolicyManager.class, "mPolicyManager", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.branezo.toolkit.utils.SPUtils.class, "instance", null);
        android.app.admin.DevicePolicyManager dpm = (android.app.admin.DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The shadow policy manager treats the admin as active device owner, the kiosk app is
        // stored under key_single_kiosk_app, and both the kiosk app and this app are allowed into
        // lock task.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setDeviceOwner(admin);
        com.branezo.toolkit.utils.SPUtils.instance().put("key_single_kiosk_app", "com.example.reader");
        dpm.setLockTaskPackages(admin, new String[]{"com.example.reader", app.getPackageName()});

        // Unlike the other messages this one is built with the last argument true, and it has no
        // image.
        Robolectric.buildActivity(MessageActivity.class, MessageActivity.getIntent(app, "Exam", "Now", "", 1, true)).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissal must remove only this app's package from the lock-task list, leaving the kiosk
        // app in it.
        assertFalse(java.util.Arrays.asList(dpm.getLockTaskPackages(admin)).contains(app.getPackageName()));
        assertTrue(java.util.Arrays.asList(dpm.getLockTaskPackages(admin)).contains("com.example.reader"));
    }
}
