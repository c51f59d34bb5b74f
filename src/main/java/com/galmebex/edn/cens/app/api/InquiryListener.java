/*
 * Callback receiving the InquiryDetail parsed by InquiryLoader, typed as Object.
 */
package com.galmebex.edn.cens.app.api;

public interface InquiryListener {
    void onInquiryLoaded(Object data);
}
