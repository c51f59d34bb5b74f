/*
 * Receives the result of a ReplyApi submission, typed as a plain Object.
 */
package com.galmebex.edn.cens.app.api;

public interface ReplyCallback {
    void onReplyResult(Object response);
}
