/*
 * Adjusts the window of a DialogFragment's dialog.
 */
package com.branezo.utils;

import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

public class FragmentUtils {

    /** Lets a dialog fragment's dialog fill the whole screen, status bar included. */
    public static void setupFullScreen(DialogFragment fragment) {
        Dialog dialog = fragment.getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        // Before the dialog or its window exists nothing changes, so the call only takes effect
        // once the dialog has been created.
        if (window == null) {
            return;
        }
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
