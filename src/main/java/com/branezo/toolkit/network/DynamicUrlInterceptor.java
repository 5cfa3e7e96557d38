/*
 * Rewrites a request's scheme, host and port when it carries the dyc-domain header, resolving the
 * header value to a base URL through ToolKitApp, then adds the app-wide headers before passing the
 * request on. Path and query stay as Retrofit built them.
 */
package com.branezo.toolkit.network;

import android.text.TextUtils;

import com.branezo.toolkit.ToolKitApp;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DynamicUrlInterceptor implements Interceptor {

    private static final String HEADER_DEVICE = "Device-Scope";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder newRequest = request.newBuilder();
        // Only the first value counts, and the header is stripped so it never reaches the server.
        List<String> headerValues = request.headers(IHttpArg.DOMAIN);
        if (headerValues != null && headerValues.size() > 0) {
            newRequest.removeHeader(IHttpArg.DOMAIN);
            String domainUrl = headerValues.get(0);
            HttpUrl oldHttpUrl = request.url();
            HttpUrl newBaseUrl;
            String newUrlKey = ToolKitApp.getUrlByKey(domainUrl);
            // A key with no mapping copies scheme, host and port from the old URL, leaving the URL
            // unchanged.
            if (TextUtils.isEmpty(newUrlKey)) {
                newBaseUrl = oldHttpUrl;
            } else {
                newBaseUrl = HttpUrl.parse(newUrlKey);
            }
            HttpUrl newHttpUrl = oldHttpUrl.newBuilder()
                .scheme(newBaseUrl.scheme())
                .host(newBaseUrl.host())
                .port(newBaseUrl.port())
                .build();
            request = newRequest.url(newHttpUrl).build();
        } else {
            request = newRequest.build();
        }
        // addHeader appends, so a header already on the request ends up with a second value rather
        // than being replaced.
        newRequest = request.newBuilder();

        Map<String, String> headers = ToolKitApp.getHeader();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            newRequest.addHeader(entry.getKey(), entry.getValue());
        }
        return chain.proceed(newRequest.build());
    }
}
