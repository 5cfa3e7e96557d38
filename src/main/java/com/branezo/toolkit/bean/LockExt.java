/*
 * Serializable holder for four values that Gson maps from the JSON keys serviceNumber, message,
 * logoUrl and emergency, with a toString that prints all of them.
 */
package com.branezo.toolkit.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LockExt implements Serializable {
    /**
     * Named constant 1 for comparison with the emergency value; this class itself never reads it.
     */
    public static final int LOCK_EMERGENCY_DISABLE = 1;

    @SerializedName("serviceNumber")
    private String serviceNumber;
    @SerializedName("message")
    private String message;
    @SerializedName("logoUrl")
    private String logoUrl;
    /**
     * Plain int, so it reads as 0 when the JSON has no emergency key.
     */
    @SerializedName("emergency")
    private int emergency;

    public String getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getEmergency() {
        return emergency;
    }

    public void setEmergency(int emergency) {
        this.emergency = emergency;
    }

    @Override
    public String toString() {
        return "LockExt{" +
                "serviceNumber='" + serviceNumber + '\'' +
                ", message='" + message + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", emergency=" + emergency +
                '}';
    }
}
