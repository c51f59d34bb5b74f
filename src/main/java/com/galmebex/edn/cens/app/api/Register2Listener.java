/*
 * Callback for Register2Client; it receives a CategoryUpdateResult as an Object.
 */
package com.galmebex.edn.cens.app.api;

public interface Register2Listener {
    public void onRegister2Loaded(Object obj);
}
