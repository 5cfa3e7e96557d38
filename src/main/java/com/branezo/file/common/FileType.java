package com.branezo.file.common;

import android.view.View;
import android.widget.ImageView;

/**
 * One kind of file: how its icon is shown and how it is opened.
 */
public abstract class FileType {

    public abstract void openFile(String path, View v);

    public abstract void loadingFile(String path, ImageView v);

    /**
     * The configured icon, or the type's own icon when none is configured (0).
     */
    protected int getRes(int configured, int fallback) {
        // 0 marks "not configured", since no real resource id is 0.
        return configured != 0 ? configured : fallback;
    }
}
