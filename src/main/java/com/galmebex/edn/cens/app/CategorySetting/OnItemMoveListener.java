/*
 * Callback for reporting that a list item moved from one position to another.
 */
package com.galmebex.edn.cens.app.CategorySetting;

interface OnItemMoveListener {
    void onItemMoved(int fromPosition, int toPosition);
}
