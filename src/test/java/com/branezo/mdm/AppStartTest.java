/*
 * Uses the application the runner built from the manifest. It waits until the test server's diag
 * report reaches app.onCreate.done and checks that no crash was reported. Then it throws on a
 * named worker thread and expects the crash report to carry the thread name and the exception
 * message.
 */
package com.branezo.mdm;

import com.branezo.standin.AppWithServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppWithServer {
    @Test
    public void theManifestsAppStartsToItsLastCheckpointAndReportsACrashAfterIt() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // server.await blocks until the diag report holds the marker, so the checks below see the
        // full start.
        String diag = server.await("public/diag", "app.onCreate.done");
        assertTrue(diag, diag.contains("\"app.onCreate\""));
        assertTrue(diag, diag.contains("app.onCreate.done"));
        assertFalse(diag, diag.contains("CRASH"));

        // the crash reporter posts before the thread dies
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("after the start");
        }, "worker-7");
        worker.start();
        // After join, the crash report has already reached the server, so a single read without
        // polling is enough.
        worker.join();
        diag = server.get("admin/reports?path=public/diag");
        assertTrue(diag, diag.contains("uncaught.worker-7.CRASH"));
        assertTrue(diag, diag.contains("after the start"));
    }
}
