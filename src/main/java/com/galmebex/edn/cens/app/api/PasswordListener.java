package com.galmebex.edn.cens.app.api;

/**
 * API 說明：忘記密碼
 */

public interface PasswordListener {

    /**
     * Receives the server's status from the forgot request.
     */
    public void onPasswordSent(String email);

}
