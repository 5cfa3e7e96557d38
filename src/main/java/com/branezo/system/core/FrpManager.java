/*
 * Stores short text records in a fixed-offset area that MdmApi reads and writes, and reads them
 * back. Each record is written as a '1' marker followed by the text, so a zero first byte means
 * the slot is empty; reads skip the marker and stop at the first zero byte. Slots start at offsets
 * 0, 31, 81, 101 and 151 and are read with lengths 30, 50, 20, 50 and 20. resetEnrollCode zeroes
 * 1024 bytes from offset 0, covering every slot, and getFrpValue looks up three of them by key.
 */
package com.branezo.system.core;

import android.content.Context;
import android.text.TextUtils;

import com.system.api.MdmApi;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.utils.LogUtils;

public class FrpManager {

    /**
     * Keys accepted by getFrpValue.
     */
    private static final String DEVICE_ID = "deviceID";
    private static final String PROJECT_CODE = "projectCode";
    private static final String REGISTER_TIME = "registerTime";
    private static FrpManager mInstance;
    private final Context mContext;

    /**
     * The private constructor keeps creation behind getInstance; the application context is taken
     * once.
     */
    private FrpManager() {
        mContext = ToolKitApp.getApplication();
    }

    public static FrpManager getInstance() {
        if (mInstance == null) {
            mInstance = new FrpManager();
        }
        return mInstance;
    }

