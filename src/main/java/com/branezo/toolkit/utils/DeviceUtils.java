/*
 * Collects device, app, memory, storage, network, battery and CPU facts from Android system
 * services, Build fields and /proc files, returning most of them as strings for callers to report.
 * The methods are static and independent. They share only the application context held in mContext
 * and the private getPackageInfo and getNetworkInfo helpers. Many readers catch their own
 * exceptions and fall back to an empty string, null, 'unknown' or '0.0%', so callers must treat
 * these as distinct results. getCpuUsage blocks the calling thread for about two seconds while it
 * samples.
 */
package com.branezo.toolkit.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.CpuUsageInfo;
import android.os.Environment;
import android.os.HardwarePropertiesManager;
import android.os.StatFs;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.branezo.toolkit.ToolKitApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DeviceUtils {

    /**
     * Read once when the class is initialised and used by most methods here; getCpuUsage2,
     * getDefaultDataID, isPhone and isPad call ToolKitApp.getApplication() themselves.
     */
    private static Context mContext = ToolKitApp.getApplication();

    /**
     * Codes returned by getConnectedType: '0' when neither Wi-Fi nor mobile is the active network,
     * '1' for mobile, '2' for Wi-Fi.
     */
    private static final String NETWORK_TYPE_NULL = "0";

    private static final String NETWORK_TYPE_MOBILE = "1";

    private static final String NETWORK_TYPE_WIFI = "2";

    /**
     * 获取device序列号
     *
     * @return
     */
    @SuppressLint("HardwareIds")
    public static String getSerial() {
        try {
            // From API 26 Build.getSerial() is used; older releases read the ro.serialno system
            // property through SystemProperties.get, reached by reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return Build.getSerial();
            } else {
                try {
                    Class c = Class.forName("android.os.SystemProperties");
                    Method method = c.getMethod("get", String.class);
                    return (String) method.invoke(c, "ro.serialno");
                } catch (Exception e) {
                    e.printStackTrace();
                    // The inner fallback yields null while the outer catch yields an empty string,
                    // so the failure result depends on which branch was taken.
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("getSerial error:"+e.getMessage());
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getImei(int slot) {
        try {
            @SuppressLint("MissingPermission") TelephonyManager telephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = "";
            // getImei(slot) exists from API 26; older releases use getDeviceId(slot) for the same
            // slot index.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = telephonyManager.getImei(slot);
            } else {
                imei = telephonyManager.getDeviceId(slot);
            }
            LogUtils.d("imei: " + imei);
            // A null from the telephony service, or any exception such as a missing permission,
            // becomes an empty string.
            if (imei != null) {
                return imei;
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMeid() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String meid = "";
            // With no slot argument the default slot is queried; API 26 and later use getMeid(),
            // older ones getDeviceId().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                meid = telephonyManager.getMeid();
            } else {
                meid = telephonyManager.getDeviceId();
            }
            LogUtils.d("meid: " + meid);
            if (meid != null) {
                return meid;
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取手机型号
     *
     * @return
     */
    public static String getModel() {
        try {
            return Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取手机平台信息
     *
     * @return
     */
    public static String getPlatform() {
        try {
            return Build.HARDWARE;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取sdk版本
     *
     * @return
     */
    public static String getSdkLevel() {
        try {
            return "" + Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取系统显示版本号(Build.DISPLAY)
     *
     * @return
     */
    public static String getOSVersion() {
        return Build.DISPLAY;
    }

    /**
     * 获取设备指纹，用来识别手机型号和OS版本
     *
     * @return 设备指纹
     */
    public static String getFingerprint() {
        return Build.FINGERPRINT;
    }

    /**
     * 获取本应用的包信息，失败时返回null
     */
    private static PackageInfo getPackageInfo(Context context) {
        // GET_META_DATA also fills the package's meta-data bundle; an unknown package name is
        // printed and turns into null.
        try {
            String pName = context.getPackageName();
            return context.getPackageManager().getPackageInfo(pName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 获取本应用软件版本名称。
     * 如果获取App包信息失败(packageInfo为null)，
     * 则返回 null
     *
     * @return
     */
    public static String getAppVersion() {
        // versionName can itself be null, so a null result does not always mean the package lookup
        // failed.
        String version = null;
        PackageInfo packageInfo = getPackageInfo(mContext);
        if (packageInfo == null) {
            return version;
        }
        version = packageInfo.versionName;
        LogUtils.d("versionName = " + version);
        return version;
    }

    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    public static String getAppCode() {
        // versionCode is an int rendered in decimal; the initial -1 is never returned, because a
        // missing PackageInfo yields null instead.
        int version = -1;
        PackageInfo packageInfo = getPackageInfo(mContext);
        if (packageInfo != null) {
            version = packageInfo.versionCode;
            return String.valueOf(version);
        } else {
            return null;
        }
    }

    /**
     * 获取Linux内核版本信息。
     * unknown代表获取不到
     *
     * @return 设备Linux内核版本信息
     */
    public static String getLinuxKernalInfo() {
        // 1./proc/version文本：[0]名字、[1]版本、[2]版本号、[3]编译日期 [4]编译时间、[5]内核名称、[6]编译版本
        // 2.System.getProperty("os.version")
        String gLinuxKernalInfo = "unknown";
        // Method1 System.getProperty("os.version")
        String LINUX_KERNAL_VERSION = System.getProperty("os.version");
        // The os.version property is tried first and returned whenever it is non-empty, so
        // /proc/version is read only as a fallback.
        if (!TextUtils.isEmpty(LINUX_KERNAL_VERSION)) {
            LogUtils.i("linux kernel version = " + LINUX_KERNAL_VERSION);
            return LINUX_KERNAL_VERSION;
        }
        // Method2 cat /proc/version
        LogUtils.d("getLinuxKernalInfo");
        Process process = null;
        String result = "";
        try {
            process = Runtime.getRuntime().exec("cat /proc/version");
        } catch (IOException e) {
            LogUtils.d("IOException   " + e);
            e.printStackTrace();
        }

        // Output is read line by line and joined without separators; an IOException on a line is
        // logged and reading continues until readLine returns null.
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 8 * 1024);
        String line = null;
        // 读取出错时继续读取
        while (true) {
            try {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                LogUtils.d("getLinuxKernalInfo line = " + line);
                result += line;
            } catch (IOException e) {
                LogUtils.d("IOException   " + e);
                e.printStackTrace();
            }
        }
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The process is destroyed only after its output has been drained and the reader closed.
        process.destroy();

        if (result == "") {
            return gLinuxKernalInfo;
        }

        // Substring
        int ix = result.indexOf("version ");
        LogUtils.v("getLinuxKernalInfo result = " + result);
        // The release is the text after 'version ' up to the next space, so 'Linux version X.Y-k
        // (builder)' gives 'X.Y-k'.
        String str = result.substring(ix + 8);
        int ix2 = str.indexOf(" ");
        gLinuxKernalInfo = str.substring(0, ix2);
        LogUtils.d("getLinuxKernalInfo Linux Kernal is : " + gLinuxKernalInfo);

        return gLinuxKernalInfo;
    }

    /**
     * The value returned is outInfo.totalMem in bytes as a plain decimal string, not formatted
     * text.
     */
    public static String getTotalMemory() {

        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        String format = outInfo.availMem+"B";
        String format1 = outInfo.totalMem+"B";
        // 转成字符串形式
        String availMem = Formatter.formatFileSize(mContext,outInfo.availMem);

        LogUtils.d("totalMem:"+outInfo.totalMem);
        // 获得系统总内存，单位是byte
        String totalMem = Formatter.formatFileSize(mContext,outInfo.totalMem);
        return String.valueOf(outInfo.totalMem);
    }

    public static String getRamUsed(){
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        // 当前系统的总内存与可用内存
        long totalSize = outInfo.totalMem;
        long availableSize = outInfo.availMem;
        LogUtils.d("totalSize = " + totalSize + "; availableSize = " + availableSize);
        // Used RAM is total minus available bytes from the same snapshot, e.g. 4000 minus 1500
        // gives '2500'.
        long used = totalSize - availableSize;
        return "" + used;
    }

    /**
     * 获得手机内部存储空间
     *
     * @return 以byte为单位的容量
     */
    @SuppressLint("DefaultLocale")
    public static String getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Size is block count times block size in bytes, e.g. 1000 blocks of 4096 bytes gives
        // '4096000'.
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return "" + totalBlocks * blockSize;
    }

    /**
     * 检测网络是否可用
     *
     * @return
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = getNetworkInfo();
        // The active network must be both available and connected; having no active network gives
        // false.
        return (info != null && info.isAvailable() && info.isConnected());
    }

    /**
     * 获取当前网络连接信息
     *
     * @return
     */
    private static NetworkInfo getNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            return cm.getActiveNetworkInfo();
        }
        return null;
    }

    /**
     * 判断WIFI是否打开
     *
     * @return
     */
    public static boolean isWiFiConnected() {
        NetworkInfo info = getNetworkInfo();
        // Only the type of the active network is checked here, not whether it is currently
        // connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 判断移动网是否打开
     *
     * @return
     */
    public static boolean isMobileConnected() {
        NetworkInfo info = getNetworkInfo();
        return (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * 获取网络类型
     *
     * @return WIFI("2"); Mobile("1"); null("0"); 等
     */
    public static String getConnectedType() {
        // Wi-Fi is tested before mobile, and each test fetches the active network separately.
        if (isWiFiConnected()) {
            return NETWORK_TYPE_WIFI;
        } else if (isMobileConnected()) {
            return NETWORK_TYPE_MOBILE;
        }
        return NETWORK_TYPE_NULL;
    }

    /**
     * 获取设备的MAC地址: 注意获取的格式，以：分隔
     *
     * @return
     */
    public static String getMAC() {
        String mac = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Only the interface named wlan0, in any letter case, is formatted; with no such
                // interface the empty initial value is returned.
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = intf.getHardwareAddress();
                if (macBytes == null) {
                    // An interface without a hardware address yields null, unlike the empty string
                    // from the other exits.
                    return null;
                }
                StringBuilder macText = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two upper-case hex digits and a colon, and the trailing
                    // colon is then removed, so six bytes give a 17-character string.
                    macText.append(String.format("%02X:", b));
                }
                if (macText.length() > 0) {
                    macText.deleteCharAt(macText.length() - 1);
                }
                mac = macText.toString();
                return mac;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return mac;
    }


    /**
     * 获取电池的电量
     * @return
     */
    public static String getBatteryLevel() {
        BatteryManager batteryManager = (BatteryManager) mContext.getSystemService(Context.BATTERY_SERVICE);
       // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage, returned here without
       // a percent sign, e.g. '85'.
       int level =  batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        return ""+level;
    }


    /**
     * UNKNOWN
     * CHARGING
     * DISCHARGING
     * NOT_CHARGING
     * FULL
     * @return
     */
    public static String getBatteryStatus(){
        BatteryManager batteryManager = (BatteryManager) mContext.getSystemService(Context.BATTERY_SERVICE);
        int status =  batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
        String batteryStatus = "UNKNOWN";

        // Each known status code maps to its name; BATTERY_STATUS_UNKNOWN and any other value keep
        // 'UNKNOWN'.
        switch (status){
            case BatteryManager.BATTERY_STATUS_CHARGING:
                batteryStatus = "CHARGING";
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                batteryStatus = "DISCHARGING";
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                batteryStatus = "NOT_CHARGING";
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                batteryStatus = "FULL";
                break;
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                break;
            default:
                break;
        }
        return batteryStatus ;
    }

    /**
     * cpu 使用率
     * @return
     * @throws InterruptedException
     * @throws NumberFormatException
     * @throws IOException
     */
    public static String getCpuUsage() throws InterruptedException, NumberFormatException, IOException{
        double usages = 0.0D;
        try (RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r")) {
            // The first line of /proc/stat holds the summed counters for all CPUs; splitting on
            // single spaces leaves an empty token after 'cpu', so the counters start at index 2,
            // index 5 is taken as idle and indexes 2-4 and 6-9 are summed as busy time.
            String[] toks = reader.readLine().split(" ");

            long idle1 = Long.parseLong(toks[5]);

            long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long
                    .parseLong(toks[4]) + Long.parseLong(toks[6]) + Long
                    .parseLong(toks[7]) + Long.parseLong(toks[8]) + Long
                    .parseLong(toks[9]);
            LogUtils.d("idle1 = " + idle1);
            LogUtils.d("cpu1 = " + cpu1);

            try {
                // Two samples about two seconds apart are compared; an interrupted sleep is
                // printed and the second sample is then taken early.
                Thread.sleep(2000L);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Seeking back to the start rereads the file, which the kernel regenerates with the
            // current counters.
            reader.seek(0L);
            String load = reader.readLine();
            reader.close();
            toks = load.split(" ");

            long idle2 = Long.parseLong(toks[5]);

            long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long
                    .parseLong(toks[4]) + Long.parseLong(toks[6]) + Long
                    .parseLong(toks[7]) + Long.parseLong(toks[8]) + Long
                    .parseLong(toks[9]);
            LogUtils.d("idle2 = " + idle2);
            LogUtils.d("cpu2 = " + cpu2);

            // Busy delta over total delta gives the percentage, e.g. busy rising by 150 and idle
            // by 50 gives 150*100/200 = 75.0 and '75.0%'; an unchanged total leaves 0.0.
            if (0L != cpu2 + idle2 - (cpu1 + idle1)) {
                usages = div((cpu2 - cpu1) * 100.0D, cpu2 + idle2 - (cpu1 + idle1), 2);
                LogUtils.d("usages = " + usages);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any read or parse failure, such as a shorter first line, returns '0.0%' instead of
            // throwing.
            return "0.0%";
        }
        return usages+"%";
    }

    public static String getCpuUsage2(){
        try {
            // Active and total time are summed over every reported core before one division.
            HardwarePropertiesManager manager =(HardwarePropertiesManager)ToolKitApp.getApplication().getSystemService(Context.HARDWARE_PROPERTIES_SERVICE);
            CpuUsageInfo[] cpuUsageInfos = manager.getCpuUsages();
            long actives = 0;
            long totals = 0 ;
            for (CpuUsageInfo cpuUsageInfo:cpuUsageInfos){
                    actives += cpuUsageInfo.getActive();
                    totals += cpuUsageInfo.getTotal();
                    LogUtils.d("cpuUsageInfo# getActive=>"+cpuUsageInfo.getActive()+" getTotal=>"+cpuUsageInfo.getTotal());
            }
            // Integer division truncates, so 3 active of 8 total gives 300/8 = 37 and '37%'; a
            // zero total throws ArithmeticException, which is caught and gives an empty string.
            return (actives*100/totals) + "%";
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e("HardwarePropertiesManager getCpuUsage error==>"+e.getMessage());
        }
        return "";
    }

    public static double div(double v1, double v2, int scale) {
        try {
            // Double.toString keeps each value's shortest decimal form, so 0.1 becomes exactly 0.1
            // rather than its binary expansion.
            BigDecimal b1 = new BigDecimal(Double.toString(v1));
            BigDecimal b2 = new BigDecimal(Double.toString(v2));
            // ROUND_DOWN truncates, so 2/3 at scale 2 gives 0.66; a zero
            // divisor throws and returns 0.0.
            return b1.divide(b2, scale, BigDecimal.ROUND_DOWN).doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0D;
    }

    /**
     * 获取build date,具体时间，如 2021041315 , .2021年的4月13号15点编译
     */
    public static String getBuildDate() {
        // Build.TIME is milliseconds since the epoch and is formatted in the default time zone to
        // hour precision.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH");
        return format.format(new Date(Build.TIME));
    }

    /**
     * 获取默认数据卡slot
     * @return
     */
    @SuppressLint("MissingPermission")
    public static int getDefaultDataID(){
        int defaultDataID = 0;
        SubscriptionManager manager = (SubscriptionManager) ToolKitApp.getApplication().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // From API 24 the static getDefaultDataSubscriptionId is used; earlier releases call
        // getDefaultDataSubId on the manager by reflection, leaving 0 if that fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            defaultDataID = SubscriptionManager.getDefaultDataSubscriptionId();
        }else{
            try {
                Class<? extends SubscriptionManager> managerClazz = manager.getClass();
                Method getDefaultDataSubId = managerClazz.getDeclaredMethod("getDefaultDataSubId");
                defaultDataID = (int) getDefaultDataSubId.invoke(manager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtils.d("getDefaultDataID===>"+defaultDataID);
        // Below API 29 the subscription id itself is returned, not a slot number.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            //SDK小于29 直接返回该值
            return defaultDataID;
        }
        //slot index 从0开始，所以+1
        int slot = SubscriptionManager.getSlotIndex(defaultDataID);
        // getSlotIndex is zero-based, so the first SIM slot gives 1 and the second gives 2; an
        // invalid id, reported as INVALID_SIM_SLOT_INDEX (-1), becomes 0.
        slot = slot+1 ;
        LogUtils.d("getDefaultSlotIndex===>"+slot);
        return slot ;
    }

    /**
     * 是否是手机
     * @return
     */
    public static boolean isPhone(){
        UiModeManager modeManager =(UiModeManager) ToolKitApp.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        // Only UI_MODE_TYPE_NORMAL counts, so television, car, watch and desk modes return false,
        // while a tablet in normal mode returns true.
        int modeType = modeManager.getCurrentModeType();
     return modeType == Configuration.UI_MODE_TYPE_NORMAL;
    }

    /**
     * 是否是pad
     * @return
     */
    public static boolean isPad(){
        // Masking screenLayout keeps only the size bucket; LARGE and XLARGE count as a pad, SMALL
        // and NORMAL do not.
        int screenSize = ToolKitApp.getApplication().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ;
       return  screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getSerialDiagnostic() {
        try {
            // Build.getSerial() is called with no API check; any Throwable, such as a permission
            // SecurityException or a missing method on older releases, becomes 'ERROR: ' plus the
            // simple class name and message.
            String s = Build.getSerial();
            if (s == null) return "NULL";
            return s;
        } catch (Throwable t) {
            return "ERROR: " + t.getClass().getSimpleName() + ": " + t.getMessage();
        }
    }

}
