/*
 * Receives the delete-favorite result along with the code and tag given to
 * delFavoriteWithCallback.
 */
package com.galmebex.edn.cens.app.api;

public interface DelFavoriteCallback {
    void onDelFavoriteDone(Object data, int callbackCode, String callbackTag);
}
