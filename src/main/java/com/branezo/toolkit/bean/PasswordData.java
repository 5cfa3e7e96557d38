/*
 * Holds password-policy settings that are only read, through getters, since the class declares no
 * setters or constructor. The lock-screen timeout is stored as a small option code and turned into
 * milliseconds on demand by getMaximumTimeToLockMs.
 */
package com.branezo.toolkit.bean;

public class PasswordData {
    private int requirement;                //密码策略
    /**
     * Only this field has a non-zero default; every other setting starts at 0 unless assigned from
     * outside the class's own methods.
     */
    private int minPasswordLength = 4;      //密码最小长度，默认4
    private long passwordExpirationTimeout; //密码过期时间
    private int passwordHistoryLength;      //密码历史长度
    private int passwordMinimumLetters;     //密码最小字母长度
    private int passwordMinimumUpperCase;   //密码最小大写
    private int passwordMinimumLowerCase;   //密码最小小写
    private int passwordMinimumNonLetter;   //密码最小非字母字符长度
    private int passwordMinimumNumeric;     //密码最小数字长度
    private int passwordMinimumSymbols;     //密码最小符号长度
    /**
     * An option code rather than a duration; getMaximumTimeToLockMs maps codes 1 to 7 onto
     * milliseconds.
     */
    private int maximumTimeToLock;          //最长锁屏时间，超出时间锁定屏幕



    public int getRequirement() {
        return requirement;
    }

    public int getMinPasswordLength() {
        return minPasswordLength;
    }

    public long getPasswordExpirationTimeout() {
        return passwordExpirationTimeout;
    }

    public int getPasswordHistoryLength() {
        return passwordHistoryLength;
    }

    public int getPasswordMinimumLetters() {
        return passwordMinimumLetters;
    }

    public int getPasswordMinimumUpperCase() {
        return passwordMinimumUpperCase;
    }

    public int getPasswordMinimumLowerCase() {
        return passwordMinimumLowerCase;
    }

    public int getPasswordMinimumNonLetter() {
        return passwordMinimumNonLetter;
    }

    public int getPasswordMinimumNumeric() {
        return passwordMinimumNumeric;
    }

    public int getPasswordMinimumSymbols() {
        return passwordMinimumSymbols;
    }

    /**
     * Looks up the option code in the switch. For example, 3 gives 60000 (one minute) and 7 gives
     * 1800000 (30 minutes). Any code outside 1 to 7, including the default 0, matches no case and
     * returns 0.
     */
    public long getMaximumTimeToLockMs() {
        long interval = 0;
        switch(maximumTimeToLock) {
            case 1:
                interval = 15000;
                break;
            case 2:
                interval = 30000;
                break;
            case 3:
                interval = 60000;
                break;
            case 4:
                interval = 120000;
                break;
            case 5:
                interval = 300000;
                break;
            case 6:
                interval = 600000;
                break;
            case 7:
                interval = 1800000;
                break;
        }
        return interval;
    }
}
