package com.galmebex.edn.cens.app.api;

/**
 * 會員在登入會後，取得自己收藏之【產品】、【供應商】、【關鍵字】
 */

public interface FavoriteDetailListener {

    /**
     * Receives a FavoriteDetailResponse built by FavoriteDetailFetcher, typed as Object.
     */
    public void onDetailLoaded(Object detail);

}
