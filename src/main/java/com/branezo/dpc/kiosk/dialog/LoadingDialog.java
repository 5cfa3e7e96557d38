/*
 * Shows a modal loading dialog that back presses and outside touches cannot close, so whoever
 * calls show must keep the returned dialog and dismiss it.
 */
package com.branezo.dpc.kiosk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.branezo.dpc.R;

public class LoadingDialog extends AlertDialog {
    protected LoadingDialog(@NonNull Context context) {
        super(context);
    }

    protected LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_loading);
        getWindow();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Creates the dialog and shows it in one step; the constructors are protected, so outside this
     * package and its subclasses this is the way to get one.
     */
    public static LoadingDialog show(Context context){
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();
        return dialog;
    }
}
