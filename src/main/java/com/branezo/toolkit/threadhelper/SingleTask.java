package com.branezo.toolkit.threadhelper;

/**
 * A piece of work for ThreadManager.executeInDataBase: doInBackground runs on the database
 * thread, then onSuccess (with its result) or onFail (with what it threw) on the main thread.
 *
 * @param <R> the result of doInBackground
 * @param <P> the parameter type (unused by the runner)
 */
public abstract class SingleTask<R, P> {

    /**
     * Anything thrown here, including an Error, is passed to onFail.
     */
    public abstract R doInBackground() throws Exception;

    public abstract void onSuccess(R result);

    public abstract void onFail(Throwable throwable);
}
