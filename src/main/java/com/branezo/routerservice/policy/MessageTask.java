/*
 * Shows the first message from the task's extend in one of three ways, chosen by its type. Type 3
 * opens its content as a URI with ACTION_VIEW, and type 4 shows it as a floating window through
 * the window_float LiveData channel. Any other type, or type 3 or 4 with empty content, goes to
 * the message channel. A null or empty list fails through onError.
 */
package com.branezo.routerservice.policy;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.net.Uri;
import android.os.UserManager;

import com.google.gson.reflect.TypeToken;
import com.lzf.easyfloat.EasyFloat;
import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.MessageInfo;
import com.branezo.toolkit.bean.TaskData;
import com.branezo.toolkit.utils.GsonUtils;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.LogUtils;

import java.util.List;
import java.util.function.Consumer;

public class MessageTask extends Order {
    public MessageTask(TaskData taskData, long taskId) {
        super(taskData, taskId);
    }

    @Override
    public void execute(Consumer<Void> onSuccess, Consumer<Exception> onError) {
        List<MessageInfo> messageInfos = GsonUtils.fromJson(taskData.getExtend(),
                new TypeToken<List<MessageInfo>>() {
                }.getType());
        if (messageInfos != null && !messageInfos.isEmpty()) {
            // 类型 3 用系统动作打开链接，类型 4 显示悬浮消息，
            // 其余内容消息走 LiveData 由 UI 层处理。
            if (messageInfos.get(0).getType() == 3 && !messageInfos.get(0).getContent().isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(messageInfos.get(0).getContent()));
                // NEW_TASK is needed because startActivity is called on the application context,
                // not an activity. CLEAR_TASK clears any existing task of the opened activity
                // first.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ToolKitApp.getApplication().startActivity(intent);
            } else if (messageInfos.get(0).getType() == 4 && !messageInfos.get(0).getContent().isEmpty()) {
                // 悬浮消息需要添加悬浮窗口；已启用 DISALLOW_CREATE_WINDOWS 限制时
                // 窗口不会显示，检测到此限制则直接告警、不再显示。
                UserManager um = (UserManager)
                        ToolKitApp.getApplication().getSystemService(android.content.Context.USER_SERVICE);
                if (um != null && um.hasUserRestriction(UserManager.DISALLOW_CREATE_WINDOWS)) {
                    LogUtils.w("sendMsg 悬浮消息未显示：已启用禁止弹出窗口（disableCreateWindows）");
                    onError.accept(new Exception("已启用禁止弹出窗口，悬浮消息无法显示"));
                    return;
                }
                // Grants this app the overlay permission through device policy before the float is
                // shown; the result of the grant is not checked.
                EasyDevicePolicyManager.instance()
                        .getDpcGateWay()
                        .setPermissionGrantState(ToolKitApp.getApplication().getPackageName(),
                                "android.permission.SYSTEM_ALERT_WINDOW",
                                DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
                // With a float already visible and playMode <= 0, the new message is dropped and
                // the task fails.
                if (EasyFloat.isShow() && messageInfos.get(0).getPlayMode() <= 0) {
                    LogUtils.d("current marquee is Visibility");
                    onError.accept(new Exception("a floating message is already showing"));
                    return;
                } else {
                    EasyFloat.dismiss();
                    LiveDataBus.get().with("window_float").postValue(messageInfos.get(0));
                }
            } else {
                LiveDataBus.get().with("message").postValue(messageInfos.get(0));
            }
            // Reached for type 3, type 4 and other messages alike. Success means the message was
            // dispatched, not that it was seen.
            onSuccess.accept(null);
        } else {
            onError.accept(new NullPointerException("empty message"));
        }
    }
}
