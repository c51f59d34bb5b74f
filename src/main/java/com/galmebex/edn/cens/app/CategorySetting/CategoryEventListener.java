/*
 * Callback contract for CategoryEventBus: one method per kind of selection event, each carrying
 * the selected count the sender reports.
 */
package com.galmebex.edn.cens.app.CategorySetting;

public interface CategoryEventListener {
    void onSelectAll(int totalSelectedCount);

    void onDeselectAll(int totalSelectedCount);

    void onItemSelected(int index, int totalSelectedCount);

    void onItemDeselected(int index, int totalSelectedCount);
}
