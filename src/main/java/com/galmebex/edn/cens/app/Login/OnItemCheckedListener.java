/*
 * Callback that receives a row's position and its new checked state.
 */
package com.galmebex.edn.cens.app.Login;

public interface OnItemCheckedListener {
    void onItemChecked(int position, boolean checked);
}
