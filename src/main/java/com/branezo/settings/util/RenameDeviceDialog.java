/*
 * Asks for a new device name and writes it to the global device-name setting and to the Bluetooth
 * adapter. show builds the dialog with an optional callback. onCreate wires Cancel and OK to the
 * layout's buttons, and OK hands non-empty text to setDeviceName. onStop reports to the callback
 * whenever the dialog stops, whether it closed through OK or Cancel.
 */
package com.branezo.settings.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.branezo.settings.R;
import com.branezo.settings.callback.DialogCallBack;

public class RenameDeviceDialog extends AlertDialog {

    /**
     * Only the callback constructor sets this; the other two leave it null, which onStop
     * tolerates.
     */
    private DialogCallBack dialogCallBack;

    protected RenameDeviceDialog(Context context, DialogCallBack dialogCallBack) {
        super(context);
        this.dialogCallBack = dialogCallBack;
    }

    protected RenameDeviceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RenameDeviceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rename_devicename);

        getWindow();

        EditText editText = findViewById(R.id.etDeviceName);
        AppCompatButton cancel = findViewById(R.id.btnCancel);
        AppCompatButton ok = findViewById(R.id.btnOk);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the empty string is rejected; whitespace-only text such as two spaces
                // passes and becomes the name.
                if (!editText.getText().toString().isEmpty()) {
                    setDeviceName(v.getContext(), editText.getText().toString());
                } else {
                    Toast.makeText(getContext(), v.getContext().getString(R.string.please_put_device_name), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Dialog windows can carry FLAG_ALT_FOCUSABLE_IM, which keeps the soft keyboard hidden;
        // clearing it when the field's focus changes lets the requestFocus below bring the
        // keyboard up.
        editText.setOnFocusChangeListener((v, hasFocus) -> getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM));
        //custom focusable with text field to invoke keyboard
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * Closes the dialog after the write whatever its outcome; callers that need the success flag
     * can call writeDeviceName directly.
     */
    public void setDeviceName(Context context, String deviceName) {
        writeDeviceName(context, deviceName);
        dismiss();
    }

    /** What setDeviceName writes, without the dialog; false when either write was refused. */
    public static boolean writeDeviceName(Context context, String deviceName) {
        boolean stored = Settings.Global.putString(
                context.getContentResolver(),
                Settings.Global.DEVICE_NAME, deviceName);
        // setName sits on the left of && so it is evaluated even after a refused settings write,
        // meaning both writes are always attempted.
        return BluetoothAdapter.getDefaultAdapter().setName(deviceName) && stored;
    }

    public static RenameDeviceDialog show(Context context, DialogCallBack dialogCallBack) {
        RenameDeviceDialog dialog = new RenameDeviceDialog(context, dialogCallBack);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every dismissal, so the callback cannot tell OK from Cancel.
        if (dialogCallBack != null) dialogCallBack.dialogStop();
    }
}
