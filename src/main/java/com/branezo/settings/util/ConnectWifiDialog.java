/*
 * Shows a fixed-layout dialog that the user cannot dismiss with back or an outside touch, so
 * whoever calls show must keep the returned instance and dismiss it.
 */
package com.branezo.settings.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.branezo.settings.R;

public class ConnectWifiDialog extends AlertDialog {

    protected ConnectWifiDialog(Context context) {
        super(context);
    }

    protected ConnectWifiDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ConnectWifiDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_connect_wifi);

        getWindow();

        // Both flags are set in onCreate after setContentView, so they apply whichever constructor
        // built the dialog and override the cancelable argument of the three-argument one.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static ConnectWifiDialog show(Context context){
        ConnectWifiDialog dialog = new ConnectWifiDialog(context);
        dialog.show();
        return dialog;
    }
}
