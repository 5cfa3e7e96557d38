/*
 * Wraps the device's default Bluetooth adapter behind one lazily created shared instance, offering
 * an on/off check, enable and disable calls, the local address and the name of the first connected
 * paired device. Every adapter call first checks that the adapter exists, either directly or
 * through getBlueToothState, so a device without Bluetooth gets false or an empty string instead.
 * A receiver for adapter state and link changes is registered and unregistered through the same
 * instance. It shows a short toast and writes a log line for each connect, disconnect, on or off
 * event.
 */
package com.branezo.toolkit.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.branezo.toolkit.R;

import java.lang.reflect.Method;
import java.util.Set;

/**
 * 蓝牙工具
 */
public class BluetoothUtil {

    private static final String TAG = "BluetoothUtil" ;

    /**
     * Set once in the constructor and null when the device has no Bluetooth, which is why each
     * method checks it before use.
     */
    private final  BluetoothAdapter bluetoothAdapter;

    private  static BluetoothUtil instance;

    //蓝牙 状态广播接收类
    private BluetoothStateBroadcastReceive mReceive;

    private BluetoothUtil(){
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }


 /**
  * Creates the instance on the first call and returns that same object afterwards, so the adapter
  * and the registered receiver are shared by all callers.
  */
 public static BluetoothUtil getInstance(){
     if(instance == null ){
         instance = new BluetoothUtil();
     }
     return instance ;
 }

    /**
     * 蓝牙是否打开
     */
    public  boolean getBlueToothState() {
        if (bluetoothAdapter == null) {//不支持
            return false;
        } else if (bluetoothAdapter.isEnabled()) {//已打开
            return true;
        } else {//未打开
            return false;
        }
    }

    /**
     * Returns an empty string rather than null when there is no adapter.
     */
    public String getBlueToothAddress(){
        if (bluetoothAdapter == null) {
            return "";
        }
        return bluetoothAdapter.getAddress();
    }

    /**
     * 返回当前连接蓝牙设备的 名称---设备名称
     * @return
     * @throws NoSuchMethodException
     * @throws SecurityException
     */
    public String getConnectDevice() throws NoSuchMethodException, SecurityException {
        if (bluetoothAdapter != null) {
            //获取已配对设备
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            if (bondedDevices != null && bondedDevices.size() != 0) {
                for (BluetoothDevice device : bondedDevices) {
                    try {
                        // isConnected is looked up by reflection and made accessible for each
                        // device; the first bonded device reporting true wins, so with two
                        // connected devices the one iterated first is named.
                        Method method = BluetoothDevice.class.getDeclaredMethod("isConnected");
                        method.setAccessible(true);
                        boolean connected = (boolean) method.invoke(device);
                        if (connected) {
                            return device.getName();
                        }
                    } catch (Exception e) {
                        // A failure on one device is logged and the loop moves on to the next, so
                        // the method still ends with an empty string when no device answers true.
                        e.printStackTrace();
                        LogUtils.e("getConnectDevice error==>"+e.getMessage());
                    }
                }
            }
        }
        return "";
    }

    /**
     * 打开蓝牙
     */
    public boolean openBlueTooth() {
        // When Bluetooth is already on, true is returned without calling enable(); with no adapter
        // the short-circuit returns false.
        if (getBlueToothState()) {
            return true;
        } else {
            return bluetoothAdapter != null && bluetoothAdapter.enable();
        }

    }

    /**
     * 关闭蓝牙
     */
    public boolean colseBlueTooth() {
        // disable() is reached only when getBlueToothState returned true, which already implies a
        // non-null adapter; an absent or already-off adapter counts as success.
        if (getBlueToothState()) {
            return bluetoothAdapter.disable();
        } else {
            return true;
        }
    }

    /**
     * 请求打开系统蓝牙
     */
    public void gotoSystem(Context context) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        context.startActivity(intent);
    }

    public void registerBluetoothReceiver(Context context) {
        // The receiver object is reused across calls and only replaced after
        // unregisterBluetoothReceiver has cleared it.
        if (mReceive == null) {
            mReceive = new BluetoothStateBroadcastReceive();
        }
        IntentFilter filter = new IntentFilter();
        // 接收系统蓝牙状态及连接变化的广播
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        //添加蓝牙开关广播
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        context.registerReceiver(mReceive, filter);
    }

    public void unregisterBluetoothReceiver(Context context) {
        if (mReceive != null) {
            context.unregisterReceiver(mReceive);
            // Clearing the field lets a later register call create a fresh receiver and keeps a
            // second unregister from reaching the context.
            mReceive = null;
        }
    }

    /**
     * 接收关于系统蓝牙开关状态广播类
     */
    class BluetoothStateBroadcastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (action) {
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    Toast.makeText(context, context.getString(R.string.bt_device_connected, bluetoothDevice.getName()), Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onReceive: 蓝牙设备:" + bluetoothDevice.getName() + "已连接");
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    Toast.makeText(context, context.getString(R.string.bt_device_disconnected, bluetoothDevice.getName()), Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onReceive: 蓝牙设备:" + bluetoothDevice.getName() + "已断开");
                    break;

                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing EXTRA_STATE reads as 0, which matches neither branch; intermediate
                    // states such as turning on or turning off produce no toast either.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    if (blueState == BluetoothAdapter.STATE_ON) {
                        Toast.makeText(context, context.getString(R.string.bt_turned_on), Toast.LENGTH_SHORT).show();
                        Log.i(TAG, "onReceive: 蓝牙已开启:");
                    } else if (blueState == BluetoothAdapter.STATE_OFF) {
                        Toast.makeText(context, context.getString(R.string.bt_turned_off), Toast.LENGTH_SHORT).show();
                        Log.i(TAG, "onReceive: 蓝牙已关闭:");
                    }
                    break;
                default:
                    break;
            }
        }

    }
}
