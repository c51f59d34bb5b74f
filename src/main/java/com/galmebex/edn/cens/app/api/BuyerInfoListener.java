/*
 * Receives the loaded buyer profile as an untyped payload.
 */
package com.galmebex.edn.cens.app.api;

public interface BuyerInfoListener {
    void onLoaded(Object payload);
}
