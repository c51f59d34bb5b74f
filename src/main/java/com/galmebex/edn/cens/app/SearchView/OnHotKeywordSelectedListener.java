/*
 * Callback that receives a popular keyword picked in HotKeywordAdapter.
 */
package com.galmebex.edn.cens.app.SearchView;

interface OnHotKeywordSelectedListener {

    // 輸入框顯示
    void onKeywordSelected(String keyword);
}
