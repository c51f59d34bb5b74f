package com.galmebex.edn.cens.app.api;

/**
 * Receives the CategoryListResponse built by CategoryRequest, typed as Object.
 */
public interface CategoryListener {
    void onCategoryLoaded(Object data);
}
