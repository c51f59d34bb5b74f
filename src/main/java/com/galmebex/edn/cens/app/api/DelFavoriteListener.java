package com.galmebex.edn.cens.app.api;

/**
 * Receives the DelFavoriteResponse built by DelFavoriteRequest, typed as Object.
 */
public interface DelFavoriteListener {
    void onDelFavorite(Object data);
}
