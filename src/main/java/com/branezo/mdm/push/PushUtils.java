/*
 * Starts the HPush MQTT client once per process unless a restart is forced, building its
 * configuration from the cached broker url, user and password. If any of those three is empty, it
 * falls back to a default broker address, fixed credentials and a keystore bundled as a raw
 * resource. registerFcm hands the cached device id to background registration work.
 */
package com.branezo.mdm.push;

import android.text.TextUtils;

import com.branezo.hpush.PushConfig;
import com.branezo.hpush.PushSDK;
import com.branezo.mdm.R;
import com.branezo.routerservice.utils.CacheUtils;
import com.branezo.routerservice.work.PushRegisteWork;
import com.branezo.toolkit.ToolKitApp;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Push 消息初始化
 */
public class PushUtils {

  /**
   * This is set before PushSDK.init runs, so only a call with againInit true reaches init again,
   * even if the first attempt threw.
   */
  private static boolean isInit;

  public static void init(boolean againInit)
      throws NoSuchAlgorithmException, IOException, KeyStoreException, CertificateException,
          KeyManagementException, IllegalArgumentException {

    if (isInit && !againInit) {
      return;
    }

    isInit = true;

    String url = CacheUtils.getMqttUrl();
    String user = CacheUtils.getMqttUser();
    String password = CacheUtils.getMqttPass();

    boolean isOk = true;
    // All three values must be non-empty to use the cached connection. One empty value switches
    // url, user, password and keystore together to the fallback, so cached and fallback broker
    // settings are never mixed.
    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
      isOk = false;
    }

    // the setting mdm.push_url names the default broker where it is set; empty is unset
    String pushUrl = System.getProperty("mdm.push_url");
    // Without a complete cached configuration, fall back to the default broker and bundled keystore
    PushSDK.init(
        ToolKitApp.getApplication(),
        new PushConfig.Builder()
            .deviceId(CacheUtils.getDeviceId())
            .topicId(CacheUtils.getPushTopic())
            .topicIdSend("/mqtt/up/tcping/" + CacheUtils.getPushTopic())
            .connectionUrl(isOk ? url : TextUtils.isEmpty(pushUrl) ? "ssl://push.example:8884" : pushUrl)
            .userName(isOk ? user : "YOUR_MQTT_USER")
            .password(isOk ? password : "YOUR_MQTT_PASSWORD")
            .bksRawId(isOk ? -1 : R.raw.server_debug)
            .listener(new EmqPushListener())
            .build());
  }

  public static void registerFcm() {

    PushRegisteWork.start(CacheUtils.getDeviceId());
  }
}
