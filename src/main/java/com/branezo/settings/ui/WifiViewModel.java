/*
 * Holds the latest Wi-Fi scan for the UI: scanWifiList starts a scan through WifiUtils and posts
 * the de-duplicated result into the LiveData that getResource returns.
 */
package com.branezo.settings.ui;

import android.app.Application;
import android.net.wifi.ScanResult;

import androidx.lifecycle.MutableLiveData;

import com.branezo.settings.util.Utils;
import com.branezo.toolkit.vm.BaseViewModel;
import com.thanosfisherman.wifiutils.WifiUtils;

import java.util.List;

public class WifiViewModel extends BaseViewModel {

    public WifiViewModel(Application application) {
        super(application);
    }
    private MutableLiveData<List<ScanResult>> scanResultMutableLiveData = new MutableLiveData<>();

    @Override
    public MutableLiveData<List<ScanResult>> getResource() {
        return scanResultMutableLiveData;
    }

    /**
     * postValue may be called from any thread, so the thread the scan callback runs on does not
     * matter; results posted in quick succession can merge into the latest one.
     */
    public void scanWifiList() {
        WifiUtils.withContext(getApplication())
                .scanWifi(list -> scanResultMutableLiveData.postValue(Utils.filterScanList(list)))
                .start();
    }
}
