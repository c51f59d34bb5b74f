/*
 * Callback for RecommendationFetcher; it receives the parsed MatchNotice as an Object.
 */
package com.galmebex.edn.cens.app.api;

public interface RecommendationListener {
    public void onRecommendationsLoaded(Object obj);
}
