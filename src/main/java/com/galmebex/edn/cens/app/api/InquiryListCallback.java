/*
 * Delivers a loader's parsed result as a plain Object for the caller to cast.
 */
package com.galmebex.edn.cens.app.api;

public interface InquiryListCallback {
    void onResult(Object result);
}
