package com.branezo.routerservice.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of import/isImportDevice: whether the server has this device on its import list. deviceId
 * carries the serial number.
 */
public class ImportDeviceRequest implements Serializable {
    /**
     * Gson writes these names as they stand; by Gson's default a null field is left out.
     */
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("imei1")
    private String imei1;
    @SerializedName("imei2")
    private String imei2;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setImei1(String imei1) {
        this.imei1 = imei1;
    }

    public void setImei2(String imei2) {
        this.imei2 = imei2;
    }
}
