/*
 * Shows the signed-in supplier account with change-password and sign-out actions. Sign-out clears
 * the stored supplier credentials, then sets "identity" to buyer when buyer credentials remain, or
 * clears it and opens login. It finally calls the parent SupplierBaseFragment's refresh so the
 * parent swaps this screen for the login form. The Refreshable comes from the parent during
 * setListeners, so refresh is skipped when the fragment is hosted by any other parent.
 */
package com.galmebex.edn.cens.app.MyCensView;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.BaseFragment;
import com.galmebex.edn.cens.app.Login.LoginActivity;
import com.galmebex.edn.cens.app.MainView.MainActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.cache.AppUtils;

public class SupplierFragment extends BaseFragment implements View.OnClickListener {

    private TextView changePasswordText;
    private TextView signOutText;
    private TextView accountText;
    private Refreshable refreshable;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_supplier, container, false);

        bindViews(view);
        setListeners();

        // The page-view path is prefixed with the in-app language preference, defaulting to
        // AppConfig's language name.
        String language = AppUtils.getPref(getActivity(),"lang_in_app",AppConfig.LanguageConfig.languageName);
        AnalyticsTracker.trackPageView(getActivity(),language + "/My CENS/賣家/主頁");

        return view;
    }

    private void bindViews(View view) {
        changePasswordText = view.findViewById(R.id.my_cens_member_supplier_change_password_txt);
        signOutText = view.findViewById(R.id.my_cens_member_supplier_change_password_sign_out_txt);
        accountText = view.findViewById(R.id.my_cens_member_supplier_account);

        if (isAdded()) {
            // Fills the account format string with the stored sup_account, or an empty string if
            // none is stored.
            accountText.setText(String.format(getString(R.string.account), AppUtils.getPref(getContext(), "sup_account", "")));
        }
    }

    private void setListeners() {
        changePasswordText.setOnClickListener(this);
        signOutText.setOnClickListener(this);

        if (isAdded() && getParentFragment() instanceof SupplierBaseFragment) {
            refreshable = ((SupplierBaseFragment) getParentFragment()).getRefreshable();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_cens_member_supplier_change_password_sign_out_txt: {
                if (isAdded()) {
                    // Credentials are cleared before refresh so the parent's check finds sup_id
                    // empty and shows the login form.
                    AppUtils.putPref(getContext(),"sup_id", "");
                    AppUtils.putPref(getContext(),"sup_account", "");

                    // Buyer counts as signed out only when buy_id and buy_account are both empty;
                    // then identity is cleared and login opens, otherwise identity falls back to
                    // buyer.
                    if (AppUtils.getPref(getContext(), "buy_id", "").equals("") && AppUtils.getPref(getContext(), "buy_account", "").equals("")) {
                        AppUtils.putPref(getContext(),"identity", "");
                        goToLogin();
                    } else {
                        AppUtils.putPref(getContext(),"identity", "buyer");
                    }

                    if (refreshable != null) {
                        refreshable.refresh();
                    }
                }
                break;
            }

            case R.id.my_cens_member_supplier_change_password_txt: {
                if (isAdded()) {
                    Intent intent = new Intent(getContext(), ChangePasswdActivity.class);
                    // Marks the request as the supplier account through the identity extra.
                    intent.putExtra("identity", "supplier");
                    startActivity(intent);
                }
                break;
            }
        }
    }

    private void goToLogin() {
        // Login is only started from MainActivity, whose member data is passed along as
        // category_data.
        if (isAdded() && getActivity() instanceof MainActivity) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.putExtra("category_data", ((MainActivity) getActivity()).getMember());
            startActivity(intent);
        }
    }
}
