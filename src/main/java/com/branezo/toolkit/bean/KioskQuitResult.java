package com.branezo.toolkit.bean;

/**
 * Reply to the kiosk exit password check: result 1000 accepts; otherwise type 1 is a wrong
 * password, type 2 locks the exit for number minutes.
 */
public class KioskQuitResult {
    private int result;
    private int type;
    /**
     * number counts minutes and matters only when type is 2.
     */
    private int number;

    public int getResult() {
        return result;
    }

    public int getType() {
        return type;
    }

    public int getNumber() {
        return number;
    }
}
