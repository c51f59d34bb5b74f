/*
 * Callback for ProfileFetcher; it receives the parsed ProfileData as an Object.
 */
package com.galmebex.edn.cens.app.api;

public interface ProfileListener {
    public void onProfileLoaded(Object obj);
}
