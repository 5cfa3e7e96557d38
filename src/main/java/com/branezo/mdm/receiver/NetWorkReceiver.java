/*
 * Reacts to network broadcasts when the app is device owner and not IMEI-locked. Every such
 * broadcast either records offline time or triggers an online unlock through AutoLockUtils. A
 * connectivity change is then posted to the "system_broadcast" bus and, when connected, chooses
 * the next step: with no code, ADB registration starts; with only a project code, provisioning
 * work starts; and with an enroll code, a network-change report starts and push is initialised.
 */
package com.branezo.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.branezo.dpc.PermissionUtils;
import com.branezo.dpc.util.DpcUtils;
import com.branezo.mdm.push.PushUtils;
import com.branezo.routerservice.utils.AutoLockUtils;
import com.branezo.routerservice.utils.CacheUtils;
import com.branezo.routerservice.work.AdbRegisterWork;
import com.branezo.routerservice.work.NetChangeReportWork;
import com.branezo.routerservice.work.ProvisionWork;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.NetworkUtils;
import com.branezo.toolkit.utils.SPUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class NetWorkReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    try {
      if (!DpcUtils.isDeviceOwner(context)) {
        LogUtils.e("MDM is not device owner");
        return;
      }

      // An "imei_lock" flag set to true stops all handling, including the online and offline
      // bookkeeping.
      if (SPUtils.instance().getBoolean("imei_lock")) {
        return;
      }

      boolean connected = NetworkUtils.isConnected();
      LogUtils.d("NetWorkReceiver connected:" + connected);

      if (!connected) {
        AutoLockUtils.saveOffLineTime();
      } else {
        AutoLockUtils.onlineUnlock();
      }

      // The lock bookkeeping above runs for any action this receiver gets; everything below runs
      // only for CONNECTIVITY_ACTION.
      if (!TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
        return;
      }

      LiveDataBus.get().with("system_broadcast").postValue(intent.getAction());

      if (connected) {

        String code = CacheUtils.getEnrollCode();

        if (TextUtils.isEmpty(code)) {

          code = SPUtils.instance().getString("key_project_code", "");

          if (TextUtils.isEmpty(code)) {
            PermissionUtils.grantAllPermissions("com.whaty.classpad");

            // Only an absent key is set to "5", so an existing enroll type is kept even if it is
            // empty, unlike DeviceOwnerReceiver, which also replaces an empty value.
            if (!SPUtils.instance().contains("key_enroll_type")) {
              SPUtils.instance().put("key_enroll_type", "5");
            }
            AdbRegisterWork.start();
          } else {
            ProvisionWork.start();
          }

        } else {
          NetChangeReportWork.start();

          // Passing false keeps an already initialised push client, so repeated connectivity
          // changes do not rebuild it.
          PushUtils.init(false);
        }
      }

    } catch (NoSuchAlgorithmException
        | IOException
        | KeyStoreException
        | CertificateException
        | KeyManagementException e) {
      e.printStackTrace();
    }
  }
}
