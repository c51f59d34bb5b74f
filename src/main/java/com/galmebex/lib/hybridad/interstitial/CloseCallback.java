/*
 * Single-method listener that InterstitialHolder stores alongside a held WebView.
 */
package com.galmebex.lib.hybridad.interstitial;

public interface CloseCallback {
    void onClosed();
}
