package com.branezo.routerservice;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.branezo.file.FileScreens;
import com.branezo.file.ui.TransferFileActivity;
import com.branezo.routerservice.receiver.AlarmReceiver;
import com.branezo.routerservice.utils.CacheUtils;
import com.branezo.routerservice.ui.GetFileRemindActivity;
import com.branezo.routerservice.work.TaskWork;
import com.branezo.system.core.Const;
import com.branezo.toolkit.bean.UploadFileData;
import com.branezo.toolkit.db.EasyDbHepler;
import com.branezo.toolkit.download.UploadManager;
import com.branezo.toolkit.utils.EncryptUtils;
import com.branezo.toolkit.utils.ShellUtils;

import io.reactivex.plugins.RxJavaPlugins;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * File transfer commands through the app's own path: queued in the stand-in, fetched by a
 * check-in, confirmed or scheduled, carried out when the schedule's alarm fires, and reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = FileTransferTest.ShadowLogcat.class,
        instrumentedPackages = "com.branezo.toolkit.utils")
public class FileTransferTest extends EnrolledDeviceTest {
    private static final String REPORT = "client/exeReport";
    private static final String LOG = "client/logUpload";

    /**
     * Fires the file alarm of the task (8 upload, 9 download) as the device does: to the manifest's
     * receiver alone (Robolectric would hand the explicit intent to MdmService's receiver too).
     */
    private void fireFileAlarm(int task) {
        new AlarmReceiver().onReceive(app, shadowOf(fileAlarm(task).operation).getSavedIntent());
    }

