/*
 * Process-wide singleton that forwards URL whitelist writes to UrlWhiteListDataBaseHelper, which
 * it gets once using the application context.
 */
package com.branezo.system.core;

import android.content.Context;

import com.branezo.system.database.UrlWhiteListDataBaseHelper;
import com.branezo.system.model.PolicyDataExtendModel;

/**
 * Entry point of the system layer's own databases; the URL whitelist is kept by
 * UrlWhiteListDataBaseHelper.
 */
public class DBManager {
    private static DBManager mInstance;
    private final UrlWhiteListDataBaseHelper mUrlWhiteListHelper;

    private DBManager(Context context) {
        // The application context is used so the singleton does not keep a reference to an
        // activity passed in by the first caller.
        mUrlWhiteListHelper = UrlWhiteListDataBaseHelper.getInstance(context.getApplicationContext());
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized DBManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBManager(context);
        }
        return mInstance;
    }

    public void insertUrlWhiteListMain(PolicyDataExtendModel model) {
        mUrlWhiteListHelper.insertUrlWhiteListMain(model);
    }

    public void deleteUrlWhiteList() {
        mUrlWhiteListHelper.deleteUrlWhiteListMain();
    }
}
