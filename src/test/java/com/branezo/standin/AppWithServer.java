package com.branezo.standin;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of a test class whose application is App itself (TestApp), started against the management
 * server stand-in: the server runs for the class, App's start points at it.
 */
public abstract class AppWithServer {
    protected static MdmServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // @BeforeClass, so the system properties exist before Robolectric creates App for the
        // first test. A null broker means the enroll reply hands out no push credentials.
        server = MdmServer.startForApp(null);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // close() also clears the system properties, so App in a later test class does not start
        // against a stopped server.
        server.close();
    }

    /**
     * Enrolls the device with the stand-in and keeps what enrollment keeps (enroll code, device id,
     * token); from then on WorkManager runs work on the caller's thread.
     */
    protected static JSONObject enroll(String sn) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs before enrollment, so work queued once the device is enrolled runs on the caller's
        // thread instead of a background executor.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        return server.enroll(sn);
    }
}
