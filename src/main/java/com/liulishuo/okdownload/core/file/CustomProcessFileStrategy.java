package com.liulishuo.okdownload.core.file;

import com.liulishuo.okdownload.DownloadTask;

/**
 * The app's file strategy for OkDownload: files are not pre-allocated to their full length, so a
 * download grows its file as it writes and is never refused by the free-space estimate that
 * pre-allocation checks first (which vendor storage can misreport).
 */
public class CustomProcessFileStrategy extends ProcessFileStrategy {

    @Override
    public boolean isPreAllocateLength(DownloadTask task) {
        // Returns false for every task, whatever its size, so no download is pre-allocated.
        return false;
    }
}
