/*
 * Runs a WebViewFragment inside a Robolectric FragmentActivity, after pointing ToolKitApp at a
 * loopback base URL, and checks four things in order. It checks the URL the fragment loads and its
 * mixed-content setting, then the progress bar during and after loading, then back handling across
 * a two-page history, then the back icon. ShadowWebView records loads, history and goBack calls,
 * and hands out the clients the fragment installed, so the test fires page and progress events by
 * hand.
 */
package com.branezo.toolkit.fragment;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.branezo.toolkit.R;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.recipe.ToolConfigBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import android.widget.ProgressBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    @Test
    public void loadsTheUrlShowsProgressAndGoesBack() {
        ToolKitApp.init(RuntimeEnvironment.getApplication(), new ToolConfigBuilder().baseUrl("http://127.0.0.1/").build());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewFragment fragment = WebViewFragment.newInstance("http://127.0.0.1/page.html");
        // commitNow attaches the fragment synchronously, so its view and WebView exist before the
        // next lines read them.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        WebView webView = fragment.getWebView();
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://127.0.0.1/page.html", shadow.getLastLoadedUrl());
        // a secure page loads no plain-http scripts or frames
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        ProgressBar progress = fragment.getView().findViewById(R.id.pbLoad);
        // Starting the page first means the progress values below arrive as they would in a real
        // load.
        shadow.getWebViewClient().onPageStarted(webView, "http://127.0.0.1/page.html", null);
        shadow.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        // At 100 the load is complete and the bar is expected to be hidden, not just full.
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // a page opened from the first one: back returns to the first, then back is the host's
        shadow.pushEntryToHistory("http://127.0.0.1/page.html");
        shadow.pushEntryToHistory("http://127.0.0.1/next.html");
        // With two history entries the fragment consumes back and calls goBack exactly once.
        assertTrue(fragment.delegateOnBackPressed());
        assertEquals(1, shadow.getGoBackInvocations());
        // After that one goBack the shadow reports no earlier page, so the fragment returns false
        // and leaves back to the host.
        assertFalse(fragment.delegateOnBackPressed());

        View back = fragment.getView().findViewById(R.id.iv_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        // The toolbar back icon closes the whole activity rather than stepping through history.
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
