/*
 * Builds the reactive requests for enrolling, data sync and control messages, and runs the enroll
 * flow that reports back to the app's listener. Each method gets its service from the shared
 * RetrofitHelper singleton; bodies come from EnrollRequest and DataSyncRequest or are built here
 * as JSON. Data sync goes through the string Retrofit and is parsed here, so a non-success result
 * code becomes an ApiException error. Only doEnrollChain picks a scheduler, subscribing on IO.
 */
package com.branezo.toolkit.http;

import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.DataSyncRequest;
import com.branezo.toolkit.bean.EnrollRequest;
import com.branezo.toolkit.bean.EnrollResponse;
import com.branezo.toolkit.bean.TaskResponse;
import com.branezo.toolkit.network.ApiException;
import com.branezo.toolkit.network.RetrofitHelper;
import com.branezo.toolkit.recipe.IEnrollListener;
import com.branezo.toolkit.utils.GsonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskApiService {

    /**
     * The body is built when this method is called, not when the Observable is subscribed.
     */
    public static Observable<EnrollResponse> getEnrollObser(){
        RequestBody bodyStr = EnrollRequest.createRequestBody();
        return RetrofitHelper.instance().getApiService(ApiService.class).enroll(bodyStr);
    }

    public static Observable<TaskResponse> getDataSyncObser(){
        // Starting from a dummy value defers building the body until subscription, so each
        // subscription sends a freshly built sync body.
        return Observable.just("Start").flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String o) throws Exception {
                RequestBody bodyStr = DataSyncRequest.createRequestBody();
                // The string Retrofit hands back the raw reply so parseJson below can read it.
                return RetrofitHelper.instance().getStrApiService(ApiService.class).dataSync(bodyStr);
            }
        }).flatMap(new Function<String, Observable<TaskResponse>>() {
            @Override
            public Observable<TaskResponse> apply(String str) throws Exception {
                TaskResponse response = TaskResponse.parseJson(str);
                // Only 1000 passes; a reply with result 1002 becomes an ApiException with code
                // 1002 and message "dataSync error:1002".
                if (response.getResult().intValue() == ResponseCode.SUCCESS) {
                    return Observable.just(response);
                }
                return Observable.error(new ApiException(response.getResult().intValue(),
                        "dataSync error:" + response.getResult()));
            }
        });
    }

    /**
     * Posts a JSON object with taskId and intfType; for taskId 42 the body carries "taskId":42
     * alongside the given intfType.
     */
    public static Observable<String> getControlObser(String intfType, long taskId) throws JSONException {
        JSONObject json = new JSONObject();
        try {
            json.put("taskId", taskId);
            json.put("intfType", intfType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType
            .parse("application/json; charset=utf-8"), json.toString());
        return RetrofitHelper.instance().getApiService(ApiService.class).control(body);
    }

    /**
     * Enrolls the device and tells the app's enroll listener the outcome: the reply as JSON on
     * success, the reason otherwise.
     */
    public static void doEnrollChain(){
        IEnrollListener listener = ToolKitApp.getToolConfig().getEnrollListener();
        // With no listener there is nowhere to deliver the outcome, so the request is never sent.
        if (listener == null) {
            return;
        }
        // Listener callbacks run on an IO scheduler thread, not the caller's; an error with no
        // message is reported as the text "null".
        getEnrollObser().subscribeOn(Schedulers.io()).subscribe(response -> {
            if (response.success()) {
                listener.success(GsonUtils.toJson(response));
            } else {
                listener.fail("enroll result " + response.getResult());
            }
        }, throwable -> listener.fail(String.valueOf(throwable.getMessage())));
    }
}
