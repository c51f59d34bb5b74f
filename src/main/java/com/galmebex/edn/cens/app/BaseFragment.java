/*
 * Sends view creation for every subclass through one abstract hook: onCreateView passes its
 * inflater, container and saved state unchanged to onCreateContentView and returns what it gives
 * back.
 */
package com.galmebex.edn.cens.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments: each builds its view in onCreateContentView.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    /**
     * Its result becomes the fragment's root view.
     */
    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
