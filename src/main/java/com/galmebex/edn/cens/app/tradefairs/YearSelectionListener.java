/*
 * Callback through which a year picker reports the chosen year and whether the list should be
 * reloaded.
 */
package com.galmebex.edn.cens.app.tradefairs;

interface YearSelectionListener {
    void onYearSelected(String year, boolean reloading);
}
