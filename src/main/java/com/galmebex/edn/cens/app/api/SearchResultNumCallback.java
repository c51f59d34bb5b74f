/*
 * Receives the result of a SearchResultNumApi count request, typed as a plain Object.
 */
package com.galmebex.edn.cens.app.api;

public interface SearchResultNumCallback {
    void onSearchResultNumResult(Object response);
}
