/*
 * Checks SystemAppKeepList.get: with a home launcher activity registered and a default input
 * method set, the returned set holds the app's own package, the launcher's and the input method's.
 * It also checks isProtected, which counts the media provider as protected though nothing here
 * adds it to the set, and an ordinary app as not protected.
 */
package com.branezo.routerservice.appmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemAppKeepListTest {

    @Test
    public void keepsLauncherImeAndSelfButNotOrdinaryApps() {
        Context ctx = RuntimeEnvironment.getApplication();
        ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        // MAIN with the HOME and DEFAULT categories makes the activity resolve as a home screen.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(home, filter);
        // The default input method is stored as package/.class, and only the package part is
        // expected in the keep list.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.example.ime/.Service");

        Set<String> keep = SystemAppKeepList.get(ctx);

        assertTrue(keep.contains(ctx.getPackageName()));
        assertTrue(keep.contains("com.example.launcher"));
        assertTrue(keep.contains("com.example.ime"));
        assertTrue(SystemAppKeepList.isProtected(keep, "com.android.providers.media"));
        assertFalse(SystemAppKeepList.isProtected(keep, "com.example.game"));
    }
}
