package com.branezo.toolkit.recipe;

import com.branezo.toolkit.bean.DataSyncRequest;
import com.branezo.toolkit.bean.EnrollRequest;
import com.branezo.toolkit.bean.TaskData;

import java.util.List;

/**
 * What the toolkit asks of the hosting app: extra request fields, cached values and actions that
 * only the app can carry out.
 */
public interface IRouterCallback {

    /**
     * Lets the app fill its own fields into the given request.
     */
    void generateEnrollExt(EnrollRequest enrollRequest);

    void generateDataSyncExt(DataSyncRequest dataSyncRequest);

    void stopLogCapture(long taskId);

    /**
     * Returns what the app has cached under key.
     */
    String getCacheData(String key);

    void onPackageUninstalled(String packageName, long taskId);

    void disableWifiSetting(boolean disable);

    boolean isLocationEnable();

    void checkHistroyPolicy(List<TaskData> taskDataList);
}
