/*
 * Acts as the second registration step by hosting CategoryFirstFragment inside a child container,
 * handing it the category list and profile received as arguments. The fragment must be built with
 * newInstance, because onCreateView reads both objects back from the arguments bundle before
 * creating the child. The child is only added when the container holds no fragment, so a recreated
 * view reuses the child that the child fragment manager restored instead of stacking a second one.
 * Each view creation also reports a page view prefixed with the stored app language.
 */
package com.galmebex.edn.cens.app.Login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.CategorySetting.CategoryFirstFragment;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.model.ProfileData;
import com.galmebex.edn.cens.app.model.CategoryListResponse.CategoryLists;
import com.galmebex.edn.cens.app.cache.AppUtils;

public class RegistrationStep2Fragment extends Fragment
{
    private ProfileData profile;
    private CategoryLists category;

    /**
     * Both objects are stored as Serializable arguments, so they are kept when the system
     * recreates the fragment from its arguments.
     */
    public static RegistrationStep2Fragment newInstance(CategoryLists category_data, ProfileData profile_data) {
        RegistrationStep2Fragment fragment = new RegistrationStep2Fragment();
        Bundle args = new Bundle();
        args.putSerializable("category_data", category_data);
        args.putSerializable("profile_data", profile_data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_preliminary_registration_s2, container, false);

        // Arguments must be loaded first, since showCategorySelection passes the category and
        // profile fields to the child.
        loadArguments();
        // A null lookup means a first creation; after recreation the restored child is found and
        // the replace is skipped.
        if (getChildFragmentManager().findFragmentById(
                R.id.login_preliminary_registration_step2_fragment_layout) == null) {
            showCategorySelection();
        }

        // Report the screen view, prefixed with the app language
        String langApp = AppUtils.getPref(getActivity(),
                "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
        AnalyticsTracker.trackPageView(getActivity(), langApp +
                "/\u8cb7\u5bb6/\u8a3b\u518a Step2");
        return view;
    }

    private void loadArguments() {
        // getArguments is only set by newInstance, so creating this fragment any other way leaves
        // it null and this line throws.
        profile = (ProfileData) getArguments().getSerializable("profile_data");
        category = (CategoryLists) getArguments().getSerializable("category_data");
    }

    private void showCategorySelection()
    {
        replaceFragment(CategoryFirstFragment.newInstance(category, profile));
    }

    private void replaceFragment(Fragment fragment)
    {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.login_preliminary_registration_step2_fragment_layout, fragment);
        // The initial transaction is recorded on the child back stack, so popping that stack
        // removes the category fragment and leaves the container empty.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
