package com.branezo.mdm;

import com.branezo.standin.MdmServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static MdmServer server;

    /** The setting App reads for the server's address; set before Robolectric creates App. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = MdmServer.start(Files.createTempDirectory("served").toFile(), null);
        System.setProperty("mdm.base_url", server.baseUrl());
        System.setProperty("mdm.app_start", "true");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        System.clearProperty("mdm.base_url");
        System.clearProperty("mdm.app_start");
        server.close();
    }

    @Test
    public void theManifestsAppStartsToItsLastCheckpointWithoutACrash() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        String diag = "";
        for (int i = 0; i < 600 && !diag.contains("app.onCreate.done"); i++) {
            Thread.sleep(50);
            diag = server.get("admin/reports?path=public/diag");
        }
        assertTrue(diag, diag.contains("\"app.onCreate\""));
        assertTrue(diag, diag.contains("app.onCreate.done"));
        assertFalse(diag, diag.contains("CRASH"));
    }
}
