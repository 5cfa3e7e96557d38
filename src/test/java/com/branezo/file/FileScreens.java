package com.branezo.file;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the file screen tests: wait for background loads, read list rows.
 */
public final class FileScreens {
    private FileScreens() {
    }

    /** Runs the main looper until the condition holds (loads finish on io threads). */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds, which is 10 s of looper time and 5 s of real sleep. The real sleep
        // gives the io threads time to finish. If the condition never holds, this returns without
        // failing and the caller's assertions report it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // A last 100 ms of looper time, so that results posted by the load that just finished
        // reach the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The texts of one TextView id in each row shown, in order. */
    public static List<String> texts(RecyclerView list, int... textIds) {
        List<String> names = new ArrayList<>();
        // Only rows attached as children are read, so rows scrolled out of view are not in the
        // result.
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : textIds) {
                TextView text = list.getChildAt(i).findViewById(id);
                if (text != null) {
                    names.add(text.getText().toString());
                }
            }
        }
        return names;
    }

    static View row(RecyclerView list, int textId, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        // Fails the test when no row shown has this exact text in textId.
        throw new AssertionError(name + " not listed");
    }

    static int iconRes(View row, int imageId) {
        // The resource id the drawable was created from. The cast fails when imageId is not an
        // ImageView.
        return shadowOf(((ImageView) row.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }
}
