package com.branezo.settings.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * The in-app Wi-Fi page as an activity, opened from the settings list and from the kiosk.
 */
public class WifiSettingsActivity extends PageActivity {

    /**
     * source is an activity; each call opens a new page on top of it.
     */
    public static void startWifiSettingsActivity(Activity source) {
        source.startActivity(new Intent(source, WifiSettingsActivity.class));
    }

    @Override
    protected Fragment createPage() {
        return WifiSettingsFragment.newInstance();
    }
}
