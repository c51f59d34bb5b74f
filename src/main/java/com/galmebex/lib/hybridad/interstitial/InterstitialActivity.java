/*
 * Shows an ad web page full screen in its own activity, with back, forward, open-in-browser and
 * close buttons over it. A caller hands a prepared WebView and a close callback to
 * InterstitialHolder in start, and onCreate takes that WebView back and attaches it to the layout.
 * While the activity is in the foreground it registers itself with InterstitialHolder, and it
 * unregisters on pause. A WebViewClient keeps the navigation icons and the progress spinner in
 * step with page loads. It also sends video, phone, messaging and mail links to other apps.
 */
package com.galmebex.lib.hybridad.interstitial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.Serializable;

import com.galmebex.lib.hybridad.ResourceIds;
import com.galmebex.lib.hybridad.WebViewDestroyer;
import com.galmebex.lib.hybridad.util.BrowserUtils;
import com.galmebex.lib.hybridad.util.LibUtils;

public class InterstitialActivity extends Activity {


    /**
     * Passed through the intent as a Serializable extra. Because animated defaults to true, the
     * portrait lock in onCreate applies only to an instance whose flag has been set false.
     */
    public static class InterstitialParams implements Serializable {
        private boolean animated = true;
        public boolean isAnimated() { return animated; }
    }

    private static String USE_ANIM_KEY = "useAnim";
    private static String PARAMETER_KEY = "parameter";

    private boolean useAnim;
    private InterstitialParams params;
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * The WebView and callback go to InterstitialHolder before the activity starts, because
     * onCreate and close read them back from there.
     */
    public static void start(Context context, WebView webView, InterstitialParams param, CloseCallback callback) {
        InterstitialHolder.hold(webView, callback);
        // Only an Activity context can call overridePendingTransition. Any other context, such as
        // an application context, has to start the activity with FLAG_ACTIVITY_NEW_TASK.
        boolean useAnim = context instanceof Activity;
        Intent intent = new Intent(context, InterstitialActivity.class);
        intent.putExtra(USE_ANIM_KEY, useAnim);
        intent.putExtra(PARAMETER_KEY, param);
        if (!useAnim) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The transition override takes effect only when it is called straight after
        // startActivity. Here the page slides in from the bottom over a steady background.
        if (useAnim) {
            ((Activity) context).overridePendingTransition(ResourceIds.AnimIds.translate_in_from_bottom_500, ResourceIds.AnimIds.steady);
        }
    }

