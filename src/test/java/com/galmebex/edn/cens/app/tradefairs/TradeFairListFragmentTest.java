/*
 * Drives the app's trade fairs screen through Robolectric against the server rule's data. Each
 * test opens MainActivity's tab or TradeShowActivity directly, then polls with waitFor, which
 * sleeps in real time while advancing the main looper's clock, because replies arrive on other
 * threads. The helpers find the tab's TradeShowFragment pages by their trade_show_type argument
 * and read their RecyclerViews by id, so row counts include banner rows as well as shows. Tests
 * cover the banner carousel, the show type tabs, paging by year and by scrolling, row taps, the
 * banner ticker thread when leaving the tab, and the offline view with its reload.
 */
package com.galmebex.edn.cens.app.tradefairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.HomeView.TabCategoriesView.TradeShowActivity;
import com.galmebex.edn.cens.app.MainView.MainActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.StandInServerRule;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.Template.WebViewActivity;
import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/** The trade fairs tab against the stand-in server (shows per year in its data: 2024 2, 2025 7, 2026 2, 2027 1). */
@RunWith(RobolectricTestRunner.class)
public class TradeFairListFragmentTest {
    /**
     * Supplies server.url(), the root that the asserted browser links start with.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();
    private MainActivity activity;

    @Before
    public void setUp() {
        // Sets the in-app language preference to English before any activity exists; the English
        // show names and category tags asserted below are the expected texts under this setting.
        AppUtils.putPref(RuntimeEnvironment.getApplication(), "lang_in_app", "en");
    }

    /** The app's main screen, once it shows its first tab. */
    private void startMain() throws Exception {
        // Resets the static current tab to 0 before the activity is built.
        AppConfig.setCurrentTab(0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits not only for the first fragment but also for the category version preference to be
        // written, that is, until Home's version request has been answered.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_layout) != null
                && !AppUtils.getPref(activity, "category_detail_version", "").isEmpty()); // Home's version check answered
    }

    /** The app's main screen, then its trade fairs tab button. */
    private View showTab() throws Exception {
        startMain();
        activity.findViewById(R.id.btn_main_trade_faris).performClick();
        // The click does not swap the fragment at once, so the test waits until
        // main_fragment_layout holds a TradeFairListFragment.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_layout) instanceof TradeFairListFragment);
        return activity.findViewById(R.id.main_fragment_layout);
    }

