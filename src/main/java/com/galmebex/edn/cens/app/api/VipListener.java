/*
 * Receives the Homepage object that VipApi builds from a parsed VIP reply.
 */
package com.galmebex.edn.cens.app.api;

public interface VipListener {
    void onVipResult(Object result);
}
