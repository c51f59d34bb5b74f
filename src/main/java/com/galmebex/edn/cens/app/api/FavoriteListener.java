/*
 * Callback receiving the FollowResponse built from a favorite-insert reply.
 */
package com.galmebex.edn.cens.app.api;

public interface FavoriteListener {
    void onFollowResult(Object data);
}
