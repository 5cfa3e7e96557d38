/*
 * Receives the broadcasts it is registered for and ignores every one, because onReceive is empty.
 */
package com.branezo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
