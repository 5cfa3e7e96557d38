package com.branezo.mdm;

import com.branezo.toolkit.network.RetrofitHelper;
import com.liulishuo.okdownload.OkDownload;

import java.lang.reflect.Field;

/**
 * Robolectric's stand-in for App in tests (it takes "Test" + the manifest's application name).
 * With the setting mdm.app_start=true (the start command, and tests of the app's start) it is App
 * itself, started in a JVM that runs many tests where a device starts each process afresh: before
 * App.onCreate it clears the download singleton and the HTTP client an earlier start left (the
 * first refuses to be replaced, the second keeps the server address it was built with). Without the
 * setting nothing starts, for tests that set up the parts they test themselves.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        if (!Boolean.getBoolean("mdm.app_start")) {
            return;
        }
        clear(OkDownload.class, "singleton");
        clear(RetrofitHelper.class, "mInstance");
        super.onCreate();
    }

    private static void clear(Class<?> owner, String field) {
        try {
            Field singleton = owner.getDeclaredField(field);
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
