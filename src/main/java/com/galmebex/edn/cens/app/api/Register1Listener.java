/*
 * Callback for Register1Client; it receives a Register1Data as an Object.
 */
package com.galmebex.edn.cens.app.api;

public interface Register1Listener {
    public void onRegister1Loaded(Object obj);
}
