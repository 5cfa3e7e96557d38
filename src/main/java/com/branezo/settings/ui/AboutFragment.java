/*
 * Fills the About page once its view exists. Model and Android version are set once from Build.
 * The device name line is drawn by showDeviceName, first from onViewCreated and again through the
 * callback handed to RenameDeviceDialog.show. deviceName is the state those two calls share.
 */
package com.branezo.settings.ui;

import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.branezo.settings.R;
import com.branezo.settings.util.RenameDeviceDialog;

/**
 * The device's name, model and Android version; tapping the name opens the rename dialog, and the
 * name shown is read again when that dialog closes.
 */
public class AboutFragment extends Fragment {

    /**
     * Assigned in onViewCreated; showDeviceName must not run before it.
     */
    private TextView deviceName;

    public AboutFragment() {
        super(R.layout.fragment_about_settings);
    }

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deviceName = view.findViewById(R.id.tvDeviceName);
        TextView model = view.findViewById(R.id.tvModel);
        model.setText(getString(R.string.dpc_about_model, Build.MODEL));
        TextView androidVersion = view.findViewById(R.id.tvAndroidVersion);
        androidVersion.setText(getString(R.string.dpc_about_android_version, Build.VERSION.RELEASE));
        // Passing this::showDeviceName lets the dialog refresh the line when it closes.
        deviceName.setOnClickListener(v -> RenameDeviceDialog.show(requireContext(), this::showDeviceName));
        showDeviceName();
    }

    private void showDeviceName() {
        String name = Settings.Global.getString(requireContext().getContentResolver(), Settings.Global.DEVICE_NAME);
        // When the global device-name setting is unset, Build.MODEL takes its place, so the line
        // reads the label, then ": ", then the model.
        deviceName.setText(getString(R.string.settings_device_name) + ": " + (name == null ? Build.MODEL : name));
    }
}
