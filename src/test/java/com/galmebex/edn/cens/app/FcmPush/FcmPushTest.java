/*
 * Drives the push services and the settings switch directly, then checks what the server rule
 * recorded and what the app posted. Registration state is read through server.pushTags for this
 * install's instance id, which awaitTags polls while idling the main looper so reply callbacks can
 * run. The message tests pass a Bundle-built RemoteMessage to onMessageReceived and read
 * notification 1001 from the shadow NotificationManager. The tap test then builds MainActivity
 * from that notification's content intent.
 */
package com.galmebex.edn.cens.app.FcmPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.galmebex.edn.cens.app.MainView.MainActivity;
import com.galmebex.edn.cens.app.MyCensView.SettingsActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.StandInServerRule;
import com.galmebex.edn.cens.app.cache.AppPreferences;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Set;

/** Push against the stand-in server: registration, the notification and its tap, the on/off switch. */
@RunWith(RobolectricTestRunner.class)
public class FcmPushTest {
    /**
     * Instance id under which the server rule keeps this device's tags.
     */
    private final String device = FirebaseInstanceId.getInstance().getId();
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @After
    public void tearDown() {
    }

    /** Runs the looper while the push server replies, until it holds the tags or 5 s pass. */
    private Set<String> awaitTags(Set<String> tags) throws InterruptedException {
        // Stops once the server's tags equal the wanted set, or after 1500 rounds. It never fails
        // by itself, so the caller's assertion reports any mismatch using the last tags read.
        for (int i = 0; i < 1500 && !server.pushTags(device).equals(tags); i++) {
            Thread.sleep(20);
            // Robolectric holds posted main-thread work until the looper is idled, so without this
            // the registration reply handlers would not run.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return server.pushTags(device);
    }

    @Test
    public void tokenRefreshRegistersTheDevice() throws Exception {
        // setupService creates the service and runs onCreate before onTokenRefresh is called
        // directly; the device should end up with the single tag "All".
        Robolectric.setupService(PushInstanceIdService.class).onTokenRefresh();
        assertEquals(Collections.singleton("All"), awaitTags(Collections.singleton("All")));
    }

    @Test
    public void messagePostsNotificationWhoseTapOpensDetail() {
        Bundle data = new Bundle();
        data.putString("message", "Fair opens");
        data.putString("newsid", "E7");
        data.putString("ext1", "tradeshow");
        // message is expected as the notification text and newsid as the ed_id extra of the detail
        // screen; the next test drops ext1 and still expects notification 1001.
        Robolectric.setupService(PushMessagingService.class).onMessageReceived(new RemoteMessage(data));

        Context context = RuntimeEnvironment.getApplication();
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
        assertEquals("Fair opens", shadowOf(shown).getContentText());
        // getSavedIntent returns the Intent wrapped in the PendingIntent, so the tap is replayed
        // without sending it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // The buyer prefs are written before the build, because setup() runs onCreate through
        // onResume at once.
        AppUtils.putPref(context, "buy_id", "B1001");
        AppUtils.putPref(context, "buy_account", "buyer@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals("E7", shadowOf(main).getNextStartedActivity().getStringExtra("ed_id"));
    }

    @Test
    public void messageWithoutCategoryStillPostsNotification() {
        Bundle data = new Bundle();
        data.putString("message", "Hi");
        data.putString("newsid", "N1");
        Robolectric.setupService(PushMessagingService.class).onMessageReceived(new RemoteMessage(data));

        Context context = RuntimeEnvironment.getApplication();
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
        assertEquals("Hi", shadowOf(shown).getContentText());
    }

    @Test
    public void switchUnregistersAndRegistersAgain() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The row is opened first, and the token refresh then registers the device, so the switch
        // starts from the "All" state.
        settings.findViewById(R.id.settings_notification_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.setupService(PushInstanceIdService.class).onTokenRefresh();
        awaitTags(Collections.singleton("All"));

        // The first click should clear the tags and store check_push as "false"; the second click
        // should restore "All" and "true".
        settings.findViewById(R.id.my_cens_settings_notification_switch).performClick();
        assertTrue(awaitTags(Collections.<String>emptySet()).isEmpty());
        assertEquals("false", AppPreferences.getInstance(settings).getAsString("check_push"));

        settings.findViewById(R.id.my_cens_settings_notification_switch).performClick();
        assertEquals(Collections.singleton("All"), awaitTags(Collections.singleton("All")));
        assertEquals("true", AppPreferences.getInstance(settings).getAsString("check_push"));
    }
}
