/*
 * Callback receiving the ProductListData page parsed by ProductListLoader, typed as Object.
 */
package com.galmebex.edn.cens.app.api;

public interface ProductListListener {
    void onProductListLoaded(Object data);
}
