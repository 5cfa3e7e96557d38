package com.branezo.toolkit.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.branezo.toolkit.ToolKitApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs a downloaded APK through the PackageInstaller, without asking the user (the app is
 * device owner). The result comes back as the broadcast SilentInstallReceiver handles.
 */
public class PackageInstallationUtils {

    public static final String ACTION_INSTALL_COMPLETE = "com.branezo.mdm.INSTALL_COMPLETE";
    private static final String EXTRA_FILE_PATH = "com.branezo.mdm.filepath";
    private static final String EXTRA_TASK_ID = "com.branezo.mdm.taskid";
    private static final String EXTRA_TASK_IDS = "com.branezo.mdm.taskids";
    private static final String EXTRA_IS_LAUNCH = "com.branezo.mdm.islaunch";

    /**
     * @param launch  start the app once it is installed (the single-app kiosk's own app)
     * @param taskIds every server task waiting on this package, each told the result
     */
    public static void installPackage(File apk, String pkgName, boolean launch, long taskId, long[] taskIds) throws IOException {
        Context context = ToolKitApp.getApplication();
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        if (pkgName != null) {
            // When given, the session is tied to this package name; null leaves it unset.
            params.setAppPackageName(pkgName);
        }
        // Lifted before the session so the install is allowed; after a commit the lease stays held
        // until the result or the alarm releases it.
        InstallRestrictionLease.acquire();
        int sessionId = installer.createSession(params);
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            try (InputStream in = new FileInputStream(apk);
                 OutputStream out = session.openWrite(apk.getName(), 0, apk.length())) {
                byte[] buffer = new byte[65536];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // fsync puts the written bytes on disk before the commit reads them.
                session.fsync(out);
            }
            Intent intent = resultIntent(context, taskIds)
                    .putExtra(EXTRA_FILE_PATH, apk.getAbsolutePath())
                    .putExtra(EXTRA_TASK_ID, taskId)
                    .putExtra(EXTRA_IS_LAUNCH, launch);
            // sessionId as the request code gives each install its own PendingIntent, so
            // FLAG_UPDATE_CURRENT never overwrites another install's extras; mutable so the
            // installer can add its status.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, intent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            session.commit(pendingIntent.getIntentSender());
        } catch (IOException | RuntimeException e) {
            // Abandoning frees the session, releasing restores the restrictions, and the caller
            // still sees the error.
            installer.abandonSession(sessionId);
            InstallRestrictionLease.release();
            throw e;
        }
    }

    /** The APK of these tasks could not be downloaded: they get the result of a failed install. */
    public static void reportFailure(String pkgName, long[] taskIds) {
        Context context = ToolKitApp.getApplication();
        // Same action and extras as a real result so one receiver handles both; there is no file
        // path or session.
        context.sendBroadcast(resultIntent(context, taskIds)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, pkgName));
    }

    private static Intent resultIntent(Context context, long[] taskIds) {
        // setPackage keeps the result broadcast inside this app.
        return new Intent(ACTION_INSTALL_COMPLETE).setPackage(context.getPackageName())
                .putExtra(EXTRA_TASK_IDS, taskIds);
    }
}
