/*
 * Launches MainActivity and checks its home screen. The fragment in fl_container must be
 * HomeFragment, with the brand name MDM and four rows. Tapping the first row must show a dialog
 * tagged detail with three entries, and tapping the icon must add a fragment tagged about.
 * Detaching and then attaching the fragment must rebuild its view with the same four rows.
 */
package com.branezo.mdm.setting;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.branezo.mdm.MainActivity;
import com.branezo.mdm.R;
import com.branezo.toolkit.ToolKitApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void launcherShowsHomeWhoseRowsOpenDetailAndWhoseIconOpensAbout() {
        ToolKitApp.init(RuntimeEnvironment.getApplication(), null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what setup posted to the main looper, so the fragment and its list are in place
        // before their views are read.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertTrue(home instanceof HomeFragment);
        assertEquals("MDM", ((TextView) home.getView().findViewById(R.id.tv_brand_name)).getText().toString());
        RecyclerView rows = home.getView().findViewById(R.id.rvSetting);
        assertEquals(4, rows.getAdapter().getItemCount());

        // the device-information row opens the detail list
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Lets the click's posted work run, so the detail dialog is attached to the child fragment
        // manager before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment detail = (DialogFragment) home.getChildFragmentManager().findFragmentByTag("detail");
        RecyclerView details = detail.getView().findViewById(R.id.rv_details);
        assertEquals(3, details.getAdapter().getItemCount());
        detail.dismiss();
        // Idled after dismiss so the dialog is gone before the icon tap.
        shadowOf(Looper.getMainLooper()).idle();

        home.getView().findViewById(R.id.ivIcon).performClick();
        assertTrue(home.getChildFragmentManager().findFragmentByTag("about").isAdded());

        // the same fragment makes its view again, as on a return from the back stack
        activity.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        rows = home.getView().findViewById(R.id.rvSetting);
        assertEquals(4, rows.getAdapter().getItemCount());
    }
}
