/*
 * Builds JSON diagnostic payloads about device identity, device-owner status, enrollment and token
 * state and device build, and posts them to a diagnostics endpoint. `collect` feeds `send`, which
 * reports its outcome through `Callbacks`. `checkpoint` posts a small stage marker and ignores the
 * result. Both use the shared Retrofit `ApiService`. The crash path (`installCrashReporter`,
 * `crash`, `postBlocking`) avoids Retrofit and uses its own OkHttp client against the base URL in
 * `sBaseUrl`, waiting a bounded time for the post. `sBaseUrl` is the only shared state, and crash
 * reports are dropped until `installCrashReporter` has stored a non-empty URL.
 */
package com.branezo.routerservice.diag;

import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.JsonObject;
import com.branezo.dpc.util.DpcUtils;
import com.branezo.routerservice.utils.CacheUtils;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.http.ApiService;
import com.branezo.toolkit.network.RetrofitHelper;
import com.branezo.toolkit.utils.AppUtils;
import com.branezo.toolkit.utils.DeviceUtils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class DiagReporter {

    private DiagReporter() {}

    public interface Callbacks {
        /**
         * Called from the Retrofit callback. `success` is true only when the response is 2xx, and
         * `message` is then empty. A non-2xx reply gives "HTTP <code>". A transport failure gives
         * the throwable's message, which is the string "null" when there is none.
         */
        void onDone(boolean success, String message);
    }

    /**
     * Collect device-side state (identity, device-owner status, enroll/token state, device info)
     * for diagnosing enroll problems.
     */
    public static JsonObject collect() {
        JsonObject d = new JsonObject();

        // --- Identity material ---
        d.addProperty("sn", DeviceUtils.getSerial());
        d.addProperty("snError", DeviceUtils.getSerialDiagnostic());

        d.addProperty("imei1", DeviceUtils.getImei(0));
        d.addProperty("imei2", DeviceUtils.getImei(1));
        // Stored as a boolean so empty `imei1` and `imei2` values can be read against whether
        // `READ_PHONE_STATE` was granted.
        d.addProperty("readPhoneState",
                ToolKitApp.getApplication().checkSelfPermission("android.permission.READ_PHONE_STATE")
                        == PackageManager.PERMISSION_GRANTED);

        // --- Device-Owner state ---
        d.addProperty("isDeviceOwner", DpcUtils.isDeviceOwner(ToolKitApp.getApplication()));

        // --- Enroll / token state ---
        d.addProperty("enrollCode", SPUtils.instance().getString("key_enroll_code"));
        d.addProperty("projectCode", SPUtils.instance().getString("key_project_code"));
        d.addProperty("enrollType", SPUtils.instance().getString("key_enroll_type", ""));
        d.addProperty("deviceId", CacheUtils.getDeviceId());
        d.addProperty("registerTime", CacheUtils.getRegisterTime());
        // Only whether a device token is present is reported, never the token itself; null and ""
        // both count as absent.
        d.addProperty("hasDeviceToken", !isEmpty(CacheUtils.getDeviceToken()));

        // --- Saved SN / IMEI state ---
        d.addProperty("savedSn", SPUtils.instance().getString("sp_key_sn"));
        d.addProperty("hasSavedImei", SPUtils.instance().getBoolean("has_saved_imei"));
        d.addProperty("imeiLock", SPUtils.instance().getBoolean("imei_lock"));

        // --- Device ---
        d.addProperty("model", DeviceUtils.getModel());
        d.addProperty("brand", android.os.Build.BRAND);
        d.addProperty("sdkInt", android.os.Build.VERSION.SDK_INT);
        d.addProperty("release", android.os.Build.VERSION.RELEASE);
        d.addProperty("appVersion", AppUtils.getAppVersionName());

        return d;
    }

    /**
     * Fire-and-forget stage checkpoint, posted as a JSON body to the diag endpoint.
     * Any error is logged and ignored.
     */
    public static void checkpoint(final String stage) {
        // The whole body sits inside the try, so a throwing lookup or a failed request build is
        // logged and swallowed, and the caller never sees it.
        try {
            JsonObject p = new JsonObject();
            p.addProperty("stage", stage);
            p.addProperty("sn", DeviceUtils.getSerial());
            p.addProperty("snError", DeviceUtils.getSerialDiagnostic());
            p.addProperty("isDeviceOwner", DpcUtils.isDeviceOwner(ToolKitApp.getApplication()));
            p.addProperty("model", DeviceUtils.getModel());
            p.addProperty("appVersion", AppUtils.getAppVersionName());
            LogUtils.e("装机打卡：" + stage, true);
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), p.toString());
            RetrofitHelper.instance().getApiService(ApiService.class)
                    .diagReport(body)
                    .enqueue(new Callback<String>() {
                        // Both callbacks are empty, so the server's answer and any network failure
                        // are discarded.
                        @Override public void onResponse(Call<String> call, Response<String> r) {}
                        @Override public void onFailure(Call<String> call, Throwable t) {}
                    });
        } catch (Throwable e) {
            LogUtils.e("装机打卡失败(已忽略)：" + stage + " / " + e, true);
        }
    }

    /**
     * No try/catch here, so an exception thrown while collecting or building the request reaches
     * the caller and `cb` is not called. `cb` must be non-null, because both callbacks call it.
     */
    public static void send(final Callbacks cb) {
        JsonObject body = collect();
        LogUtils.e("诊断上报：" + body.toString(), true);
        RequestBody reqBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), body.toString());
        RetrofitHelper.instance().getApiService(ApiService.class)
                .diagReport(reqBody)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        boolean ok = response.isSuccessful();
                        LogUtils.e("诊断上报结果：HTTP " + response.code(), true);
                        // For example, a 500 reply gives `onDone(false, "HTTP 500")`, while a 204
                        // gives `onDone(true, "")`.
                        cb.onDone(ok, ok ? "" : "HTTP " + response.code());
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        LogUtils.e("诊断上报失败：" + t.getMessage(), true);
                        cb.onDone(false, String.valueOf(t.getMessage()));
                    }
                });
    }

    /**
     * Stores the base URL for crash reports and chains a default uncaught-exception handler
     * that reports the throwable before passing it on to the previously installed handler.
     */
    public static void installCrashReporter(final String sBaseUrl) {
        // The URL is stored before the handler is installed, so a crash that occurs right after
        // installation already has somewhere to post.
        DiagReporter.sBaseUrl = sBaseUrl;
        // The handler that was installed earlier is captured once and called after reporting, so
        // the platform's normal crash handling still runs. If there was no earlier handler,
        // nothing further happens.
        final Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override public void uncaughtException(Thread t, Throwable e) {
                // The stage becomes "uncaught.<thread name>", and `crash` appends ".CRASH", so a
                // crash on thread "main" is reported as "uncaught.main.CRASH".
                crash("uncaught." + t.getName(), e);
                if (prev != null) prev.uncaughtException(t, e);
            }
        });
    }

    // Self-contained crash sender; never throws and blocks briefly to give the report a chance to go out.
    public static void crash(String stage, Throwable t) {
        try {
            JsonObject p = new JsonObject();
            p.addProperty("stage", stage + ".CRASH");
            p.addProperty("crashClass", t == null ? "null" : t.getClass().getName());
            p.addProperty("crashMessage", t == null ? "" : String.valueOf(t.getMessage()));
            // Up to 14 frames are kept for each throwable in the cause chain.
            p.addProperty("crashStack", topFrames(t, 14));
            // Each device lookup has its own try, so one failing field leaves the others and the
            // crash details intact.
            try { p.addProperty("sn", DeviceUtils.getSerial()); } catch (Throwable ignore) {}
            try { p.addProperty("model", DeviceUtils.getModel()); } catch (Throwable ignore) {}
            try { p.addProperty("appVersion", AppUtils.getAppVersionName()); } catch (Throwable ignore) {}
            LogUtils.e("崩溃回报：" + stage + " / " + t, true);
            postBlocking(p.toString());
        } catch (Throwable ignore) {
            // last-resort: keep DiagReporter itself from becoming a crash source
        }
    }

    /**
     * Walks the cause chain and, for each throwable, writes "Class: message" followed by up to
     * `max` "  at" frames. A "Caused by: " prefix is written before the next throwable. A null
     * throwable yields "".
     */
    private static String topFrames(Throwable t, int max) {
        if (t == null) return "";
        StringBuilder sb = new StringBuilder();
        Throwable cur = t;
        int safety = 0;
        // Because `safety++ < 8` tests values 0 through 7, at most 8 throwables are written, which
        // also bounds the output if a cause chain loops back on itself.
        while (cur != null && safety++ < 8) {
            sb.append(cur.getClass().getName()).append(": ").append(cur.getMessage()).append('\n');
            StackTraceElement[] st = cur.getStackTrace();
            for (int i = 0; i < st.length && i < max; i++) {
                sb.append("  at ").append(st[i].toString()).append('\n');
            }
            cur = cur.getCause();
            if (cur != null) sb.append("Caused by: ");
        }
        return sb.toString();
    }

    // Blocking one-shot POST to the diag endpoint, used on the crash path. The request runs on a
    // worker thread and the caller waits at most 4s for it.
    private static volatile String sBaseUrl;
    private static void postBlocking(final String json) {
        // The volatile field is read once into a local, so the check and the worker use the same
        // value. When no URL has been installed, the report is silently dropped.
        final String base = sBaseUrl;
        if (base == null || base.length() == 0) return;
        final Thread worker = new Thread(new Runnable() {
            @Override public void run() {
                try {
                    // A fresh client is built for each call with 3-second connect, write and read
                    // timeouts, independent of the Retrofit setup.
                    OkHttpClient http = new OkHttpClient.Builder()
                            .connectTimeout(3, TimeUnit.SECONDS)
                            .writeTimeout(3, TimeUnit.SECONDS)
                            .readTimeout(3, TimeUnit.SECONDS)
                            .build();
                    Request req = new Request.Builder()
                            .url(base + "public/diag")
                            .post(RequestBody.create(
                                    MediaType.parse("application/json; charset=utf-8"), json))
                            .build();
                    okhttp3.Response resp = http.newCall(req).execute();
                    // Closing the response releases the connection; the body is not read.
                    resp.close();
                } catch (Throwable ignore) {
                }
            }
        });
        worker.start();
        try {
            // The 4000 ms wait is a little longer than one 3-second timeout. If the worker is
            // still running after that, the caller moves on and the worker keeps going.
            worker.join(4000);
        } catch (InterruptedException ignore) {
            // The interrupt flag is restored so code after the crash handler can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
