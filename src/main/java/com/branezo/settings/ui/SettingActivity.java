/*
 * Main settings menu as a standalone activity. Which of the mobile data, WLAN and about rows are
 * visible comes from integers in SPUtils, read at creation and again whenever "settings_change"
 * arrives on the LiveDataBus. Each visible row starts its own activity. On every resume the app
 * also passes PERMISSION_GRANT_STATE_GRANTED for fine and coarse location on its own package to
 * the device policy gateway.
 */
package com.branezo.settings.ui;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branezo.dpc.core.EasyDevicePolicyManager;
import com.branezo.settings.R;
import com.branezo.settings.databinding.FragmentSettingsPageBinding;
import com.branezo.settings.util.Utils;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.SPUtils;
import com.branezo.toolkit.vm.BaseActivity;
import com.branezo.toolkit.vm.NoViewModel;

public class SettingActivity extends BaseActivity<NoViewModel, FragmentSettingsPageBinding> {
    
    public static SettingActivity newInstance() {
        return new SettingActivity();
    }
    
    public static void startSettingActivity(Activity source) {
        Intent intent = new Intent(source, SettingActivity.class);
        source.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarBgColor(getWindow());
        // Visibility is applied once at creation, so the rows are right before any
        // "settings_change" event arrives.
        initSettingsConfig();
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings_page;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, each time for both location permissions and always for this app's
        // own package name.
        EasyDevicePolicyManager.instance().getDpcGateWay().setPermissionGrantState(getPackageName(), Manifest.permission.ACCESS_FINE_LOCATION, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
        EasyDevicePolicyManager.instance().getDpcGateWay().setPermissionGrantState(getPackageName(), Manifest.permission.ACCESS_COARSE_LOCATION, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
        binding.llAbout.setOnClickListener(v -> {
            AboutActivity.startAboutActivity(SettingActivity.this);
        });
        binding.llMobile.setOnClickListener(v -> {
            MobileDataSettingsActivity.startMobileDataSettingsActivity(SettingActivity.this);
        });
        binding.llWifi.setOnClickListener(v -> {
            WifiSettingsActivity.startWifiSettingsActivity(SettingActivity.this);
        });
        // onResume can run many times, so the old observer is removed before adding one that
        // re-reads the stored flags on each change event.
        LiveDataBus.get().with("settings_change", String.class).removeObservers(this);
        LiveDataBus.get().with("settings_change", String.class).observe(this, it -> {
            initSettingsConfig();
        });
    }
    
    /**
     * 读取配置，0.禁用，1.启用
     */
    private void initSettingsConfig() {
        // Missing keys default to 1, so a row shows until a value other than 1 is stored, for
        // example 0 or 2. The mobile row also needs ToolKitApp.isSystemUid() to be true: with
        // mobileData at 1 but a non-system uid it stays GONE.
        if (SPUtils.instance().getInt("mobileData", 1) == 1 && ToolKitApp.isSystemUid()) {
            binding.llMobile.setVisibility(View.VISIBLE);
        } else {
            binding.llMobile.setVisibility(View.GONE);
        }
        
        if (SPUtils.instance().getInt("wlan", 1) == 1) {
            binding.llWifi.setVisibility(View.VISIBLE);
        } else {
            binding.llWifi.setVisibility(View.GONE);
        }
        
        if (SPUtils.instance().getInt("about", 1) == 1) {
            binding.llAbout.setVisibility(View.VISIBLE);
        } else {
            binding.llAbout.setVisibility(View.GONE);
        }
    }
}
