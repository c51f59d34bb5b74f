/*
 * Hosts the supplier page and chooses which child fills its frame on every resume, reload tap or
 * refresh(). A login form is shown if sup_id or sup_account is empty, otherwise SupplierFragment.
 * When offline it only shows the no-connection view and leaves the current child in place.
 */
package com.galmebex.edn.cens.app.MyCensView;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.cache.AppUtils;

public class SupplierBaseFragment extends android.support.v4.app.Fragment implements View.OnClickListener, Refreshable {

    private View wifiNoConnectView;
    private ImageView reloadButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_supplier_base, container, false);
        bindViews(view);
        setListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming re-reads the network state and credentials, so a sign-in or sign-out made
        // elsewhere shows up.
        refreshSupplierState();
    }

    private void bindViews(View view) {
        wifiNoConnectView = view.findViewById(R.id.my_cens_supplier_wifi_no_connect_view);
        reloadButton = view.findViewById(R.id.wifi_no_connection_reload);
    }

    private void setListeners() {
        reloadButton.setOnClickListener(this);
    }

    private void refreshSupplierState() {
        if (isAdded()) {
            if (AppUtils.isNetworkConnected(getContext())) {
                // Either value missing counts as signed out; for example, a stored sup_id with an
                // empty sup_account still shows the login form.
                if (AppUtils.getPref(getContext(), "sup_id", "").equals("") || AppUtils.getPref(getContext(), "sup_account", "").equals("")) {
                    showFragment(BuyerSupplierLoginFragment.newInstance(getString(R.string.supplier_login)));
                } else {
                    showFragment(new SupplierFragment());
                }
                wifiNoConnectView.setVisibility(View.GONE);
            } else {
                wifiNoConnectView.setVisibility(View.VISIBLE);
            }
        }
    }

    void showFragment(android.support.v4.app.Fragment fragment) {
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        // replace removes the previous child, so each refresh rebuilds the chosen child from
        // scratch.
        t.replace(R.id.my_cens_supplier_base_fragment_framelayout, fragment);
        t.commit();
    }

    @Override
    public void refresh() {
        refreshSupplierState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_no_connection_reload:
                refreshSupplierState();
                break;
        }
    }

    /**
     * Given to the SupplierFragment child so its sign-out can trigger refreshSupplierState on this
     * fragment.
     */
    Refreshable getRefreshable() {
        return this;
    }
}
