/*
 * Static handoff of a WebView and close callback to an InterstitialActivity: hold stores both,
 * takeWebView hands the view out once, and register and unregister track the running activity
 * through a weak reference.
 */
package com.galmebex.lib.hybridad.interstitial;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class InterstitialHolder {

    static CloseCallback callback;
    private static PendingView pending;
    private static WeakReference<InterstitialActivity> activityRef;

    static void hold(WebView webView, CloseCallback closeCallback) {
        pending = new PendingView();
        pending.webView = webView;
        callback = closeCallback;
    }

    /**
     * Clears pending, so a second call returns null until hold runs again; callback stays set.
     */
    static WebView takeWebView() {
        if (pending == null) {
            return null;
        }
        WebView webView = pending.webView;
        pending = null;
        return webView;
    }

    static void register(InterstitialActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    static void unregister() {
        activityRef.clear();
        activityRef = null;
    }

    private static class PendingView {
        private WebView webView;
    }
}
