/*
 * Declares the Retrofit endpoints the client posts to, each relative to the base URL of the
 * Retrofit instance that creates it and almost all taking a prebuilt request body. Several paths
 * appear twice, once returning an RxJava Observable and once a Call that the caller executes or
 * enqueues itself. TaskApiService gets enroll and control through the Gson-converting Retrofit and
 * dataSync through the string-converting one, so the declared result type decides which instance a
 * caller should use.
 */
package com.branezo.toolkit.http;

import com.branezo.toolkit.bean.ApiResult;
import com.branezo.toolkit.bean.EnrollResponse;
import com.branezo.toolkit.bean.ImportDevice;
import com.branezo.toolkit.bean.KioskApp;
import com.branezo.toolkit.bean.KioskQuitResult;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * Blocking counterpart of enroll below; same path and body, but the caller runs the Call.
     */
    @POST("client/enroll")
    Call<EnrollResponse> enrollSync(@Body RequestBody data);

    @POST("client/enroll")
    Observable<EnrollResponse> enroll(@Body RequestBody data);

    @POST("client/dataSync")
    Observable<String> dataSync(@Body RequestBody data);

    @POST("client/dataSync")
    Call<String> dataSyncStr(@Body RequestBody data);

    @POST("client/control")
    Observable<String> control(@Body RequestBody data);

    @POST("client/control")
    Call<String> controlStr(@Body RequestBody data);

    @POST("public/diag")
    Call<String> diagReport(@Body RequestBody data);

    @POST("client/logUpload")
    Call<String> logUpload(@Body RequestBody data);

    /**
     * When created through RetrofitHelper.getApiService, a payload that is not a JSON array
     * arrives as an empty list rather than failing to parse.
     */
    @POST("client/checkUploadFile")
    Call<ApiResult<List<String>>> checkUploadFile(@Body RequestBody data);

    /**
     * ApiResult has no type argument here, so any payload stays untyped.
     */
    @POST("client/uploadFile")
    Observable<ApiResult> uploadFile(@Body RequestBody data);

    @POST("client/exeReport")
    Call<String> exeReport(@Body RequestBody data);

    @POST("client/reportTrack")
    Call<String> reportTrack(@Body RequestBody data);

    @POST("client/appListReport")
    Call<String> appListReport(@Body RequestBody data);

    /**
     * The only endpoint that sends no body.
     */
    @POST("client/relocation/report")
    Call<String> relocationReport();

    @POST("client/alertLogReport")
    Call<String> alertLogReport(@Body RequestBody data);

    @POST("client/screenShotUpload")
    Call<String> screenShotUpload(@Body RequestBody data);

    @POST("client/reportAppUsageTime")
    Call<String> reportAppUsageTime(@Body RequestBody data);

    // check devices is imported or not
    @POST("import/isImportDevice")
    Observable<ApiResult<ImportDevice>> isImportDevice(@Body RequestBody data);


    // check out kiosk pwd
    @POST("client/validatePwd")
    Observable<KioskQuitResult> checkPassword(@Body RequestBody data);

    // Report Kiosk mode
    @POST("client/reportKiosk")
    Call<ApiResult> reportKiosk(@Body RequestBody data);

    /**
     * change app report after app has changed it's state.
     * @param data json body
     * @return result
     */
    @POST("client/changeAppReport")
    Call<ApiResult> changeAppReport(@Body RequestBody data);

    /**
     * Same list rule as checkUploadFile: a non-array payload gives an empty KioskApp list.
     */
    @POST("client/initCheck")
    Observable<ApiResult<List<KioskApp>>> initCheck(@Body RequestBody data);

    @POST("client/reportFcm")
    Call<ApiResult> reportFcm(@Body RequestBody data);

    @POST("client/reportFlow")
    Call<ApiResult> reportFlow(@Body RequestBody data);
}
