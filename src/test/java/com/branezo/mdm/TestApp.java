package com.branezo.mdm;

import com.branezo.routerservice.EnrolledDevice;

/**
 * Robolectric's stand-in for App in tests (it takes "Test" + the manifest's application name).
 * With the setting mdm.app_start=true (the start command, and tests of the app's start) it is App
 * itself, started in a JVM that runs many tests where a device starts each process afresh: before
 * App.onCreate it clears what an earlier start left in the process (EnrolledDevice.forgetEarlierApp:
 * the download singleton refuses to be replaced, the HTTP client keeps the server address it was
 * built with, the policy managers, the vendor API and the preference holders keep the earlier
 * application's). Without the setting nothing starts, for tests that set up the parts they test
 * themselves.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        // Boolean.getBoolean reads a system property. When it is unset the value is false and
        // nothing starts.
        if (!Boolean.getBoolean("mdm.app_start")) {
            return;
        }
        try {
            // Must run before super.onCreate, so the start does not reuse the earlier
            // application's state.
            EnrolledDevice.forgetEarlierApp(this);
        } catch (Exception e) {
            // onCreate cannot throw checked exceptions, so a failure is rethrown unchecked and
            // stops the start.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
