/*
 * Callback contract that receives PrivacyRequest's LicenseResponse as an untyped Object.
 */
package com.galmebex.edn.cens.app.api;

public interface PrivacyCallback {
    void onPrivacyLoaded(Object data); // 定義成功回調方法
}
