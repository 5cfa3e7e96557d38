/*
 * Forwards enrollment, data-sync, cache, Wi-Fi setting, location and history-policy calls to one
 * static IRouterCallback registered through callRouterService, and converts sp and dp sizes to
 * pixels. Until a callback is registered, or after null is passed, the forwarding methods do
 * nothing and the queries return an empty string or false. All callers share the one static field,
 * so each registration replaces the previous callback.
 */
package com.branezo.toolkit.utils;

import android.content.Context;
import android.util.TypedValue;

import com.branezo.toolkit.bean.DataSyncRequest;
import com.branezo.toolkit.bean.EnrollRequest;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.recipe.IRouterCallback;

import java.util.List;

public class ToolUtils {

    public static final String DEVICE_ID="device_id";
    private static IRouterCallback routerCallback;
    public static boolean bootCompleted = false;

    public static void callRouterService(IRouterCallback routerCallback){
        ToolUtils.routerCallback = routerCallback;
    }

    public static void initEnrollData(EnrollRequest enrollReq){
        if (routerCallback != null)
            routerCallback.generateEnrollExt(enrollReq);
    }

    public static void initDataSyncData(DataSyncRequest requestBody){
        if (routerCallback != null)
            routerCallback.generateDataSyncExt(requestBody);
    }

    public static String getCacheData(String key){
            return routerCallback == null ? "" :
                    routerCallback.getCacheData(key);
    }

    public static void disableWifiSetting(boolean disable){
        if (routerCallback != null)
            routerCallback.disableWifiSetting(disable);
    }

    public static boolean isLocationEnable(){
            return routerCallback != null && routerCallback.isLocationEnable();
    }

    public static void checkHistroyPolicy(List<TaskData> taskDataList){
        if (routerCallback != null)
            routerCallback.checkHistroyPolicy(taskDataList);
    }

    /**
     * Returns the stored callback as is, which is null before registration, so callers must check
     * it themselves.
     */
    public static IRouterCallback routeCaller(){
        return routerCallback;
    }

    public static int spToPx(Context context,float sp){
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,sp
                ,context.getResources().getDisplayMetrics());
    }

    /**
     * The float result is cast to int, which truncates, so 10 dp at density 2.625 gives 26.25 and
     * returns 26.
     */
    public static int dp2px(Context context,int dp){
        return (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,dp,context.getResources().getDisplayMetrics()
        );
    }
}