    /**
     * 向FRP区写入老平台的终端注册码，ProjectCode
     */
    public boolean setEnrollCode(String data) {
        int ret;
        // Text shorter than 4 characters is refused without writing, and success means
        // writeMdmData returned at least 4. Example: 'ABCD' becomes '1ABCD', five bytes written at
        // offset 0.
        if (data != null && data.length() >= 4) {
            data = "1" + data;
            LogUtils.d("[setEnrollCode]  " + data.length());
            ret = MdmApi.getInstance(mContext).writeMdmData(0, data.getBytes());
            LogUtils.d("ret = " + ret + "; " + "data = " + data);
            if (ret >= 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * 向FRP区读取老平台的终端注册码，ProjectCode
     */
    public String getEnrollCode() {
        byte[] data = null;
        String strData = null;
        int count = 0;
        // Example: bytes '1ABCD' followed by a zero give count 5 and substring(1, 5) = 'ABCD';
        // with no zero in the 30 bytes, count ends at 30.
        data = MdmApi.getInstance(mContext).readMdmData(0, 30);
        if (data != null && data[0] != 0x00) {
            for (count = 1; count < 30; count++) {
                if (data[count] == 0x00) {
                    break;
                }
            }
            strData = new String(data).substring(1, count);
        } else {
            return null;
        }

        return strData;
    }

    /**
     * 向FRP区写入老平台的终端注册码区域，DeviceID
     */
    public boolean setDeviceID(String data) {
        int ret;
        // Same marker and length rules as setEnrollCode, at offset 31.
        if (data != null && data.length() >= 4) {
            data = "1" + data;
            LogUtils.d("[setDeviceID]  " + data.length());
            ret = MdmApi.getInstance(mContext).writeMdmData(31, data.getBytes());
            LogUtils.d("ret = " + ret + "; " + "data = " + data);
            if (ret >= 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * 向FRP区读取老平台的终端注册码，DeviceID
     */
    public String getDeviceID() {
        byte[] data;
        String strData = null;
        data = MdmApi.getInstance(mContext).readMdmData(31, 50);
        if (data == null) {
            return null;
        } else if (data[0] == 0x00) {
            return null;
        } else {
            int count = 0;
            // Scans at most 50 bytes for the terminator, matching the read length.
            for (count = 1; count < 50; count++) {
                if (data[count] == 0x00) {
                    break;
                }
            }
            strData = new String(data).substring(1, count);
        }

        return strData;
    }

    public boolean setRegisterTime(String data) {
        int ret;
        if (data != null && data.length() >= 4) {
            data = "1" + data;
            LogUtils.d("[setRegisterTime]  " + data.length());
            ret = MdmApi.getInstance(mContext).writeMdmData(81, data.getBytes());
            LogUtils.d("ret = " + ret + "; " + "data = " + data);
            if (ret >= 4) {
                return true;
            }
        }
        return false;
    }

    public String getRegisterTime() {
        // Unlike the other readers, a result shorter than 20 bytes returns null, and count is
        // capped at the array length before substring.
        byte[] data = MdmApi.getInstance(mContext).readMdmData(81, 20);
        if (data == null) {
            return null;
        } else if (data[0] != 0x00) {
            int count = 0;
            if (data.length >= 20) {
                for (count = 1; count < 20; count++) {
                    if (data[count] == 0x00) {
                        break;
                    }
                }
                if (count >= data.length) {//没有结束符时不越过数组末尾
                    count = data.length;
                }
                return new String(data).substring(1, count);
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Same marker and length rules, at offset 101; getFrpValue has no key for this slot.
     */
    public boolean setPushTopic(String data) {
        int ret;
        if (data != null && data.length() >= 4) {
            data = "1" + data;
            LogUtils.d("[setPushTopic]  " + data.length());
            ret = MdmApi.getInstance(mContext).writeMdmData(101, data.getBytes());
            LogUtils.d("ret = " + ret + "; " + "data = " + data);
            if (ret >= 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * 向FRP区读取PushTopic
     */
    public String getPushTopic() {
        byte[] data;
        String strData = null;
        data = MdmApi.getInstance(mContext).readMdmData(101, 50);
        if (data == null) {
            return null;
        } else if (data[0] == 0x00) {
            return null;
        } else {
            int count = 0;
            for (count = 1; count < 50; count++) {
                if (data[count] == 0x00) {
                    break;
                }
            }
            strData = new String(data).substring(1, count);
        }

        return strData;
    }


    /**
     * Same marker and length rules, at offset 151.
     */
    public boolean setLockFlag(String data) {
        int ret;
        if (data != null && data.length() >= 4) {
            data = "1" + data;
            LogUtils.d("[setLockFlag]  " + data.length());
            ret = MdmApi.getInstance(mContext).writeMdmData(151, data.getBytes());
            LogUtils.d("ret = " + ret + "; " + "data = " + data);
            if (ret >= 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * 向FRP区读取LockFlag
     */
    public String getLockFlag() {
        byte[] data;
        String strData = null;
        data = MdmApi.getInstance(mContext).readMdmData(151, 20);
        if (data == null) {
            return null;
        } else if (data[0] == 0x00) {
            return null;
        } else {
            int count = 0;
            for (count = 1; count < 20; count++) {
                if (data[count] == 0x00) {
                    break;
                }
            }
            strData = new String(data).substring(1, count);
        }

        return strData;
    }

    /**
     * 将FRP区的数据进行清空，包括EnrollCode
     */
    public boolean resetEnrollCode() {
        int ret;
        // A new Java byte array already holds zeros; the loop sets the same zeros again.
        byte[] data = new byte[1024];
        for (int i = 0; i < 1024; i++) {
            data[i] = 0;
        }
        ret = MdmApi.getInstance(mContext).writeMdmData(0, data);
        LogUtils.d("ret = " + ret);
        // Any non-negative return counts as success, unlike the writers above, which need at least
        // 4.
        if (ret >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public String getFrpValue(String frpKey) {

        // An empty key returns null and an unknown key returns an empty string, so callers can
        // tell the two cases apart.
        if (TextUtils.isEmpty(frpKey)) {
            LogUtils.e("[getFrpValue]  tpye is null");
            return null;
        }
        switch (frpKey) {

            case PROJECT_CODE:
                return getEnrollCode();
            case DEVICE_ID:
                return getDeviceID();
            case REGISTER_TIME:
                return getRegisterTime();
            default:
                return "";
        }

    }


}
