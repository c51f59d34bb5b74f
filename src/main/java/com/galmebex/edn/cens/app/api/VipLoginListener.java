/*
 * Receives VipLoginApi's VipLoginData, both for parsed logins and for ERROR results.
 */
package com.galmebex.edn.cens.app.api;

public interface VipLoginListener {
    void onVipLoginResult(Object result);
}
