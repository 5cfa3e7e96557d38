package com.branezo.settings.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * The About page as an activity, opened from the settings list.
 */
public class AboutActivity extends PageActivity {

    /**
     * source is an activity, so no new-task flag is needed; each call opens a new page.
     */
    public static void startAboutActivity(Activity source) {
        source.startActivity(new Intent(source, AboutActivity.class));
    }

    @Override
    protected Fragment createPage() {
        return AboutFragment.newInstance();
    }
}
