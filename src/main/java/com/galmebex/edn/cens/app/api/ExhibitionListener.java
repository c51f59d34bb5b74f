package com.galmebex.edn.cens.app.api;

/**
 * Receives the ExhibitionResponse built by ExhibitionRequest, typed as Object.
 */
public interface ExhibitionListener {
    void onExhibitionLoaded(Object data);
}
