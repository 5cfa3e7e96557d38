package com.branezo.toolkit.threadhelper;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The app's background threads: one serial thread for database work, a shared pool for the
 * rest, a scheduler for delayed work and a handler for the main thread.
 */
public class ThreadManager {

    /** Runs the Runnables it is given on its executor. */
    public static class ThreadPool {
        private final ExecutorService executor;

        ThreadPool(ExecutorService executor) {
            this.executor = executor;
        }

        public void add(Runnable runnable) {
            executor.execute(runnable);
        }
    }

    /**
     * A single thread, so database tasks run one at a time in the order they were submitted.
     */
    private static final ThreadPool DATABASE_POOL = new ThreadPool(Executors.newSingleThreadExecutor());
    /**
     * A cached pool reuses idle threads and adds new ones without limit under load.
     */
    private static final ThreadPool DEFAULT_POOL = new ThreadPool(Executors.newCachedThreadPool());
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();
    private static Handler mainHandler;

    public static ThreadPool getDataBaseThreadPool() {
        return DATABASE_POOL;
    }

    public static ThreadPool getDefaultThreadPool() {
        return DEFAULT_POOL;
    }

    /**
     * Synchronized, so only one Handler is created whichever thread asks first. It always posts to
     * the main looper.
     */
    public static synchronized Handler getThreadHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** Runs the task after the given number of seconds, on a background thread. */
    public static void executeWithDelay(Runnable runnable, long delaySeconds) {
        // The scheduler only waits. The task runs on the default pool, so slow work does not delay
        // later timers.
        SCHEDULER.schedule(() -> DEFAULT_POOL.add(runnable), delaySeconds, TimeUnit.SECONDS);
    }

    public static <R> void executeInDataBase(SingleTask<R, ?> task) {
        DATABASE_POOL.add(() -> {
            try {
                R result = task.doInBackground();
                getThreadHandler().post(() -> task.onSuccess(result));
            } catch (Throwable throwable) {
                getThreadHandler().post(() -> task.onFail(throwable));
            }
        });
    }
}
