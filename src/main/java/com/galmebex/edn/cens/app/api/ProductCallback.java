/*
 * Callback contract that receives ProductRequest's ProductData as an untyped Object.
 */
package com.galmebex.edn.cens.app.api;

public interface ProductCallback {
    void onProductLoaded(Object data); // 定義成功回調方法
}
