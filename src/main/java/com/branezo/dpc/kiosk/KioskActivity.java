package com.branezo.dpc.kiosk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.branezo.dpc.R;
import com.branezo.dpc.kiosk.apps.AppsFragment;
import com.branezo.dpc.kiosk.single.SingleFragment;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.SPUtils;

/**
 * The kiosk's home screen: hosts the screen of the stored kiosk mode ("kiosk_mode_key"), the app
 * launcher for "kiosk_mode_mutiles" or the single-app screen for "kiosk_mode_single", and records
 * the mode it shows under "current_kiosk_key". On "kiosk_change", and when started again while open,
 * it switches screens when the mode changed and refreshes the screen otherwise; with no kiosk mode
 * stored it closes.
 */
public class KioskActivity extends AppCompatActivity {

    private static volatile boolean resumedNow;

    public static boolean isResumedNow() {
        return resumedNow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kiosk);
        LiveDataBus.get().with("kiosk_change").observe(this, change -> showMode());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showMode();
    }

    private void showMode() {
        String mode = SPUtils.instance().getString("kiosk_mode_key");
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.kiosk_container);
        if (current instanceof BaseKioskFragment && TextUtils.equals(((BaseKioskFragment<?, ?>) current).getMode(), mode)) {
            ((BaseKioskFragment<?, ?>) current).refresh();
            return;
        }
        Fragment screen;
        if (TextUtils.equals(mode, "kiosk_mode_single")) {
            screen = SingleFragment.newInstance();
        } else if (TextUtils.equals(mode, "kiosk_mode_mutiles")) {
            screen = AppsFragment.newInstance();
        } else {
            SPUtils.instance().remove("current_kiosk_key");
            finish();
            return;
        }
        SPUtils.instance().put("current_kiosk_key", mode);
        getSupportFragmentManager().beginTransaction().replace(R.id.kiosk_container, screen).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumedNow = true;
        if (getSupportFragmentManager().findFragmentById(R.id.kiosk_container) == null) {
            showMode();
        }
    }

    @Override
    protected void onPause() {
        resumedNow = false;
        super.onPause();
    }

    /** The home screen stays: back does nothing here. */
    @Override
    public void onBackPressed() {
    }
}
