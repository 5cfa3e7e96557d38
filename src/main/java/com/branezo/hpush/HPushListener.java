/*
 * Callback contract for reporting incoming push messages and connection state changes.
 */
package com.branezo.hpush;

// 推送连接状态变化或者收到消息的时候回调
public interface HPushListener {
    void onMessageReceived(String message);
    void onStatusChanged(boolean connected);
}
