/*
 * Receives UpdatePasswordApi's ChangePasswordResponse, including the ERROR responses, as an
 * Object.
 */
package com.galmebex.edn.cens.app.api;

public interface UpdatePasswordListener {
    void onResult(Object result);
}
