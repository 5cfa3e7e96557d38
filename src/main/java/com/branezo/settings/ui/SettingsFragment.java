/*
 * Settings menu as a fragment. Each row either pushes a newly built fragment through
 * FragmentUtil.switchFragment with the flag true, or starts a system Settings screen in a new,
 * cleared task. Unlike SettingActivity, it reads no stored flags, so no row is hidden.
 */
package com.branezo.settings.ui;

import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.branezo.settings.R;
import com.branezo.settings.databinding.FragmentSettingsPageBinding;
import com.branezo.settings.util.FragmentUtil;
import com.branezo.toolkit.vm.BaseFragment;
import com.branezo.toolkit.vm.NoViewModel;

public class SettingsFragment extends BaseFragment<NoViewModel, FragmentSettingsPageBinding> {
    
    
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings_page;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Every tap builds a new fragment instance; SettingsActivity instead reuses its field
        // instances and passes false.
        binding.llAbout.setOnClickListener(v -> {
            FragmentUtil.INSTANCE.switchFragment(AboutFragment.newInstance(), (AppCompatActivity) requireActivity(), true);
        });
        binding.llMobile.setOnClickListener(v -> {
            FragmentUtil.INSTANCE.switchFragment(MobileDataSettingsFragment.newInstance(), (AppCompatActivity) requireActivity(), true);
        });
        binding.llWifi.setOnClickListener(v -> {
            FragmentUtil.INSTANCE.switchFragment(WifiSettingsFragment.newInstance(), (AppCompatActivity) requireActivity(), true);
        });
        binding.llBluetooth.setOnClickListener(v -> {
            // NEW_TASK with CLEAR_TASK starts the system Bluetooth screen in its own task and
            // clears that task first, so the screen opens at the task's root.
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        });
        
        binding.llDateTime.setOnClickListener(v -> {
            // The date and language rows use the same flags for the same reason.
            startActivity(new Intent(Settings.ACTION_DATE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        });
        binding.llLanguage.setOnClickListener(v -> {
            startActivity(new Intent(Settings.ACTION_LOCALE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        });
        
        binding.llDisplay.setOnClickListener(v -> {
            FragmentUtil.INSTANCE.switchFragment(WifiSettingsFragment.newInstance(), (AppCompatActivity) requireActivity(), true);
        });
        
        binding.llSound.setOnClickListener(v -> {
            // The sound row pushes its fragment onto this activity the same way as the about row.
            FragmentUtil.INSTANCE.switchFragment(SoundFragment.newInstance(), (AppCompatActivity) requireActivity(), true);
        });
        
        binding.llStorage.setOnClickListener(v -> {
            FragmentUtil.INSTANCE.switchFragment(WifiSettingsFragment.newInstance(), (AppCompatActivity) requireActivity(), true);
        });
        
        binding.llLocationServices.setOnClickListener(v -> {
            FragmentUtil.INSTANCE.switchFragment(WifiSettingsFragment.newInstance(), (AppCompatActivity) requireActivity(), true);
        });
        
        binding.llFactoryReset.setOnClickListener(v -> {
            FragmentUtil.INSTANCE.switchFragment(WifiSettingsFragment.newInstance(), (AppCompatActivity) requireActivity(), true);
        });
    }
}
