/*
 * Callback contract that receives NewInquiryRequest's NewInquiryData as an untyped Object.
 */
package com.galmebex.edn.cens.app.api;

public interface NewInquiryCallback {
    void onNewInquiry(Object data); // 定義成功回調方法
}
