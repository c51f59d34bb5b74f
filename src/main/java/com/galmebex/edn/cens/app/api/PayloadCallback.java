/*
 * Single-method callback that delivers an untyped payload when loading finishes.
 */
package com.galmebex.edn.cens.app.api;

public interface PayloadCallback {
    void onLoaded(Object payload);
}
