/*
 * Callback receiving a download task's formatted progress text, speed and percentage.
 */
package com.branezo.toolkit.download;

import com.liulishuo.okdownload.DownloadTask;

public interface DownloadProgressListener {
    void fetchProgress(DownloadTask task, String progressText, String speed, float progress);
}
