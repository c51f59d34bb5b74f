/*
 * Shows a web page inside the app, with a title bar, a close button, a share button and an
 * optional "more" menu. Callers use start, which packs the URL, a theme value and a serializable
 * BrowserParams into intent extras. onCreate reads them back, applies the orientation and cookie
 * options, builds the views and then loads the page with GET, or with POST when post data is
 * given. The WebView clients feed page events back into the views: progress, title, share state
 * and the navigation arrows. With post data, back and forward use a VisitHistory list instead of
 * WebView history, so the first URL can be posted again. SSL errors go to SslHelper, using
 * certificate data loaded at creation.
 */
package com.galmebex.lib.hybridad.inappbrowser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmebex.lib.hybridad.R;
import com.galmebex.lib.hybridad.WebViewDestroyer;
import com.galmebex.lib.hybridad.util.BrowserUtils;
import com.galmebex.lib.hybridad.util.helper.MarginHelper;
import com.galmebex.lib.hybridad.util.helper.SpinnerHelper;
import com.galmebex.lib.hybridad.util.helper.SslHelper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;

public class InAppBrowserActivity extends Activity {

    /**
     * Intent extra keys. startBrowser writes them and readIntent reads them, so both sides must
     * use the same strings.
     */
    private static String EXTRA_PRIMARY_COLOR = "primaryColor";
    private static String EXTRA_PARAMETER = "parameter";
    private static String EXTRA_URL = "url";
    private static String EXTRA_USE_ANIM = "useAnim";

    /**
     * Asset names handed to SslHelper.createTrustManagerFactories in loadCertificates. The field
     * is static and is read during onCreate, so setCertAssets must be called before the activity
     * starts; otherwise null is passed.
     */
    private static String[] certAssets = null;

    /**
     * defaultColor is the theme value readIntent falls back to when the intent has no primaryColor
     * extra. darkTheme is the themeStyle value that selects white icons and text on a black bar;
     * any other value selects the light variants.
     */
    public static int defaultColor;
    public static int darkTheme = 1;

    // ssl 錯誤處理方式：
    //   1: 以 APP 內建的憑證判斷是否繼續
    //   2: 以 TrustManagerFactory 判斷是否繼續
    //   其他: 取消載入
    private static int useCurrentSslErrorHandling() {
        // Both loadCertificates and onReceivedSslError branch on this value, so they always agree
        // on which store is filled and which is consulted. Returning 2 selects the
        // TrustManagerFactory path in both places.
        return 2;
    }

    /**
     * Filled by loadCertificates only in mode 1. trustManagers is filled only in mode 2.
     * onReceivedSslError reads whichever one matches the mode.
     */
    private final List<Certificate> certificates = new ArrayList<Certificate>();
    private List<TrustManagerFactory> trustManagers;

    private int themeStyle;
    private boolean useAnim;
    private String url;
    private InAppBrowserActivity.BrowserParams params;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Consulted only when hasPostData is true; doUpdateVisitedHistory keeps it current.
     * hasPostData is set once, in readIntent.
     */
    private VisitHistory history = new VisitHistory();
    private boolean hasPostData = false;

    /**
     * Must run before an instance reaches onCreate, because loadCertificates reads certAssets
     * there. The value is static, so it applies to every later instance.
     */
    public static void setCertAssets(String ... assets){
        certAssets = assets;
    }

    /**
     * Passes -1 as the result code, so startBrowser always uses startActivity and never
     * startActivityForResult.
     */
    public static void start(Context context, String url, int primaryColor, BrowserParams param) {
        startBrowser(context, url, primaryColor, param, -1);
    }

    /**
     * Back follows the same history source as the menu arrows. With post data it steps
     * VisitHistory back; goBackInHistory returns false at the first entry. Otherwise it uses
     * WebView history, except on the bundled offline page, where back closes the browser instead
     * of returning to the page that failed. In every other case close runs, which may clear
     * cookies.
     */
    public void onBackPressed() {

        if(hasPostData) {
            boolean isGoBack = goBackInHistory();

            if(isGoBack){
                return;
            }
        } else {
            if(webView.canGoBack() & !"file:///android_asset/html/offline/offline.html".equals(webView.getUrl())) {
                webView.goBack();
                return;
            }
        }

        close();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_browser);

        // Must run first, because params, url and themeStyle are read by the orientation check,
        // clearCookies and every init method. A missing parameter extra makes params null here.
        readIntent();
        if(!params.isAllowLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if(params.clearCookiesOnStart) {
            clearCookies();
        }

        initViews();
        // Runs after initViews has issued the first load. That is fine because WebView callbacks
        // arrive on the main thread after onCreate returns, so the SSL data is in place before
        // onReceivedSslError can run.
        loadCertificates();
    }

    protected void onDestroy() {
        // Null when onCreate stopped before initViews assigned the WebView. The view is paused and
        // handed to WebViewDestroyer before super.onDestroy.
        if (webView != null) {
            webView.onPause();
            WebViewDestroyer.destroyWebView(webView);
        }

        super.onDestroy();
    }

