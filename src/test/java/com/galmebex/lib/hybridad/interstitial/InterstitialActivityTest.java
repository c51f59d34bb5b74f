/*
 * Checks that InterstitialActivity shows the very WebView handed to start as the first child of
 * its root view, and that tapping the close view both finishes the activity and fires the close
 * callback.
 */
package com.galmebex.lib.hybridad.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galmebex.lib.hybridad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialActivityTest {

    @Test
    public void showsHandedWebViewAndReportsClose() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebView ad = new WebView(host);
        ad.loadUrl("about:blank");
        // A one-element array lets the anonymous callback set a flag that the test reads
        // afterwards.
        final boolean[] closed = {false};

        InterstitialActivity.start(host, ad, new InterstitialActivity.InterstitialParams(), new CloseCallback() {
            public void onClosed() {
                closed[0] = true;
            }
        });
        // Robolectric records the start request instead of launching it, so the test builds the
        // activity itself from the recorded intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        InterstitialActivity interstitial = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();

        assertSame(ad, ((ViewGroup) interstitial.findViewById(R.id.rlRootView)).getChildAt(0));
        interstitial.findViewById(R.id.ivClose).performClick();
        assertTrue(interstitial.isFinishing());
        assertTrue(closed[0]);
    }
}
