/*
 * Callback that receives the suggestion tapped in KeywordAdapter.
 */
package com.galmebex.edn.cens.app.SearchView;

interface OnKeywordClickListener {

    void onKeywordClicked(String keyword);
}