    /** Idles the main looper (advancing its clock) until the condition holds; requests answer on other threads. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1500 rounds of 20 ms real sleep plus 20 ms of looper time, about 30 s. The looper
        // clock must move so that delayed posts run, and the sleep gives the request threads time
        // to answer.
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A condition still false after the last round fails the test here rather than later with
        // a null.
        assertTrue(condition.call());
    }

    /** The view of the page for a show type ("0" all ... "3"); the pages are the tab's own fragments. */
    private View page(String type) {
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_layout);
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            // Pages not yet created are absent from the child fragment manager, so null comes back
            // until the pager has made the wanted page; getView() is also null before that
            // fragment has a view.
            if (f instanceof TradeShowFragment && type.equals(f.getArguments().getString("trade_show_type"))) return f.getView();
        }
        return null;
    }

    private static RecyclerView list(View page, int id) {
        return (RecyclerView) page.findViewById(id);
    }

    private View loadedPage() throws Exception {
        showTab();
        return awaitPage();
    }

    /** The "all" page of the shown tab, once its list has loaded. */
    private View awaitPage() throws Exception {
        // Both checks are needed, because the page can exist before its shows list has an adapter.
        waitFor(() -> page("0") != null && list(page("0"), R.id.trade_fairs_shows_list).getAdapter() != null);
        return page("0");
    }

    private static int rows(View page) {
        // Counts adapter items, so banner rows count as well as shows.
        return list(page, R.id.trade_fairs_shows_list).getAdapter().getItemCount();
    }

    /** Taps a year of the strip and waits for its first page (2025: 6 of 7 shows, a banner after every third: 8 rows). */
    private static void chooseYear(View page, String year, int rowsShown) throws Exception {
        RecyclerView years = list(page, R.id.trade_fairs_years_recyclerview);
        // Only year items currently laid out as children are searched, so a year scrolled out of
        // the strip is never clicked and the wait below times out.
        for (int i = 0; i < years.getChildCount(); i++) {
            TextView text = years.getChildAt(i).findViewById(R.id.trade_fairs_shows_year_item_text);
            if (year.equals(text.getText().toString())) text.performClick();
        }
        waitFor(() -> rows(page) == rowsShown);
    }

    private static View row(View page, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so only
        // visible rows can be read this way.
        return list(page, R.id.trade_fairs_shows_list).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void bannerCarouselAndShowTypeTabs() throws Exception {
        View root = showTab();
        ViewPager banners = root.findViewById(R.id.home_toolbar_banner_viewpager);
        waitFor(() -> banners.getAdapter() != null);
        assertEquals(3, banners.getAdapter().getCount()); // the slot-42 banner and a copy at each end
        TabLayout tabs = root.findViewById(R.id.trade_fairs_tablayout);
        ViewPager types = root.findViewById(R.id.trade_fairs_shows_viewpager);
        // Four show types, "0" (all) through "3", one per page that page() looks for.
        assertEquals(4, types.getAdapter().getCount());
        tabs.getTabAt(2).select();
        // Selecting tab 2 moves the types pager and also records "2" in the static TradeShowState.
        assertEquals(2, types.getCurrentItem());
        assertEquals("2", AppConfig.TradeShowState.tradeShowType);

        // findViewById returns the first image inside the pager; all three pages hold the same
        // banner, so each leads to the same link.
        banners.findViewById(R.id.image).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The URL must be absolute: the server root followed by the show page path.
        assertEquals(server.url() + "/web/exh/E05", browser.getStringExtra("url"));
    }

    @Test
    public void leavingTheTabStopsItsBannerTickerAndReturningShowsItsPagesAgain() throws Exception {
        startMain();
        // Threads are snapshotted before the tab opens, so only Timer- threads created by opening
        // it are collected below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        activity.findViewById(R.id.btn_main_trade_faris).performClick();
        awaitPage();
        List<Thread> timers = new ArrayList<>(); // the banner ticker waits for its next run; one-shot timers wait for nothing
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Timer-")) timers.add(t);
        }
        assertFalse(timers.isEmpty());
        // Switching to the messages tab leaves the trade fairs tab; the 300 ms of real time gives
        // the ticker's thread time to stop waiting.
        activity.findViewById(R.id.btn_main_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        // TIMED_WAITING would mean a timer still waits for its next scheduled run; any other
        // state, TERMINATED included, passes.
        for (Thread t : timers) assertTrue(t.getState() != Thread.State.TIMED_WAITING);

        activity.findViewById(R.id.btn_main_trade_faris).performClick();
        // On return, the "all" page must again be a child of the shows pager, so its pages are
        // shown anew.
        assertTrue(awaitPage().getParent() == activity.findViewById(R.id.trade_fairs_shows_viewpager));
    }

    @Test
    public void noBannersLeaveTheBannerEmptyAndTheListsLoad() throws Exception {
        // A server just for this test: only banner.jsp answers, with empty items and products, and
        // every other path gets 404.
        MockWebServer empty = new MockWebServer();
        empty.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().endsWith("/banner.jsp") ? new MockResponse().setBody("{\"status\":\"OK\",\"statusText\":\"\","
                        + "\"appId\":\"censapp_a\",\"data\":{\"items\":[],\"products\":[]}}") : new MockResponse().setResponseCode(404);
            }
        });
        empty.start();
        // Points cens.server at this server instead of the rule's.
        System.setProperty("cens.server", empty.url("/").toString());
        Intent more = new Intent().putExtra("category_id", "A").putExtra("trade_show_type", "0");
        TradeShowActivity shows = Robolectric.buildActivity(TradeShowActivity.class, more).setup().get();
        ViewPager types = shows.findViewById(R.id.trade_fairs_shows_viewpager);
        // More than one request means the banner call and at least one other have reached the
        // server before the checks.
        waitFor(() -> types.getAdapter() != null && empty.getRequestCount() > 1);
        shadowOf(Looper.getMainLooper()).idle();
        // With an empty items list no adapter is set on the banner pager, while the types pager
        // still gets its four pages.
        assertNull(((ViewPager) shows.findViewById(R.id.home_toolbar_banner_viewpager)).getAdapter());
        assertEquals(4, types.getAdapter().getCount());
        empty.shutdown();
    }

    @Test
    public void moreOpensOnItsTypesListHoweverLateTheBannersAnswer() throws Exception {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add); // the banner request is held: its reply comes after the tab is selected
        Intent more = new Intent().putExtra("category_id", "A").putExtra("trade_show_type", "1"); // as Home's More sends it
        TradeShowActivity shows = Robolectric.buildActivity(TradeShowActivity.class, more).setup().get();
        // 500 ms of looper time lets the tab selection from the intent happen while the banner
        // reply is still held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, ((TabLayout) shows.findViewById(R.id.trade_fairs_tablayout)).getSelectedTabPosition());
        // Clears the override first, so tasks started from now on run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The held tasks now run on the real thread pool, so the banner reply arrives only after
        // the tab was selected.
        for (Runnable request : held) AsyncTask.THREAD_POOL_EXECUTOR.execute(request);
        ViewPager types = shows.findViewById(R.id.trade_fairs_shows_viewpager);
        waitFor(() -> types.getAdapter() != null);
        // The late reply must not move the pager away from the type the intent asked for.
        assertEquals(1, types.getCurrentItem());
    }

    @Test
    public void showsLoadByYearAndPageWithBannersBetween() throws Exception {
        View page = loadedPage();
        String thisYear = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
        // The year state starts at the current calendar year, read here from the clock.
        assertEquals(thisYear, AppConfig.TradeShowState.year);
        // Four years in the strip, matching the four years in the class comment's data.
        assertEquals(4, list(page, R.id.trade_fairs_years_recyclerview).getAdapter().getItemCount());

        chooseYear(page, "2025", 8);
        RecyclerView shows = list(page, R.id.trade_fairs_shows_list);
        // View type 1 marks a banner row; position 3 follows the first three shows.
        assertEquals(1, shows.getAdapter().getItemViewType(3));
        assertEquals("Auto Aftermarket Online Week 2025", ((TextView) row(page, 0).findViewById(R.id.trade_fairs_shows_item_name)).getText());
        RecyclerView tags = row(page, 0).findViewById(R.id.trade_fairs_shows_item_category_list);
        assertEquals("Auto Parts", ((TextView) tags.getChildAt(0).findViewById(R.id.trade_fairs_shows_cateogry_item_text)).getText());

        // Scrolling the outer scroll view to its end asks for the next page.
        page.findViewById(R.id.trade_fairs_scroll_view).scrollTo(0, 100000);
        waitFor(() -> rows(page) == 9); // the last page: the 7th show after a second banner
        // 2025's first page is s1 s2 s3 banner s4 s5 s6 banner (positions 0 to 7); the second
        // page's single show is appended at position 8, giving 9 rows.
        assertEquals("Fastener Expo Stuttgart 2025", ((TextView) row(page, 8).findViewById(R.id.trade_fairs_shows_item_name)).getText());
    }

    @Test
    public void anotherYearPagesFromItsFirstPageAgain() throws Exception {
        View page = loadedPage();
        chooseYear(page, "2025", 8);
        page.findViewById(R.id.trade_fairs_scroll_view).scrollTo(0, 100000);
        waitFor(() -> rows(page) == 9);
        // 2026 has two shows and so no banner row, hence 2 rows.
        chooseYear(page, "2026", 2);
        // Back on 2025 the first page (8 rows) must show again, and scrolling must load the second
        // page once more to reach 9, so the year change restarted the paging.
        chooseYear(page, "2025", 8);
        page.findViewById(R.id.trade_fairs_scroll_view).scrollTo(0, 100000);
        waitFor(() -> rows(page) == 9);
    }

    @Test
    public void showTapOpensItsDetailAndBannerRowTheBrowser() throws Exception {
        View page = loadedPage();
        chooseYear(page, "2025", 8);

        // Position 1 is the second show; positions 0 to 2 are shows before the first banner.
        row(page, 1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
        // The detail activity gets the show's id and a title string, not a URL.
        assertEquals("E09", detail.getStringExtra("ed_id"));
        assertEquals(activity.getString(R.string.templete_exhibition_detail), detail.getStringExtra("webview_title"));

        // The banner row at position 3 opens the same browser link as the carousel.
        row(page, 3).findViewById(R.id.trade_fairs_shows_item_banner).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(server.url() + "/web/exh/E05", browser.getStringExtra("url"));
    }

    @Test
    public void offlineShowsNoConnectionAndReloadLoadsTheShows() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved first so it can be restored for the reload.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network makes the page show its no-connection view instead of loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        showTab();
        waitFor(() -> page("0") != null);
        View page = page("0");
        assertEquals(View.VISIBLE, page.findViewById(R.id.trade_fairs_wifi_no_connect_view).getVisibility());
        assertEquals(View.GONE, list(page, R.id.trade_fairs_shows_list).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, the reload button alone must load the list; no tab switch is
        // needed.
        page.findViewById(R.id.wifi_no_connection_reload).performClick();
        waitFor(() -> list(page, R.id.trade_fairs_shows_list).getAdapter() != null);
        assertEquals(View.GONE, page.findViewById(R.id.trade_fairs_wifi_no_connect_view).getVisibility());
        assertEquals(2, rows(page)); // this year's two shows
    }
}
