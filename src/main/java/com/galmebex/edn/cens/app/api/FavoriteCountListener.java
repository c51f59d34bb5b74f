package com.galmebex.edn.cens.app.api;

/**
 * 會員在登入會後，取得自己收藏數目
 */


public interface FavoriteCountListener {

    /**
     * Receives the FavoriteCountResponse holding the favourite counts, typed as Object.
     */
    public void onFavoriteLoaded(Object data);

}
