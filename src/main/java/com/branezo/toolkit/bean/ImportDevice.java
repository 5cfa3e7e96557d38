/*
 * Plain holder that Gson maps from the JSON keys isImport, projectCode and enrollCode, with a
 * toString that prints all three for logging.
 */
package com.branezo.toolkit.bean;

import com.google.gson.annotations.SerializedName;

public class ImportDevice {

    @SerializedName("isImport")
    private boolean isImport;
    @SerializedName("projectCode")
    private String projectCode;
    @SerializedName("enrollCode")
    private String enrollCode;

    public boolean isImport() {
        return isImport;
    }

    public void setImport(boolean anImport) {
        isImport = anImport;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getEnrollCode() {
        return enrollCode;
    }

    public void setEnrollCode(String enrollCode) {
        this.enrollCode = enrollCode;
    }

    @Override
    public String toString() {
        return "ImportDevice{" +
                "isImport=" + isImport +
                ", projectCode='" + projectCode + '\'' +
                ", enrollCode='" + enrollCode + '\'' +
                '}';
    }
}
