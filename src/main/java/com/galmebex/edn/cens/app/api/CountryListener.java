package com.galmebex.edn.cens.app.api;

/**
 * Receives the CountryListResponse built by CountryRequest, typed as Object.
 */
public interface CountryListener {
    void onCountryLoaded(Object data);
}
