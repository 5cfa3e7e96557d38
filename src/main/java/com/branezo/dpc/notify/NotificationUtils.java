/*
 * Posts a text message as a status bar notification that opens MessageActivity with the same title
 * and text when tapped. When a title is present, it also publishes the text on the "message"
 * channel of LiveDataBus. Each call builds the content intent, the notification and, on Android 8
 * and later, the channel it needs. It then posts under the given id, so a later call with the same
 * id replaces the earlier notification.
 */
package com.branezo.dpc.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.branezo.dpc.R;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.MessageInfo;
import com.branezo.toolkit.utils.LiveDataBus;

/**
 * 通知栏提示
 */
public class NotificationUtils {
    /**
     * Default id used by the two-argument sendMessage; posting again with an id replaces the
     * notification shown under it.
     */
    public static final int    MESSAGE_NOTIFY_ID   = 9010;
    public static final int    MESSAGE_ALTER_ID    = 9011;
    private   static final String MESSAGE_CHANNEL     = "message_channel";

    //发送文本消息
    public static void sendMessage(String title, String msg) {
        sendMessage(MESSAGE_NOTIFY_ID, title, msg);
    }
    //发送文本消息
    public static void sendMessage(int id, String title, String msg) {
        // The bus event goes out only when the title is non-empty and carries just the text.
        // postValue may be called off the main thread.
        if (!TextUtils.isEmpty(title)) {
            LiveDataBus.get().with("message").postValue(new MessageInfo(msg));
        }

        // Type 1 with an empty URL makes MessageActivity show plain text with no image, and the
        // false flag leaves the lock packages untouched.
        Intent  intent  = MessageActivity.getIntent(ToolKitApp.getApplication(),title,msg,"",1,false);

        // The notification id is the request code, so with FLAG_CANCEL_CURRENT a new notification
        // replaces only the pending intent of the one with its id, and a notification with another
        // id still opens its own content. Android 12 and later require an explicit mutability flag.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ToolKitApp.getApplication(), MESSAGE_CHANNEL)
                .setSmallIcon(R.drawable.ic_notify_icon)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(ToolKitApp.getApplication(), id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // Texts longer than 25 characters get the expandable big-text style so the whole message
        // can be read. A 26-character text expands; a 25-character one stays on a single line.
        if (msg != null && msg.length() > 25) {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.setBigContentTitle(title).bigText(msg);
            builder.setStyle(style);
        }

        NotificationManager    manager    = (NotificationManager) ToolKitApp.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels are required from Android 8 on. Creating one with an existing id does not add a
        // duplicate, so doing it on every call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(MESSAGE_CHANNEL, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        manager.notify(id, builder.build());
    }
}
