/*
 * Fans out category selection changes to every registered listener through one static list shared
 * by the whole process. Listeners join with addListener and leave with removeListener. Each notify
 * method calls the matching callback on each listener in registration order, on the calling
 * thread, and passes its arguments through unchanged.
 */
package com.galmebex.edn.cens.app.CategorySetting;

import java.util.ArrayList;
import java.util.List;

public class CategoryEventBus {

    /**
     * Static, so a registration outlives any single screen until it is removed; a listener added
     * twice is stored twice and gets each event twice.
     */
    private static List<CategoryEventListener> listeners = new ArrayList<>();

    public static void addListener(CategoryEventListener listener) {
        listeners.add(listener);
    }

    public static void notifyItemSelected(int index, int totalSelectedCount) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onItemSelected(index, totalSelectedCount);
        }
    }

    public static void notifyItemDeselected(int index, int totalSelectedCount) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onItemDeselected(index, totalSelectedCount);
        }
    }

    public static void notifySelectAll(int totalSelectedCount) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onSelectAll(totalSelectedCount);
        }
    }

    public static void notifyDeselectAll(int totalSelectedCount) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onDeselectAll(totalSelectedCount);
        }
    }

    public static void removeListener(CategoryEventListener listener) {
        // indexOf matches by equals and only the first occurrence is removed; a listener that was
        // never added is ignored.
        int index = listeners.indexOf(listener);
        if (index >= 0) {
            listeners.remove(index);
        }
    }
}
