/*
 * Shows a login prompt for either a buyer or a supplier, chosen by comparing the identity argument
 * with string resources. The supplier variant changes the background colour and label and hides
 * the not-member link. Taps start LoginActivity for a result with request code 11, and a RESULT_OK
 * for that code calls the parent's Refreshable. readIdentity runs before bindViews and
 * setListeners because both read the identity field.
 */
package com.galmebex.edn.cens.app.MyCensView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmebex.edn.cens.app.BaseFragment;
import com.galmebex.edn.cens.app.Login.LoginActivity;
import com.galmebex.edn.cens.app.MainView.MainActivity;
import com.galmebex.edn.cens.app.R;

/**
 * This class represents the buyer supplier login page.
 */

public class BuyerSupplierLoginFragment extends BaseFragment implements View.OnClickListener {

    private NestedScrollView scrollLayout;
    private TextView notMemberText;
    private TextView loginText;

    private String identity;
    private Refreshable refreshListener;

    public BuyerSupplierLoginFragment() {
    }

    /**
     * The identity should equal the text of R.string.supplier_login or R.string.login, because
     * every later choice compares against those resources.
     */
    public static BuyerSupplierLoginFragment newInstance(String identity) {
        BuyerSupplierLoginFragment fragment = new BuyerSupplierLoginFragment();
        Bundle args = new Bundle();
        args.putString("identity", identity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buyer_supplier_login, container, false);
        readIdentity();
        bindViews(view);
        setListeners();
        return view;
    }

    private void readIdentity() {
        identity = getArguments().getString("identity");
    }

    /**
     * This method gets reference of views.
     *
     * @param view This argument is an object of type View.
     */
    private void bindViews(View view) {
        scrollLayout = view.findViewById(R.id.my_cens_buyer_supplier_login_layout);
        loginText = view.findViewById(R.id.my_cens_buyer_supplier_login_txt);
        notMemberText = view.findViewById(R.id.my_cens_buyer_supplier_login_not_member);

        // Only the supplier identity restyles the page; the buyer variant keeps the layout's own
        // colour, label and link.
        if(isAdded() && identity.equals(getString(R.string.supplier_login))) {
            scrollLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color3));
            loginText.setText(getString(R.string.supplier_login));
            notMemberText.setVisibility(View.GONE);
        }
    }


    /**
     * This method sets listeners for required views.
     */
    private void setListeners() {
        loginText.setOnClickListener(this);
        notMemberText.setOnClickListener(this);

        if (isAdded()) {
            // A supplier identity under a SupplierBaseFragment takes getRefreshable; otherwise any
            // BuyerBaseFragment parent supplies getCallback, for example a supplier identity
            // hosted in a BuyerBaseFragment.
            if (identity.equals(getString(R.string.supplier_login)) && getParentFragment() instanceof SupplierBaseFragment) {
                refreshListener = ((SupplierBaseFragment)getParentFragment()).getRefreshable();
            } else if(getParentFragment() instanceof BuyerBaseFragment) {
                refreshListener = ((BuyerBaseFragment)getParentFragment()).getCallback();
            }
        }
    }

    /**
     * This method handles click event on all views of this fragment.
     *
     * @param v This argument is an object of type View.
     */
    @Override
    public void onClick(View v) {
        if(isAdded()) {
            switch (v.getId()) {
                case R.id.my_cens_buyer_supplier_login_txt: {
                    // An identity matching neither resource makes the tap do nothing.
                    if(identity.equals(getString(R.string.supplier_login))) {
                        navigateToLogin(getString(R.string.supplier_login), false);
                    } else if(identity.equals(getString(R.string.login))) {
                        navigateToLogin(getString(R.string.login), false);
                    }
                    break;
                }
                case R.id.my_cens_buyer_supplier_login_not_member: {
                    // The register path opens only for the buyer identity; for a supplier the link
                    // is already hidden.
                    if(identity.equals(getString(R.string.login))) {
                        navigateToLogin(getString(R.string.login), true);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The identity parameter, not the field, is sent as the extra; isFromRegisterText becomes
     * go_to_register_page.
     */
    private void navigateToLogin(String identity, boolean isFromRegisterText) {
        if (isAdded() && getActivity() instanceof MainActivity) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.putExtra("is_from_other_pages_login", true);
            intent.putExtra("go_to_register_page", isFromRegisterText);
            intent.putExtra("identity", identity);
            intent.putExtra("category_data", ((MainActivity)getActivity()).getMember());
            // Request code 11 must match the check in onActivityResult, or a successful login will
            // not trigger a refresh.
            startActivityForResult(intent, 11);
        }
    }

    /**
     * This method handles request after successful login.
     *
     * @param requestCode This argument is an int.
     * @param resultCode  This argument is an int.
     * @param data        This argument is an object of type Intent.
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            refreshListener.refresh();
        }
    }
}
