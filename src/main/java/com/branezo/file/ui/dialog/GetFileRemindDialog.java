/*
 * Shows a non-cancelable dialog as wide as the display, with a checkbox and an OK button. Tapping
 * OK saves the checkbox state through the preference singleton, calls the listener's ok() if one
 * is set, and then dismisses the dialog.
 */
package com.branezo.file.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.branezo.file.R;
import com.branezo.system.core.PrefManager;
import com.branezo.toolkit.utils.LogUtils;

public class GetFileRemindDialog extends DialogFragment {
    /**
     * Stays null when no listener was given, so the click handler checks it before calling.
     */
    private GetFileRemindListener getFileRemindListener = null;

    public static GetFileRemindDialog newInstance(GetFileRemindListener listener) {
        GetFileRemindDialog dialog = new GetFileRemindDialog();
        dialog.setTransferTipsListener(listener);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width becomes the full display width and the window's current height value is kept, so
        // on a 1080 px wide screen the dialog is 1080 px wide.
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        // Together with setCanceledOnTouchOutside(false) in onStart, neither Back nor an outside
        // tap closes the dialog, so OK is the only way out.
        setCancelable(false);
        return inflater.inflate(R.layout.fragment_dialog_get_file_remind, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWindow(view);
    }

    private void initWindow(View view) {
        CheckBox checkBox = view.findViewById(R.id.cbNotRemind);
        AppCompatButton btnOk = view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LogUtils.i("do not remind again = "+checkBox.isChecked());
                // The choice is stored before ok() and dismiss() run, so the saved value is
                // already in place when the listener is called.
                PrefManager.getInstance().setDownloadFileRemind(checkBox.isChecked());
                if (getFileRemindListener != null) {
                    getFileRemindListener.ok();
                }
                dismiss();
            }
        });
    }

    public void setTransferTipsListener(GetFileRemindListener listener) {
        this.getFileRemindListener = listener;
    }

    public interface GetFileRemindListener {
        void ok();
    }
}
