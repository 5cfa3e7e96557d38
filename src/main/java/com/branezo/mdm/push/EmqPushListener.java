/*
 * Handles messages from the HPush channel, which arrive as JSON text with taskId and message
 * fields. A numeric taskId starts TaskWork with the message text as its type, and a missing or
 * empty taskId is logged as a format error. Invalid JSON and a non-numeric id are caught and only
 * logged.
 */
package com.branezo.mdm.push;

import android.text.TextUtils;

import com.branezo.hpush.HPushListener;
import com.branezo.routerservice.work.TaskWork;
import com.branezo.toolkit.utils.LogUtils;

import org.json.JSONObject;

public class EmqPushListener implements HPushListener {

  private static final String TASK_ID = "taskId";
  private static final String MESSAGE = "message";

  /**
   * A static count of received messages shared by all listener instances, used only in logs.
   */
  private static int pushNumber;

  @Override
  public void onMessageReceived(String msg) {

    pushNumber++;

    LogUtils.d("HPushLog", "pushNumber = " + pushNumber);
    LogUtils.d("HPushLog", "Emq onMessageReceived==> " + msg);

    try {

      JSONObject jsonObject = new JSONObject(msg);

      String taskId = null;
      if (jsonObject.has(TASK_ID)) {
        taskId = jsonObject.optString(TASK_ID);
      }

      String message = null;
      if (jsonObject.has(MESSAGE)) {
        message = jsonObject.optString(MESSAGE);
      }

      // The message field may be absent, in which case TaskWork is still started with a null type.
      if (!TextUtils.isEmpty(taskId)) {
        long id = Long.parseLong(taskId);
        LogUtils.d("type = " + message + "; taskId = " + id);
        TaskWork.startSingle(id, message);
      } else {
        LogUtils.e("push message format error");
      }

    } catch (Exception e) {
      LogUtils.e(e.getMessage());
    }
  }

  @Override
  public void onStatusChanged(boolean reconnect) {
    LogUtils.d("HPushLog", "Emq onStatusChanged = " + reconnect);
  }
}
