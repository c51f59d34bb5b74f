/*
 * Callback contract that hands a loaded result to the receiver as an untyped Object.
 */
package com.galmebex.edn.cens.app.api;

// 定義一個回調接口
public interface DataCallback {
    void onDataLoaded(Object data); // 定義成功回調方法
}
