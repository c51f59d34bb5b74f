package com.galmebex.edn.cens.app.api;

/**
 * Receives the TradeShowListResponse built by ExhListRequest, typed as Object.
 */
public interface ExhListListener {
    void onExhListLoaded(Object data);
}
