/*
 * End-to-end Robolectric tests of the kiosk screens and of the appKiosk, pin and lock policies.
 * setUp starts an MdmServer on a temporary folder and enrolls a device to get its token. It then
 * initialises ToolKitApp with the server's base URL and that token as a header, clears cached
 * singletons, installs a test WorkManager and makes the admin device owner. Each test prepares
 * packages, stored kiosk apps, preferences and network state, opens KioskActivity and polls with
 * settle until background threads and the main looper reach the state it asserts. tearDown
 * destroys every opened activity and closes the server.
 */
package com.branezo.dpc.kiosk;

import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.branezo.dpc.R;
import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.dpc.kiosk.apps.AppsFragment;
import com.branezo.routerservice.EnrolledDevice;
import com.branezo.standin.MdmServer;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.KioskApp;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.db.TabcontrolDb;
import com.branezo.toolkit.network.RetrofitHelper;
import com.branezo.toolkit.recipe.ToolConfigBuilder;
import com.branezo.toolkit.utils.SPUtils;
import com.branezo.toolkit.utils.ToolUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KioskTest {
    /**
     * Package name of the kiosk app that most tests register or store.
     */
    private static final String READER = "com.example.reader";

    /**
     * A fresh folder per test, which JUnit removes afterwards; the server is started on it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private DevicePolicyManager dpm;
    private MdmServer server;
    private java.io.File files;
    private ComponentName admin;
    /**
     * Every activity opened by open(), kept so that tearDown can take each one through pause, stop
     * and destroy.
     */
    private final List<org.robolectric.android.controller.ActivityController<KioskActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        files = tmp.newFolder("files");
        server = MdmServer.start(files, null);
        admin = new ComponentName(app, "com.branezo.mdm.receiver.DeviceOwnerReceiver");
        // Enrolling returns JSON carrying a deviceToken, which is sent as the deviceToken header
        // configured below.
        String enrolled = server.post("mdm-api/client/enroll", "{\"sn\":\"KIOSK-1\"}");
        // The pattern needs the server's exact layout, with one space after the colon, and
        // captures word characters only.
        java.util.regex.Matcher token = java.util.regex.Pattern.compile("\"deviceToken\": \"(\\w+)\"").matcher(enrolled);
        assertTrue(enrolled, token.find());
        java.util.Map<String, String> header = java.util.Collections.singletonMap("deviceToken", token.group(1));
        // Sets device-owner control type "do", the admin receiver above, the server's base URL,
        // and a header supplier that always returns the token map.
        ToolKitApp.init(app, new ToolConfigBuilder().adminComponent(admin).controlType("do").baseUrl(server.baseUrl())
                .httpHeader(() -> header).build());
        EnrolledDevice.forgetEarlierApp(app);
        // Clears the singletons left by earlier tests so they are rebuilt on this test's
        // application, server URL and database.
        for (Class<?> type : new Class<?>[]{EasyDevicePolicyManager.class, SPUtils.class, RetrofitHelper.class, TabcontrolDb.class}) {
            for (String name : new String[]{"mPolicyManager", "instance", "mInstance", "sInstance"}) {
                try {
                    ReflectionHelpers.setStaticField(type, name, null);
                } catch (RuntimeException notThisOne) {
                    // each singleton has one of these names
                }
            }
        }
        // Gives WorkManager a test instance bound to this application for the code under test to
        // use.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The admin is owner from the start, so lock task packages can be set in every test.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setDeviceOwner(admin);
    }

    @After
    public void tearDown() throws Exception {
        for (org.robolectric.android.controller.ActivityController<KioskActivity> controller : opened) {
            // Takes each activity to destroyed so none stays alive into the next test.
            controller.pause().stop().destroy();
        }
        server.close();
    }

    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds. Each round advances the main looper by 20 ms of fake time and
        // sleeps 10 ms of real time so background threads can finish and post. If done never
        // holds, settle returns anyway and the caller's assertion reports the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // One more 50 ms of looper time runs what was posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void installReader() {
        install(READER, "Reader");
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Gives the package a label and an activity named Main that answers MAIN/LAUNCHER, so a
        // query for launchable activities finds it.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private void storeKioskApps(String... pkgs) throws InterruptedException {
        List<KioskApp> apps = new ArrayList<>();
        for (String pkg : pkgs) {
            KioskApp kioskApp = new KioskApp();
            kioskApp.setPkgName(pkg);
            apps.add(kioskApp);
        }
        // The insert runs on its own thread, which is joined, so the rows are written before the
        // caller goes on.
        Thread writer = new Thread(() -> TabcontrolDb.getInstance().getKioskAppDao().insert(apps));
        writer.start();
        writer.join();
    }

    private KioskActivity open() throws InterruptedException {
        // setup() runs the activity up to resumed and visible; the controller is kept for
        // tearDown.
        opened.add(Robolectric.buildActivity(KioskActivity.class).setup());
        KioskActivity kiosk = opened.get(opened.size() - 1).get();
        // the screen is chosen once the lock records are read
        settle(() -> kiosk.getSupportFragmentManager().findFragmentById(R.id.kiosk_container) != null || kiosk.isFinishing());
        return kiosk;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Counts only the children the RecyclerView has laid out, in screen order; each item's
        // title is in tvTitle.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return names;
    }

    private void wifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // true sets an active Wi-Fi network; false leaves no active network at all.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void multiAppKioskShowsTheStoredAppsLaunchesThemAndQuitsOnlyWithTheServersPassword() throws Exception {
        installReader();
        storeKioskApps(READER);
        // Chooses the multi-app kiosk as the stored mode.
        SPUtils.instance().put("kiosk_mode_key", "kiosk_mode_mutiles");
        wifi(true);
        KioskActivity kiosk = open();
        RecyclerView grid = kiosk.findViewById(R.id.cvApps);
        // Two items: a settings entry the screen adds, then the stored Reader.
        settle(() -> grid.getChildCount() == 2);
        assertEquals(Arrays.asList(app.getString(R.string.settings), "Reader"), names(grid));
        assertEquals("kiosk_mode_mutiles", SPUtils.instance().getString("current_kiosk_key"));
        // Opening the multi-app kiosk lets both this app and Reader run in lock task mode.
        assertTrue(Arrays.asList(dpm.getLockTaskPackages(admin)).containsAll(Arrays.asList(app.getPackageName(), READER)));

        // Position 1 is Reader, so tapping it starts an activity of Reader.
        grid.getChildAt(1).performClick();
        assertEquals(READER, shadowOf(kiosk).getNextStartedActivity().getComponent().getPackageName());

        ImageView battery = kiosk.findViewById(R.id.imgBattery);
        // Level 25 while unplugged shows the 30% icon; later, level 95 on USB power (plugged 2)
        // shows the charging-full icon.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 25).putExtra("plugged", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_battery_30_24dp, shadowOf(battery.getDrawable()).getCreatedFromResId());
        // Wi-Fi is connected, so the Wi-Fi icon shows; with no active network it is GONE at the
        // next check.
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.imgWifi).getVisibility());
        wifi(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 95).putExtra("plugged", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_battery_charging_full_24dp, shadowOf(battery.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, kiosk.findViewById(R.id.imgWifi).getVisibility());

        androidx.appcompat.widget.Toolbar toolbar = kiosk.findViewById(R.id.toolbarApps);
        Fragment apps = kiosk.getSupportFragmentManager().findFragmentById(R.id.kiosk_container);
        // The about action opens a dialog fragment tagged about in the apps fragment's child
        // manager; its fifth child view shows the app version.
        toolbar.getMenu().performIdentifierAction(R.id.action_about, 0);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment about = (DialogFragment) apps.getChildFragmentManager().findFragmentByTag("about");
        assertTrue(about.requireDialog().isShowing());
        assertTrue(((TextView) ((android.view.ViewGroup) about.requireView()).getChildAt(4)).getText().toString()
                .startsWith("App version"));
        about.requireView().findViewById(R.id.btnConfirm).performClick();

        // The server's kiosk password becomes 4711, with 5 tries allowed.
        server.post("admin/kioskPassword", "{\"password\":\"4711\",\"maxTries\":5}");
        quit(kiosk, apps, "1234");
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        // One wrong try leaves 4 of 5, which the error toast shows, and lock task stays on.
        assertEquals(app.getString(R.string.password_error, 4), ShadowToast.getTextOfLatestToast());
        assertTrue(dpm.getLockTaskPackages(admin).length > 0);

        quit(kiosk, apps, "4711");
        // The right password ends lock task, so no packages remain allowed.
        settle(() -> dpm.getLockTaskPackages(admin).length == 0);
        assertEquals(0, dpm.getLockTaskPackages(admin).length);
    }

    /**
     * Opens the quit dialog from the toolbar menu, types the password and taps Quit.
     */
    private void quit(KioskActivity kiosk, Fragment apps, String password) {
        androidx.appcompat.widget.Toolbar toolbar = kiosk.findViewById(R.id.toolbarApps);
        toolbar.getMenu().performIdentifierAction(R.id.action_quit, 0);
        DialogFragment quit = (DialogFragment) apps.getChildFragmentManager().findFragmentByTag("quit");
        ((EditText) quit.requireView().findViewById(R.id.etPassword)).setText(password);
        quit.requireView().findViewById(R.id.btnQuit).performClick();
    }

    @Test
    public void singleAppKioskWithoutNetworkOffersRetryThenTheNetworkButtons() throws Exception {
        // A static flag of ToolUtils, set for this test and put back at its end so later tests
        // start without it.
        ToolUtils.bootCompleted = true;
        wifi(false);
        SPUtils.instance().put("kiosk_mode_key", "kiosk_mode_single");
        KioskActivity kiosk = open();
        View retry = kiosk.findViewById(R.id.tvRetry);
        settle(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // On the first failure, only Retry is offered.
        assertEquals(View.GONE, kiosk.findViewById(R.id.btnNetworkSettings).getVisibility());

        // Still offline after Retry, the screen shows the network settings and KIOSK buttons with
        // the no-network message.
        retry.performClick();
        View network = kiosk.findViewById(R.id.btnNetworkSettings);
        settle(() -> network.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.btnKIOSK).getVisibility());
        assertEquals(app.getString(R.string.init_check_no_network), ((TextView) kiosk.findViewById(R.id.tvMessage)).getText().toString());
        network.performClick();
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(kiosk).getNextStartedActivity().getAction());
        ToolUtils.bootCompleted = false;
    }

    @Test
    public void singleAppKioskWhoseAppCannotBeDownloadedOfflineOffersRetry() throws Exception {
        ToolUtils.bootCompleted = true;
        wifi(false);
        KioskApp reader = new KioskApp();
        reader.setPkgName(READER);
        // Reader is not installed and its URL points at the server, but with no network it cannot
        // be fetched.
        reader.setUrl(server.fileUrl("reader.apk"));
        Thread writer = new Thread(() -> TabcontrolDb.getInstance().getKioskAppDao().insert(Arrays.asList(reader)));
        writer.start();
        writer.join();
        SPUtils.instance().put("kiosk_mode_key", "kiosk_mode_single");
        KioskActivity kiosk = open();
        View retry = kiosk.findViewById(R.id.tvRetry);
        settle(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // In this case the kiosk_error message shows beside Retry.
        assertEquals(app.getString(R.string.kiosk_error), ((TextView) kiosk.findViewById(R.id.tvMessage)).getText().toString());
        ToolUtils.bootCompleted = false;
    }

    @Test
    public void singleAppKioskDownloadsInstallsAndLaunchesItsApp() throws Exception {
        // as the app starts: its downloads go through the OkDownload set up here
        com.branezo.routerservice.MdmApp.init(app, ToolKitApp.getToolConfig());
        ToolUtils.bootCompleted = true;
        wifi(true);
        // An apk for Reader; the server URL below is built from its file name.
        java.io.File apk = EnrolledDevice.apk(files, READER, 1);
        KioskApp reader = new KioskApp();
        reader.setPkgName(READER);
        reader.setUrl(server.fileUrl(apk.getName()));
        Thread writer = new Thread(() -> TabcontrolDb.getInstance().getKioskAppDao().insert(Arrays.asList(reader)));
        writer.start();
        writer.join();
        SPUtils.instance().put("kiosk_mode_key", "kiosk_mode_single");
        // Reader is not installed yet, so the single-app kiosk has to fetch it over the network.
        KioskActivity kiosk = open();

        EnrolledDevice.platformInstalls(app, apk);
        settle(() -> shadowOf(kiosk).peekNextStartedActivity() != null);
        assertEquals(READER, shadowOf(kiosk).getNextStartedActivity().getComponent().getPackageName());
        // The launched app is stored as the single kiosk app.
        assertEquals(READER, SPUtils.instance().getString("key_single_kiosk_app"));
        ToolUtils.bootCompleted = false;
    }

    @Test
    public void aSingleAppKioskPolicyNamingAnotherAppSwitchesTheOpenKioskScreenToIt() throws Exception {
        ToolUtils.bootCompleted = true;
        installReader();
        install("com.example.atlas", "Atlas");
        storeKioskApps(READER);
        SPUtils.instance().put("kiosk_mode_key", "kiosk_mode_single");
        KioskActivity kiosk = open();
        // With Reader stored, the single-app kiosk launches it right away.
        settle(() -> shadowOf(kiosk).peekNextStartedActivity() != null);
        assertEquals(READER, shadowOf(kiosk).getNextStartedActivity().getComponent().getPackageName());

        TaskData policy = new TaskData();
        policy.setName("appKiosk");
        policy.setValue(1);
        policy.setExtend("[{\"pkgName\":\"com.example.atlas\"}]");
        // Value 1 with a list naming Atlas makes Atlas the single kiosk app; both callbacks ignore
        // the outcome here.
        KioskUtils.handleAppKiosk(policy, unused -> { }, error -> { });
        // Waits until the stored single kiosk app is Atlas.
        settle(() -> "com.example.atlas".equals(storedSingleApp()));
        // the system hands the home intent the policy started to the kiosk screen already open
        opened.get(0).newIntent(shadowOf(app).getNextStartedActivity());
        settle(() -> shadowOf(kiosk).peekNextStartedActivity() != null);
        assertEquals("com.example.atlas", shadowOf(kiosk).getNextStartedActivity().getComponent().getPackageName());
        ToolUtils.bootCompleted = false;
    }

    private static String storedSingleApp() {
        try {
            // Reads on a one-off executor thread and waits for it, so the DAO is not called on the
            // test thread; a failure there becomes an AssertionError.
            KioskApp stored = java.util.concurrent.Executors.newSingleThreadExecutor()
                    .submit(() -> TabcontrolDb.getInstance().getKioskAppDao().getSingleKiosk()).get();
            return stored == null ? null : stored.getPkgName();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void enteringAndLeavingMultiAppKioskSetsAndClearsTheLockTaskAppsAndHome() throws Exception {
        TaskData enter = new TaskData();
        enter.setName("appKiosk");
        enter.setValue(2);
        enter.setExtend("[{\"pkgName\":\"" + READER + "\"}]");
        List<Object> results = new ArrayList<>();
        // Value 2 enters the multi-app kiosk with Reader listed.
        KioskUtils.handleAppKiosk(enter, results::add, results::add);
        assertEquals("kiosk_mode_mutiles", SPUtils.instance().getString("kiosk_mode_key"));
        assertTrue(Arrays.asList(dpm.getLockTaskPackages(admin)).contains(app.getPackageName()));
        // The activity started on entering resolves to KioskActivity.
        assertEquals(KioskActivity.class.getName(), shadowOf(app).getNextStartedActivity().resolveActivity(app.getPackageManager()).getClassName());

        TaskData leave = new TaskData();
        leave.setName("appKiosk");
        // Value 0 with an empty list leaves the kiosk: the mode key is cleared right away, and the
        // lock task packages once background work settles.
        leave.setValue(0);
        leave.setExtend("[]");
        KioskUtils.handleAppKiosk(leave, results::add, results::add);
        assertTrue(SPUtils.instance().getString("kiosk_mode_key").isEmpty());
        settle(() -> dpm.getLockTaskPackages(admin).length == 0);
        assertArrayEquals(new String[0], dpm.getLockTaskPackages(admin));
    }

    private void pinReader() throws InterruptedException {
        String[] error = new String[1];
        // PinController.pin runs on its own thread and returns an error text, or null on success.
        Thread pinning = new Thread(() -> error[0] = PinController.pin(READER, 5));
        pinning.start();
        pinning.join();
        assertEquals(null, error[0]);
        assertTrue(PinController.isActive());
    }

    @Test
    public void pinFollowsTheAppKioskPolicyAndIsReleasedWhenItsAlarmFires() throws Exception {
        installReader();
        android.app.ActivityManager am = (android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Presets device state for pinning: lock task mode is reported as locked, and Reader has a
        // fresh ACTIVITY_RESUMED event.
        shadowOf(am).setLockTaskModeState(android.app.ActivityManager.LOCK_TASK_MODE_LOCKED);
        android.app.usage.UsageStatsManager usage = (android.app.usage.UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(READER, System.currentTimeMillis(), android.app.usage.UsageEvents.Event.ACTIVITY_RESUMED);
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        pinReader();
        // Pinning stores the single-app mode and schedules one alarm for the release.
        assertEquals("kiosk_mode_single", SPUtils.instance().getString("kiosk_mode_key"));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        TaskData policy = new TaskData();
        policy.setName("appKiosk");
        policy.setValue(2);
        policy.setExtend("[]");
        // An appKiosk policy that arrives while pinned ends the pin and cancels its alarm.
        KioskUtils.handleAppKiosk(policy, unused -> { }, error -> { });
        assertFalse(PinController.isActive());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // Cleared so the second pin starts with no stored mode, which the release then restores.
        SPUtils.instance().remove("kiosk_mode_key");
        pinReader();
        // the system hands the alarm's intent to the receiver it names
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        new com.branezo.routerservice.receiver.AlarmReceiver().onReceive(app, fired);
        // released on a thread of its own: the pin's flag goes first, the restored policy after it
        settle(() -> !PinController.isActive() && SPUtils.instance().getString("kiosk_mode_key").isEmpty());
        assertFalse(PinController.isActive());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(SPUtils.instance().getString("kiosk_mode_key").isEmpty());
    }

    @Test
    public void theLockScreenGoesAheadOfTheKioskAndUnlockBringsTheKioskBack() throws Exception {
        installReader();
        storeKioskApps(READER);
        SPUtils.instance().put("kiosk_mode_key", "kiosk_mode_mutiles");
        KioskActivity kiosk = open();
        KioskUtils.lock(5, 1);
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        // the system hands the home intent the lock started to the kiosk screen already open
        opened.get(0).newIntent(shadowOf(app).getNextStartedActivity());
        // The lock screen replaces the apps screen in the kiosk container, and the activity enters
        // lock task.
        settle(() -> kiosk.getSupportFragmentManager().findFragmentById(R.id.kiosk_container) instanceof LockFragment);
        assertTrue(shadowOf(kiosk).isLockTask());

        KioskUtils.unLock(5, 1);
        // Unlocking brings back the multi-app screen, keeps the current kiosk mode and leaves lock
        // task.
        settle(() -> kiosk.getSupportFragmentManager().findFragmentById(R.id.kiosk_container) instanceof AppsFragment);
        assertEquals("kiosk_mode_mutiles", SPUtils.instance().getString("current_kiosk_key"));
        assertFalse(shadowOf(kiosk).isLockTask());
    }

    @Test
    public void anAlertLockHoldsUntilEveryLockingAlertIsLifted() throws Exception {
        KioskUtils.lock(5, 1);
        // The first lock turns the lock task packages on.
        settle(() -> dpm.getLockTaskPackages(admin).length > 0);
        KioskUtils.lock(6, 2);
        // Lifting only the first lock must leave lock task on while the second lock holds.
        KioskUtils.unLock(5, 1);
        // A fixed wait instead of settle: the state must stay unchanged, so there is no condition
        // to wait for.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(Arrays.asList(dpm.getLockTaskPackages(admin)).contains(app.getPackageName()));

        KioskUtils.unLock(6, 2);
        // Lifting the last lock clears the lock task packages.
        settle(() -> dpm.getLockTaskPackages(admin).length == 0);
        assertEquals(0, dpm.getLockTaskPackages(admin).length);
    }
}
