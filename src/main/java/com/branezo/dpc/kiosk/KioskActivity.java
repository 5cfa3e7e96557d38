package com.branezo.dpc.kiosk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.branezo.dpc.R;
import com.branezo.dpc.kiosk.apps.AppsFragment;
import com.branezo.dpc.kiosk.single.SingleFragment;
import com.branezo.toolkit.commad.IEvent;
import com.branezo.toolkit.db.TabcontrolDb;
import com.branezo.toolkit.threadhelper.SingleTask;
import com.branezo.toolkit.threadhelper.ThreadManager;
import com.branezo.toolkit.utils.LiveDataBus;
import com.branezo.toolkit.utils.SPUtils;

/**
 * The kiosk's home screen: hosts the lock screen ("kiosk_mode_lock") while the device is locked (a
 * lock record with lock = 1, or "imei_lock"), else the screen of the stored kiosk mode
 * ("kiosk_mode_key"), the app launcher for "kiosk_mode_mutiles" or the single-app screen for
 * "kiosk_mode_single", and records the mode it shows under "current_kiosk_key". On "kiosk_change",
 * on "lock_message_change", and when started again while open, it switches screens when the mode
 * changed and refreshes the screen otherwise; with neither a lock nor a kiosk mode it closes.
 */
public class KioskActivity extends AppCompatActivity {

    /**
     * Written in onResume and onPause; volatile so that other threads calling isResumedNow see the
     * latest value.
     */
    private static volatile boolean resumedNow;

    public static boolean isResumedNow() {
        return resumedNow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kiosk);
        // Both events run the same check, so a lock change and a mode change take one path.
        // observe(this) stops delivery once the activity is destroyed.
        LiveDataBus.get().with("kiosk_change").observe(this, change -> showMode());
        LiveDataBus.get().with(IEvent.LOCK_MESSAGE_CHANGE).observe(this, change -> showMode());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showMode();
    }

    /** Reads the lock records off the main thread, then shows the screen. */
    private void showMode() {
        // The result may arrive after the activity is gone, hence the isDestroyed check in
        // onSuccess.
        ThreadManager.executeInDataBase(new SingleTask<Boolean, String>() {
            @Override
            public Boolean doInBackground() {
                // Locked when "imei_lock" is set or any lock record with lock = 1 exists. The flag
                // is checked first, so the database is skipped when the flag alone decides.
                return SPUtils.instance().getBoolean("imei_lock")
                        || !TabcontrolDb.getInstance().getLockRecordDao().getLockList(1).isEmpty();
            }

            @Override
            public void onSuccess(Boolean locked) {
                if (!isDestroyed()) {
                    showMode(locked);
                }
            }

            @Override
            public void onFail(Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private void showMode(boolean locked) {
        String mode = locked ? "kiosk_mode_lock" : SPUtils.instance().getString("kiosk_mode_key");
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.kiosk_container);
        // The same mode is already on screen, so it is refreshed rather than replaced, keeping the
        // fragment and its view model.
        if (current instanceof BaseKioskFragment && TextUtils.equals(((BaseKioskFragment<?, ?>) current).getMode(), mode)) {
            ((BaseKioskFragment<?, ?>) current).refresh();
            return;
        }
        // A lock screen stays while the device is still locked.
        if (current instanceof LockFragment) {
            if (locked) {
                return;
            }
            // the lock is lifted: its hold on lock task ends unless something else forces it
            SPUtils.instance().remove("current_kiosk_key");
            // Lock task is stopped only when no policy forces it; otherwise the next screen keeps
            // it.
            if (!KioskLock.enforced()) {
                stopLockTask();
            }
        }
        Fragment screen;
        if (locked) {
            screen = new LockFragment();
        } else if (TextUtils.equals(mode, "kiosk_mode_single")) {
            screen = SingleFragment.newInstance();
        } else if (TextUtils.equals(mode, "kiosk_mode_mutiles")) {
            screen = AppsFragment.newInstance();
        } else {
            // Neither locked nor a known mode: the recorded mode is cleared and the activity
            // closes.
            SPUtils.instance().remove("current_kiosk_key");
            finish();
            return;
        }
        SPUtils.instance().put("current_kiosk_key", mode);
        // Committed at once, so the next findFragmentById sees the new screen. The state-loss
        // variant does not throw after onSaveInstanceState.
        getSupportFragmentManager().beginTransaction().replace(R.id.kiosk_container, screen).commitNowAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumedNow = true;
        // Only an empty container is filled here; a screen already shown is updated through the
        // events and onNewIntent.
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
