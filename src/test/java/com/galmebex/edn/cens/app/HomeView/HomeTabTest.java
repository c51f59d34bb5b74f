/*
 * Builds MainActivity in Robolectric against the server rule and checks the Home tab: category
 * tabs, the banner carousel, the section lists and where each tap leads. openHome writes the
 * identity prefs, builds Main, then polls until the home fragment, three tabs, a banner adapter, a
 * stored category version and no showing dialog are all present. The helpers then read the home
 * field that this wait sets. item scrolls a section row into place and finds an inner list's item,
 * retrying on every poll. click drains older started intents, so each test reads only the intent
 * its own tap caused.
 */
package com.galmebex.edn.cens.app.HomeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.CategorySetting.CategorySettingActivity;
import com.galmebex.edn.cens.app.HomeView.TabCategoriesView.TradeShowActivity;
import com.galmebex.edn.cens.app.HomeView.banner.BannerPagerAdapter;
import com.galmebex.edn.cens.app.MainView.MainActivity;
import com.galmebex.edn.cens.app.MessageView.InquiryToActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.SearchView.SearchActivity;
import com.galmebex.edn.cens.app.StandInServerRule;
import com.galmebex.edn.cens.app.Template.ProductsListActivity;
import com.galmebex.edn.cens.app.Template.WebViewActivity;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.tradefairs.TradeFairListFragment;
import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The Home tab as MainActivity shows it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final StandInServerRule server = new StandInServerRule();
    private MainActivity activity;
    private View home;

    @Before
    public void setUp() {
        AppConfig.setCurrentTab(0); // a fresh start opens on Home
        // English is set so the asserted titles, such as "Hardware &\nTools" and "New Products",
        // match.
        AppUtils.putPref(context, "lang_in_app", "en");
    }

    /**
     * Each round sleeps 10 ms of real time for the server thread, then advances the main looper
     * clock by 20 ms, for up to 2000 rounds. Advancing the clock also fires delayed posts, which
     * the carousel test relies on.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 2000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Unlike the Login helpers, this one fails the test. The condition is checked once more so
        // the failure reflects the final state.
        assertTrue("timed out", done.call());
    }

    /** Opens Main as the stand-in's buyer B1002 (no industries, so the tabs keep the API order), or as a visitor. */
    private void openHome(String identity, String registrationStatus) throws Exception {
        String[][] prefs = {{"buy_id", "B1002"}, {"buy_account", "newbie@example.com"},
                {"buyer_id_data", "Hw3Dq8Zr5Bt1Yk6Pv9Mc2Lf4"}, {"registration_status", registrationStatus}};
        // For a visitor every key, registration_status included, is set to the empty string, so
        // the registrationStatus argument only matters for a buyer.
        for (String[] p : prefs) AppUtils.putPref(context, p[0], identity.equals("buyer") ? p[1] : "");
        AppUtils.putPref(context, "identity", identity);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The lambda assigns home as a side effect, so later helpers use the view from the last
        // successful poll. All five conditions must hold in the same poll.
        waitFor(() -> (home = homeView()) != null && ((TabLayout) home.findViewById(R.id.tablayout)).getTabCount() == 3
                && ((ViewPager) home.findViewById(R.id.home_toolbar_banner_viewpager)).getAdapter() != null
                && !AppUtils.getPref(context, "category_detail_version", "").isEmpty() && answered());
    }

    /** Every request has answered (each shows its progress dialog until then), so the profile's rebuild of the tabs is done. */
    private static boolean answered() {
        // Dialogs that have already closed can stay in getShownDialogs, so each one is checked
        // with isShowing; any dialog still showing means a reply is pending.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) return false;
        return true;
    }

    private View homeView() {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_layout);
        // Returns null until Main holds a HomeFragment in its main layout, which keeps waitFor
        // polling instead of failing on a cast.
        return f instanceof HomeFragment ? f.getView() : null;
    }

    private Fragment banner(int page) {
        ViewPager pager = home.findViewById(R.id.home_toolbar_banner_viewpager);
        // Pages come from the adapter's getItem by position. The tests treat page 1 as the first
        // banner and page 3 as its wrap-around copy, so with two banners page 2 is the second one.
        return ((BannerPagerAdapter) pager.getAdapter()).getItem(page);
    }

    private RecyclerView sections() {
        // The outer list of section rows belongs to the category page that is the tab pager's
        // first child.
        return ((ViewGroup) ((ViewPager) home.findViewById(R.id.tab_viewpager)).getChildAt(0)).findViewById(R.id.home_industrial_category_recyclerview);
    }

    /** Item view at position of the inner list listId in section row of the first category page. */
    private View item(int row, int listId, int position) throws Exception {
        Callable<View> find = () -> {
            // Only rows that have been laid out have view holders, so scrolling first lets the
            // lookup below find one; every poll starts again from sections().
            sections().scrollToPosition(row); // the tabs may be built again once the profile arrives
            RecyclerView.ViewHolder section = sections().findViewHolderForAdapterPosition(row);
            RecyclerView inner = section == null ? null : (RecyclerView) section.itemView.findViewById(listId);
            RecyclerView.ViewHolder h = inner == null ? null : inner.findViewHolderForAdapterPosition(position);
            // A null at any level (row not bound, inner list absent or item not bound) keeps the
            // outer wait going.
            return h == null ? null : h.itemView;
        };
        waitFor(() -> find.call() != null);
        // The view is looked up again after the wait rather than reused from the last poll.
        return find.call();
    }

    private View section(int row) {
        // Does not wait, so the row must already be bound; the tests ensure this by calling item
        // for the same row first, otherwise the holder is null and this throws.
        return sections().findViewHolderForAdapterPosition(row).itemView;
    }

    /** Clicks the view and returns the activity intent it started. */
    private Intent click(View view) {
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // The empty loop above drains intents started earlier, so the returned intent is the one
        // this click started, or null if it started none.
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tabsFollowTheCategoriesAndSelectingOneLoadsItsBanners() throws Exception {
        openHome("buyer", "1");
        // One pager page per tab: the count must match the three tabs openHome waited for.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.tab_viewpager)).getAdapter().getCount());
        // This is the category version pref that openHome waits for.
        assertEquals("2024.1", AppUtils.getPref(context, "category_detail_version", ""));
        // Banner links are built on the server rule's base URL, so only the path comes from the
        // data.
        assertEquals(server.url() + "/web/sup/S01", banner(2).getArguments().getString("banner_link"));

        ((TabLayout) home.findViewById(R.id.tablayout)).getTabAt(1).select();
        // After the second tab is selected, page 2 should change from the S01 link to one ending
        // in /web/sup/S03.
        waitFor(() -> banner(2).getArguments().getString("banner_link").endsWith("/web/sup/S03"));
        // the wrap-around copy of the first banner keeps the first banner's link
        assertEquals(banner(1).getArguments().getString("banner_link"), banner(3).getArguments().getString("banner_link"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // measures text as drawn
    public void tabNamesShowWholeBelowTheirIcons() throws Exception {
        openHome("visitor", "0");
        TabLayout tabs = home.findViewById(R.id.tablayout);
        // The second tab's name is expected with a line break before Tools.
        TextView twoLines = tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_upper_txt);
        assertEquals("Hardware &\nTools", twoLines.getText().toString());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            TextView name = tab.findViewById(R.id.tab_upper_txt);
            // Each label must be at least as tall as its text layout, and each custom tab view
            // must end inside its parent, so no line is cut off.
            assertTrue(name.getHeight() >= name.getLayout().getHeight() && tab.getBottom() <= ((View) tab.getParent()).getHeight());
        }
    }

    @Test
    public void aBuyersProfileReordersTheTabsWithTheGeneralIconForUnknownCodes() throws Exception {
        // B1001 is the buyer whose profile reorders the tabs. The buyer_id_data value is passed
        // through as given.
        String[][] prefs = {{"identity", "buyer"}, {"buy_id", "B1001"}, {"buy_account", "buyer@example.com"}, {"buyer_id_data", "Qk7Tz2Lm9Xp4Rv8N"}};
        for (String[] p : prefs) AppUtils.putPref(context, p[0], p[1]);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the first tab's icon was created from the general-items drawable, the case
        // this test's profile produces.
        waitFor(() -> (home = homeView()) != null && ((TabLayout) home.findViewById(R.id.tablayout)).getTabCount() == 3
                && shadowOf(((ImageView) ((TabLayout) home.findViewById(R.id.tablayout)).getTabAt(0).getCustomView().findViewById(R.id.tab_img))
                .getDrawable()).getCreatedFromResId() == R.drawable.home_tab_general_items_icon);
        assertEquals(3, ((ViewPager) home.findViewById(R.id.tab_viewpager)).getAdapter().getCount());

        // loading the tabs again keeps one page a tab
        home.findViewById(R.id.wifi_no_connection_reload).performClick();
        // The reload above runs while online; answered() ends the wait once every progress dialog
        // has closed, and the counts must still be three.
        waitFor(HomeTabTest::answered);
        assertEquals(3, ((TabLayout) home.findViewById(R.id.tablayout)).getTabCount());
        assertEquals(3, ((ViewPager) home.findViewById(R.id.tab_viewpager)).getAdapter().getCount());
    }

    @Test
    public void bannerTapOpensItsLinkInTheBrowserAndTheCarouselAdvances() throws Exception {
        openHome("buyer", "1");
        // One dot per banner, so the carousel holds two banners.
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.home_toolbar_banner_dot_layout)).getChildCount());
        ViewPager pager = home.findViewById(R.id.home_toolbar_banner_viewpager);
        assertEquals(pager.getWidth(), banner(1).getView().findViewById(R.id.image).getWidth()); // each banner fills the pager
        Intent browser = click(banner(1).getView().findViewById(R.id.image));
        assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(banner(1).getArguments().getString("banner_link"), browser.getStringExtra("url"));

        // No tap moves the pager; the 20 ms clock steps in waitFor let the carousel's own timer
        // advance it from page 1 to page 2.
        waitFor(() -> pager.getCurrentItem() == 2);
    }

    @Test
    public void sectionsFillFromHomeInfoAndTheirLinksOpenTheirScreens() throws Exception {
        openHome("buyer", "1");
        // Rows 0 to 4 are expected to be new products, trade shows, you may like, trade news and
        // hot products. Each item call also waits for that row's data.
        item(0, R.id.home_new_products_recyclerview, 0);
        Intent more = click(section(0).findViewById(R.id.home_new_products_more));
        assertEquals(ProductsListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("New Products", more.getStringExtra("products_list_type"));
        // The More link passes the list title and the selected tab's category code, which is A for
        // the first tab.
        assertEquals("A", more.getStringExtra("category_id"));

        // In row 1, item 0 is a More link to the trade-show screen, while item 1 opens a single
        // entry with an ed_id.
        Intent shows = click(item(1, R.id.home_trade_news_recyclerview, 0).findViewById(R.id.home_trade_news_item_more));
        assertEquals(TradeShowActivity.class.getName(), shows.getComponent().getClassName());
        assertNotNull(click(item(1, R.id.home_trade_news_recyclerview, 1)).getStringExtra("ed_id"));

        item(2, R.id.home_you_may_like_recyclerview, 0);
        Intent liked = click(section(2).findViewById(R.id.home_you_may_like_more));
        assertEquals("You may like...", liked.getStringExtra("products_list_type"));

        // Row 3's second item should open the in-app browser at a server URL under /web/news/.
        Intent news = click(item(3, R.id.home_trade_news_recyclerview, 1));
        assertEquals(InAppBrowserActivity.class.getName(), news.getComponent().getClassName());
        assertTrue(news.getStringExtra("url").startsWith(server.url() + "/web/news/"));
        // Hot products only need to bind; waitFor fails the test if row 4 never fills.
        item(4, R.id.home_hot_products_recyclerview, 0);
    }

    @Test
    public void productTapOpensItsDetail() throws Exception {
        openHome("buyer", "1");
        Intent detail = click(item(0, R.id.home_new_products_recyclerview, 0));
        assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("prd_id").startsWith("P"));
        assertEquals("Product Detail", detail.getStringExtra("webview_title"));
    }

    private int followIcon() throws Exception {
        // Reads the resource the first new product's follow drawable was created from, looking the
        // row up again on each call so a rebound row is seen.
        return shadowOf(((ImageView) item(0, R.id.home_new_products_recyclerview, 0).findViewById(R.id.home_new_products_item_following)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void followFlipsTheIconWhenTheServerSaysOk() throws Exception {
        openHome("buyer", "1");
        assertEquals(R.mipmap.btn_add_follow, followIcon());
        // Each click sends a request, and the icon is expected to change only once the server
        // answers, which is why every click is followed by a wait.
        item(0, R.id.home_new_products_recyclerview, 0).findViewById(R.id.home_new_products_item_following).performClick();
        waitFor(() -> followIcon() == R.mipmap.btn_following);
        item(0, R.id.home_new_products_recyclerview, 0).findViewById(R.id.home_new_products_item_following).performClick();
        waitFor(() -> followIcon() == R.mipmap.btn_add_follow);
    }

    @Test
    public void visitorsGetTheLoginAlertOnFollow() throws Exception {
        openHome("visitor", "0");
        item(0, R.id.home_new_products_recyclerview, 0).findViewById(R.id.home_new_products_item_following).performClick();
        // Read right after the click with no wait: for a visitor the alert is expected before any
        // request.
        assertEquals(context.getString(R.string.not_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void inquiryOpensOnlyForRegisteredBuyers() throws Exception {
        openHome("buyer", "1");
        View product = item(0, R.id.home_new_products_recyclerview, 0);
        Intent inquiry = click(product.findViewById(R.id.home_new_products_item_inquiry));
        assertEquals(InquiryToActivity.class.getName(), inquiry.getComponent().getClassName());
        assertEquals("product", inquiry.getStringExtra("inquiry_type"));
        assertTrue(inquiry.getStringExtra("product_company_id").startsWith("P"));

        // Home is not rebuilt after this pref change, so the second click is expected to read the
        // status when tapped and show the non-member alert.
        AppUtils.putPref(context, "registration_status", "0");
        product.findViewById(R.id.home_new_products_item_inquiry).performClick();
        assertEquals(context.getString(R.string.inquiry_not_advmember), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void searchVoiceAndDefineCategoryOpenTheirScreens() throws Exception {
        openHome("buyer", "1");
        Intent search = click(home.findViewById(R.id.main_appbar_search));
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // An empty keyword opens search with nothing typed.
        assertEquals("", search.getStringExtra("search_keyword"));
        Intent define = click(home.findViewById(R.id.home_define_cateogry_icon));
        assertEquals(CategorySettingActivity.class.getName(), define.getComponent().getClassName());
        // category_data carries the serialized category list to the settings screen.
        assertNotNull(define.getSerializableExtra("category_data"));

        Intent speech = click(home.findViewById(R.id.main_appbar_mic));
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        ArrayList<String> said = new ArrayList<>();
        said.add("speaker");
        // receiveResult hands Main a speech result holding one phrase. Main is then expected to
        // start search with that phrase as the keyword.
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
        assertEquals("speaker", shadowOf(activity).getNextStartedActivity().getStringExtra("search_keyword"));
    }

    @Test
    public void offlineTheReloadViewLoadsTheTabsOnceOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline start.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the fragment is awaited here; the no-connection view is then expected to be
        // visible.
        waitFor(() -> (home = homeView()) != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_wifi_no_connect_view).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, the reload must bring the three tabs and hide the no-connection
        // view.
        home.findViewById(R.id.wifi_no_connection_reload).performClick();
        waitFor(() -> ((TabLayout) home.findViewById(R.id.tablayout)).getTabCount() == 3);
        assertEquals(View.GONE, home.findViewById(R.id.home_wifi_no_connect_view).getVisibility());
    }

    @Test
    public void tradeShowActivityHostsTheCategorysFairList() throws Exception {
        openHome("buyer", "1");
        Intent shows = click(item(1, R.id.home_trade_news_recyclerview, 0).findViewById(R.id.home_trade_news_item_more));
        // The intent from Home's More link is replayed into TradeShowActivity, which is expected
        // to host a TradeFairListFragment for category A.
        Activity fairs = Robolectric.buildActivity(TradeShowActivity.class, shows).setup().get();
        Fragment list = ((TradeShowActivity) fairs).getSupportFragmentManager().findFragmentById(R.id.trade_show_activity_framelayout);
        assertTrue(list instanceof TradeFairListFragment);
        assertEquals("A", list.getArguments().getString("category_id"));
        // Passes once the fair pager has an adapter; waitFor fails the test otherwise.
        waitFor(() -> ((ViewPager) list.getView().findViewById(R.id.trade_fairs_shows_viewpager)).getAdapter() != null);
    }
}
