package com.galmebex.edn.cens.app.api;

/**
 * Receives the Gallery built by CategoryRequest, typed as Object.
 */
public interface CategoryListener {
    void onCategoryLoaded(Object data);
}