    private ShadowAlarmManager.ScheduledAlarm fileAlarm(int task) {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("task", 0) == task) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm of task " + task);
    }

    /**
     * Serves the content under the name and queues a fileDownload of it, after the entries given,
     * into folder, due at once.
     */
    private void queueDownload(File folder, String name, byte[] content, String... before) throws Exception {
        Files.write(new File(device.files, name).toPath(), content);
        device.queue("[{\"name\":\"fileDownload\",\"value\":1,\"extend\":[{\"syncType\":1,\"time\":0,\"files\":["
                + String.join("", before) + "{\"folder\":\"" + folder + "\",\"fileName\":\"" + name + "\",\"size\":\"11 KB\",\"url\":\""
                + device.server.fileUrl(name) + "\",\"md5\":\"" + EncryptUtils.getFileMD5(
                new File(device.files, name).getPath()) + "\"}]}]}]");
    }

    @Test
    public void fileDownloadIsConfirmedFetchedListedReportedAndNotRemindedAgainOnceAsked() throws Exception {
        byte[] served = "quarterly numbers\n".repeat(600).getBytes();
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        queueDownload(folder, "report.txt", served);

        TaskWork.dataSync(0L);
        assertEquals("1", CommandDispatchTest.results(device.await(REPORT, 1, Duration.ofMillis(50))).get("fileDownload"));

        // the reminder shows; the user asks not to be reminded again and confirms, which sets the
        // schedule's alarm
        Intent remind = shadowOf(app).getNextStartedActivity();
        GetFileRemindActivity host = Robolectric.buildActivity(GetFileRemindActivity.class, remind).setup().get();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().getFragments().get(0);
        assertTrue(dialog.requireDialog().isShowing());
        dialog.requireView().findViewById(R.id.cbNotRemind).performClick();
        dialog.requireView().findViewById(R.id.btnOk).performClick();
        assertTrue(host.isFinishing());
        fireFileAlarm(9);

        TransferFileActivity screen = Robolectric.buildActivity(TransferFileActivity.class).setup().get();
        RecyclerView completed = screen.findViewById(R.id.rvCompleted);
        FileScreens.settle(() -> FileScreens.texts(completed, R.id.itemTransferName).contains("report.txt"));
        assertTrue(FileScreens.texts(completed, R.id.itemTransferName).contains("report.txt"));
        assertArrayEquals(served, Files.readAllBytes(new File(folder, "report.txt").toPath()));

        // the next download's schedule is set without the reminder; the file already there comes
        // again with no md5 and stays as it is (an error no one handles would end the app)
        List<Throwable> unhandled = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(unhandled::add);
        byte[] minutes = "minutes of the board\n".repeat(300).getBytes();
        queueDownload(folder, "minutes.txt", minutes, "{\"folder\":\"" + folder + "\",\"fileName\":\"report.txt\",\"url\":\""
                + device.server.fileUrl("report.txt") + "\"},");
        TaskWork.dataSync(0L);
        device.await(REPORT, 2, Duration.ofMillis(50));
        assertNull(shadowOf(app).getNextStartedActivity());
        fireFileAlarm(9);
        FileScreens.settle(() -> new File(folder, "minutes.txt").length() == minutes.length);
        RxJavaPlugins.setErrorHandler(null);
        assertArrayEquals(minutes, Files.readAllBytes(new File(folder, "minutes.txt").toPath()));
        assertArrayEquals(served, Files.readAllBytes(new File(folder, "report.txt").toPath()));
        assertEquals(new ArrayList<>(), unhandled);
    }
    @Test
    public void fileUploadSendsTheFilesThereAndFailsOnAMissingOne() throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        folder.mkdirs();
        byte[] notes = "meeting notes\n".repeat(900).getBytes();
        Files.write(new File(folder, "notes.txt").toPath(), notes);
        device.queue("[{\"name\":\"fileUpload\",\"value\":1,\"extend\":[{\"syncType\":1,\"time\":0,\"files\":[\""
                + new File(folder, "notes.txt") + "\",\"" + new File(folder, "gone.txt") + "\"]}]}]");

        TaskWork.dataSync(0L);
        assertEquals("2", CommandDispatchTest.results(device.await(REPORT, 1, Duration.ofMillis(50))).get("fileUpload"));
        fireFileAlarm(8);
        device.await("client/uploadFile", 1, Duration.ofMillis(50));

        String deviceId = CacheUtils.getDeviceId();
        assertArrayEquals(notes, Files.readAllBytes(new File(device.server.uploads, deviceId + "/notes.txt").toPath()));
        assertEquals(1, device.posted("client/uploadFile").length());
        UploadFileData row = null;
        for (int i = 0; i < 100 && (row == null || row.getTransferStatus() != UploadManager.UPLOAD_STATUS_COMPLETE); i++) {
            shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(50));
            row = Executors.newSingleThreadExecutor().submit(() ->
                    EasyDbHepler.getUploadDataByFilePath(folder.getPath(), "notes.txt")).get();
        }
        // progress is stored from several io threads in any order; the row's status is the outcome
        assertEquals(UploadManager.UPLOAD_STATUS_COMPLETE, row.getTransferStatus());
    }
    @Test
    public void aFileScheduleSentAgainUnchangedKeepsItsNextTime() throws Exception {
        String upload = "[{\"name\":\"fileUpload\",\"value\":1,\"extend\":[{\"syncType\":3,\"time\":0,\"hours\":2,\"files\":[]}]}]";
        device.queue(upload);
        TaskWork.dataSync(0L);
        device.await(REPORT, 1, Duration.ofMillis(50));
        // the first upload is due at once; it sets the next two hours on
        fireFileAlarm(8);
        long next = fileAlarm(8).triggerAtTime;

        // the server sends the file schedules at every check-in
        device.queue(upload);
        TaskWork.dataSync(0L);
        device.await(REPORT, 2, Duration.ofMillis(50));
        assertEquals(next, fileAlarm(8).triggerAtTime);
    }

    @Test
    public void logCaptureSendsTheLogWhenItsTimeIsUpAndWhenANewCaptureEndsItEarly() throws Exception {
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        File captured = new File(Const.TEMP_DIR, "log/temp.txt");
        device.queue("[{\"name\":\"logCapture\",\"value\":1,\"extend\":[{\"duration\":5}]}]");
        TaskWork.dataSync(0L);
        device.await(REPORT, 1, Duration.ofMillis(50));
        FileScreens.settle(() -> captured.length() > 0);

        device.queue("[{\"name\":\"logCapture\",\"value\":1,\"extend\":[{\"duration\":1}]}]");
        TaskWork.dataSync(0L);
        assertEquals("1", device.await(LOG, 1, Duration.ofMillis(50)).getString("taskId"));
        assertTrue(uploadedLog(0).contains("startLogCapture"));

        FileScreens.settle(() -> captured.length() > 0);
        // the first capture's minutes end while the second runs: only the second's own end stops it
        for (String delay : new String[]{"DelayWork_1", "DelayWork_2"}) {
            WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(WorkManager.getInstance(app)
                    .getWorkInfosForUniqueWork(delay).get().get(0).getId());
        }
        assertEquals("2", device.await(LOG, 2, Duration.ofMillis(50)).getString("taskId"));
        assertTrue(uploadedLog(1).contains("startLogCapture"));
        // each capture's end killed its logcat
        FileScreens.settle(() -> ShadowLogcat.RUNNING.get() == 0);
        assertEquals(0, ShadowLogcat.RUNNING.get());

        // value 0 starts none: the task fails at once
        int reports = device.posted(REPORT).length();
        device.queue("[{\"name\":\"logCapture\",\"value\":0}]");
        TaskWork.dataSync(0L);
        assertEquals("2", CommandDispatchTest.results(device.await(REPORT, reports + 1, Duration.ofMillis(50))).get("logCapture"));
    }

    /** The log text in the zip of the index-th log upload the stand-in kept. */
    private String uploadedLog(int index) throws Exception {
        JSONObject post = device.posted(LOG).getJSONObject(index);
        File zip = new File(device.server.uploads, post.getString("deviceId") + "/"
                + post.getJSONArray("files").getJSONObject(0).getString("fileName"));
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (entry.getName().endsWith(".txt")) {
                    return new String(in.readAllBytes());
                }
            }
        }
        throw new AssertionError("no log in " + zip);
    }

    /**
     * The device's logcat under Robolectric: "exec logcat -v time -f FILE" writes what was logged
     * (ShadowLog) to FILE, and then what is logged later, moved or not, until it is killed (its
     * thread interrupted, as ShellUtils then destroys it); RUNNING counts those not killed.
     */
    @Implements(ShellUtils.class)
    public static class ShadowLogcat {
        static final AtomicInteger RUNNING = new AtomicInteger();

        @Implementation
        protected static int execCommand(List<String> commands, boolean asRoot) throws Exception {
            String[] words = commands.get(0).split(" ");
            assertEquals("exec logcat", words[0] + " " + words[1]);
            RUNNING.incrementAndGet();
            try (FileOutputStream out = new FileOutputStream(words[words.length - 1], true)) {
                for (int written = 0; ; ) {
                    List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
                    for (; written < logs.size(); written++) {
                        ShadowLog.LogItem item = logs.get(written);
                        out.write((item.timeString + " " + "VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": "
                                + item.msg + "\n").getBytes());
                    }
                    Thread.sleep(100);
                }
            } catch (InterruptedException killed) {
                return -1;
            } finally {
                RUNNING.decrementAndGet();
            }
        }
    }
}
