/*
 * Opens with no screen of its own: it reads a command extra, then either dials the number stored
 * under lock_number_key or opens network settings, and finishes straight away. The static start
 * helpers build the intent carrying that command, so callers never handle the extra key.
 */
package com.branezo.dpc.kiosk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.branezo.dpc.util.DpcUtils;
import com.branezo.toolkit.utils.CallUtils;
import com.branezo.toolkit.utils.NetworkUtils;
import com.branezo.toolkit.utils.SPUtils;

public class RouterActivity extends Activity {

    private static final String PARA_COMMAND = "para_command";
    private static final String CMD_CALL = "cmd_call";
    private static final String CMD_DATA = "cmd_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        if (!intent.hasExtra(PARA_COMMAND)) {
            finish();
        }
        String para = intent.getStringExtra(PARA_COMMAND);
        // TextUtils.equals is null-safe, so a missing or unknown command matches no branch and the
        // activity just finishes.
        if (TextUtils.equals(CMD_CALL, para)) {
            CallUtils.callNumber(this, SPUtils.instance().getString("lock_number_key"));
        } else if (TextUtils.equals(CMD_DATA, para)) {
            // On Android R and above, wireless settings are opened. Older versions open roaming
            // settings, using this activity as the context.
            if (DpcUtils.SDK_INT >= Build.VERSION_CODES.R) {
                NetworkUtils.openWirelessSettings();
            } else {
                NetworkUtils.openRoamingSetting(this);
            }
        }
        // Finishes after dispatching, so the activity never stays in the back stack.
        finish();
    }

    public static void start(Context context, String command) {
        Intent in = new Intent(context, RouterActivity.class);
        in.putExtra(PARA_COMMAND, command);
        context.startActivity(in);
    }

    public static void startCall(Context context) {
        start(context, CMD_CALL);
    }

    public static void startData(Context context) {
        start(context, CMD_DATA);
    }
}
