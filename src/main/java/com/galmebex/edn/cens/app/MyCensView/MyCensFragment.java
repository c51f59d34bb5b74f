/*
 * Hosts a two-page pager, buyer first and supplier second, with a tab strip kept in step with it
 * in both directions. The stored "identity" preference chooses the opening page. Moving to a page
 * writes that identity back only when the matching side has a stored id or account. The settings
 * button opens SettingsActivity, resuming asks MainActivity to refresh messages when online, and
 * refresh() tells the pager adapter to re-check its pages.
 */
package com.galmebex.edn.cens.app.MyCensView;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.BaseFragment;
import com.galmebex.edn.cens.app.MainView.MainActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.Locale;

/**
 * This fragment holds the buyer page and the supplier page
 */
public class MyCensFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener, View.OnClickListener, Refreshable {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView settingsButton;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_cens, container, false);
        // Views must be bound before setListeners, which attaches the listeners and the adapter to
        // them.
        bindViews(view);
        setListeners();

        // 測試語系變化
        Locale locale = getResources().getConfiguration().locale;

        // Debug output only: compares the JVM default locale, the resource configuration locale
        // and the in-app language preference.
        Log.d("MYCENS--", "Locale = " + Locale.getDefault().toLanguageTag());
        Log.d("MYCENS--", "curLocale = " + locale);
        Log.d("MYCENS--", "AppLocale = " + AppUtils.getPref(getActivity(),"lang_in_app",AppConfig.LanguageConfig.getLanguage()));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Message refresh lives on MainActivity, so it is skipped when the fragment is hosted
        // elsewhere or the device is offline.
        if (isAdded() && getActivity() instanceof MainActivity) {
            if (AppUtils.isNetworkConnected(getContext())) {
                ((MainActivity) getActivity()).refreshMessages();
            }
        }
    }

    private void bindViews(View view) {
        tabLayout = view.findViewById(R.id.my_cens_tablayout);
        viewPager = view.findViewById(R.id.my_cens_viewpager);
        settingsButton = view.findViewById(R.id.my_cens_settings);
    }

    private void setListeners() {
        settingsButton.setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(this);
        // The adapter uses the child fragment manager so the pages belong to this fragment; with
        // identity "visitor" or any other value, neither branch runs and the pager stays on page
        // 0.
        if (isAdded()) {
            MyCensPagerAdapter adapter = new MyCensPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapter);
            if (AppUtils.getPref(getContext(), "identity", "visitor").equals("buyer")) {
                viewPager.setCurrentItem(0);
            } else if (AppUtils.getPref(getContext(), "identity", "visitor").equals("supplier")) {
                viewPager.setCurrentItem(1);
            }
        }
    }

    /**
     * Records the identity for a page only if that side has credentials: position 0 needs a
     * non-empty buy_id or buy_account, position 1 a non-empty sup_id or sup_account. For example,
     * moving to page 1 with both supplier values empty leaves "identity" as it was.
     */
    private void updateIdentity(int position) {
        if (isAdded()) {
            if (position == 0 && (!AppUtils.getPref(getContext(), "buy_id", "").equals("") || !AppUtils.getPref(getContext(), "buy_account", "").equals(""))) {
                AppUtils.putPref(getContext(), "identity", "buyer");
            } else if (position == 1 && (!AppUtils.getPref(getContext(), "sup_id", "").equals("") || !AppUtils.getPref(getContext(), "sup_account", "").equals(""))) {
                AppUtils.putPref(getContext(), "identity", "supplier");
            }
        }
    }

    // Tab selected: show its page and remember the matching identity
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Moving the pager fires onPageSelected, which selects this same tab again; that lands in
        // the empty onTabReselected, so the two listeners do not loop.
        viewPager.setCurrentItem(tab.getPosition());
        updateIdentity(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    // Page selected: select the matching tab
    @Override
    public void onPageSelected(int position) {
        // Swiping therefore also reaches onTabSelected, and through it updateIdentity.
        tabLayout.getTabAt(position).select();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_cens_settings: {
                if (isAdded()) {
                    startActivity(new Intent(getContext(), SettingsActivity.class));
                }
                break;
            }
        }
    }

    @Override
    public void refresh() {
        // FragmentPagerAdapter keeps its existing page fragments here because getItemPosition is
        // not overridden; only the pager's bookkeeping is re-checked.
        viewPager.getAdapter().notifyDataSetChanged();
    }
}
