/*
 * Receives an inquiry status result together with the caller's integer tag.
 */
package com.galmebex.edn.cens.app.api;

public interface InquiryStatusListener {
    void onLoaded(Object payload, int tag);
}
