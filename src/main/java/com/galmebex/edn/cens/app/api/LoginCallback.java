/*
 * Callback contract that receives LoginRequest's LoginData as an untyped Object.
 */
package com.galmebex.edn.cens.app.api;

public interface LoginCallback {
    void onLoginLoaded(Object data); // 定義成功回調方法
}
