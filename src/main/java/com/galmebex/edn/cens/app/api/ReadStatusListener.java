/*
 * Callback receiving the ReadStatusData parsed by ReadStatusLoader, typed as Object.
 */
package com.galmebex.edn.cens.app.api;

public interface ReadStatusListener {
    void onReadStatusLoaded(Object data);
}
