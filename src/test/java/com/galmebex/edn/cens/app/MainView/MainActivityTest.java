/*
 * Starts MainActivity under Robolectric with StandInServerRule answering requests and checks tab
 * switching, the redirect to LoginActivity when nobody is signed in, how long a visitor identity
 * lasts, the unread-message dot, push-notification extras and analytics hits. Tests seed
 * preferences, often through buyer(), before building the activity, then poll with await, which
 * sleeps and idles the main looper until a condition holds. Several tests first wait for
 * "category_detail_version" to be stored, the sign that Home's version check came back, before
 * clicking, so late replies do not act on a page the test has moved away from.
 */
package com.galmebex.edn.cens.app.MainView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.HomeView.HomeFragment;
import com.galmebex.edn.cens.app.HomeView.banner.BannerFragment;
import com.galmebex.edn.cens.app.Login.LoginActivity;
import com.galmebex.edn.cens.app.MessageView.MessageFragment;
import com.galmebex.edn.cens.app.MyCensView.MyCensFragment;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.StandInServerRule;
import com.galmebex.edn.cens.app.Template.WebViewActivity;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.tradefairs.TradeFairListFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The main shell against the stand-in server: tabs, login redirect, unread dot, push link, analytics. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit wraps each test in this rule; MainActivity's requests in these tests are answered by
     * it.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * AppConfig is set through static calls, so its tab value is reset before each test builds the
     * activity.
     */
    @Before
    public void setUp() {
        AppConfig.setCurrentTab(0); // a fresh start opens on Home
    }

    /**
     * Scans every log item Robolectric captured for the tag and matches on a substring of its
     * message.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Seeds a signed-in buyer; the account is set equal to the id, and the key is stored under
     * "buyer_id_data" with the id.
     */
    private static void buyer(String id, String key) {
        AppUtils.putPref(RuntimeEnvironment.getApplication(), "identity", "buyer");
        AppUtils.putPref(RuntimeEnvironment.getApplication(), "buy_id", id);
        AppUtils.putPref(RuntimeEnvironment.getApplication(), "buy_account", id);
        AppUtils.putPref(RuntimeEnvironment.getApplication(), "buyer_id_data", key);
    }

    /** Runs the looper while the server replies, until the condition holds or 5 s pass. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Checks the condition before each round, then sleeps 20 ms and idles, for at most 1500
        // rounds; it returns without failing on timeout, leaving the next assertion to fail.
        for (int i = 0; i < 1500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void tabButtonsShowTheirFragments() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> !AppUtils.getPref(main, "category_detail_version", "").isEmpty()); // Home's version check answered
        // Buttons and expected fragment classes are parallel arrays; the order ends on Home so the
        // final loop checks what remains after Home was left and re-entered.
        int[] buttons = {R.id.btn_main_trade_faris, R.id.btn_main_message, R.id.btn_main_mycens, R.id.btn_main_home};
        Class<?>[] tabs = {TradeFairListFragment.class, MessageFragment.class, MyCensFragment.class, HomeFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(tabs[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_layout)));
        }
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof BannerFragment); // Home's banner pages are its own, gone with it
        }
    }

    @Test
    public void categoriesLoadThenNoUserGoesToLogin() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A non-null member means the category list reply was handled.
        await(() -> main.getMember() != null);
        shadowOf(Looper.getMainLooper()).idle();
        // No lang_in_app stored yet: Home shows in the default language, traditional Chinese
        assertEquals("搜尋產品、公司、新聞", ((TextView) main.findViewById(R.id.main_appbar_search)).getText().toString());
        // With no identity stored, MainActivity starts LoginActivity and passes the loaded member
        // as "category_data"; the check relies on equals between the two.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(main.getMember(), login.getSerializableExtra("category_data"));
    }

    @Test
    public void visitorStaysThroughARecreationAndEndsWithTheScreen() throws Exception {
        // Only the identity is stored, so the visitor is neither buyer nor supplier.
        AppUtils.putPref(RuntimeEnvironment.getApplication(), "identity", "visitor");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> main.get().getMember() != null);
        // The identity must survive a configuration-style recreate, but the full pause, stop and
        // destroy below clears it.
        main.recreate();
        assertEquals("visitor", AppUtils.getPref(main.get(), "identity", ""));
        main.pause().stop().destroy();
        assertEquals("", AppUtils.getPref(main.get(), "identity", ""));
    }

    @Test
    public void unreadDotFollowsTheServer() throws Exception {
        // The server reports unread messages for B1001 and none for B1002, so the dot turns
        // visible, then gone after switching buyers.
        buyer("B1001", "Qk7Tz2Lm9Xp4Rv8N");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View dot = main.findViewById(R.id.btn_main_message_dot);
        // refreshMessages issues the request; the dot only changes once the reply is handled,
        // hence the wait.
        main.refreshMessages();
        await(() -> dot.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dot.getVisibility());

        buyer("B1002", "Hw3Dq8Zr5Bt1Yk6Pv9Mc2Lf4");
        main.refreshMessages();
        await(() -> dot.getVisibility() == View.GONE);
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void pushIntentOpensDetail() {
        buyer("B1001", "Qk7Tz2Lm9Xp4Rv8N");
        // Push extras: "ext1" gives the target kind and "pushId" the supplier to open.
        Intent push = new Intent().putExtra("ext1", "supplier").putExtra("pushId", "S01").putExtra("message", "New");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        // The detail page is started during setup, so no waiting is needed before reading the
        // started intent.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("S01", detail.getStringExtra("supId"));
        // "&ec=push" in a Google Analytics hit is the event category parameter, logged when a push
        // is handled.
        assertTrue(logged("GoogleAnalytics", "&ec=push"));
    }

    @Test
    public void startAndPageViewReachTrackers() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The comScore start hit and Facebook SDK initialization both happen during setup.
        assertTrue(logged("comScore", "start hit c2=YOUR_PUBLISHER_ID"));
        assertTrue(FacebookSdk.isInitialized());
        await(() -> !AppUtils.getPref(main, "category_detail_version", "").isEmpty()); // Home's version check answered
        main.findViewById(R.id.btn_main_trade_faris).performClick();
        // Advancing the clock by one second lets delayed work on the trade fairs page run before
        // the pager is moved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewPager) main.findViewById(R.id.trade_fairs_shows_viewpager)).setCurrentItem(1);
        // "&t=screenview" is the hit type of a Google Analytics screen view, sent when the pager
        // page changes.
        assertTrue(logged("GoogleAnalytics", "&t=screenview"));
    }
}
