/*
 * Shows a modal progress dialog that cannot be cancelled; updateProgress drives it and closes it
 * once progress reaches 100. The progress bar and text are looked up in onCreate, so
 * updateProgress works only after the dialog has been shown, which show does.
 */
package com.branezo.dpc.kiosk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.branezo.dpc.R;

public class ProgressDialog extends AlertDialog {
    private ProgressBar progressBar;
    private TextView tvHint;

    protected ProgressDialog(@NonNull Context context) {
        super(context);
    }

    protected ProgressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ProgressDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static ProgressDialog show(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_progress);
        getWindow();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        progressBar = findViewById(R.id.progressBar);
        tvHint = findViewById(R.id.tvHint);
    }

    public void updateProgress(Float progress) {
        // Progress is truncated to an int for display: 99.9 shows as 99% and keeps the dialog
        // open, while 100.0 or more closes it.
        progressBar.setProgress(progress.intValue(), true);
        tvHint.setText(progress.intValue() + "%");
        if (progress >= 100) {
            dismiss();
        }
    }
}
