/*
 * Serializable holder that pairs a SIM's imsi with its daily and monthly traffic counters through
 * plain getters and setters; toString prints all three fields.
 */
package com.branezo.toolkit.bean;

import java.io.Serializable;

public class SimFlow implements Serializable {
    /**
     * imsi
     */
    String imsi;
    /**
     * 每天流量
     */
    private long dayFlow;
    /**
     * 每月流量
     */
    private long monthFlow;


    public String getImsi() {
        return imsi;
    }

    /**
     * The imsi field has package access, unlike the two counters, so code in this package can
     * write it without calling this setter.
     */
    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public long getDayFlow() {
        return dayFlow;
    }

    public void setDayFlow(long dayFlow) {
        this.dayFlow = dayFlow;
    }

    public long getMonthFlow() {
        return monthFlow;
    }

    public void setMonthFlow(long monthFlow) {
        this.monthFlow = monthFlow;
    }

    @Override
    public String toString() {
        return "SimFlow{" +
                "imsi='" + imsi + '\'' +
                ", dayFlow=" + dayFlow +
                ", monthFlow=" + monthFlow +
                '}';
    }
}
