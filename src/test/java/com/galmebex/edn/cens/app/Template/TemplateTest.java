/*
 * Opens WebViewActivity detail pages and ProductsListActivity under Robolectric, with a signed-in
 * buyer written to preferences before each test, then polls until the server's reply is rendered
 * before acting on the page. The helpers find the fragment currently in
 * R.id.webview_fragment_framelayout and read the HTML last handed to its WebView. They also call
 * its JavaScript interface objects by reflection, the way page script would. Assertions then check
 * the header icons, the last evaluated script, the shown fragment's arguments and the next started
 * intent. The activity field is the shared state: detail() or the list test sets it and every
 * helper reads it, so a test must build an activity before using any helper.
 */
package com.galmebex.edn.cens.app.Template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmebex.edn.cens.app.MessageView.InquiryToActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.StandInServerRule;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.AdInfo;
import com.galmebex.edn.cens.app.model.HotProductData;
import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Detail pages and product lists as the app opens them, against the stand-in server, as the buyer B1001. */
@RunWith(RobolectricTestRunner.class)
public class TemplateTest {
    /**
     * JUnit applies this rule around every test, and the pages below load their content from the
     * server it provides.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();
    /**
     * Every helper reads this, so calling one before an activity is built throws
     * NullPointerException.
     */
    private android.app.Activity activity;

    @Before
    public void setUp() {
        // These are written before any activity exists, so a page's first request already sees the
        // buyer. A test that needs another identity overwrites a single key after setUp, as the
        // visitor test does with identity.
        String[][] login = {{"identity", "buyer"}, {"registration_status", "1"}, {"buy_id", "B1001"},
                {"buy_account", "buyer@example.com"}, {"buyer_id_data", "Qk7Tz2Lm9Xp4Rv8N"}};
        // Each pair is a key followed by its value.
        for (String[] pref : login) AppUtils.putPref(RuntimeEnvironment.getApplication(), pref[0], pref[1]);
    }

    /**
     * setup() takes the activity through create, start and resume. The id goes under whichever key
     * the page type reads (prd_id, supId or ed_id), and firstFrom is always the same fixed value.
     */
    private WebViewActivity detail(String title, String idKey, String id) {
        Intent intent = new Intent().putExtra("webview_title", title).putExtra(idKey, id).putExtra("firstFrom", "產品-相關產品/");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        activity = page;
        return page;
    }

