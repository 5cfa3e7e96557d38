/*
 * Shows a full-screen dialog with the device model, Android release, build display string, this
 * app's version name and the cached device id; its confirm button closes it. All values are bound
 * once in onViewCreated and are not refreshed while the dialog stays open.
 */
package com.branezo.dpc.kiosk.dialog;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.branezo.dpc.R;
import com.branezo.dpc.databinding.FragmentAboutDialogBinding;
import com.branezo.toolkit.utils.AppUtils;
import com.branezo.toolkit.utils.DeviceUtils;
import com.branezo.toolkit.utils.ToolUtils;
import com.branezo.utils.FragmentUtils;

public class AboutDialogFragment extends DialogFragment {
    private FragmentAboutDialogBinding binding;

    public AboutDialogFragment() {
        // Required empty public constructor
    }

    /**
     * The argument bundle is empty because the dialog takes no parameters.
     */
    public static AboutDialogFragment newInstance() {
        AboutDialogFragment fragment = new AboutDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentUtils.setupFullScreen(this);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_about_dialog, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, which is where binding is assigned.
        binding.setModel(DeviceUtils.getModel());
        binding.setAversion(Build.VERSION.RELEASE);
        binding.setBuildNumber(Build.DISPLAY);
        binding.setMVersion(AppUtils.getAppVersionName());
        // The device id is read from ToolUtils' cache under "device_id", so the dialog shows
        // whatever was last stored there rather than querying the device.
        binding.setDeviceId(ToolUtils.getCacheData("device_id"));
        binding.btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
