/*
 * Starts the local server, opens the card viewer with an image URL in its intent, waits until the
 * image view has a drawable and checks its width.
 */
package com.galmebex.edn.cens.app.Login;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The card viewer downloads the card it is handed by URL. */
@RunWith(RobolectricTestRunner.class)
public class BusinessCardActivityTest {
    @Test
    public void showsADownloadedCard() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            // The URL points at the local server, so the download never leaves the machine.
            Intent intent = new Intent().putExtra("business_card_image_url", server.url() + "/img/card.png");
            BusinessCardActivity activity = Robolectric.buildActivity(BusinessCardActivity.class, intent).setup().get();
            final ImageView card = (ImageView) activity.findViewById(R.id.login_advanced_register_business_card_image_modify);

            LoginActivityTest.waitUntil(() -> card.getDrawable() != null);

            // A width of 160 ties the drawable to the served image.
            assertEquals(160, ((BitmapDrawable) card.getDrawable()).getBitmap().getWidth());
        } finally {
            server.stop();
        }
    }
}
