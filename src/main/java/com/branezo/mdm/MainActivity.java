/*
 * Launcher activity that inflates activity_main through data binding and, on first creation only,
 * places a new HomeFragment in the binding's flContainer frame.
 */
package com.branezo.mdm;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.branezo.mdm.databinding.ActivityMainBinding;
import com.branezo.mdm.setting.HomeFragment;

/**
 * The launcher screen: shows HomeFragment in activity_main's container.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMainBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        // On recreation the FragmentManager restores the fragment already in the frame, so
        // replacing it again would swap it for a fresh one and lose its saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(binding.flContainer.getId(), HomeFragment.newInstance())
                    .commit();
        }
    }
}
