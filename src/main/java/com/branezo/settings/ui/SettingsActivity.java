/*
 * Host activity that shows one settings page at a time, picked by the integer "jumpPage" extra.
 * The page is chosen in onCreate and again in onNewIntent when an intent reaches an existing
 * instance. Each choice goes through FragmentUtil.switchFragment with the flag false, using one of
 * four fragment instances held as fields.
 */
package com.branezo.settings.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.branezo.settings.R;
import com.branezo.settings.databinding.ActivitySettingsBinding;
import com.branezo.settings.util.FragmentUtil;
import com.branezo.settings.util.Utils;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.vm.BaseActivity;
import com.branezo.toolkit.vm.NoViewModel;

public class SettingsActivity extends BaseActivity<NoViewModel, ActivitySettingsBinding> {
    /**
     * Created once with the activity and reused on every jump, so returning to a page hands
     * FragmentUtil the same instance rather than a fresh one.
     */
    SettingsFragment settingsFragment = SettingsFragment.newInstance();
    WifiSettingsFragment wifiSettingsFragment = WifiSettingsFragment.newInstance();
    AboutFragment aboutFragment = AboutFragment.newInstance();
    MobileDataSettingsFragment mobileDataSettingsFragment = MobileDataSettingsFragment.newInstance();
    
    /**
     * jumpPageInt becomes the "jumpPage" extra that jump reads; see jump for the values.
     */
    public static void startSettingsActivity(Activity source, int jumpPageInt) {
        Intent intent = new Intent(source, SettingsActivity.class);
        intent.putExtra("jumpPage", jumpPageInt);
        source.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarBgColor(getWindow());
        Intent intent = getIntent();
        if (intent != null)
            jump(intent);
        else
            FragmentUtil.INSTANCE.switchFragment(settingsFragment, this, false);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Picks the page again from the new intent's extras, so an instance that is already
        // showing can move to another page.
        jump(intent);
    }
    
    // 1: WLAN, 2: mobile data, 3: about, otherwise the main settings page
    private void jump(Intent intent) {
        // A missing extra reads as 0, which, like any value other than 1, 2 or 3 (say 7), falls to
        // the main settings page.
        int page = intent.getIntExtra("jumpPage", 0);
        LogUtils.d("page " + page);
        if (page == 1) {
            FragmentUtil.INSTANCE.switchFragment(wifiSettingsFragment, this, false);
        } else if (page == 2) {
            FragmentUtil.INSTANCE.switchFragment(mobileDataSettingsFragment, this, false);
        } else if (page == 3) {
            FragmentUtil.INSTANCE.switchFragment(aboutFragment, this, false);
        } else {
            FragmentUtil.INSTANCE.switchFragment(settingsFragment, this, false);
        }
    }
    
}
