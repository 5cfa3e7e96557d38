/*
 * Receives Firebase Cloud Messaging callbacks and routes them. A data payload whose intfType is
 * "1" or "2" becomes background work through TaskWork; any other data payload is shown as a local
 * notification if it has a message, and a notification payload is also shown as a notification. A
 * new token is stored in shared preferences, and registration is handed to PushUtils.registerFcm
 * once a device id is cached.
 */
package com.branezo.mdm.push;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.branezo.dpc.notify.NotificationUtils;
import com.branezo.routerservice.utils.CacheUtils;
import com.branezo.routerservice.work.TaskWork;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.SPUtils;

import java.util.Map;

public class EmmMessageService extends FirebaseMessagingService {

  private static final String TAG = "EmmMessageService";

  /**
   * These are the only two intfType values that schedule work; any other value, or a missing one,
   * falls through to handleNow.
   */
  private static final String TRIGGER_CHECK = "1"; // 检查业务
  private static final String TRIGGER_NOTIFY = "2"; // 发送消息

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {

    LogUtils.d(TAG + "==>From: " + remoteMessage.getFrom());

    // A message can carry both a data and a notification payload, so both branches can run for one
    // message and post two notifications.
    if (remoteMessage.getData().size() > 0) {

      LogUtils.e(TAG + "==>Message data payload: " + remoteMessage.getData(), true);

      String intfType = remoteMessage.getData().get("intfType");
      if (TextUtils.equals(intfType, TRIGGER_CHECK) || TextUtils.equals(intfType, TRIGGER_NOTIFY)) {
        scheduleJob(remoteMessage.getData().get("taskId"), intfType);
      } else {
        handleNow(remoteMessage.getData());
      }
    }

    if (remoteMessage.getNotification() != null) {

      String title = remoteMessage.getNotification().getTitle();
      String message = remoteMessage.getNotification().getBody();

      LogUtils.e(TAG + "==> Notification title: " + title + "; message:" + message);

      sendNotification(title, message);
    }
  }

  @Override
  public void onDeletedMessages() {
    super.onDeletedMessages();
    LogUtils.e("onDeletedMessages-----");
  }

  @Override
  public void onNewToken(String token) {

    // The token is saved unconditionally, so it is kept even when sendRegistrationToServer returns
    // early because no device id is cached.
    SPUtils.instance().put("key_fcm_token", token);

    sendRegistrationToServer();

    LogUtils.e(TAG + "==>Refreshed token: " + token, true);
  }

  /** 创建 work */
  private void scheduleJob(String taskId, String intfType) {

    try {
      // A null or non-numeric taskId makes parseLong throw; the catch prints the trace and the
      // message is dropped.
      TaskWork.startSingle(Long.parseLong(taskId), intfType);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void handleNow(Map<String, String> data) {

    String title = data.get("title");
    String message = data.get("message");

    // Data messages without message text are dropped, while a missing title is still passed on as
    // null.
    if (TextUtils.isEmpty(message)) {
      return;
    }

    sendNotification(title, message);
  }

  private void sendRegistrationToServer() {

    if (TextUtils.isEmpty(CacheUtils.getDeviceId())) {
      return;
    }

    PushUtils.registerFcm();
  }

  private void sendNotification(String title, String message) {

    NotificationUtils.sendMessage(title, message);
  }
}
