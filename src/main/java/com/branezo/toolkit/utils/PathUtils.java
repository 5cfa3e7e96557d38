package com.branezo.toolkit.utils;

import android.os.Environment;

import com.branezo.toolkit.ToolKitApp;

import java.io.File;

/**
 * Where downloaded apps are kept: the app's own download folder on external storage.
 */
public class PathUtils {

    /** The folder, or null while external storage is not available (e.g. before unlock). */
    public static File getExternalAppDownloadFile() {
        return ToolKitApp.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    public static String getExternalAppDownloadPath() {
        File file = getExternalAppDownloadFile();
        // Returns an empty string rather than null while the folder is unavailable.
        return file == null ? "" : file.getAbsolutePath();
    }
}
