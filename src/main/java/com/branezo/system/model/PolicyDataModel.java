/*
 * Plain data holder for one policy item, filled through its setters and read back through its
 * getters. It has no logic, so the code that builds it decides which fields are set; an unset
 * field stays null, or 0 for result.
 */
package com.branezo.system.model;

import java.util.List;

/**
 * One policy item {name, value, version, extend[]}, as sent by the server and stored in
 * emm_policy_data.
 */
public class PolicyDataModel {
    private String name;
    private String value;
    private String version;
    private int result;
    /**
     * Extra entries attached to the item; null until setExtend is called.
     */
    private List<PolicyDataExtendModel> extend;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getVersion() {
        return version;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<PolicyDataExtendModel> getExtend() {
        return extend;
    }

    public void setExtend(List<PolicyDataExtendModel> extend) {
        this.extend = extend;
    }
}
