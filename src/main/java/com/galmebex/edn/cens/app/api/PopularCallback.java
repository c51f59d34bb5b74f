/*
 * Callback contract that receives PopularRequest's PopularData as an untyped Object.
 */
package com.galmebex.edn.cens.app.api;

public interface PopularCallback {
    void onPopularLoaded(Object data); // 定義成功回調方法
}
