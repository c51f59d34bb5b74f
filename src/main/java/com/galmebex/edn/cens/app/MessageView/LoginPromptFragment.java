/*
 * Prompts the user to log in, styled for buyers or suppliers by the identity argument, which holds
 * the localized login or supplier-login string. Tapping the login text opens the login screen for
 * that identity and flags the parent fragment to refresh on return; the not-member text, shown
 * only for buyers, opens the same screen on its register page. The identity is read in
 * onCreateContentView before the views are bound, because bindViews already compares it.
 */
package com.galmebex.edn.cens.app.MessageView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmebex.edn.cens.app.BaseFragment;
import com.galmebex.edn.cens.app.Login.LoginActivity;
import com.galmebex.edn.cens.app.MainView.MainActivity;
import com.galmebex.edn.cens.app.R;

public class LoginPromptFragment extends BaseFragment implements View.OnClickListener {

    private NestedScrollView loginScroll;
    private TextView loginText;
    private TextView notMemberText;

    private String identity;

    /**
     * identity is expected to equal getString(R.string.login) or
     * getString(R.string.supplier_login); any other string keeps the inflated default styling and
     * makes both texts do nothing when tapped.
     */
    public static LoginPromptFragment newInstance(String identity) {

        LoginPromptFragment fragment = new LoginPromptFragment();
        Bundle arguments = new Bundle();
        arguments.putString("identity", identity);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_message_buyer_supplier_login, container, false);

        readIdentity();
        bindViews(view);
        setClickListeners();

        return view;
    }

    private void readIdentity() {
        identity = getArguments().getString("identity");
    }

    private void bindViews(View view) {
        loginScroll = (NestedScrollView) view.findViewById(R.id.message_buyer_supplier_login_layout);
        loginText = (TextView) view.findViewById(R.id.message_buyer_supplier_login_txt);
        notMemberText = (TextView) view.findViewById(R.id.message_buyer_supplier_login_not_member);

        // The supplier variant recolors the background, relabels the login text and hides the
        // not-member link, which only buyers use.
        if (identity.equals(getString(R.string.supplier_login))) {
            loginScroll.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.color3));
            loginText.setText(getString(R.string.supplier_login));
            notMemberText.setVisibility(View.GONE);
        }
    }

    private void setClickListeners() {
        loginText.setOnClickListener(this);
        notMemberText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(!isAdded()) return;

        switch (v.getId()) {
            case R.id.message_buyer_supplier_login_txt:
                if (identity.equals(getString(R.string.supplier_login))) {
                    openLogin(getString(R.string.supplier_login), false);

                    // The parent flag is set right after starting the login screen so the parent
                    // can refresh when it resumes after login.
                    if(getParentFragment() instanceof SupplierMessageBaseFragment)
                        ((SupplierMessageBaseFragment) getParentFragment()).setNeedsRefresh(true);

                } else if(identity.equals(getString(R.string.login))){
                    openLogin(getString(R.string.login), false);

                    if(getParentFragment() instanceof BuyerBaseFragment)
                        ((BuyerBaseFragment) getParentFragment()).setReloadOnResume(true);
                }
                break;
            case R.id.message_buyer_supplier_login_not_member:
                if(identity.equals(getString(R.string.login)))
                    openLogin(getString(R.string.login), true);
                break;
        }
    }

    private void openLogin(String identity, boolean goToRegisterPage){
        // Only launches when attached to MainActivity, whose member data is forwarded; from any
        // other host the tap is ignored.
        if (isAdded() && getActivity() instanceof MainActivity) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.putExtra("is_from_other_pages_login", true);
            intent.putExtra("go_to_register_page",goToRegisterPage);
            intent.putExtra("identity", identity);
            intent.putExtra("category_data", ((MainActivity)getActivity()).getMember());
            startActivityForResult(intent, 11);
        }
    }
}
