/*
 * Receives the result of a Reg5Api submission, typed as a plain Object.
 */
package com.galmebex.edn.cens.app.api;

public interface Reg5Callback {
    void onReg5Result(Object response);
}
