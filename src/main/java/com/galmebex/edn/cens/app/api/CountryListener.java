package com.galmebex.edn.cens.app.api;

/**
 * Receives the AdCampaign built by CountryRequest, typed as Object.
 */
public interface CountryListener {
    void onCountryLoaded(Object data);
}
