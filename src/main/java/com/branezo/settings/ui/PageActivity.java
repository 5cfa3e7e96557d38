/*
 * Hosts a single settings page: onCreate sets the shared activity layout and status bar colour,
 * then puts the subclass's fragment into frame_main.
 */
package com.branezo.settings.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.branezo.settings.R;
import com.branezo.settings.util.Utils;

/**
 * An activity that shows one settings page, the fragment createPage() returns, in frame_main.
 */
abstract class PageActivity extends AppCompatActivity {

    protected abstract Fragment createPage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Utils.setStatusBarBgColor(getWindow());
        // After a recreation the fragment manager restores the page itself. Calling createPage
        // again would replace the restored page and lose its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_main, createPage()).commit();
        }
    }
}
