/*
 * Receives a parsed search result as an Object, or an error string on failure.
 */
package com.galmebex.edn.cens.app.api;

public interface ProductSearchCallback {
    void onResult(Object data);
    void onError(String errorMessage);
}
