package com.branezo.routerservice;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** A test on an {@link EnrolledDevice}, made before each test and closed after it. */
public abstract class EnrolledDeviceTest {
    protected Application app;
    protected EnrolledDevice device;

    @Before
    public void enrollDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        device = new EnrolledDevice(app);
    }

    @After
    public void closeDevice() throws Exception {
        device.close();
    }
}
