/*
 * Callback interface that receives one result as a plain Object.
 */
package com.galmebex.edn.cens.app.api;

public interface CallbackListener {
    void onResult(Object result);
}
