/*
 * Called by CategoryApi with true after all inserts, false when nothing was updated or the check
 * failed.
 */
package com.galmebex.edn.cens.app.api;

public interface CategoryUpdateListener {
    void onUpdateChecked(boolean isUpdated);
}
