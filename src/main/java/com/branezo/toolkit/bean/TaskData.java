/*
 * Describes one task item received as JSON: a name that serves as the Room primary key, an integer
 * value, a numeric version string, an extend payload and a policy id, plus a local result and
 * status. Instances come either from Gson through the @SerializedName fields or from parseStrJson
 * and parseJson via org.json. isExecuteAction decides whether an item should run by comparing its
 * version with the copy stored under the same name, fetched through EasyDbHepler.getTaskData.
 * compareTo orders items by value so that lists of them can be sorted.
 */
package com.branezo.toolkit.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.branezo.toolkit.db.EasyDbHepler;
import com.branezo.toolkit.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONObject;

@Entity
public class TaskData implements Serializable, Comparable<TaskData> {

    @NonNull
    @PrimaryKey
    @SerializedName("name")
    private String name;
    /**
     * enable and compareTo unbox this Integer, so they need it non-null; parseJson always sets it,
     * using 0 when the key is missing.
     */
    @SerializedName("value")
    private Integer value;
    @SerializedName("version")
    private String version;
    @SerializedName("extend")
    private String extend;
    @SerializedName("policyId")
    private String policyId;

    //返回参数
    private String result = RESULT_SUCCESS;

    /**
     * Static and transient already keep these constants out of Gson output; they hold the status,
     * value and result codes this class uses.
     */
    @Expose(deserialize = false, serialize = false)
    public static final transient String STATUS_IDEL = "idel";
    @Expose(deserialize = false, serialize = false)
    public static final transient String STATUS_EXECUTED = "executed";
    @Expose(deserialize = false, serialize = false)
    public static final transient String STATUS_COMPLETE = "complete";
    @Expose(deserialize = false, serialize = false)
    public static final transient int VALUE_CLOSE = 0;
    /**
     * enable tests for this value (1); any other value, including VALUE_CLOSE, reads as disabled.
     */
    @Expose(deserialize = false, serialize = false)
    public static final transient int VALUE_OPEN = 1;
    @Expose(deserialize = false, serialize = false)
    public static final transient String RESULT_SUCCESS = "1";
    @Expose(deserialize = false, serialize = false)
    public static final transient String RESULT_FAIL = "2";


    //任务执行状态，未执行
    protected String status = STATUS_IDEL;

    /**
     * Parses the raw string into a JSONObject and hands it to parseJson. Malformed JSON is printed
     * and yields null, so callers must check for null.
     */
    public static TaskData parseStrJson(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return parseJson(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the opt* getters, so missing keys do not throw: strings become empty and value becomes
     * 0. For example, {"name":"a"} gives name "a", value 0 and an empty version. Result and status
     * keep their field defaults.
     */
    public static TaskData parseJson(JSONObject jsonObject) {
        try {
            TaskData data = new TaskData();
            data.setName(jsonObject.optString("name"));
            data.setValue(jsonObject.optInt("value"));
            data.setVersion(jsonObject.optString("version"));
            data.setExtend(jsonObject.optString("extend"));
            data.setPolicyId(jsonObject.optString("policyId"));
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null or empty version reads as "0", which getVersionLong then parses as 0.
     */
    public String getVersion() {
        return TextUtils.isEmpty(version) ? "0" : version;
    }

    /**
     * A non-numeric version such as "1.2" is logged and read as 0 rather than throwing.
     */
    public long getVersionLong(){
        try {
            return Long.parseLong(getVersion());
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.wtf("TaskData", e.getMessage(), e);
            return 0;
        }
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean enable() {
        return value == VALUE_OPEN;
    }

    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    @Override
    public String toString() {
        return "TaskData{" +
                "name='" + name + '\'' +
                ", value=" + value +
                ", version=" + version +
                ", extend='" + extend + '\'' +
                ", policyId=" + policyId +
                '}';
    }

    /**
     * Orders items ascending by value, and TaskResponse.sortTaskList relies on this order; both
     * values must be non-null.
     */
    @Override
    public int compareTo(TaskData taskData) {
        return value.compareTo(taskData.value);
    }

    /**
     * Returns true when nothing is stored under this name. Otherwise an empty incoming version
     * counts as 0, and the stored version comes through getVersion, so an empty stored one also
     * reads as "0". Equal versions still run: incoming "3" against stored "2" gives true, while
     * "1" against "2" gives false and is logged. A non-numeric version makes Long.parseLong throw
     * NumberFormatException, which this method does not catch.
     */
    public boolean isExecuteAction() {
        TaskData dbTaskData = EasyDbHepler.getTaskData(name);
        if (dbTaskData == null) {
            return true;
        }
        long actionVersion = TextUtils.isEmpty(version) ? 0 : Long.parseLong(version.trim());
        long dbVersion = TextUtils.isEmpty(dbTaskData.getVersion()) ? -1 : Long.parseLong(dbTaskData.getVersion().trim());
        boolean valid = actionVersion >= dbVersion;
        if (!valid) {
            LogUtils.d("actionVersion->" + actionVersion + "  dbVersion->" + dbVersion + " ##" + toString());
        }
        return valid;
    }
}
