/*
 * Callback for RecommendedProductFetcher; it receives a RecomPrdData as an Object.
 */
package com.galmebex.edn.cens.app.api;

public interface RecommendedProductListener {
    public void onRecommendedProductsLoaded(Object obj);
}
