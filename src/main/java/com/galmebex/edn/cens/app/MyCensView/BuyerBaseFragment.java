/*
 * Hosts either a buyer login screen or a buyer profile screen in a child container, choosing again
 * each time it resumes, is told to refresh, or its reload button is tapped. The choice rests on
 * two saved preferences, buy_id and buy_account: if either is empty the login fragment is shown,
 * otherwise the profile. Without a network connection no child is swapped and a no-connection view
 * holding the reload button is shown instead.
 */
package com.galmebex.edn.cens.app.MyCensView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.cache.AppUtils;

public class BuyerBaseFragment extends Fragment implements View.OnClickListener, Refreshable {

    private View wifiNoConnectView;
    private ImageView reloadButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_buyer_base, container, false);
        initViews(v);
        setListeners();

        return v;
    }

    /**
     * Re-checking on every resume means a change to the saved buyer preferences is picked up when
     * the user comes back to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshContent();
    }

    private void initViews(View view) {
        wifiNoConnectView = view.findViewById(R.id.my_cens_buyer_wifi_no_connect_view);
        reloadButton = (ImageView)view.findViewById(R.id.wifi_no_connection_reload);
    }

    private void setListeners() {
        reloadButton.setOnClickListener(this);
    }

    private void refreshContent() {
        // Skips refreshing unless isAdded() is true.
        if (!isAdded()) {
            return;
        }
        // The network state is checked first; when offline the current child stays in place and
        // only the overlay appears, so the reload button re-runs this whole check.
        if (AppUtils.isNetworkConnected(getContext())) {
            if (AppUtils.getPref(getContext(), "buy_id", "").equals("") || AppUtils.getPref(getContext(), "buy_account", "").equals("")) {
                BuyerSupplierLoginFragment fragment = BuyerSupplierLoginFragment.newInstance(getString(R.string.login));
                switchContent(fragment);
            } else {
                BuyerProfileFragment fragment = new BuyerProfileFragment();
                switchContent(fragment);
            }
            wifiNoConnectView.setVisibility(View.GONE);
        } else {
            wifiNoConnectView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Uses the child fragment manager, so the new fragment lives inside this fragment's container,
     * and since nothing is added to a back stack it simply replaces the previous child.
     */
    void switchContent(Fragment fragment) {
        FragmentTransaction tran = getChildFragmentManager().beginTransaction();
        tran.replace(R.id.my_cens_buyer_base_fragment_framelayout, fragment);
        tran.commit();
    }

    @Override
    public void refresh() {
        refreshContent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_no_connection_reload:
                refreshContent();
                break;
        }
    }

    /**
     * Exposes this fragment as a Refreshable so that code holding it can trigger refreshContent
     * through refresh().
     */
    Refreshable getCallback() {
        return this;
    }
}
