package com.galmebex.edn.cens.app.MainView;

import android.support.v4.app.Fragment;

/**
 * The screen side of the main tabs, driven by the presenter.
 */
public interface MainTabView {
    void showHomeActive();
    void showTradeFairsActive();
    void showMessageActive();
    void showMyCensActive();
    /**
     * Call before a show...Active method so only one tab looks active.
     */
    void resetTabIcons();
    void showMessageDot();
    void hideMessageDot();
    void showFragment(Fragment fragment);
}
