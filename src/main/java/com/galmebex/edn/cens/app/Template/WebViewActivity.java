/*
 * Hosts a product, company or exhibition detail page inside a fragment, under a title bar with
 * inquiry and follow buttons. onCreate turns the title extra into a fixed pageType, reads the
 * index.html asset as a template and starts the matching fragment with the page id. For product
 * pages a stack of ids tracks the page in view: pushHistory adds to it, back presses pop it, and
 * its top is the id used by follow and inquiry. Both buttons check the login and registration
 * preferences first. Follow calls a remote request and sends an analytics event, and the request
 * callbacks then flip the following flag and the icon.
 */
package com.galmebex.edn.cens.app.Template;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.MessageView.InquiryToActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.api.DelFavoriteListener;
import com.galmebex.edn.cens.app.api.DelFavoriteRequest;
import com.galmebex.edn.cens.app.api.FavoriteInsertLoader;
import com.galmebex.edn.cens.app.api.FavoriteListener;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Stack;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener, FavoriteListener, DelFavoriteListener {

    /**
     * Charset used to decode the index.html asset.
     */
    private final String encoding = "utf-8";

    private ImageView backButton;
    private TextView titleView;
    private TextView inquiryButton;
    private ImageView followButton;

    /**
     * These are the only values resolvePageType assigns, and every switch and equals check on
     * pageType compares against them.
     */
    private final String productDetailType = "Product Detail";
    private final String companyDetailType = "Company Detail";
    private final String exhibitionDetailType = "Exhibition Detail";

    private String pageTitle;
    private String pageType;
    private String productId = "";
    private String companyId = "";
    private String exhibitionId = "";
    private String pageTemplate = "";
    /**
     * toggleFollow reads this to choose between delete and insert. It is changed only by
     * setFollowing and by the two request callbacks.
     */
    private boolean following = false; // 用來判斷是否已收藏

    private ProductDetailFragment productFragment;
    private CompanyDetailFragment companyFragment;

    /**
     * Holds product ids. loadContent pushes the first product id, pushHistory adds more, and
     * onBackPressed pops one each time it pops a fragment, so peek() gives the product now on
     * screen.
     */
    private Stack<String> urlHistory = new Stack<>();
    /**
     * Null when the intent has no "firstFrom" extra. In followItem and unfollowItem, null selects
     * the followed-items analytics path.
     */
    private String sourceFrom = null;  //計算從哪一頁來,代入追蹤與取消追蹤

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // 取得從頁面傳過來的元素
        pageTitle = getIntent().getStringExtra("webview_title");
        // Must run before loadContent and bindViews, since both branch on pageType.
        resolvePageType(pageTitle);

        Log.d("WebViewActivity0", pageTitle);
        getIntent().getStringExtra("firstFrom");
        sourceFrom = getIntent().getStringExtra("firstFrom");

        // Content is loaded before bindViews, and bindViews must precede setListeners, which needs
        // the views it finds.
        loadContent();
        bindViews();
        setListeners();
    }

    private void loadContent() {
        // The template is read once and handed to whichever fragment is created. Fragments can
        // also reach it through getPageTemplate.
        pageTemplate = readIndexHtml();

        // A pageType matching no case shows no fragment at all.
        switch (pageType) {
            case productDetailType:
                productId = this.getIntent().getStringExtra("prd_id");
                Log.d("WebViewActivity", productId);
                // The starting product becomes the bottom of urlHistory, which onBackPressed never
                // pops because that case finishes the activity instead.
                urlHistory.push(productId);
                productFragment = ProductDetailFragment.newInstance(productId,pageTemplate, false);
                showFragment(productFragment);
                break;
            case companyDetailType:
                companyId = getIntent().getStringExtra("supId");
                Log.d("WebViewActivity", companyId);
                companyFragment = CompanyDetailFragment.newInstance(companyId, pageTemplate);
                showFragment(companyFragment);
                break;
            case exhibitionDetailType:
                exhibitionId = getIntent().getStringExtra("ed_id");
                Log.d("WebViewActivity", exhibitionId);
                ExhibitionDetailFragment exhibitionDetailFragment = ExhibitionDetailFragment.newInstance(exhibitionId, pageTemplate);
                showFragment(exhibitionDetailFragment);
                break;
            default:
                break;
        }
    }

    /**
     * Every fragment goes onto the back stack, so the first page counts as one entry.
     * onBackPressed relies on this to tell the first page from later ones.
     */
    void showFragment(Fragment fragment) {
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();

        fm.replace(R.id.webview_fragment_framelayout, fragment);
        fm.addToBackStack(null);
        fm.commit();
    }

    /**
     * Reads the asset line by line and appends "\n" after each line, so the result always ends in
     * a newline, even for a file without one. On an IOException it returns an empty string as the
     * template.
     */
    private String readIndexHtml() {
        try {
            InputStream inputStream = getAssets().open("index.html");
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, encoding));

            String str;
            StringBuffer buffer = new StringBuffer();
            while ((str = br.readLine()) != null) {
                buffer.append(str).append("\n");
            }

            inputStream.close();
            br.close();
            return buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Accepts the English, Traditional Chinese and Simplified Chinese forms of each title. A title
     * matching none of the nine leaves the field unchanged, and onCreate ignores the return value.
     */
    private String resolvePageType(String pageType) {
        if (pageType.equals("Product Detail") || pageType.equals("產品內頁") || pageType.equals("产品内页"))
            this.pageType = "Product Detail";   //將中英文標題統一轉為英文類型，供頁面與追蹤取值
        else if (pageType.equals("Company Detail") || pageType.equals("公司內頁") || pageType.equals("公司内页"))
            this.pageType = "Company Detail";
        else if (pageType.equals("Exhibition Detail") || pageType.equals("展覽內頁") || pageType.equals("展览内页"))
            this.pageType = "Exhibition Detail";
        return this.pageType;
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.webview_back);
        titleView = (TextView) findViewById(R.id.webview_title);

        titleView.setText(pageTitle);

        Log.d("WebViewActivity", pageTitle);

        inquiryButton = (TextView) findViewById(R.id.webview_inquiry);
        followButton = (ImageView) findViewById(R.id.webview_follow);

        // 展覽內頁隱藏詢價與追蹤按鈕
        if (pageType.equals(exhibitionDetailType)) {
            inquiryButton.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
        }

    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        inquiryButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
    }

    //
    // On Click listeners
    //
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.webview_back:
                onBackPressed();
                break;
            case R.id.webview_inquiry:
                onInquiryClick();
                break;
            case R.id.webview_follow:
                onFollowClick();
                break;
        }
    }

    private void onFollowClick() {
        // Identity defaults to "visitor" when unset. A buyer needs registration_status "1". A
        // supplier with both buy_id and buy_account empty gets the supplier alert, and otherwise
        // also needs registration_status "1". Any identity outside these three does nothing.
        if(AppUtils.getPref(this, "identity", "visitor").equals("buyer")){
            if (AppUtils.getPref(this,  "registration_status", "0").equals("1"))
                toggleFollow();
            else
                new AlertDialog.Builder(this, R.style.CensThemeDialog)
                        .setTitle(R.string.alert)
                        .setMessage(getString(R.string.inquiry_not_advmember))
                        .setPositiveButton(R.string.ok, null).show();
        }else if (AppUtils.getPref(this, "identity", "visitor").equals("visitor")){
            new AlertDialog.Builder(this, R.style.CensThemeDialog)
                    .setTitle(R.string.alert)
                    .setMessage(getString(R.string.not_login))
                    .setPositiveButton(R.string.ok, null).show();
        }else if (AppUtils.getPref(this, "identity", "visitor").equals("supplier")){
            // For example, a supplier with buy_id "" and buy_account "x" skips this alert and
            // reaches the registration check.
            if (AppUtils.getPref(this, "buy_id", "").equals("") && AppUtils.getPref(this, "buy_account", "").equals(""))
                new AlertDialog.Builder(this, R.style.CensThemeDialog)
                        .setTitle(R.string.alert)
                        .setMessage(getString(R.string.Supplier_inquiry_alert))
                        .setPositiveButton(R.string.ok, null).show();
            else if (AppUtils.getPref(this, "registration_status", "0").equals("1"))
                toggleFollow();
            else
                new AlertDialog.Builder(this, R.style.CensThemeDialog)
                        .setTitle(R.string.alert)
                        .setMessage(getString(R.string.inquiry_not_advmember))
                        .setPositiveButton(R.string.ok, null).show();
        }
    }

    private void toggleFollow() {
        // Type "1" is a product, keyed by the top of urlHistory. After navigating to another
        // product, the follow applies to that product. Type "2" is a company, keyed by companyId.
        // Exhibition pages send nothing.
        if (pageType.equals(productDetailType)) {
            if (following) {
                this.unfollowItem("1", urlHistory.peek());
            } else {
                this.followItem("1", urlHistory.peek());
            }
        } else if (pageType.equals(companyDetailType)) {
            if (following) {
                this.unfollowItem("2", companyId);
            } else {
                this.followItem("2", companyId);
            }
        }
    }

    /**
     * Uses the same identity and registration checks as onFollowClick, but opens the inquiry
     * screen on success.
     */
    private void onInquiryClick() {
        if(AppUtils.getPref(this, "identity", "visitor").equals("buyer")){
            if (AppUtils.getPref(this, "registration_status", "0").equals("1"))
                this.startInquiryActivity();
            else
                new AlertDialog.Builder(this, R.style.CensThemeDialog)
                        .setTitle(R.string.alert)
                        .setMessage(getString(R.string.inquiry_not_advmember))
                        .setPositiveButton(R.string.ok, null).show();
        }else if (AppUtils.getPref(this, "identity", "visitor").equals("visitor")){
            new AlertDialog.Builder(this, R.style.CensThemeDialog)
                    .setTitle(R.string.alert)
                    .setMessage(getString(R.string.not_login))
                    .setPositiveButton(R.string.ok, null).show();
        }else if (AppUtils.getPref(this, "identity", "visitor").equals("supplier")){
            if (AppUtils.getPref(this, "buy_id", "").equals("") && AppUtils.getPref(this, "buy_account", "").equals(""))
                new AlertDialog.Builder(this, R.style.CensThemeDialog)
                        .setTitle(R.string.alert)
                        .setMessage(getString(R.string.Supplier_inquiry_alert))
                        .setPositiveButton(R.string.ok, null).show();
            else if (AppUtils.getPref(this, "registration_status", "0").equals("1"))
                this.startInquiryActivity();
            else
                new AlertDialog.Builder(this, R.style.CensThemeDialog)
                        .setTitle(R.string.alert)
                        .setMessage(getString(R.string.inquiry_not_advmember))
                        .setPositiveButton(R.string.ok, null).show();
        }
    }
    private void startInquiryActivity() {
        Intent intent = new Intent(this, InquiryToActivity.class);

        // On an exhibition page the intent carries no inquiry extras. The "from" extra is the
        // source path followed by this page's label.
        switch (pageType) {
            case productDetailType:
                intent.putExtra("inquiry_type", "product");
                intent.putExtra("product_company_id", urlHistory.peek());
                intent.putExtra("from", sourceFrom + "產品內頁");//從哪來 + 此頁
                break;
            case companyDetailType:
                intent.putExtra("inquiry_type", "company");
                intent.putExtra("product_company_id", companyId);
                intent.putExtra("from", sourceFrom + "公司內頁");
                break;
            default:
                break;
        }

        startActivity(intent);
    }

    private void followItem(String type, String id) {
        FavoriteInsertLoader loader = new FavoriteInsertLoader(this, this);
        // The request is issued first, and the UI flips only when onFollowResult is called back. The
        // analytics event below is sent whether or not the request succeeds.
        loader.insertFavorite(type, id, true);

        // The event term is built as company name "/" product id "-" product name from the intent
        // extras. Extras "A", "12" and "B" give "A/12-B", and a missing extra is written as
        // "null".
        String categoryName = getIntent().getStringExtra("getCpmpanyName");
        String categoryId = getIntent().getStringExtra("getProductId");
        String categoryName2 = getIntent().getStringExtra("getProductName");
        String utm_term = categoryName + "/"  + categoryId + "-" + categoryName2;
        // The path label starts with the stored language code, such as "en", instead of a fixed
        // prefix.
        String finalReportStep = AppUtils.getPref(this, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);

        // Known source paths map to their own labels. Any other non-null source is reported as a
        // recommended-products visit with AppConfig.selectedCategory.
        switch (pageType){
            case productDetailType:

                if(sourceFrom!=null) {//如果從產品頁來，前頁=從哪來 此頁=產品內頁
                    if(sourceFrom.equals("產品/公司ID-公司名稱/產品ID-產品名稱/")) {
                        AnalyticsTracker.trackEvent(this, "商業互動 - 產品", "追蹤產品", utm_term, finalReportStep
                                +"/產品/" + categoryName + "/" + categoryId + " - " +categoryName2);
                    }else if(sourceFrom.equals("產品-相關產品/公司ID-公司名稱/產品ID-產品名稱/")) {
                        AnalyticsTracker.trackEvent(this, "商業互動 - 產品", "追蹤產品", utm_term, finalReportStep
                                +"/產品 - 相關產品/" + categoryName + "/" + categoryId + " - " +categoryName2);
                    }else{
                        AnalyticsTracker.trackEvent(this, "商業互動 - 產品", "追蹤產品", utm_term, finalReportStep
                                +"/首頁 - 推薦商品/" + AppConfig.selectedCategory);
                    }
                }else{//如果不是從產品或推薦商品來，則會是我的追蹤的產品來
                    AnalyticsTracker.trackEvent(this, "商業互動 - 產品", "追蹤產品", utm_term, finalReportStep
                            +"My TRADEHUB/買家/我追蹤的產品");
                }
                Log.d("WebViewActivity", "WEB_ADD :" + sourceFrom);

                break;
            case companyDetailType:
                // Company pages report only the messages source specially. Any other non-null
                // source builds a path from pageType and the product extras.
                if(sourceFrom!=null) {//如果從訊息來，則會是訊息
                    if(sourceFrom.equals("訊息/買家/所有訊息/"))
                        AnalyticsTracker.trackEvent(this, "商業互動 - 公司", "追蹤公司", utm_term, finalReportStep + "/訊息/買家/所有訊息");
                    else
                        //否則視為從產品頁來
                        AnalyticsTracker.trackEvent(this, "商業互動 - 公司", "追蹤公司", utm_term, finalReportStep + "/產品 -"+ pageType +"/" +categoryId + " - " + categoryName2);
                }else{//如果沒有來源，則會是我的追蹤的公司來
                    AnalyticsTracker.trackEvent(this, "商業互動 - 公司", "追蹤公司", utm_term, finalReportStep + "/My TRADEHUB/買家/我追蹤的公司");
                }

                Log.d("WebViewActivity", "WEB_ADD公司 :" + sourceFrom);
        }
    }

    /**
     * Mirrors followItem with a delete request and the cancel actions. The event is sent without
     * waiting for onDelFavorite, and the flag and icon only change in that callback.
     */
    private void unfollowItem(String type, String id) {
        DelFavoriteRequest request = new DelFavoriteRequest(this, this);
        request.delFavorite(type, id, true);

        String categoryName = getIntent().getStringExtra("getCpmpanyName");
        String categoryId = getIntent().getStringExtra("getProductId");
        String categoryName2 = getIntent().getStringExtra("getProductName");
        String utm_term =categoryName +"/"+  categoryId + "-" +categoryName2  ;
        String finalReportStep = AppUtils.getPref(this, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
        switch (pageType){
            case productDetailType:
                if(sourceFrom!=null) {//如果從產品頁來，前頁=從哪來 此頁=產品內頁
                    if (sourceFrom.equals("產品/公司ID-公司名稱/產品ID-產品名稱/")) {
                        AnalyticsTracker.trackEvent(this, "商業互動 - 產品", "取消追蹤產品", utm_term, finalReportStep
                                + "/產品/" + categoryName + "/" + categoryId + " - " + categoryName2);
                    } else if (sourceFrom.equals("產品-相關產品/公司ID-公司名稱/產品ID-產品名稱/")) {
                        AnalyticsTracker.trackEvent(this, "商業互動 - 產品", "取消追蹤產品", utm_term, finalReportStep
                                + "/產品 - 相關產品/" + categoryName + "/" + categoryId + " - " + categoryName2);
                    } else {
                        AnalyticsTracker.trackEvent(this, "商業互動 - 產品", "取消追蹤產品", utm_term, finalReportStep
                                + "/首頁 - 推薦商品/" + AppConfig.selectedCategory);
                    }

                }else{//如果不是從產品或推薦商品來，則會是我的追蹤的產品來
                    AnalyticsTracker.trackEvent(this, "商業互動 - 產品", "取消追蹤產品", utm_term, finalReportStep +
                            "My TRADEHUB/買家/我追蹤的產品");
                }
                Log.d("WebViewActivity", "WEB_ADD :" + sourceFrom);
            break;

            case companyDetailType:
                if(sourceFrom!=null) {//如果從訊息來，則會是訊息
                    if(sourceFrom.equals("訊息/買家/所有訊息/"))
                        AnalyticsTracker.trackEvent(this, "商業互動 - 公司", "取消追蹤公司", utm_term, finalReportStep +
                                "/訊息/買家/所有訊息");
                    else
                        AnalyticsTracker.trackEvent(this, "商業互動 - 公司", "取消追蹤公司", utm_term, finalReportStep +
                            "/產品 -"+ pageType +"/" +categoryId + " - " + categoryName2);
                }else{//如果沒有來源，則會是我的追蹤的公司來
                    AnalyticsTracker.trackEvent(this, "商業互動 - 公司", "取消追蹤公司", utm_term, finalReportStep +
                            "/My TRADEHUB/買家/我追蹤的公司");
                }
        }
    }

    //
    // GLoblal attributes
    //
    @Override
    public void onBackPressed() {
        // With one entry the current page is the first one, so back finishes the activity.
        // Otherwise the fragment is popped and its id is removed from urlHistory to keep the top
        // in step. The empty check covers company and exhibition pages, which push no ids.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {                  // 只有當有多個fragment狀態的時候，才彈回上一個fragment
            getSupportFragmentManager().popBackStack();
            if (!urlHistory.empty()) {      // 判斷是否為空
                urlHistory.pop();           // 取出集合中的元素
            }

        } else {
            finish();
        }
        // Each back press restores the original title, dropping any text set through setTitleText.
        this.setTitleText(pageTitle);
    }

    void setTitleText(String customTitleText) {
        titleView.setText(customTitleText);
    }

    String getPageTemplate() {
        return pageTemplate;
    }

    /**
     * Updates the flag and icon without sending a request, unlike toggleFollow.
     */
    void setFollowing(boolean following) {
        this.following = following;

        if (following) {
            followButton.setImageResource(R.mipmap.btn_following);
        } else {
            followButton.setImageResource(R.mipmap.btn_add_follow);
        }
    }

    //
    // Remote request listeners
    //
    @Override
    public void onDelFavorite(Object response) {
        // Runs once the delete request reports back. productFragment exists only on product pages,
        // which the pageType check ensures before it is used.
        following = false;
        followButton.setImageResource(R.mipmap.btn_add_follow);

        if (pageType.equals(productDetailType)) {
            productFragment.setFollowState(false);
        } else if (pageType.equals(companyDetailType)) {
            // 公司內頁無需更新 fragment
        }
    }

    @Override
    public void onFollowResult(Object response) {
        // The insert succeeded, so the button and the product fragment both show the followed
        // state. A company page updates only the button.
        following = true;
        followButton.setImageResource(R.mipmap.btn_following);

        if (pageType.equals(productDetailType)) {
            productFragment.setFollowState(true);
        } else if (pageType.equals(companyDetailType)) {
            // 公司內頁無需更新 fragment
        }
    }

    /**
     * The pushed id becomes the product used by follow and inquiry until a back press pops it.
     */
    void pushHistory(String url) {
        urlHistory.push(url);
    }
}
