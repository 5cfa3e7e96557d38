/*
 * Repairs, at most once per process, a device that holds an enroll code but no device token. It
 * re-runs enrollment on an IO thread, stores the MQTT credentials and token from a successful
 * response, and posts a `DiagReporter` checkpoint naming the outcome.
 */
package com.branezo.routerservice.enroll;

import android.text.TextUtils;

import com.branezo.routerservice.diag.DiagReporter;
import com.branezo.routerservice.utils.CacheUtils;
import com.branezo.toolkit.bean.EnrollResponse;
import com.branezo.toolkit.http.TaskApiService;
import com.branezo.toolkit.utils.LogUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public final class TokenSelfHeal {

    /**
     * Set just before the request is sent, so a failed or erroring enrollment is not retried until
     * the process restarts.
     */
    private static volatile boolean sTriedThisProcess = false;

    private TokenSelfHeal() {
    }

    public static void runOnce() {
        try {
            if (sTriedThisProcess) {
                return;
            }

            String enrollCode = CacheUtils.getEnrollCode();
            // No enroll code means the device never enrolled, so there is no token to repair.
            if (TextUtils.isEmpty(enrollCode)) {
                return;
            }

            if (!TextUtils.isEmpty(CacheUtils.getDeviceToken())) {
                return;
            }

            // The flag is set only after both checks pass, so calls made before enrollment
            // completes can still trigger a repair later.
            sTriedThisProcess = true;
            LogUtils.e("令牌自愈：已注册但无 deviceToken，重新注册补令牌", true);

            TaskApiService.getEnrollObser()
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<EnrollResponse>() {
                        @Override
                        public void accept(EnrollResponse enrollResponse) {
                            // A null response or a non-success response only logs its result; no
                            // credentials are written.
                            if (enrollResponse == null || !enrollResponse.success()) {
                                LogUtils.e("令牌自愈：注册未成功 " +
                                        (enrollResponse == null ? "null" : enrollResponse.getResult()), true);
                                return;
                            }

                            CacheUtils.setMqttCredentials(enrollResponse.getMqttUrl(),
                                    enrollResponse.getMqttUsername(),
                                    enrollResponse.getMqttPassword());
                            CacheUtils.setDeviceToken(enrollResponse.getDeviceToken());

                            // The token is re-read from the cache rather than taken from the
                            // response, so the checkpoint reports what was actually stored.
                            // "token.selfheal.noToken" means the server reported success but no
                            // usable token was saved.
                            boolean hasToken = !TextUtils.isEmpty(CacheUtils.getDeviceToken());
                            LogUtils.e("令牌自愈：完成，hasToken=" + hasToken, true);
                            DiagReporter.checkpoint(hasToken ? "token.selfheal.ok" : "token.selfheal.noToken");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // Request errors are only logged, and the once-per-process flag stays
                            // set.
                            LogUtils.e("令牌自愈：请求异常 " + throwable, true);
                        }
                    });
        } catch (Throwable t) {
            // Any synchronous failure, such as a cache read or building the request, is logged and
            // the repair is skipped.
            LogUtils.e("令牌自愈：跳过 " + t, true);
        }
    }
}
