/*
 * Receives a loaded hot-product page as an untyped payload.
 */
package com.galmebex.edn.cens.app.api;

public interface HotProductListener {
    void onLoaded(Object payload);
}
