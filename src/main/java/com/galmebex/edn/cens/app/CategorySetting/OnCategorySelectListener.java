/*
 * Callback a list uses to report which category position was picked; SecondCategoryFragment
 * implements it to open the next level.
 */
package com.galmebex.edn.cens.app.CategorySetting;

interface OnCategorySelectListener {
    void onCategorySelected(int position);
}
