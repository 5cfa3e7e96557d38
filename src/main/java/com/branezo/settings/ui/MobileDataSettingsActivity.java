/*
 * Activity form of the mobile data switch screen on the fragment_mobile_data layout. The row
 * toggles mobile data through Utils and repaints the icon from NetworkUtils; "system_broadcast"
 * bus events repaint it too. The back arrow closes the activity with finish() instead of going
 * through FragmentUtil.
 */
package com.branezo.settings.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.branezo.settings.R;
import com.branezo.settings.databinding.FragmentMobileDataBinding;
import com.branezo.settings.util.Utils;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.NetworkUtils;
import com.branezo.toolkit.vm.BaseActivity;
import com.branezo.toolkit.vm.NoViewModel;

public class MobileDataSettingsActivity extends BaseActivity<NoViewModel, FragmentMobileDataBinding> {
    
    public static MobileDataSettingsActivity newInstance() {
        return new MobileDataSettingsActivity();
    }
    
    /**
     * Uses a plain explicit intent with no extras; the caller stays beneath it, so finish() on the
     * back arrow returns there.
     */
    public static void startMobileDataSettingsActivity(Activity source) {
        Intent intent = new Intent(source, MobileDataSettingsActivity.class);
        source.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarBgColor(getWindow());
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mobile_data;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        binding.ivBack.setOnClickListener(v -> {
            finish();
        });
        binding.llMobile.setOnClickListener(v -> {
            // The activity itself is the context for both the toggle and the state read.
            Utils.toggleMobileData(this, !NetworkUtils.getMobileDataEnabled(this));
            binding.ivMobileDataSwitch.setImageResource(NetworkUtils.getMobileDataEnabled(this) ? R.mipmap.ic_on : R.mipmap.ic_off);
        });
        // The activity is the lifecycle owner here, and since onResume repeats, its old observer
        // is dropped before a new one is added, so each event repaints the icon once.
        LiveDataBus.get().with("system_broadcast", String.class).removeObservers(this);
        LiveDataBus.get().with("system_broadcast", String.class).observe(this, it -> {
            binding.ivMobileDataSwitch.setImageResource(NetworkUtils.getMobileDataEnabled(this) ? R.mipmap.ic_on : R.mipmap.ic_off);
        });
    }
}