    /**
     * This makes at most 1500 rounds. Each round sleeps 10 ms so background request threads can
     * progress, then advances the paused main looper by 10 ms so their posted callbacks run. The
     * final call checks the condition once more, so a timeout fails the assertion instead of
     * passing silently.
     */
    private void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.call());
    }

    /**
     * The fragment is looked up afresh on each call because the bridge and list clicks swap the
     * fragment in this container. A reference kept from before a swap would point at the old page.
     */
    private Fragment shown() {
        return ((WebViewActivity) activity).getSupportFragmentManager().findFragmentById(R.id.webview_fragment_framelayout);
    }

    /** The page the shown fragment rendered, once its reply has arrived. */
    private String html(final String expected) throws Exception {
        // page() is null until the first load, and the check guards against that before calling
        // contains.
        await(() -> page() != null && page().contains(expected));
        return page();
    }

    private String page() {
        WebView web = shown().getView().findViewById(R.id.fragment_webview);
        // This is null until the fragment calls loadDataWithBaseURL; after that it holds only the
        // data of the latest call.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Calls a method of the page bridge as the page's script would. */
    private void js(String bridge, String name, Object... args) throws Exception {
        // This is the object registered under the bridge name through addJavascriptInterface.
        Object target = shadowOf((WebView) shown().getView().findViewById(R.id.fragment_webview)).getJavascriptInterface(bridge);
        // getMethods lists public methods only, including inherited ones. Every method with a
        // matching name is invoked with the same arguments, so overloads would each be called, and
        // a mismatched argument list throws IllegalArgumentException.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(target, args);
            }
        }
    }

    private String lastScript() {
        // Only the latest evaluated script is kept, so callers wait for the exact string they
        // expect before a later script replaces it.
        return shadowOf((WebView) shown().getView().findViewById(R.id.fragment_webview)).getLastEvaluatedJavascript();
    }

    private int image(View view) {
        // The drawable is identified by the resource it was created from, which requires an
        // ImageView whose drawable came from a resource id.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private Intent next() {
        // Each call consumes one intent from the activity's queue of started activities, and
        // returns null when nothing was started; the visitor test relies on that null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void headerFollowsProductAndOpensInquiry() throws Exception {
        WebViewActivity page = detail("Product Detail", "prd_id", "P002");
        html("Noise Cancelling Headphones");
        final View follow = page.findViewById(R.id.webview_follow);
        assertEquals(R.mipmap.btn_add_follow, image(follow));
        // The two clicks first follow and then unfollow the product, and each waits for the icon
        // to flip once the reply arrives.
        follow.performClick();
        await(() -> image(follow) == R.mipmap.btn_following);
        follow.performClick();
        await(() -> image(follow) == R.mipmap.btn_add_follow);
        page.findViewById(R.id.webview_inquiry).performClick();
        Intent inquiry = next();
        assertEquals(InquiryToActivity.class.getName(), inquiry.getComponent().getClassName());
        assertEquals("product", inquiry.getStringExtra("inquiry_type"));
        // For a product inquiry, the product_company_id extra carries the product id.
        assertEquals("P002", inquiry.getStringExtra("product_company_id"));
    }

    @Test
    public void visitorGetsLoginAlertInsteadOfInquiry() throws Exception {
        // This replaces only the identity key; the rest of the stored login from setUp stays in
        // place.
        AppUtils.putPref(RuntimeEnvironment.getApplication(), "identity", "visitor");
        WebViewActivity page = detail("公司內頁", "supId", "S02");
        html("Brightway LED Technology");
        page.findViewById(R.id.webview_inquiry).performClick();
        assertNull(next());
        assertEquals(page.getString(R.string.not_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void productPageBridgeFollowsInquiresAndOpensLinks() throws Exception {
        detail("Product Detail", "prd_id", "P002");
        assertTrue(html("4K Action Camera").contains("Sonora Audio Co., Ltd."));
        // The last argument names a page element, and the bridge's answer comes back as a script
        // naming that same element.
        js("PrdDetail", "sendChagnePrdFollowStatus", "P001", 0, "add2RelatedRrdFollow0");
        await(() -> "javascript:change2PrdCancelFollow('add2RelatedRrdFollow0')".equals(lastScript()));
        js("PrdDetail", "sendChagneCompFollowStatus", "S01");
        await(() -> "javascript:change2CompAddFollow()".equals(lastScript()));
        // With no argument, the inquiry targets the company of the loaded product, S01.
        js("PrdDetail", "inquiry2Company");
        assertEquals("S01", next().getStringExtra("product_company_id"));
        js("PrdDetail", "openCompanyWebView");
        assertEquals("S01", next().getStringExtra("supId"));
        js("PrdDetail", "openExhiWebView", "E01");
        assertEquals("E01", next().getStringExtra("ed_id"));
        js("PrdDetail", "downloadFile", "http://sonora-audio.example/spec/sa-nc7.pdf");
        assertEquals(InAppBrowserActivity.class.getName(), next().getComponent().getClassName());
        // The replacement is a fragment transaction posted to the main looper, so idle() must run
        // before the new fragment's arguments are read.
        js("PrdDetail", "replaceProductFragment", "P003");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("P003", shown().getArguments().getString("prd_id"));
        html("<h2>4K Action Camera</h2>");
        // After the swap, the header inquiry button uses the new product id P003 rather than P002.
        activity.findViewById(R.id.webview_inquiry).performClick();
        assertEquals("P003", next().getStringExtra("product_company_id"));
    }

    @Test
    public void companyPageListsCategoryProductsAndOpensOne() throws Exception {
        detail("Company Detail", "supId", "S01");
        String page = html("Sonora Audio Co., Ltd.");
        // The company page must contain its own exhibition text and must leave out the two other
        // strings.
        assertTrue(page.contains("Taipei Electronics Expo 2024") && !page.contains("EICMA") && !page.contains("SAMPLE MANUFACTURING"));
        assertTrue(page.contains("globalOpenGlobalLink('http://global.example.com/sonora-audio')"));
        js("CompDetail", "openEmailLink", "sales@sonora.example");
        assertEquals("mailto:sales@sonora.example", next().getData().toString());
        // The arguments are a category id, a count and a name. Waiting for two rows confirms that
        // the category list loaded before the header title is checked.
        js("CompDetail", "openCompPrdsList", "111", "2", "Audio Equipment");
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = shown().getView().findViewById(R.id.company_products_list_recyclerview);
        await(() -> list.getChildCount() == 2);
        assertEquals("Products (2)", ((TextView) activity.findViewById(R.id.webview_title)).getText().toString());
        // Tapping the second row opens P002 as a fragment in the same activity, which is why the
        // shown fragment's arguments are checked instead of a started intent.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("P002", shown().getArguments().getString("prd_id"));
        html("Noise Cancelling Headphones");
    }

    @Test
    public void exhibitionPageToastsAndOpensOuterLinks() throws Exception {
        WebViewActivity page = detail("Exhibition Detail", "ed_id", "E04");
        html("Global Sourcing Fair 2025");
        // Exhibition pages hide the follow button.
        assertEquals(View.GONE, page.findViewById(R.id.webview_follow).getVisibility());
        js("ExhiDetail", "toastMessage", "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        js("ExhiDetail", "openOuterLink", "http://sourcing-fair.example");
        assertEquals("http://sourcing-fair.example", next().getStringExtra("url"));
    }

    @Test
    public void newProductsLoadPageByPageWithBannerRows() throws Exception {
        Intent intent = new Intent().putExtra("products_list_type", "New Products").putExtra("category_id", "0");
        activity = Robolectric.buildActivity(ProductsListActivity.class, intent).setup().get();
        final RecyclerView rows = activity.findViewById(R.id.products_list_recyclerview);
        await(() -> rows.getAdapter() != null && rows.getChildCount() > 1);
        assertEquals(activity.getString(R.string.new_products), ((TextView) activity.findViewById(R.id.products_list_title)).getText().toString());
        // The first page of 8 items holds 6 products plus 2 banners. Products sit at positions
        // 0–2, a banner at 3, products at 4–6 and a banner at 7; position 3 is therefore view type
        // 1.
        assertEquals(8, rows.getAdapter().getItemCount());
        assertEquals(1, rows.getAdapter().getItemViewType(3));
        // Child index matches adapter position here only because the list is still scrolled to the
        // top.
        rows.getChildAt(1).performClick();
        assertEquals("P002", next().getStringExtra("prd_id"));
        rows.getChildAt(0).findViewById(R.id.products_list_item_following).performClick();
        await(() -> image(rows.getChildAt(0).findViewById(R.id.products_list_item_following)) == R.mipmap.btn_following);
        // Scrolling to the last row triggers the next page, and 16 items means two pages of 8.
        rows.smoothScrollToPosition(7);
        await(() -> rows.getAdapter().getItemCount() == 16);
    }

    @Test
    public void everyProductGetsARowWithABannerAfterEachThree() {
        List<HotProductData.ProductItem> products = new ArrayList<>();
        for (int i = 0; i < 25; i++) products.add(new HotProductData.ProductItem());
        // A single ad item is enough for every banner row.
        ProductsListAdapter adapter = new ProductsListAdapter(RuntimeEnvironment.getApplication(), products,
                Collections.singletonList(new AdInfo.AdContent.AdItem()), "New Products");
        // Each full group of three products gains one banner: 25 products give 8 groups, so 25 + 8
        // = 33.
        assertEquals(33, adapter.getItemCount());
        // The 25th product lands at position 32 after 8 groups of four rows, and no banner follows
        // it, so the last row is type 0.
        assertEquals(0, adapter.getItemViewType(32));
    }
}
