/*
 * Drives the whole app from the splash screen through each activity it starts, one at a time,
 * against a local server. Each pass waits for the current screen to start another activity,
 * records the current screen as text and a PNG, then builds the next screen from the captured
 * intent. The loop ends when a screen starts nothing within the wait. The guide is recorded and
 * tapped before waiting, because it only moves on after its start button is pressed.
 */
package com.galmebex.edn.cens.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmebex.edn.cens.app.Onboarding.GuideActivity;
import com.galmebex.edn.cens.app.Onboarding.SplseActivity;
import com.galmebex.edn.cens.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start (README), not a test: runs the stand-in server in-process, launches the
 * launcher activity and follows each screen the app opens (guide on a first run, main, then the
 * login redirect), printing its visible texts and drawing it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * Numbers the screens in the order recorded, giving file names like 01-SplseActivity.
     */
    private int shown;

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        // Set before the first activity is built, so the app's requests go to the local server.
        System.setProperty("cens.server", server.url());
        System.out.println("stand-in server at " + server.url());
        Activity screen = Robolectric.buildActivity(SplseActivity.class).setup().get();
        while (screen != null) {
            boolean guide = screen instanceof GuideActivity;
            if (guide) {
                show(screen);
                screen.findViewById(R.id.guide_start).performClick();
            }
            Intent next = awaitNext(screen);
            if (!guide) {
                show(screen);
            }
            // The next activity class is looked up by the intent's component name and built with
            // that intent, so its extras reach the new screen.
            screen = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        server.stop();
    }

    /** Lets the clock and the splash timer run, and the server reply, until the screen opens another. */
    private Intent awaitNext(Activity screen) throws InterruptedException {
        // 160 rounds of 50 ms give up to 8 s of both real time, for background threads, and
        // main-looper time, past the splash's 5 s timer; null means the screen opened nothing.
        for (int i = 0; i < 160; i++) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        return null;
    }

    private void show(Activity screen) throws Exception {
        // Runs pending main-thread work before the texts and sizes are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        String name = String.format("%02d-%s", ++shown, screen.getClass().getSimpleName());
        System.out.println("== " + name + ": " + texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or off-screen view is skipped along with all of its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
