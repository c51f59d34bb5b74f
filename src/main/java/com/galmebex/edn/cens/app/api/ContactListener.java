package com.galmebex.edn.cens.app.api;

/**
 * Receives the ContactResponse built by ContactRequest, typed as Object.
 */
public interface ContactListener {
    void onContactSent(Object data);
}
