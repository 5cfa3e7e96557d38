/*
 * Logs each outgoing request's method and URL under the "Http" tag, then either the failure
 * message or the reply's status code with the elapsed time.
 */
package com.branezo.toolkit.network;

import com.branezo.toolkit.utils.LogUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request as it goes out and its reply's status and time.
 */
public class LogInterceptor implements Interceptor {

    private static final String TAG = "Http";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        LogUtils.d(TAG, "--> " + request.method() + " " + request.url());
        // Elapsed time comes from the nanosecond clock, and toMillis truncates, so a difference of
        // 1,500,000 ns logs as 1ms.
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            LogUtils.e(TAG, "<-- failed " + request.url() + ": " + e.getMessage());
            // The exception is rethrown after logging, so callers still see the same failure.
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        LogUtils.d(TAG, "<-- " + response.code() + " " + request.url() + " (" + tookMs + "ms)");
        return response;
    }
}