    @Override
    public void onBackPressed() {
        // A press while the spinner is showing only hides the spinner and does not stop the load.
        // For example, pressing back during a load hides the spinner, and a second press then goes
        // back in history or closes the activity.
        if (hideProgress()) {
            return;
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.activity_interstitial);
        readExtras();
        if (!params.isAnimated()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setupWebView();
    }

    @Override
    protected void onDestroy() {
        // The WebView is paused before WebViewDestroyer disposes of it. If the holder gave no
        // WebView, there is nothing to release.
        if (webView != null) {
            webView.onPause();
            WebViewDestroyer.destroyWebView(webView);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Unregistering in onPause and registering again in onResume means InterstitialHolder
        // refers to this activity only while it is in the foreground.
        InterstitialHolder.unregister();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        InterstitialHolder.register(this);
    }

    private void close() {
        int openAnim = 0;
        int closeAnim = getCloseAnim(useAnim);
        // The close animation is the slide-out to the bottom only when the activity was opened
        // with animation, and 0 otherwise. The callback runs after the finish request has been
        // made.
        BrowserUtils.closeActivity(this, openAnim, null, closeAnim);
        if (InterstitialHolder.callback != null) {
            InterstitialHolder.callback.onClosed();
        }
    }

    private void readExtras() {
        Intent data = getIntent();
        useAnim = data.getBooleanExtra(USE_ANIM_KEY, false);
        params = (InterstitialParams) data.getSerializableExtra(PARAMETER_KEY);
    }

    /**
     * If the holder has no WebView, the method returns before any button gets a listener, so only
     * back-press handling works.
     */
    private void setupWebView() {
        webView = InterstitialHolder.takeWebView();
        if (webView == null) {
            return;
        }
        setupPrevButton();
        setupNextButton();

        setupOpenButton();
        setupCloseButton();
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new NavWebViewClient());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout root = (RelativeLayout) findViewById(ResourceIds.ViewIds.rlRootView);
        // Index 0 puts the WebView first among the root's children, so it is drawn underneath the
        // button and spinner views in the layout.
        root.addView(webView, 0, layoutParams);
    }

    private void setupPrevButton() {
        ImageView ivPreviousPage = (ImageView) findViewById(ResourceIds.ViewIds.ivPreviousPage);
        ivPreviousPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
    }

    private void setupNextButton() {
        ImageView ivNextPage = (ImageView) findViewById(ResourceIds.ViewIds.ivNextPage);
        ivNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        LibUtils.applyPressedEffect(ivNextPage);
    }

    private void setupOpenButton() {
        ImageView ivOpenBrowser = (ImageView) findViewById(ResourceIds.ViewIds.ivOpenBrowser);
        ivOpenBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserUtils.openInExternalBrowser(InterstitialActivity.this, webView.getUrl());
            }
        });
        LibUtils.applyPressedEffect(ivOpenBrowser);
    }

    private void setupCloseButton() {
        ImageView ivClose = (ImageView) findViewById(ResourceIds.ViewIds.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        LibUtils.applyPressedEffect(ivClose);
    }

    /**
     * Returns whether the spinner was showing. The field is set back to null so that the next
     * showProgress looks the view up again and makes it visible.
     */
    private boolean hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            progressBar = null;
            return true;
        }
        return false;
    }

    private void showProgress() {
        if (progressBar == null) {
            progressBar = (ProgressBar) findViewById(ResourceIds.ViewIds.prgProgress);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both icons are made visible. Each one shows its plain drawable when that direction is
     * possible and its _d drawable when it is not, based on the WebView that fired the event.
     */
    private void updateNavButtons(WebView focusWebView) {
        ImageView ivPreviousPage = (ImageView) findViewById(ResourceIds.ViewIds.ivPreviousPage);
        ImageView ivNextPage = (ImageView) findViewById(ResourceIds.ViewIds.ivNextPage);

        ivNextPage.setVisibility(View.VISIBLE);
        ivPreviousPage.setVisibility(View.VISIBLE);
        if (focusWebView.canGoBack()) {
            ivPreviousPage.setImageResource(ResourceIds.DrawableIds.btn_backpage);
        } else {
            ivPreviousPage.setImageResource(ResourceIds.DrawableIds.btn_backpage_d);
        }
        if (focusWebView.canGoForward()) {
            ivNextPage.setImageResource(ResourceIds.DrawableIds.btn_nextpage);
        } else {
            ivNextPage.setImageResource(ResourceIds.DrawableIds.btn_nextpage_d);
        }
    }

    private int getCloseAnim(boolean useAnim) {
        int closeAnim = useAnim ? ResourceIds.AnimIds.translate_out_to_bottom_500 : 0;
        return closeAnim;
    }

    private class NavWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // This runs at both page start and page finish, because the back/forward history can
            // change at either point.
            updateNavButtons(view);
            showProgress();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The match is on the end of the whole URL. So ".../clip.mp4" opens a video player,
            // while ".../clip.mp4?x=1" falls through and loads in the WebView.
            if (url.endsWith(".mp4")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                // The intent is started from the view's context, which may not be an Activity, so
                // it needs NEW_TASK. If no app can take it, the link is dropped silently.
                // Returning true keeps the WebView from trying to load it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no app on this device can play the video
                }
                return true;
            } else if (
                    url.startsWith(WebView.SCHEME_TEL)
                            || url.startsWith("sms:")
                            || url.startsWith("smsto:")
                            || url.startsWith("mms:")
                            || url.startsWith("mmsto:")
                    ) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no app on this device can handle the link
                }
                return true;
            } else if (url.startsWith(WebView.SCHEME_MAILTO)) {
                // The parsed mailto fields are copied into an ACTION_SEND intent, and the
                // recipient is wrapped in a one-element array as EXTRA_EMAIL expects.
                MailTo mt = MailTo.parse(url);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/html");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                intent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                intent.putExtra(Intent.EXTRA_CC, mt.getCc());
                intent.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                startActivity(intent);
                return true;
            }
            // Any other URL goes to the default WebViewClient handling, which loads it inside this
            // WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            updateNavButtons(view);
            hideProgress();
        }
    }
}
