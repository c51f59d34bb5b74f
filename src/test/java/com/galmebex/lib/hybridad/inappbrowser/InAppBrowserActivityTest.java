/*
 * Starts InAppBrowserActivity from the intent its own start method sends from a plain host
 * activity, then fires the WebView's client callbacks by hand, since Robolectric's WebView loads
 * nothing. The checks read views, started intents, the clipboard and the shadow's goBack,
 * goForward and reload counters. Each test builds a fresh browser through open().
 */
package com.galmebex.lib.hybridad.inappbrowser;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmebex.lib.hybridad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppBrowserActivityTest {

    /**
     * about:blank keeps every load off the network.
     */
    private static final String URL = "about:blank";

    /**
     * JUnit creates a new instance for each test, so every test gets its own host and its own
     * queue of started intents.
     */
    private Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    // Starts the browser as the library's start method does: the intent it sends from the calling activity
    private InAppBrowserActivity open(InAppBrowserActivity.BrowserParams params) {
        // start only sends an intent from the host; Robolectric does not launch it, so the test
        // catches the intent and builds the activity from it.
        InAppBrowserActivity.start(host, URL, InAppBrowserActivity.defaultColor, params);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();
    }

    private WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.wvWebView);
    }

    @Test
    public void bannerTapOpensPageWithTitleAndCloses() {
        InAppBrowserActivity browser = open(new InAppBrowserActivity.BrowserParams().setShareEnabled(false));
        ShadowWebView web = shadowOf(webView(browser));
        assertEquals(URL, web.getLastLoadedUrl());
        // With sharing disabled, the share icon is GONE.
        assertEquals(View.GONE, browser.findViewById(R.id.ivShare).getVisibility());

        // The title text is updated only through this chrome-client callback.
        web.getWebChromeClient().onReceivedTitle(webView(browser), "Trade show");
        assertEquals("Trade show", ((TextView) browser.findViewById(R.id.tvActivityTitle)).getText().toString());

        browser.findViewById(R.id.ivClose).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void phoneLinkWithoutADialerKeepsTheBrowserOpen() {
        InAppBrowserActivity browser = open(new InAppBrowserActivity.BrowserParams());
        shadowOf(browser.getApplication()).checkActivities(true); // an intent no app takes throws, as on a device
        // Returning true means the browser consumed the tel link even though no app took the
        // intent, and it stays open.
        assertTrue(shadowOf(webView(browser)).getWebViewClient().shouldOverrideUrlLoading(webView(browser), "tel:+88621234567"));
        assertFalse(browser.isFinishing());
    }

    @Test
    public void shareAndMoreMenuActions() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "com.example.chat";
        app.activityInfo.name = "Share";
        // This registers a target so that a text/plain ACTION_SEND resolves to an app.
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(send, app);
        InAppBrowserActivity browser = open(new InAppBrowserActivity.BrowserParams());
        ShadowWebView web = shadowOf(webView(browser));
        // Back is possible and forward is not. The counts below show one goBack and no goForward
        // after both navigation buttons are clicked.
        web.setCanGoBack(true);
        web.getWebViewClient().onPageFinished(webView(browser), URL);

        browser.findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose text is the current page URL.
        assertEquals(URL, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        Spinner spinner = (Spinner) browser.findViewById(R.id.spnSpinner);
        FrameLayout parent = new FrameLayout(browser);
        // Drop-down rows are built straight from the adapter with a throwaway parent. The
        // assertions fix the order: 0 is navigation, 1 copies the URL, 2 opens outside, and 3
        // reloads.
        View navigation = spinner.getAdapter().getDropDownView(0, null, parent);
        navigation.findViewById(R.id.ivPreviousPage).performClick();
        navigation.findViewById(R.id.ivNextPage).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(0, web.getGoForwardInvocations());

        spinner.getAdapter().getDropDownView(1, null, parent).performClick();
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        spinner.getAdapter().getDropDownView(2, null, parent).performClick();
        Intent outside = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(URL, outside.getDataString());

        spinner.getAdapter().getDropDownView(3, null, parent).performClick();
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void showsOfflinePageWhenLoadFailsWithoutConnection() throws Exception {
        InAppBrowserActivity browser = open(new InAppBrowserActivity.BrowserParams());
        ShadowWebView web = shadowOf(webView(browser));
        // A null active network means no connection, so the following load error switches to the
        // bundled offline page.
        shadowOf((ConnectivityManager) browser.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        web.getWebViewClient().onReceivedError(webView(browser), -2, "offline", URL);

        assertEquals("file:///android_asset/html/offline/offline.html", web.getLastLoadedUrl());
        // This confirms that the offline page the browser loads actually exists, non-empty, in the
        // library's assets.
        assertTrue(browser.getAssets().open("html/offline/offline.html").available() > 0);
    }

    @Test
    public void mailtoLinkGoesToMailApp() {
        InAppBrowserActivity browser = open(new InAppBrowserActivity.BrowserParams());

        // The mailto recipient and its subject query become the send intent's EXTRA_EMAIL and
        // EXTRA_SUBJECT.
        boolean handled = shadowOf(webView(browser)).getWebViewClient()
                .shouldOverrideUrlLoading(webView(browser), "mailto:sales@example.com?subject=Inquiry");

        assertTrue(handled);
        Intent mail = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("sales@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Inquiry", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
