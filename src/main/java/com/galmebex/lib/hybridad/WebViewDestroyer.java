/*
 * Destroys a WebView after a delay of the zoom-controls timeout plus 1000 ms, posted to a Handler
 * on the calling thread's Looper.
 */
package com.galmebex.lib.hybridad;

import android.os.Handler;
import android.view.ViewConfiguration;
import android.webkit.WebView;

public class WebViewDestroyer {

    public static void destroyWebView(final WebView webView) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                webView.destroy();
            }
        }, ViewConfiguration.getZoomControlsTimeout() + 1000);
    }

}
