package com.branezo.utils;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

/**
 * Helpers for the app's dialog fragments.
 */
public class FragmentUtils {

    /**
     * Makes a dialog fragment's window fill the screen with no title and no frame. Called from
     * onCreateView, after the dialog exists and before its content is set; a fragment shown as a
     * plain fragment has no dialog and is left as it is.
     */
    public static void setupFullScreen(DialogFragment fragment) {
        Dialog dialog = fragment.getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
