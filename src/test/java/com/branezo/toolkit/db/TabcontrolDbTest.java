/*
 * Exercises TabcontrolDb, its DAOs and EasyDbHepler against a real SQLite file under Robolectric.
 * Each test gets a freshly opened singleton: setUp clears it, and tearDown closes it on the
 * database thread and clears it again. Fixtures are parsed from JSON by Gson through json(). DAO
 * calls and their assertions run inside onDb, in the database thread's order. LiveData queries are
 * observed on the main looper and drained by awaitValue, so the test thread never reads a value
 * that has not been delivered.
 */
package com.branezo.toolkit.db;

import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.AlertData;
import com.branezo.toolkit.bean.AppPolicy;
import com.branezo.toolkit.bean.AppTimeFence;
import com.branezo.toolkit.bean.DeviceTimeFence;
import com.branezo.toolkit.bean.KioskApp;
import com.branezo.toolkit.bean.LocationFence;
import com.branezo.toolkit.bean.LockRecord;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.bean.TransferData;
import com.branezo.toolkit.bean.UploadFileData;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The database as the app opens it: TabcontrolDb.getInstance() over the application's file,
 * every DAO call on the database thread as the app makes it.
 */
@RunWith(RobolectricTestRunner.class)
public class TabcontrolDbTest {

    @Before
    public void setUp() throws Exception {
        // The toolkit is initialised with no config; only the Application is needed for the
        // database file.
        ToolKitApp.init(RuntimeEnvironment.getApplication(), null);
        // Clearing sInstance makes the first getInstance of the test open a new database over this
        // Application.
        setInstance(null);
    }

    @After
    public void tearDown() throws Exception {
        // Closing on the database thread lets any work still queued there finish before the file
        // is shut.
        onDb(() -> {
            TabcontrolDb.getInstance().close();
            return null;
        });
        // Cleared after closing, so the next test does not receive a closed instance.
        setInstance(null);
    }

    private static void setInstance(TabcontrolDb db) throws Exception {
        // sInstance is private, so reflection is the only way to reset it from here.
        Field field = TabcontrolDb.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        field.set(null, db);
    }

