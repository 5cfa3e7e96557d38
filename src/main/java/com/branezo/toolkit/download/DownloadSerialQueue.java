package com.branezo.toolkit.download;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A download queue that runs its tasks one after the other. Tasks are collected with addTask and
 * started together by enqueue; the running is done by okdownload's serial queue, made anew after
 * a shutdown.
 */
public class DownloadSerialQueue {

    private final List<DownloadTask> pending = new ArrayList<>();
    private DownloadListener listener;
    private com.liulishuo.okdownload.DownloadSerialQueue queue;

    public DownloadSerialQueue(DownloadListener listener) {
        this.listener = listener;
    }

    public synchronized void setListener(DownloadListener listener) {
        this.listener = listener;
        if (queue != null) {
            queue.setListener(listener);
        }
    }

    public synchronized void addTask(DownloadTask task) {
        pending.add(task);
    }

    /**
     * Hands every pending task to the serial queue in the order added. A new queue is built with
     * the current listener when none exists, which is always the case after shutdown.
     */
    public synchronized void enqueue() {
        if (queue == null) {
            queue = new com.liulishuo.okdownload.DownloadSerialQueue(listener);
        }
        for (DownloadTask task : pending) {
            queue.enqueue(task);
        }
        pending.clear();
    }

    public synchronized void resume() {
        if (queue != null) {
            queue.resume();
        }
    }

    public synchronized void shutdown() {
        // Tasks added but not yet enqueued are dropped too and are not carried over to the next
        // queue.
        pending.clear();
        if (queue != null) {
            queue.shutdown();
            queue = null;
        }
    }
}
