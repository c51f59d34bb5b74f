package com.galmebex.edn.cens.app.api;

/**
 * Receives the parsed KeywordSuggestions from GetKeyRequest as a plain Object, so the receiver must cast it.
 */
public interface GetKeyCallback {
    void onKeyLoaded(Object data); // 定義成功回調方法
}
