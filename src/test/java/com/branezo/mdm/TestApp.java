package com.branezo.mdm;

import com.liulishuo.okdownload.OkDownload;

import java.lang.reflect.Field;

/**
 * Robolectric's stand-in for App in tests (it takes "Test" + the manifest's application name): App
 * itself, started in a JVM that runs many tests, where a device starts each process afresh. Before
 * App.onCreate it clears the download singleton an earlier test's start left, which
 * OkDownload.setSingletonInstance refuses to replace.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            Field singleton = OkDownload.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
