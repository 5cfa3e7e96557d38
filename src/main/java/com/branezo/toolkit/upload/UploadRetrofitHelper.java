/*
 * Builds a Retrofit for one upload whose OkHttp client wraps every request body, so that writing
 * the body reports progress to the listener given. instance returns a lazily created shared
 * helper. createRetrofit makes a new client on each call, with 60-second timeouts,
 * DynamicUrlInterceptor ahead of the progress interceptor, the toolkit's base URL, RxJava2 call
 * adapters and Gson conversion. ProgressRequestBody passes type and length through from the
 * wrapped body and counts the bytes on their way to the network sink.
 */
package com.branezo.toolkit.upload;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.network.DynamicUrlInterceptor;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.Util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit of one upload: its request bodies tell a ProgressRequestListener how far
 * they are written.
 */
public class UploadRetrofitHelper {
    private static final long HTTP_TIMEOUT = 60;
    /**
     * volatile makes the double-checked locking in instance publish a fully built helper to other
     * threads.
     */
    private static volatile UploadRetrofitHelper instance;

    private UploadRetrofitHelper() {
    }

    public static UploadRetrofitHelper instance() {
        if (instance == null) {
            synchronized (UploadRetrofitHelper.class) {
                if (instance == null) {
                    instance = new UploadRetrofitHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Each call builds a fresh client bound to this one listener, so separate uploads need
     * separate calls to keep their progress apart.
     */
    public Retrofit createRetrofit(ProgressRequestListener listener) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(new DynamicUrlInterceptor())
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // A request without a body, such as a GET, passes through unchanged, since
                    // there is nothing to count.
                    if (request.body() == null) {
                        return chain.proceed(request);
                    }
                    // The rebuilt request keeps the method, URL and headers and swaps only the
                    // body for the counting wrapper.
                    return chain.proceed(request.newBuilder()
                            .method(request.method(), new ProgressRequestBody(request.body(), listener)).build());
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(ToolKitApp.getBaseUrl())
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Writes the wrapped body and reports each new percent.
     */
    private static final class ProgressRequestBody extends RequestBody {
        private final RequestBody body;
        private final ProgressRequestListener listener;

        ProgressRequestBody(RequestBody body, ProgressRequestListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // contentLength is -1 when the length is unknown; the percent below then stays 0.
            long total = contentLength();
            String totalText = Util.humanReadableBytes(total, true);
            SpeedCalculator speed = new SpeedCalculator();
            listener.start();
            // Okio.buffer sits in front of the counting sink, so the body's writes reach write in
            // batches and each batch is counted once.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;
                private int reported = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    speed.downloading(byteCount);
                    // For example, a total of 2,000,000 with 1,500,000 written gives 150,000,000 /
                    // 2,000,000 = 75. Multiplying before dividing in long keeps the whole percent
                    // exact.
                    int percent = total > 0 ? (int) (written * 100 / total) : 0;
                    // The listener is called only when the whole percent changes, so many small
                    // writes within one percent make one call. finish becomes true once written
                    // equals total.
                    if (percent != reported) {
                        reported = percent;
                        listener.onRequestProgress(percent, Util.humanReadableBytes(written, true) + "/" + totalText,
                                speed.speed(), written == total);
                    }
                }
            });
            body.writeTo(counting);
            // Flushing pushes the last buffered bytes through write; without it, the final percent
            // and the finish flag would not be reported.
            counting.flush();
        }
    }
}