    private void clearCookies() {
        // From Lollipop on, the asynchronous removeAllCookies is used with no completion callback.
        // Older releases take the CookieSyncManager path.
        if(BrowserUtils.isLollipopOrLater()) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            clearCookiesLegacy();
        }
    }

    private void clearCookiesLegacy() {
        // On older releases CookieSyncManager must exist before CookieManager is used. The final
        // sync flushes the removals to storage.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
        cookieSyncManager.startSync();

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();

        cookieSyncManager.stopSync();
        cookieSyncManager.sync();
    }

    /**
     * 解析圖示資源
     */
    private Drawable resolveIcon(IconConfig config, int defaultResId) {

        // A resId of 0 means "not configured", so the built-in default is used. For example, a
        // default IconConfig for copy link yields btn_copylink.
        int resId;
        if(config.getResId() != 0) {
            resId = config.getResId();
        } else {
            resId = defaultResId;
        }

        return getResources().getDrawable(resId);
    }

    /**
     * 分析狀態資源
     */
    private Drawable resolveStateIcon(StateIconConfig config, int defaultResId) {

        // The normal image follows the same 0-means-default rule as resolveIcon. The pressed image
        // has no default, so 0 gives a plain drawable.
        int resId;
        if(config.getResId() != 0) {
            resId = config.getResId();
        } else {
            resId = defaultResId;
        }

        if(config.getPressedResId() == 0) {
            return getResources().getDrawable(resId);
        } else {
            StateListDrawable stateDrawable = new StateListDrawable();

            // The pressed state is added before the empty state set. StateListDrawable picks the
            // first entry that matches, and an empty set matches every state, so reversing the
            // order would hide the pressed image.
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(config.getPressedResId()));

            stateDrawable.addState(new int[0], getResources().getDrawable(resId));

            return stateDrawable;
        }
    }

    private void close() {
        // Cookies are cleared before finishing. The slide-out animation is used only when the
        // browser was launched from an Activity (useAnim); otherwise 0 requests none.
        if(params.clearCookiesOnClose) {
            clearCookies();
        }

        BrowserUtils.closeActivity(InAppBrowserActivity.this, RESULT_OK, null, useAnim ? R.anim.translate_out_to_bottom_500 : 0);
    }

    private static String getHistoryUrl(android.webkit.WebBackForwardList history, int index) {
        // Returns null when the index has no item or the lookup throws; the exception is logged,
        // not rethrown. recordHistory treats null as "nothing to compare" for that slot.
        WebHistoryItem historyItem = null;
        try {
            historyItem = history.getItemAtIndex(index);
        } catch(Exception exception) {
            BrowserUtils.logError("prvGetBackForwardUrl(): e = " + exception);
        }

        return (historyItem != null) ? historyItem.getUrl() : null;
    }

    // === [3. 內部類別] ===============================================================================================

    private static class HistoryEntry {

        /**
         * Not final, because recordHistory rewrites the URL of an entry when WebView reports a
         * different URL at the same slot.
         */
        String url;

        private HistoryEntry(String url) {
            this.url = url;
        }
    }

    /**
     * Serializable so it can travel as an intent extra; every nested config type must be
     * Serializable too. By default share, native close, the more menu, JavaScript and landscape
     * are on, and cookies are kept.
     */
    public static class BrowserParams implements Serializable {

        private boolean shareEnabled = true;
        private boolean closeNative = true;
        private boolean showMore = true;
        private boolean javascriptEnabled = true;
        private boolean allowLandscape = true;
        private StateIconConfig backIcon = new StateIconConfig();
        private IconConfig copyLinkIcon = new IconConfig();
        private StateIconConfig moreIcon = new StateIconConfig();
        private FallbackIconConfig nextIcon = new FallbackIconConfig();
        private IconConfig openUrlIcon = new IconConfig();
        private FallbackIconConfig prevIcon = new FallbackIconConfig();
        private IconConfig refreshIcon = new IconConfig();
        private FallbackIconConfig shareIcon = new FallbackIconConfig();
        /**
         * Null means keep the theme colour. initTitleText applies titleColor, and initCloseButton
         * tints the close icon with iconColor.
         */
        private Integer titleColor;
        private Integer iconColor;

        private String title;
        /**
         * A non-null value makes the first load a POST and switches back and forward navigation to
         * VisitHistory. goBackInHistory also posts it again when it returns to the first URL.
         */
        private byte[] postData;
        private boolean clearCookiesOnClose = false;
        private boolean clearCookiesOnStart = false;
        /**
         * Null leaves the text size from the layout unchanged.
         */
        private TitleTextSize titleTextSize;

        public boolean isShareEnabled() {
            return shareEnabled;
        }
        public boolean isCloseNative() {
            return closeNative;
        }
        public boolean isShowMore() {
            return showMore;
        }
        public boolean isJavascriptEnabled() {
            return javascriptEnabled;
        }
        public boolean isAllowLandscape() {
            return allowLandscape;
        }

        public BrowserParams setShareEnabled(boolean shareEnabled) {
            this.shareEnabled = shareEnabled;
            return this;
        }

        public BrowserParams setAllowLandscape(boolean allowLandscape) {
            this.allowLandscape = allowLandscape;
            return this;
        }

        public Integer getTitleColor() {
            return titleColor;
        }

        public Integer getIconColor() {
            return iconColor;
        }

        public StateIconConfig getBackIcon() {
            return backIcon;
        }
        public IconConfig getCopyLinkIcon() {
            return copyLinkIcon;
        }
        public StateIconConfig getMoreIcon() {
            return moreIcon;
        }
        public FallbackIconConfig getNextIcon() {
            return nextIcon;
        }
        public IconConfig getOpenUrlIcon() {
            return openUrlIcon;
        }
        public FallbackIconConfig getPrevIcon() {
            return prevIcon;
        }
        public IconConfig getRefreshIcon() {
            return refreshIcon;
        }
        public FallbackIconConfig getShareIcon() {
            return shareIcon;
        }

        public byte[] getPostData() {
            return postData;
        }

        public String getTitle() {
            return title;
        }

        public TitleTextSize getTitleTextSize() {
            return titleTextSize;
        }
    }

    public static class IconConfig implements Serializable {
        /**
         * 0 means unset; the resolve methods then use their built-in drawable.
         */
        private int resId = 0;

        public int getResId() {
            return resId;
        }
    }

    public static class FallbackIconConfig extends StateIconConfig implements Serializable {
        /**
         * Used only for the disabled look, through resolveResId. The inherited ids give the
         * enabled look, through resolveStateIcon.
         */
        private int fallbackResId = 0;

        public int getFallbackResId() {
            return fallbackResId;
        }
    }

    public static class StateIconConfig extends IconConfig implements Serializable {
        /**
         * Drawable for the pressed state. 0 means there is no pressed variant.
         */
        private int stateResId = 0;

        public int getPressedResId() {
            return stateResId;
        }
    }

    public static class TitleTextSize implements Serializable {
        /**
         * Passed with size to TextView.setTextSize, so unit is one of the TypedValue complex unit
         * constants.
         */
        private int unit;
        private float size;
    }

    /**
     * The back and forward list used when post data is present. currentIndex points at the page
     * being shown and is -1 while the list is empty. visit either moves the index or, like a
     * browser, drops the entries after it and appends. recordHistory rewrites entries whose URL
     * changed in WebView's own list.
     */
    private static class VisitHistory extends ArrayList<InAppBrowserActivity.HistoryEntry> {

        private int currentIndex = -1;
        /**
         * Old URLs that recordHistory saw replaced. visit ignores them afterwards, so a redirect
         * source is never added back as a new entry.
         */
        private List<String> redirectedUrls = new ArrayList<String>();
        /**
         * WebView history snapshot from the previous call. The next call compares it slot by slot
         * with the fresh copy.
         */
        private WebBackForwardList lastHistory;

        /**
         * 判斷是否有前一個頁面
         */
        private boolean hasPrevious(){
            // False at index 0 and on an empty list (-1).
            return currentIndex > 0;
        }

        /**
         * 判斷是否有下一個頁面
         */
        private boolean hasNext(){
            // On an empty list, -1 < -1 is false. On the last entry, the index equals size() - 1,
            // so it is also false.
            return currentIndex < size() - 1;
        }

        /**
         * 紀錄歷史訪問的網頁
         */
        private void recordHistory(WebView source){

            // For each slot present in both snapshots, a URL that differs means the page at that
            // slot was replaced, for example by a redirect. Given [A, B] before and [A, C] now,
            // every entry with B becomes C and B is recorded as redirected.
            WebBackForwardList currentHistory = source.copyBackForwardList();
            if(lastHistory != null) {
                for(int index = 0; index < lastHistory.getSize(); index++) {
                    String previousOldUrl = getHistoryUrl(lastHistory, index);
                    String previousNewUrl = getHistoryUrl(currentHistory, index);

                    if((previousOldUrl != null) && (previousNewUrl != null) &&
                            !previousOldUrl.equals(previousNewUrl)) {
                        for (InAppBrowserActivity.HistoryEntry historyEntry : InAppBrowserActivity.VisitHistory.this) {
                            if (historyEntry.url.equals(previousOldUrl)) {
                                historyEntry.url = previousNewUrl;
                            }
                        }

                        redirectedUrls.add(previousOldUrl);
                    }
                }
            }
            // The new snapshot becomes the baseline for the next comparison.
            lastHistory = currentHistory;
        }

        /**
         * 設定訪問的網頁
         */
        private void visit(String url){
            // Null URLs are ignored, and so are redirect sources that recordHistory already
            // replaced.
            if(url == null) {
                return;
            }

            if(redirectedUrls.contains(url)){
                return;
            }

            // A URL equal to the current entry (a reload) changes nothing. A URL equal to the next
            // or previous entry only moves the index, which covers the loadUrl calls made by
            // goBackInHistory and goForwardInHistory.
            if(currentIndex >= 0) {
                if(url.equals(get(currentIndex).url)){
                    return;
                }

                int afterIndex = currentIndex + 1;
                if((afterIndex < size()) && url.equals(get(afterIndex).url)) {
                    currentIndex = afterIndex;
                    return;
                }

                int previousIndex = currentIndex - 1;
                if((previousIndex >= 0) && url.equals(get(previousIndex).url)) {
                    currentIndex = previousIndex;
                    return;
                }

                try {
                    // Any other URL discards the forward part. For example, [A, B, C] at index 0
                    // plus a visit to D gives [A], then [A, D] at index 1. When current is the
                    // last entry, the range is empty. An IndexOutOfBoundsException is logged and
                    // the append still happens.
                    removeRange(currentIndex + 1, size());
                } catch (IndexOutOfBoundsException exception) {
                    BrowserUtils.logError("PrvVisitHisList.update(): e = " + exception);
                }
            }

            add(new InAppBrowserActivity.HistoryEntry(url));
            // The appended entry becomes the current one.
            currentIndex = size() - 1;
        }
    }

    private class BrowserChromeClient extends WebChromeClient {

        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100 and is shown directly on the bar that onPageStarted
            // makes visible.
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        public void onReceivedTitle(WebView view, String title) {
            // The page title is shown only when the caller gave no fixed title; initTitleText has
            // already set a fixed one.
            if (params.title == null) {
                ((TextView) findViewById(R.id.tvActivityTitle)).setText(title);
            }
        }
    }

    private class BrowserWebViewClient extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // Runs only in post mode. recordHistory must come before visit: when a page redirects
            // from B to C, the current entry is first rewritten to C, so visit(C) matches it and
            // adds nothing.
            if(hasPostData) {
                history.recordHistory(view);

                history.visit(url);
            }
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Share is disabled while a page loads and enabled again in onPageFinished. The arrows
            // are refreshed at both points so they follow each load.
            progressBar.setVisibility(View.VISIBLE);

            setShareEnabled(false);

            updateNavigationButtons(view);
        }

        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);

            setShareEnabled(true);

            updateNavigationButtons(view);
        }

        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            if(!loadOfflinePageIfOffline(view)){
                super.onReceivedError(view, request, error);
            }
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            if(!loadOfflinePageIfOffline(view)){
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        private boolean loadOfflinePageIfOffline(WebView view){

            // Returns true after loading the bundled offline page, so the caller skips the default
            // handling. onBackPressed checks this same URL.
            if(!BrowserUtils.isOnline(InAppBrowserActivity.this)){
                view.loadUrl("file:///android_asset/html/offline/offline.html");
                return true;
            }

            return false;
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The decision to proceed or cancel is left to SslHelper, which receives the store
            // that loadCertificates filled for the same mode. Any other mode cancels the load.
            BrowserUtils.logError("onReceivedSslError(): error = " + error);

            // 判斷 ssl error 處理
            if(useCurrentSslErrorHandling() == 1) {

                SslHelper.handleSslErrorWithCerts(handler, error, certificates);

            } else if(useCurrentSslErrorHandling() == 2) {

                SslHelper.handleSslErrorWithTrustManagers(handler, error, trustManagers);

            } else {

                // 取消載入
                handler.cancel();

            }
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean override = false;

            // Only a literal suffix is checked, so "clip.mp4?x=1" does not match and loads in the
            // page.
            if(url.endsWith(".mp4")) {
                Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                videoIntent.setDataAndType(Uri.parse(url), "video/*");
                // NEW_TASK is set because the start goes through the view's context rather than
                // this activity.
                videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    view.getContext().startActivity(videoIntent);
                } catch (ActivityNotFoundException e) {
                    BrowserUtils.logError("shouldOverrideUrlLoading(): " + e);
                }
                override = true;
            } else if (!url.startsWith("tel:") && !url.startsWith("sms:") && !url.startsWith("smsto:") &&
                    !url.startsWith("mms:") && !url.startsWith("mmsto:")) {
                if(url.startsWith("mailto:")) {
                    MailTo mailTo = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/html");
                    // EXTRA_EMAIL expects an array, so the single To value is wrapped. Cc, subject
                    // and body are passed as parsed.
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                    i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                    i.putExtra(Intent.EXTRA_CC, mailTo.getCc());
                    i.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                    InAppBrowserActivity.this.startActivity(i);
                    override = true;
                } else if(url.startsWith("https://www.facebook.com/plugins/close_popup.php")) {
                    // When closeNative is false, the encoded popup URL is loaded inside the
                    // WebView. Otherwise the keyboard is hidden and the browser closes.
                    if(!params.isCloseNative()) {
                        try {
                            view.loadUrl(BrowserUtils.encodeUrl(url));
                            override = true;
                        } catch (UnsupportedEncodingException e) {
                            BrowserUtils.logError("shouldOverrideUrlLoading(): " + e);
                        }
                    } else {
                        InputMethodManager imr = (InputMethodManager)InAppBrowserActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imr.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        InAppBrowserActivity.this.close();
                    }
                } else if(this.handleIntentUrl(view, url)) {

                    override = true;

                } else if(this.handlePlayStoreUrl(url)) {

                    override = true;

                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    BrowserUtils.logError("shouldOverrideUrlLoading(): " + e);
                }
                override = true;
            }

            if(!override) {
                override = super.shouldOverrideUrlLoading(view, url);
            }

            return override;
        }

        /**
         * A link that resolves to an activity is launched. Otherwise the page's
         * browser_fallback_url extra is loaded. A parse or launch exception is logged and false is
         * returned, so the URL falls through to default loading.
         */
        private boolean handleIntentUrl(WebView view, String url) {

            boolean handled = false;

            if(url.startsWith("intent://")) {
                try {
                    Intent i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Adding BROWSABLE and clearing the component and selector mean the page
                    // cannot name an explicit target. Only activities that match the browsable
                    // category can resolve.
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    i.setComponent(null);
                    i.setSelector(null);
                    if(getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        InAppBrowserActivity.this.startActivity(i);
                    } else {
                        String fallbackUrl = i.getStringExtra("browser_fallback_url");
                        view.loadUrl(fallbackUrl);
                    }
                    handled = true;
                } catch (Exception e) {
                    BrowserUtils.logError("prvShouldOverrideUrlLoadingIntent(): e = " + e);
                }
            }

            return handled;
        }

        private boolean handlePlayStoreUrl(String url) {

            boolean handled = false;

            if(url.contains("://play.google.com/store/apps/details?")) {
                try {
                    String query = url.substring(url.indexOf("?") + 1);
                    // The query is split on ';', so a part starting with "id=" is found only when
                    // it begins the query or follows a ';'.
                    String[] queryParts = query.split(";");
                    for(String part : queryParts) {
                        if(part.startsWith("id=")) {

                            String id = part.substring("id=".length());
                            try {

                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + id));
                                startActivity(intent);
                                handled = true;

                            } catch(ActivityNotFoundException ex) {
                                BrowserUtils.logError("prvShouldOverrideUrlLoadingPlayGoogleCom(): e = " + ex);
                            }

                            break;
                        }
                    }
                } catch(Exception e) {
                    BrowserUtils.logError("prvShouldOverrideUrlLoadingPlayGoogleCom(): e = " + e);
                }
            }

            return handled;
        }
    }

    /**
     * Adapter for the more-menu Spinner. Rows are driven by itemTypes: 0 is the back and forward
     * arrow row, 1 copy link, 2 open externally, 3 refresh. It starts as [1, 2, 3], and
     * setNavigationState inserts the arrow row once. getCount is overridden because the
     * ArrayAdapter's own item list stays empty.
     */
    private class MoreMenuAdapter extends ArrayAdapter<String> {

        private final List<Integer> itemTypes = new ArrayList<Integer>();
        /**
         * Set by setNavigationState. They decide between the enabled and disabled arrow images
         * when the dropdown is drawn.
         */
        private boolean backEnabled = false;
        private boolean forwardEnabled = false;

        private MoreMenuAdapter() {
            super(InAppBrowserActivity.this, R.layout.spinner_view);

            itemTypes.addAll(Arrays.asList(1, 2, 3));
        }

        public int getCount() {
            return itemTypes.size();
        }

        public View getDropDownView(int position, View itemView, ViewGroup parent) {

            // A recycled itemView is never reused, because the two row layouts differ; each call
            // inflates a fresh row.
            Integer viewType = itemTypes.get(position);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(viewType == 0) {
                itemView = inflater.inflate(R.layout.spinner_more_item_1, parent, false);

                ImageView petMoreItemPrevious = (ImageView) itemView.findViewById(R.id.ivPreviousPage);
                // An enabled arrow uses the state icon with its default. A disabled arrow uses the
                // config's fallbackResId or the _d default.
                if(backEnabled) {
                    petMoreItemPrevious.setImageDrawable(resolveStateIcon(params.getPrevIcon(), R.drawable.btn_arrowback));

                } else {
                    int resId = resolveResId(params.getPrevIcon(), R.drawable.btn_arrowback_d);
                    petMoreItemPrevious.setImageResource(resId);
                }

                petMoreItemPrevious.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View view) {
                                // Arrow taps use VisitHistory in post mode and WebView history
                                // otherwise, matching onBackPressed. updateSpinner is then called
                                // after the action.
                                if(hasPostData) {
                                    goBackInHistory();
                                } else {
                                    if(webView.canGoBack()) {
                                        webView.goBack();
                                    }
                                }

                                InAppBrowserActivity.this.updateSpinner();
                            }
                        }
                );

                ImageView petMoreItemNext = (ImageView) itemView.findViewById(R.id.ivNextPage);
                if(forwardEnabled) {
                    petMoreItemNext.setImageDrawable(resolveStateIcon(params.getNextIcon(), R.drawable.btn_arrownext));
                } else {
                    int i = resolveResId(params.getNextIcon(), R.drawable.btn_arrownext_d);
                    petMoreItemNext.setImageResource(i);
                }

                petMoreItemNext.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View view) {
                                if(hasPostData) {
                                    goForwardInHistory();
                                } else {
                                    if(webView.canGoForward()) {
                                        webView.goForward();
                                    }
                                }

                                InAppBrowserActivity.this.updateSpinner();
                            }
                        }
                );

                // A null listener still marks the row clickable, so taps on the row are consumed
                // here instead of selecting a Spinner item. The other rows set listeners for the
                // same reason.
                itemView.setOnClickListener(null);
            } else {
                itemView = inflater.inflate(R.layout.spinner_more_item_2, parent, false);

                View vSepTop = itemView.findViewById(R.id.vSepTop);
                // The top separator is shown only on the first row, so the copy row shows it only
                // while no arrow row has been inserted.
                vSepTop.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

                ImageView ivIcon = (ImageView)itemView.findViewById(R.id.ivIcon);
                TextView tvTitle = (TextView)itemView.findViewById(R.id.tvTitle);
                Integer i = itemTypes.get(position);
                if(i == 1) {
                    ivIcon.setImageDrawable(resolveIcon(params.getCopyLinkIcon(), R.drawable.btn_copylink));
                    tvTitle.setText(R.string.copy_url);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Copies the current page URL with an empty label.
                            BrowserUtils.copyToClipboard(MoreMenuAdapter.this.getContext(), "", webView.getUrl());
                            InAppBrowserActivity.this.updateSpinner();
                        }
                    });
                } else if(i == 2) {
                    ivIcon.setImageDrawable(resolveIcon(params.getOpenUrlIcon(), R.drawable.btn_anotheropen));
                    tvTitle.setText(R.string.open_url);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            BrowserUtils.openInExternalBrowser(view.getContext(), webView.getUrl());
                            InAppBrowserActivity.this.updateSpinner();
                        }
                    });
                } else if(i == 3) {
                    ivIcon.setImageDrawable(resolveIcon(params.getRefreshIcon(), R.drawable.btn_refresh));
                    tvTitle.setText(R.string.refresh);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            webView.reload();
                            InAppBrowserActivity.this.updateSpinner();
                        }
                    });
                }
            }

            return itemView;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // The collapsed Spinner always shows the more icon, whatever the position. The
            // built-in icon follows the theme unless params.getMoreIcon overrides it.
            if(convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.spinner_view, parent, false);
            }

            ImageView ivMore = (ImageView) convertView.findViewById(R.id.ivMore);
            int i = themeStyle == darkTheme ? R.drawable.btn_more_w : R.drawable.btn_more_b;
            Drawable drawable = resolveStateIcon(params.getMoreIcon(), i);
            ivMore.setImageDrawable(drawable);

            return convertView;
        }

        private void setNavigationState(boolean backEnabled, boolean forwardEnabled) {

            // The arrow row is inserted at the front only once. Afterwards it stays even if both
            // flags turn false, and the arrows are then drawn disabled. For example, [1, 2, 3]
            // with back enabled becomes [0, 1, 2, 3].
            if(backEnabled || forwardEnabled) {
                if(itemTypes.get(0) != 0) {
                    itemTypes.add(0, 0);
                }
            }

            this.backEnabled = backEnabled;
            this.forwardEnabled = forwardEnabled;

            // Redraws the menu with the new rows and arrow states.
            notifyDataSetChanged();
        }
    }

    // === [4. 私用函式] ===============================================================================================

    /**
     * 切換為上一個頁面
     */
    private boolean goBackInHistory(){

        // The index is moved before loading, so the URL that doUpdateVisitedHistory then passes to
        // visit equals the current entry and adds nothing. Returns false on the first entry, so
        // onBackPressed closes the browser.
        if(history.hasPrevious()){
            history.currentIndex--;
            String url = history.get(history.currentIndex).url;
            // 回到初始網址時重新送出 postData
            if(url.equals(InAppBrowserActivity.this.url)){
                webView.postUrl(url, params.postData);
            } else {
                webView.loadUrl(url);
            }

            return true;
        }

        return false;
    }

    /**
     * 切換為下一個頁面
     */
    private boolean goForwardInHistory(){

        if(history.hasNext()){
            history.currentIndex++;

            // Always loads with GET, even for the first URL. Only goBackInHistory posts the data
            // again.
            webView.loadUrl(history.get(history.currentIndex).url);
            return true;
        }

        return false;
    }

    private void updateSpinner(){
        // Called after every menu action, with the Spinner that initSpinner set up.
        SpinnerHelper.forceDetach((Spinner)findViewById(R.id.spnSpinner));
    }

    // 解析圖示資源
    private int resolveResId(FallbackIconConfig config, int defaultResId) {
        // Picks the disabled-state drawable id, as opposed to resolveStateIcon's enabled look. 0
        // means the default is used.
        if(config.getFallbackResId() != 0) {
            return config.getFallbackResId();
        } else {
            return defaultResId;
        }
    }

    /**
     * 依 ssl 錯誤處理方式載入憑證
     */
    private void loadCertificates() {
        // Fills only the store that onReceivedSslError will consult for the same mode. Mode 2
        // passes certAssets, which may still be null.
        if(useCurrentSslErrorHandling() == 1) {
            SslHelper.loadCertsFromAssets(this, "GlobalSign_Organization_Validation_CA_SHA256_G2.crt", certificates);
        } else if(useCurrentSslErrorHandling() == 2) {
            trustManagers = SslHelper.createTrustManagerFactories(this, certAssets);
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        // useAnim is true only when startBrowser was called with an Activity context. close reads
        // it again to pick the exit animation.
        useAnim = intent.getBooleanExtra(EXTRA_USE_ANIM, false);
        url = intent.getStringExtra(EXTRA_URL);
        themeStyle = intent.getIntExtra(EXTRA_PRIMARY_COLOR, defaultColor);
        // The parameter extra must be present, because params is dereferenced on the next line and
        // throughout onCreate.
        params = (BrowserParams) intent.getSerializableExtra(EXTRA_PARAMETER);

        hasPostData = (params.getPostData() != null);
    }


    private void initViews() {
        // The views and the progressBar field are set up before the first load, so the clients'
        // callbacks find them ready. With a null url nothing is loaded.
        initLayoutPadding();
        initTitleBar();
        initTitleText();
        initCloseButton();
        initShareButton();

        progressBar = (ProgressBar) findViewById(R.id.prgProgress);
        initSpinner();

        webView = (WebView) findViewById(R.id.wvWebView);

        webView.setWebChromeClient(new BrowserChromeClient());
        webView.setWebViewClient(new BrowserWebViewClient());

        SslHelper.configureWebView(webView, params.isJavascriptEnabled());

        if(url != null){

            // The first request uses POST when post data exists. goBackInHistory uses the same
            // rule when it returns to this URL.
            if(params.postData != null){
                webView.postUrl(url, params.postData);
            } else {
                webView.loadUrl(url);
            }
        }
    }
    private void initCloseButton() {
        ImageView close = (ImageView) findViewById(R.id.ivClose);
        int closeImgId;
        if(themeStyle == darkTheme) {
            closeImgId = R.drawable.btn_down_w;
        } else {
            closeImgId = R.drawable.btn_down_b;
        }

        // Uses the back icon config with a theme-based default. SRC_ATOP then tints only the drawn
        // pixels of the icon.
        close.setImageDrawable(resolveStateIcon(params.getBackIcon(), closeImgId));

        Integer color = params.getIconColor();
        if(color != null) {
            close.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                InAppBrowserActivity.this.close();
            }
        });
    }

    private void initShareButton() {

        ImageView share = (ImageView) findViewById(R.id.ivShare);
        // When share is disabled in params, the button is hidden and gets no listener. Otherwise
        // it starts with the disabled image, and onPageStarted and onPageFinished switch it.
        if(!params.isShareEnabled()) {
            share.setVisibility(View.GONE);
        } else {

            int srcId;
            if(themeStyle == darkTheme) {
                srcId = R.drawable.btn_share_w_d;
            } else {
                srcId = R.drawable.btn_share_b_d;
            }

            int resId = resolveResId(params.getShareIcon(), srcId);
            share.setImageResource(resId);

            share.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                    // One share intent per app that can handle ACTION_SEND
                    List<Intent> targetSharedIntents = new ArrayList<Intent>();

                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("text/plain");

                    //This will get all the list of apk for which share intent is available
                    List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);

                    //Scope for shared content
                    String shareSubLinkContentForEmail = webView.getUrl();
                    String shareSubLinkContentForRest = webView.getUrl();

                    if (!resInfo.isEmpty()) {

                        //iterate through list of apk for which share intent is available
                        for (ResolveInfo info : resInfo) {
                            //Mail apps get the url as html text
                            String packageName = info.activityInfo.packageName;
                            // Packages that match this test, or whose name contains "mail", get
                            // the URL as HTML-parsed text. All others get the raw URL string. Both
                            // use the page title as the subject.
                            if (TextUtils.equals(packageName, "com.google.android.gm") || packageName.contains("mail")) {

                                Intent mailShare = new Intent();
                                mailShare.setComponent(new ComponentName(packageName, info.activityInfo.name));
                                mailShare.setAction(Intent.ACTION_SEND);
                                mailShare.setType("text/plain");
                                mailShare.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareSubLinkContentForEmail));
                                mailShare.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());
                                mailShare.setPackage(packageName);
                                targetSharedIntents.add(mailShare);

                            } else {
                                //Scope for rest of apk that can send data-- Only url will be shared in this case
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareSubLinkContentForRest);
                                intent.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());
                                intent.setPackage(packageName);
                                targetSharedIntents.add(intent);

                            }
                        }

                        // The first intent is the chooser target, the rest are added as initial intents
                        if (!targetSharedIntents.isEmpty()) {

                            // The first intent becomes the chooser's base, and the rest go in as
                            // EXTRA_INITIAL_INTENTS, so every app appears once. For example, three
                            // matches give one base intent and two extras. When nothing resolves,
                            // nothing is started.
                            Intent chooserIntent = Intent.createChooser(targetSharedIntents.remove(0), "Choose app to share");
                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetSharedIntents.toArray(new Parcelable[0]));
                            startActivity(chooserIntent);
                        }
                    }

                }


            });

        }
    }

    private void initLayoutPadding() {

        // Applies only when share is shown and the more menu is hidden. In that case llXXXFunc
        // gets a 10dp end margin.
        if(params.isShareEnabled() && !params.isShowMore()) {
            new MarginHelper(findViewById(R.id.llXXXFunc)).setMargins(0, 0,
                    BrowserUtils.dpToPx(InAppBrowserActivity.this, 10), 0);
        }
    }

    private void initTitleBar() {

        // The theme sets the bar to black or white. initTitleText picks the opposite text colour.
        if (themeStyle == darkTheme) {
            findViewById(R.id.rlActivityTitle).setBackgroundResource(android.R.color.black);
        } else {
            findViewById(R.id.rlActivityTitle).setBackgroundResource(android.R.color.white);
        }
    }

    private void initSpinner() {

        Spinner spinner = (Spinner)findViewById(R.id.spnSpinner);
        // The adapter is set only when the menu is visible. updateNavigationButtons depends on
        // this through its visibility check.
        if(!params.isShowMore()) {
            spinner.setVisibility(View.GONE);
        } else {
            InAppBrowserActivity.MoreMenuAdapter petMoreMenuAdapter = new InAppBrowserActivity.MoreMenuAdapter();
            spinner.setAdapter(petMoreMenuAdapter);
        }
    }

    private void initTitleText() {

        TextView title = (TextView) findViewById(R.id.tvActivityTitle);
        if (themeStyle == darkTheme) {
            title.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            title.setTextColor(getResources().getColor(android.R.color.black));
        }

        // The theme colour is applied first, so an explicit titleColor overrides it. A fixed title
        // set here also stops onReceivedTitle from replacing it.
        Integer color = params.getTitleColor();
        if(color != null) {
            title.setTextColor(color);
        }

        String titleParam = params.getTitle();
        if(titleParam != null) {
            title.setText(titleParam);
        }

        TitleTextSize s = params.getTitleTextSize();
        if(s != null) {
            title.setTextSize(s.unit, s.size);
        }
    }

    private void setShareEnabled(boolean enabled) {

        ImageView share = (ImageView) findViewById(R.id.ivShare);
        // Runs on every page start and finish, even when initShareButton has hidden the button.
        share.setClickable(enabled);

        int srcId;
        if(enabled) {
            if(themeStyle == darkTheme) {
                srcId = R.drawable.btn_share_w;
            } else {
                srcId = R.drawable.btn_share_b;
            }

            // Enabled: the share config's resId and pressed id apply, with the theme default.
            // Disabled: only its fallbackResId applies.
            Drawable drawable = resolveStateIcon((StateIconConfig)params.getShareIcon(), srcId);
            share.setImageDrawable(drawable);
        } else {

            if(themeStyle == darkTheme) {
                srcId = R.drawable.btn_share_w_d;
            } else {
                srcId = R.drawable.btn_share_b_d;
            }

            int resId = resolveResId(params.getShareIcon(), srcId);
            share.setImageResource(resId);
        }
    }

    /**
     * 更新上一頁 & 下一頁按鈕的狀態
     */
    private void updateNavigationButtons(WebView view) {

        Spinner spinner = (Spinner)findViewById(R.id.spnSpinner);
        // When the menu is hidden no adapter was set, so returning here avoids reading an absent
        // MoreMenuAdapter.
        if(spinner.getVisibility() != View.VISIBLE) {
            return;
        }

        boolean canGoBackOrForward[] = null;
        // Uses the same history source as the arrow handlers, so the arrows match what a tap will
        // do.
        if(hasPostData) {
            canGoBackOrForward = new boolean[]{history.hasPrevious(), history.hasNext()};
        } else {
            canGoBackOrForward = new boolean[]{view.canGoBack(), view.canGoForward()};
        }

        MoreMenuAdapter menuAdapter = (MoreMenuAdapter)spinner.getAdapter();
        menuAdapter.setNavigationState(canGoBackOrForward[0], canGoBackOrForward[1]);
    }

    // === [5. 靜態函式] ===============================================================================================

    /**
     * 開啟 InAppBrowserActivity
     */
    private static void startBrowser(Context context, String url, int primaryColor, BrowserParams param, final int resultCode) {

        // An Activity context enables three things: startActivityForResult when resultCode is 0 or
        // more, the slide-in transition, and the matching exit animation in close. An application
        // context gives useAnim false, which adds NEW_TASK and skips the transition.
        final boolean useAnim = context instanceof Activity;

        Intent intent = new Intent(context, InAppBrowserActivity.class);
        intent.putExtra(EXTRA_USE_ANIM, useAnim);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_PRIMARY_COLOR, primaryColor);
        intent.putExtra(EXTRA_PARAMETER, param);

        if(resultCode >= 0 && useAnim) {
            ((Activity) context).startActivityForResult(intent, resultCode);
        } else {
            if(!useAnim) {
                // Starting an activity from a non-Activity context requires NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        // overridePendingTransition takes effect only when called right after the start call,
        // which is why it comes last.
        if(useAnim) {
            ((Activity) context).overridePendingTransition(R.anim.translate_in_from_bottom_500, R.anim.steady);
        }
    }
}
