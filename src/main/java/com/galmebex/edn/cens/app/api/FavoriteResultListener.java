/*
 * Callback receiving the favorite reply plus the caller's item index and tag.
 */
package com.galmebex.edn.cens.app.api;

public interface FavoriteResultListener {
    void onFavoriteResult(Object data, int index, String tag);
}
