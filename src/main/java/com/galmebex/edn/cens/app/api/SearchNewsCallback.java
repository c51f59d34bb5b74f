/*
 * Receives the result of a SearchNewsApi search, typed as a plain Object.
 */
package com.galmebex.edn.cens.app.api;

public interface SearchNewsCallback {
    void onSearchNewsResult(Object response);
}
