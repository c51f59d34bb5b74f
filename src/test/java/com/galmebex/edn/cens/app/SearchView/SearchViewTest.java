/*
 * Drives the search activity against a per-test local server, with a buyer login stored in
 * preferences. Each test opens the activity with a keyword, then advances the main looper until
 * the views it needs exist and are filled, since results arrive from background replies. Helpers
 * read texts, the resource behind an image and the intent a click starts. The tests cover hot
 * keywords, suggestions, the result header and tabs, following a keyword, and the product, company
 * and news result lists.
 */
package com.galmebex.edn.cens.app.SearchView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.MessageView.InquiryToActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.StandInServerRule;
import com.galmebex.edn.cens.app.Template.WebViewActivity;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** Search as HomeFragment opens it (extra search_keyword), against the stand-in server, as the buyer B1001. */
@RunWith(RobolectricTestRunner.class)
public class SearchViewTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();
    private ActivityController<SearchActivity> controller;
    private SearchActivity activity;

    @Before
    public void setUp() {
        // These preferences make the app see a registered buyer B1001; buyer_id_data is the key
        // behind the encrypted buyer token.
        String[][] login = {{"identity", "buyer"}, {"registration_status", "1"}, {"buy_id", "B1001"},
                {"buy_account", "buyer@example.com"}, {"buyer_id_data", "Qk7Tz2Lm9Xp4Rv8N"}};
        for (String[] pref : login) AppUtils.putPref(RuntimeEnvironment.getApplication(), pref[0], pref[1]);
    }

    private void open(String keyword) throws Exception {
        // setup() runs the activity through create, start and resume; the fields are replaced on
        // each call, so a test may open a second search.
        controller = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("search_keyword", keyword)).setup();
        activity = controller.get();
    }

    private void await(Callable<Boolean> done) throws Exception {
        // Up to 1000 rounds of 10 ms of real sleep plus 10 ms of main-looper time; the final
        // assertTrue fails the test if the condition never held.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.call());
    }

    /** The view once it is there and ready (the result pages come after two replies). */
    private <T extends View> T view(final int id, final Predicate<T> ready) throws Exception {
        // The id is looked up again on each poll because the view may only appear once a fragment
        // is added.
        await(() -> activity.findViewById(id) != null && ready.test(activity.<T>findViewById(id)));
        return activity.findViewById(id);
    }

    private RecyclerView list(int id) throws Exception {
        // A list counts as ready once it has an adapter and at least one laid-out row.
        return view(id, (RecyclerView list) -> list.getAdapter() != null && list.getChildCount() > 0);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int image(View view) {
        // Gives the resource id the drawable was created from, so icons can be compared by
        // resource.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private Intent click(View view) {
        view.performClick();
        // The started intent, or null if the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void awaitImage(final View view, final int resId) throws Exception {
        await(() -> image(view) == resId);
    }

    @Test
    public void emptyKeywordShowsHotKeywordsToFollowAndSearch() throws Exception {
        open("");
        RecyclerView hot = list(R.id.search_hot_search_recyclerview);
        View first = hot.getChildAt(0), second = hot.getChildAt(1);
        assertEquals("speaker", text(first, R.id.search_input_hot_keyword_name));
        // The first hot keyword starts out followed; the second does not, and tapping its icon
        // must switch it.
        assertEquals(R.mipmap.btn_following, image(first.findViewById(R.id.search_input_hot_keyword_add_following)));
        second.findViewById(R.id.search_input_hot_keyword_add_following).performClick();
        // The row is fetched again on each poll because the adapter may bind a different view
        // after the reply.
        awaitImage(hot.getChildAt(1).findViewById(R.id.search_input_hot_keyword_add_following), R.mipmap.btn_following);
        // Tapping a hot keyword fills the input with it and swaps in the result fragment.
        hot.getChildAt(0).performClick();
        assertEquals("speaker", ((EditText) activity.findViewById(R.id.search_title_input)).getText().toString());
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.search_fragment_layout) instanceof SearchResultFragment);
    }

    @Test
    public void typingSuggestsAndSuggestionOrEnterSearches() throws Exception {
        open("");
        EditText input = activity.findViewById(R.id.search_title_input);
        // Setting the text alone drives the suggestions; no key press is needed.
        input.setText("wren");
        RecyclerView suggestions = list(R.id.search_autotext_recyclerview);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_autotext_layout).getVisibility());
        View row = suggestions.getChildAt(0);
        final String suggestion = text(row, R.id.search_input_keyword_name);
        assertTrue(suggestion.toLowerCase().startsWith("wren"));
        row.performClick();
        // Picking a suggestion hides the suggestion panel and searches for that text.
        assertEquals(View.GONE, activity.findViewById(R.id.search_autotext_layout).getVisibility());
        view(R.id.search_do_search_result_txt, (TextView header) -> header.getText().toString().contains(suggestion));
        input.setText("LED");
        // A bare Enter key-down on the input also starts a search.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        view(R.id.search_do_search_result_txt, (TextView header) -> header.getText().toString().contains("LED"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // measures text as drawn, on the start's screen
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void resultsCountTabsAndFollowTheKeyword() throws Exception {
        // The main screen's tab is saved to show that paging through search results does not
        // change it.
        int mainTab = AppConfig.getCurrentTab();
        open("wrench");
        TextView header = view(R.id.search_do_search_result_txt, (TextView text) -> text.length() > 0);
        assertEquals("3 results for \"wrench\"", header.getText().toString());
        android.support.design.widget.TabLayout tabs = activity.findViewById(R.id.search_do_search_result_tablayout);
        View tab = tabs.getTabAt(0).getCustomView();
        // The product badge is the count 2, padded with two spaces on each side.
        assertEquals("  2  ", text(tab, R.id.tab_search_result_dot));
        View companies = tabs.getTabAt(1).getCustomView(); // "Companies" and its badge each read on one line
        assertEquals(1, ((TextView) companies.findViewById(R.id.tab_search_result_txt)).getLineCount());
        assertEquals(1, ((TextView) companies.findViewById(R.id.tab_search_result_dot)).getLineCount());
        ImageView follow = activity.findViewById(R.id.search_do_search_result_add_keyword_img);
        assertEquals(R.mipmap.icon_add_blue, image(follow));
        activity.findViewById(R.id.search_do_search_result_add_keyword_txt).performClick();
        awaitImage(follow, R.mipmap.icon_following);
        activity.findViewById(R.id.search_do_search_result_add_keyword_txt).performClick();
        awaitImage(follow, R.mipmap.icon_add_blue);
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.search_do_search_result_viewpager)).setCurrentItem(2);
        assertEquals(2, AppConfig.getSearchState());
        assertEquals(mainTab, AppConfig.getCurrentTab());
        controller.destroy();
        assertEquals(0, AppConfig.getSearchState());
    }

    /** "e" is in every product, supplier and news row of the data: four supplier groups, four companies, seven news. */
    @Test
    public void productResultsOpenInquireFollowWithBannerEveryFourthRow() throws Exception {
        open("e");
        RecyclerView products = list(R.id.search_result_products_recyclerview);
        // Four product rows plus one banner make five items; position 3 holds the banner, which
        // has view type 1.
        assertEquals(5, products.getAdapter().getItemCount());
        assertEquals(1, products.getAdapter().getItemViewType(3));
        View row = products.getChildAt(0);
        assertEquals("SA-200", text(row, R.id.products_list_item_model_content));
        // A row click passes the product id P001 as prd_id.
        assertEquals("P001", click(row).getStringExtra("prd_id"));
        Intent inquiry = click(row.findViewById(R.id.products_list_item_inquiry));
        assertEquals(InquiryToActivity.class.getName(), inquiry.getComponent().getClassName());
        // The product inquiry passes the product id under product_company_id.
        assertEquals("P001", inquiry.getStringExtra("product_company_id"));
        assertEquals(R.mipmap.btn_following, image(row.findViewById(R.id.products_list_item_following)));
        row.findViewById(R.id.products_list_item_following).performClick();
        // The first product starts out followed, and tapping its icon flips it to btn_add_follow.
        awaitImage(products.getChildAt(0).findViewById(R.id.products_list_item_following), R.mipmap.btn_add_follow);

        // Opening again builds a new activity; a keyword with no match shows the empty view, which
        // names the keyword.
        open("zzz");
        View none = view(R.id.search_result_products_search_null_view, (View v) -> v.getVisibility() == View.VISIBLE);
        assertTrue(text(none, R.id.search_result_null_description).contains("zzz"));
    }

    @Test
    public void companyResultsOpenInquireAndFollow() throws Exception {
        open("e");
        final RecyclerView companies = list(R.id.search_result_companies_recyclerview);
        View row = companies.getChildAt(0);
        assertEquals("Sonora designs and builds compact speakers, headphones and action cameras for brands in 40 countries.",
                text(row, R.id.search_result_company_list_item_company_desciption));
        Intent page = click(row);
        // A company row opens its page in WebViewActivity with the supplier id S01.
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("S01", page.getStringExtra("supId"));
        Intent inquiry = click(row.findViewById(R.id.search_result_company_list_item_inquiry));
        // The company inquiry is marked "company" and passes the supplier id.
        assertEquals("company", inquiry.getStringExtra("inquiry_type"));
        assertEquals("S01", inquiry.getStringExtra("product_company_id"));
        row.findViewById(R.id.search_result_company_list_item_following).performClick();
        awaitImage(companies.getChildAt(0).findViewById(R.id.search_result_company_list_item_following), R.mipmap.btn_following);
        // Position 4 is off-screen at first, so the test scrolls and waits until a holder is bound
        // there.
        companies.scrollToPosition(4);
        await(() -> companies.findViewHolderForAdapterPosition(4) != null);
        assertEquals("Lumicar Auto Parts", text(companies.findViewHolderForAdapterPosition(4).itemView, R.id.search_result_company_list_item_company_name));
    }

    @Test
    public void newsResultsPageOnScrollAndOpenInTheBrowser() throws Exception {
        open("e");
        final RecyclerView news = list(R.id.search_result_news_recyclerview);
        assertEquals(8, news.getAdapter().getItemCount());
        Intent page = click(news.getChildAt(0));
        assertEquals(InAppBrowserActivity.class.getName(), page.getComponent().getClassName());
        // The first news row is N05, and its link is built on the local server's address.
        assertEquals(server.url() + "/web/news/N05", page.getStringExtra("url"));
        // Scrolling far down loads the next page, which adds one item, taking the count from eight
        // to nine.
        news.scrollBy(0, 5000);
        await(() -> news.getAdapter().getItemCount() == 9);
    }
}
