/*
 * Checks the splash-to-guide-to-main route. A helper builds the splash and returns the class it
 * starts. One test runs the helper before and after the guide's start button is pressed, and the
 * other checks what that button stores and opens.
 */
package com.galmebex.edn.cens.app.Onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.galmebex.edn.cens.app.MainView.MainActivity;
import com.galmebex.edn.cens.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash picks the guide on a first run and main after it; leaving the guide stores that. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /** The splash hops on a java.util.Timer after 5 s of real time. */
    private String nextAfterSplash() throws Exception {
        Activity splash = Robolectric.buildActivity(SplseActivity.class).setup().get();
        // Up to 100 sleeps of 100 ms, 10 s in all, cover the 5 s timer; the loop leaves early once
        // the splash finishes.
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(100);
        }
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensGuideOnFirstRunThenMain() throws Exception {
        assertEquals(GuideActivity.class.getName(), nextAfterSplash());
        Robolectric.buildActivity(GuideActivity.class).setup().get().findViewById(R.id.guide_start).performClick();
        // Both splashes share the application's preferences, so the flag the guide stored sends
        // the second one to main.
        assertEquals(MainActivity.class.getName(), nextAfterSplash());
    }

    @Test
    public void guideStartStoresFlagAndOpensMain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.guide_start).performClick();
        // With a default of false, a true result proves that the guide wrote the flag.
        assertTrue(guide.getSharedPreferences("guide", 0).getBoolean("isfirst", false));
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
