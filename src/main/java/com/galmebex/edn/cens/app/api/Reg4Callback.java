/*
 * Receives the result of a Reg4Api submission, typed as a plain Object.
 */
package com.galmebex.edn.cens.app.api;

public interface Reg4Callback {
    void onReg4Result(Object response);
}
