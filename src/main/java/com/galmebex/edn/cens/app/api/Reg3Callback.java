/*
 * Receives the result of a Reg3Api submission, typed as a plain Object.
 */
package com.galmebex.edn.cens.app.api;

public interface Reg3Callback {
    void onReg3Result(Object response);
}
