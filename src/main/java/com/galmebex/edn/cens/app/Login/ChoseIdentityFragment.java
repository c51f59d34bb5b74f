/*
 * Shows the login flow's identity choice screen with member, supplier, visitor and register-now
 * entries. The category and profile given to newInstance are stored as Serializable arguments and
 * read back when the view is created, and only the visitor path passes them on. Each identity
 * click first stores an "identity" preference and then asks the hosting LoginActivity to replace
 * this fragment. The register entry instead calls showBuyerAdvancedRegister. The register-now
 * layout is hidden only when the shared register phase is "finish".
 */
package com.galmebex.edn.cens.app.Login;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.BaseFragment;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.CategoryListResponse;
import com.galmebex.edn.cens.app.model.ProfileData;

import java.util.Locale;

public class ChoseIdentityFragment extends BaseFragment implements
        View.OnClickListener {
    private TextView  memberButton;
    private TextView visitorButton;
    private TextView supplierButton;
    private TextView registerNowButton;
    private RelativeLayout registerNowLayout;

    private ProfileData profile;
    private CategoryListResponse.CategoryLists category;

    /**
     * Packs both objects into the argument Bundle, which the fragment manager keeps when it
     * recreates the fragment. Both types must be Serializable.
     */
    public static ChoseIdentityFragment newInstance(CategoryListResponse.CategoryLists category, ProfileData profile) {
        ChoseIdentityFragment choseIdntityFragment = new ChoseIdentityFragment();
        Bundle args = new Bundle();
        args.putSerializable("category_data", category);
        args.putSerializable("profile_data", profile);
        choseIdntityFragment.setArguments(args);

        return choseIdntityFragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chose_ur_idntity, container, false);

        // The arguments are loaded before any click can happen, because the visitor branch passes
        // category and profile on.
        loadArguments();
        bindViews(view);
        bindClickListeners();

        // Uses the saved app language, or the default when none is saved, as the prefix of the
        // analytics page path. For example, a stored "en" gives a path that starts with "en/".
        String language = AppUtils.getPref(getActivity(),"lang_in_app",AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
        AnalyticsTracker.trackPageView(getActivity(),language+"/身分選擇");

        // The device locale is read only so it can be logged next to the app language.
        Locale currentLocale = getResources().getConfiguration().locale;
        Log.d("ChoseUrIdntityFragment", "APP語言"+language);
        Log.d("ChoseUrIdntityFragment", "手機當前語言"+currentLocale);

        return view;
    }

    private void loadArguments() {
        category = (CategoryListResponse.CategoryLists) getArguments().getSerializable("category_data");
        profile = (ProfileData) getArguments().getSerializable("profile_data");
    }

    private void bindViews(View view) {
        memberButton = (TextView) view.findViewById(R.id.tv_login_i_am_member);
        visitorButton = (TextView) view.findViewById(R.id.tv_login_i_am_visitor);
        supplierButton = (TextView) view.findViewById(R.id.tv_login_i_am_supplier);
        registerNowButton = (TextView) view.findViewById(R.id.tv_login_register_now);
        registerNowLayout = (RelativeLayout) view.findViewById(R.id.login_register_now_layout);

        // Any phase other than "finish", such as "step1" set by the registration flow, keeps the
        // register-now entry visible.
        if (AppConfig.getRegisterPhase().equals("finish")) {
            registerNowLayout.setVisibility(View.GONE);
        } else {
            registerNowLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindClickListeners() {
        memberButton.setOnClickListener(this);
        visitorButton.setOnClickListener(this);
        supplierButton.setOnClickListener(this);
        registerNowButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every branch checks isAdded and that the host is a LoginActivity before casting, so a
        // click after detach or inside another activity does nothing.
        switch (view.getId()) {
            // The member entry stores the identity value "buyer" and opens the member login
            // screen.
            case R.id.tv_login_i_am_member:
                if (isAdded() && getActivity() instanceof LoginActivity) {
                    // set identity flag
                    AppUtils.putPref(getContext(), "identity", "buyer");

                    MemberLoginFragment buyerLoginFragment = new MemberLoginFragment();
                    ((LoginActivity) getActivity()).replaceFragment(buyerLoginFragment);
                }
                break;
            // The supplier entry stores "supplier" before swapping in the supplier login screen.
            case R.id.tv_login_i_am_supplier:
                if (isAdded() && getActivity() instanceof LoginActivity) {
                    // set identity flag
                    AppUtils.putPref(getContext(), "identity", "supplier");
                    SupplierLoginFragment supplierLoginFragment = new SupplierLoginFragment();
                    ((LoginActivity) getActivity()).replaceFragment(supplierLoginFragment);

                }
                break;
            // Only the visitor screen receives the category and profile read from this fragment's
            // arguments.
            case R.id.tv_login_i_am_visitor:
                if (isAdded() && getActivity() instanceof LoginActivity) {
                    // set identity in App
                    AppUtils.putPref(getContext(), "identity", "visitor");
                    VisitorFragment visitorFragment = VisitorFragment.newInstance(category, profile);
                    ((LoginActivity) getActivity()).replaceFragment(visitorFragment);
                }
                break;
            // Register-now writes no identity preference. It only asks the activity to show the
            // advanced buyer register screen.
            case R.id.tv_login_register_now:
                if (isAdded() && getActivity() instanceof LoginActivity) {
                    ((LoginActivity) getActivity()).showBuyerAdvancedRegister();
                }
                break;
        }
    }
}
