/*
 * Describes one downloadable package entry: package name, version code, size, download URL, MD5
 * and a config JSON string. parseJson builds an instance by hand with org.json from the first
 * element of a JSON array text. It logs and returns null when the array is empty or the text isn't
 * a JSON array.
 */
package com.branezo.toolkit.bean;

import com.branezo.toolkit.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OemRestrictionsData implements Serializable {
    private String pkgName;
    private Integer versionCode;
    private Long size;
    private String url;
    private String md5;
    private String configJson;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getConfigJson() {
        return configJson;
    }

    /**
     * Only element 0 is read, and further elements are ignored. For example, "[]" returns null,
     * and [{"pkgName":"a","versionCode":3}] gives pkgName a, versionCode 3 and size 0.
     */
    public static OemRestrictionsData parseJson(String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray.length() <= 0) {
                LogUtils.d("parse JsonArray error : jsonArray length: " + jsonArray.length());
                return null;
            }
            JSONObject jsonObject = jsonArray.optJSONObject(0);
            OemRestrictionsData oemRestrictionsData = new OemRestrictionsData();
            // The opt getters return defaults instead of throwing for absent keys, so every field
            // is set, and the boxed size and versionCode are never null after this parse.
            oemRestrictionsData.setSize(jsonObject.optLong("size"));
            oemRestrictionsData.setUrl(jsonObject.optString("url"));
            oemRestrictionsData.setMd5(jsonObject.optString("md5"));
            oemRestrictionsData.setConfigJson(jsonObject.optString("configJson"));
            oemRestrictionsData.setPkgName(jsonObject.optString("pkgName"));
            oemRestrictionsData.setVersionCode(jsonObject.optInt("versionCode"));
            return oemRestrictionsData;
        } catch (JSONException e) {
            LogUtils.d("parse JsonArray error : " + e.getMessage());
            return null;
        }
    }

    public void setConfigJson(String configJson) {
        this.configJson = configJson;
    }

    @Override
    public String toString() {
        return "OemRestrictionsData{" +
                "pkgName='" + pkgName + '\'' +
                ", versionCode=" + versionCode +
                ", size=" + size +
                ", url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                ", configJson='" + configJson + '\'' +
                '}';
    }
}
