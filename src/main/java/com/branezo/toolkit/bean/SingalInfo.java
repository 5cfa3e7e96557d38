package com.branezo.toolkit.bean;

/**
 * Signal strength of one SIM slot, reported with the device data.
 */
public class SingalInfo {
    private int slotIndex;
    private String networkType;
    /**
     * dbm is the strength in dBm and is usually negative; level is a separate, coarser reading.
     */
    private int dbm;
    private int level;

    public void setSlotIndex(int slotIndex) {
        this.slotIndex = slotIndex;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setDbm(int dbm) {
        this.dbm = dbm;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