    /** Runs the call on the database thread, after all work posted there before it. */
    private static <T> T onDb(Callable<T> call) throws Exception {
        // The future carries either the result or the thrown error back to the test thread.
        CompletableFuture<T> result = new CompletableFuture<>();
        ThreadManager.getDataBaseThreadPool().add(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable t) {
                // Catching Throwable also carries AssertionErrors from inside the call; get
                // rethrows them wrapped, so the test fails.
                result.completeExceptionally(t);
            }
        });
        // The 10 s limit fails the test instead of hanging when the database thread never runs the
        // call.
        return result.get(10, TimeUnit.SECONDS);
    }

    private static TabcontrolDb db() {
        return TabcontrolDb.getInstance();
    }

    private static <T> T json(String json, TypeToken<T> type) {
        // The TypeToken keeps the generic type, such as List<AlertData>, which Gson needs to build
        // the right element class.
        return GsonUtils.fromJson(json, type.getType());
    }

    @Test
    public void upgradesFromVersion2ThroughEveryMigrationAndPassesValidation() throws Exception {
        // A version-2 database is built by hand at the path the test expects getInstance to open,
        // with only the kioskApp and LocationFence tables.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("tabcontrol2.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE kioskApp (`pkgName` TEXT NOT NULL, PRIMARY KEY(`pkgName`))");
        old.execSQL("CREATE TABLE LocationFence (`alertId` INTEGER NOT NULL, `locationMonitor` TEXT,"
                + " `latitude` REAL, `longitude` REAL, `radius` INTEGER, `action` TEXT,"
                + " `notification` TEXT, `value` INTEGER, PRIMARY KEY(`alertId`))");
        // Version 2 makes opening run every migration from 2 up to the current version.
        old.setVersion(2);
        old.close();

        // Opening for writing triggers the migrations and Room's schema check; a missing step or a
        // mismatched table would throw here.
        int version = onDb(() -> db().getOpenHelper().getWritableDatabase().getVersion());

        // 15 is the version the database must reach after the last migration.
        assertEquals(15, version);
        // Reading policyId back as "p" shows that the migrated task table stores that field.
        TaskData task = TaskData.parseStrJson("{\"name\":\"wifi\",\"value\":1,\"version\":\"3\",\"policyId\":\"p\"}");
        TaskData stored = onDb(() -> {
            db().getTaskDao().insert(task);
            return db().getTaskDao().getTask("wifi");
        });
        assertEquals("p", stored.getPolicyId());
    }

    @Test
    public void alertsFencesAndLockRecords() throws Exception {
        // Three alerts of types 1, 2 and 3. Alert 1 carries a size list of 20 and 50 and action
        // "lock"; alert 3 has value 0.
        List<AlertData> alerts = json("[{\"alertId\":1,\"alertType\":1,\"size\":[20,50],\"action\":\"lock\",\"value\":1},"
                + "{\"alertId\":2,\"alertType\":2,\"size\":[100],\"value\":1},"
                + "{\"alertId\":3,\"alertType\":3,\"size\":[200],\"value\":0}]", new TypeToken<List<AlertData>>() {});
        List<LocationFence> fences = json("[{\"alertId\":7,\"latitude\":1.5,\"longitude\":2.5,\"radius\":100,\"action\":\"lock\",\"value\":1},"
                + "{\"alertId\":8,\"action\":\"notify\",\"value\":1}]", new TypeToken<List<LocationFence>>() {});
        List<DeviceTimeFence> timeFences = json("[{\"alertId\":9,\"value\":1,\"timeFence\":[{\"name\":\"1,2,3\","
                + "\"timeVal\":[{\"startTime\":\"08:00\",\"endTime\":\"18:00\"}]}]}]", new TypeToken<List<DeviceTimeFence>>() {});

        onDb(() -> {
            db().getAlertDao().insert(alerts);
            // getByType(1) returns alert 1. The size list comes back as Longs, and action "lock"
            // makes isLock true.
            AlertData battery = db().getAlertDao().getByType(1);
            assertEquals(Arrays.asList(20L, 50L), battery.getSize());
            assertTrue(battery.isLock());
            // Types 2 and 3 match one alert each and 8 matches none, giving 2.
            assertEquals(2, db().getAlertDao().getByTypes(2, 3, 8).size());
            assertEquals(0, (int) db().getAlertDao().getDetail(3, 3).getValue());
            // A mismatched pair of arguments finds no alert and returns null.
            assertNull(db().getAlertDao().getDetail(3, 2));
            db().getAlertDao().deleteAll();
            assertNull(db().getAlertDao().getByType(1));

            LocationDao locationDao = db().getLocationDao();
            locationDao.insert(fences);
            try {
                // Inserting fence 7 a second time must throw rather than replace the stored row.
                locationDao.insert(fences.subList(0, 1));
                fail("a fence with a stored alertId must abort");
            } catch (SQLiteConstraintException expected) {
                // MdmDbHelper catches this
            }
            LocationFence fence = locationDao.getById(7);
            assertEquals(2.5, fence.getLongitude(), 0);
            // Only fence 7 gets status 1, so getAll(1) returns 1 of the 2 fences.
            fence.setStatus(1);
            locationDao.update(fence);
            assertEquals(1, locationDao.getAll(1).size());
            assertEquals(2, locationDao.getAll().size());
            // Only fence 7 has action "lock", so the count is 1.
            assertEquals(1, locationDao.getLockCount("lock"));

            DeviceTimeFenceDao timeFenceDao = db().getDeviceTimeFenceDao();
            timeFenceDao.insert(timeFences);
            DeviceTimeFence timeFence = timeFenceDao.getById(9);
            // The nested timeFence and timeVal lists survive storage, down to the end time.
            assertEquals("18:00", timeFence.getTimeFence().get(0).getTimeVal().get(0).getEndTime());
            assertEquals(1, timeFenceDao.getAll().size());

            LockRecordDao lockDao = db().getLockRecordDao();
            // Each pair is alertId and alertType: one record of type 1 and two of type 4, all
            // locked.
            for (int[] alert : new int[][]{{1, 1}, {7, 4}, {8, 4}}) {
                LockRecord record = new LockRecord();
                record.setAlertId(alert[0]);
                record.setAlertType(alert[1]);
                record.setLock(1);
                lockDao.insert(record);
            }
            LockRecord battery1 = lockDao.getRecordById(1, 1);
            battery1.setLockTime(5);
            lockDao.update(battery1);
            assertEquals(5, lockDao.getRecordById(1, 1).getLockTime());
            // Unlocks only the record with alertId 7 and type 4, so three locked records drop to
            // two.
            lockDao.updateLockStatu(0, 7, 4);
            assertEquals(2, lockDao.getLockList(1).size());
            // Unlocks every type-4 record, so only the type-1 record stays locked.
            lockDao.updateLockStatu(0, 4);
            assertEquals(1, lockDao.getLockList(1).size());
            // getByType ignores lock state and still returns both type-4 records.
            assertEquals(2, lockDao.getByType(4).size());
            // Of types 1 and 8, only type 1 has a record, so one record matches.
            assertEquals(1, lockDao.getByTypes(Arrays.asList(1, 8)).size());
            // delete returns the number of rows removed, 1 here.
            assertEquals(1, lockDao.delete(battery1));
            // Relocks the two remaining records, so the locked list is back to two.
            lockDao.updateAllStatus(1);
            assertEquals(2, lockDao.getLockList(1).size());
            lockDao.deleteAll();
            assertTrue(lockDao.getLockList(1).isEmpty());
            return null;
        });
    }

    @Test
    public void kioskAppsPoliciesAndAppTimeFences() throws Exception {
        // The second replace drops a.old and keeps only the two new apps, as the counts inside
        // onDb show.
        EasyDbHepler.replaceKioskApps(json("[{\"pkgName\":\"a.old\",\"versionCode\":1}]", new TypeToken<List<KioskApp>>() {}));
        EasyDbHepler.replaceKioskApps(json("[{\"pkgName\":\"a.one\",\"versionCode\":3,\"url\":\"http://h/a.apk\",\"md5\":\"m\"},"
                + "{\"pkgName\":\"a.two\",\"versionCode\":4}]", new TypeToken<List<KioskApp>>() {}));
        // a.one sets disableApp and keepAlive, a permissions map and a list of maps; a.two sets
        // only hideIcon.
        List<AppPolicy> policies = json("[{\"pkgName\":\"a.one\",\"disableApp\":1,\"keepAlive\":1,"
                + "\"appPermissions\":{\"android.permission.CAMERA\":\"2\"},"
                + "\"appPermsPolicy\":[{\"android.permission.READ_SMS\":\"1\"}]},{\"pkgName\":\"a.two\",\"hideIcon\":1}]",
                new TypeToken<List<AppPolicy>>() {});
        List<AppTimeFence> appFences = json("[{\"pkgName\":\"a.one\",\"name\":\"1,7\",\"timeVal\":[{\"startTime\":\"09:00\",\"endTime\":\"10:00\"}]},"
                + "{\"pkgName\":\"a.two\",\"name\":\"2\"}]", new TypeToken<List<AppTimeFence>>() {});

        onDb(() -> {
            KioskAppDao kioskDao = db().getKioskAppDao();
            assertEquals(2, kioskDao.getAll().size());
            assertNull(kioskDao.getSingleKiosk("a.old"));
            assertEquals("http://h/a.apk", kioskDao.getSingleKiosk("a.one").getUrl());
            assertEquals(4, kioskDao.getSingleKiosk("a.two").getVersionCode());

            AppPolicyDao policyDao = db().getAppPolicyDao();
            policyDao.insert(policies);
            AppPolicy one = policyDao.getByPkgName("a.one");
            assertTrue(one.disableApp() && one.isKeepAlive() && !one.hideIcon());
            // The permissions map and the list of maps are both restored from storage with their
            // string values.
            assertEquals("2", one.getAppPermissions().get("android.permission.CAMERA"));
            assertEquals("1", one.getAppPermsPolicy().get(0).get("android.permission.READ_SMS"));
            // Only a.one is disabled, so it is the policy getDisableApp returns.
            assertEquals("a.one", policyDao.getDisableApp().getPkgName());
            one.setDisableApp(0);
            // Reinserting a.one with disableApp 0 replaces its row: getDisableApp becomes null and
            // the count stays at 2.
            policyDao.insert(Collections.singletonList(one));
            assertNull(policyDao.getDisableApp());
            assertEquals(2, policyDao.getAll().size());
            policyDao.deleteAll();
            assertTrue(policyDao.getAll().isEmpty());

            AppTimeFenceDao fenceDao = db().getAppTimeFenceDao();
            fenceDao.insert(appFences);
            // Of the two app fences, only one belongs to a.one.
            List<AppTimeFence> forOne = fenceDao.getByPackageName("a.one");
            assertEquals(1, forOne.size());
            assertEquals("09:00", forOne.get(0).getTimeVal().get(0).getStartTime());
            fenceDao.deleteAll();
            assertTrue(fenceDao.getAll().isEmpty());
            return null;
        });
    }

    @Test
    public void tasksKeepTheirVersionsAndReportExecutedOnes() throws Exception {
        // Four tasks: wifi (version 5, idle), camera (to be marked executed), and done and OFFLINE
        // (both set to "SUCCESS" below).
        List<TaskData> tasks = new ArrayList<>();
        for (String json : new String[]{"{\"name\":\"wifi\",\"value\":1,\"version\":\"5\"}",
                "{\"name\":\"camera\",\"value\":0,\"version\":\"2\"}", "{\"name\":\"done\",\"value\":0}",
                "{\"name\":\"OFFLINE\",\"value\":1}"}) {
            tasks.add(TaskData.parseStrJson(json));
        }
        tasks.get(1).setStatus(TaskData.STATUS_EXECUTED);
        tasks.get(2).setStatus("SUCCESS");
        tasks.get(3).setStatus("SUCCESS");
        LiveData<List<TaskData>> report = EasyDbHepler.getReportTasks();
        List<List<TaskData>> seen = new ArrayList<>();
        // seen records every delivery, so awaitValue can tell an emitted list from an initial
        // null.
        report.observeForever(seen::add);

        onDb(() -> {
            db().getTaskDao().insert(tasks);
            // wifi keeps version "5". "done", marked SUCCESS, is not returned.
            assertEquals("5", EasyDbHepler.getTaskData("wifi").getVersion());
            assertNull(EasyDbHepler.getTaskData("done"));
            // Only 2 of the 4 inserted tasks come back: the two SUCCESS rows are left out.
            assertEquals(2, db().getTaskDao().getAll().size());
            // Since "done" is not returned, the lookup over "done" and "camera" yields camera.
            assertEquals("camera", db().getTaskDao().getTasks("done", "camera").getName());
            return null;
        });
        // The report list holds only the executed task, camera.
        List<TaskData> executed = awaitValue(report, seen, 1);
        assertEquals("camera", executed.get(0).getName());
        // the finished OFFLINE row is hidden here too
        LiveData<List<TaskData>> idle = db().getTaskDao().getIdelTasks("wifi");
        // The idle query for wifi is expected to emit a one-element list holding wifi.
        List<List<TaskData>> idleSeen = new ArrayList<>();
        idle.observeForever(idleSeen::add);
        assertEquals("wifi", awaitValue(idle, idleSeen, 1).get(0).getName());

        // Marking camera complete and saving it removes it from the report list, which awaitValue
        // waits to see empty.
        executed.get(0).setStatus(TaskData.STATUS_COMPLETE);
        EasyDbHepler.updateTaskList(executed);
        // resetVersion sets wifi's version to 0, as the check inside the next onDb shows.
        EasyDbHepler.resetVersion("wifi");
        assertTrue(awaitValue(report, seen, 0).isEmpty());
        onDb(() -> {
            assertEquals(TaskData.STATUS_COMPLETE, EasyDbHepler.getTaskData("camera").getStatus());
            assertEquals(0, EasyDbHepler.getTaskData("wifi").getVersionLong());
            // deleteCmd removes the task by name, so the following lookup is null.
            db().getTaskDao().deleteCmd("wifi");
            assertNull(EasyDbHepler.getTaskData("wifi"));
            return null;
        });
    }

    /** Runs the main looper until the LiveData delivers a list of the given size. */
    private static List<TaskData> awaitValue(LiveData<List<TaskData>> live, List<List<TaskData>> seen, int size)
            throws InterruptedException {
        // Up to 500 rounds of 10 ms sleep, about 5 s in all, before giving up.
        for (int i = 0; i < 500; i++) {
            // Idling the main looper delivers pending LiveData values to the observer.
            shadowOf(Looper.getMainLooper()).idle();
            List<TaskData> value = live.getValue();
            // Requiring a delivery and the exact size skips an earlier list that is still current;
            // for example, the check for 0 waits until camera leaves the report.
            if (!seen.isEmpty() && value != null && value.size() == size) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no list of " + size + " tasks, last " + live.getValue());
    }

    @Test
    public void downloadsAndUploadsFollowTheirStatus() throws Exception {
        onDb(() -> {
            TransferDataDao transferDao = db().getTransferDao();
            for (String url : new String[]{"http://h/a", "http://h/b"}) {
                TransferData data = new TransferData();
                data.setFileUrl(url);
                data.setFolder("/sdcard/x");
                data.setFileName(url.substring(9));
                data.setTransferStatus(0);
                transferDao.singleInsert(data);
            }
            // Records progress 40, size "4 MB" and speed "1 MB/s" on transfer a, matched by url
            // and folder.
            transferDao.updateTransferProgress(40, "4 MB", "1 MB/s", "http://h/a", "/sdcard/x");
            EasyDbHepler.updateTransferStatus(1, "http://h/a", "/sdcard/x");
            TransferData a = transferDao.getByTypeAndUrl("http://h/a", "/sdcard/x");
            assertEquals(40, a.getTransferProgress());
            assertEquals("1 MB/s", a.getTransferSpeed());
            assertEquals(1, a.getTransferStatus());
            // The same url in another folder matches nothing, so lookups need both keys.
            assertNull(transferDao.getByTypeAndUrl("http://h/a", "/sdcard/y"));
            // Transfer b moves to status 3 with its size set to "9 MB".
            transferDao.updateTransferStatusAndTime(3, "2026-01-02", "http://h/b", "/sdcard/x", "9 MB");
            // Only b is at status 3, so it is the one completed row.
            List<TransferData> completed = transferDao.getCompletedByType(3);
            assertEquals(1, completed.size());
            assertEquals("9 MB", completed.get(0).getFileSize());
            // Transfer a, still at status 1, heads the processing list for 3.
            assertEquals("a", transferDao.getProcessingList(3).get(0).getFileName());

            UploadFileData upload = new UploadFileData();
            upload.setFolder("/sdcard/up");
            upload.setFileName("f.txt");
            upload.setTransferStatus(1);
            EasyDbHepler.insertUploadFileData(upload);
            // Upload progress is keyed by folder and file name: 70 percent and "7 KB".
            EasyDbHepler.refreshUploadProgress(70, "7 KB", "1 KB/s", "/sdcard/up", "f.txt");
            UploadFileData stored = EasyDbHepler.getUploadDataByFilePath("/sdcard/up", "f.txt");
            assertEquals(70, stored.getTransferProgress());
            assertEquals("7 KB", stored.getTransferSize());
            // While at status 1, the upload counts as processing for status 3.
            assertEquals(1, db().getUploadFileDao().getProcessingList(3).size());
            // Moving the upload to status 3 takes it off the processing list and onto the
            // completed one.
            EasyDbHepler.refreshUploadStatus(3, "/sdcard/up", "f.txt");
            assertTrue(db().getUploadFileDao().getProcessingList(3).isEmpty());
            assertEquals(1, db().getUploadFileDao().getCompletedList(3).size());
            return null;
        });
    }
}
