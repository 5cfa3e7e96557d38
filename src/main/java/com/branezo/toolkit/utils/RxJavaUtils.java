package com.branezo.toolkit.utils;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxJavaUtils {

    /** Does the work on the IO threads and delivers the results on the main thread. */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        // Use with compose(); operators chained after it also run on the main thread.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
