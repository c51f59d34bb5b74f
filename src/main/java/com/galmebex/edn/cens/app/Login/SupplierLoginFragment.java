/*
 * Signs a supplier in: it collects username and password, obtains a device id and sends all three
 * through VipLoginApi, with the fragment itself as the result listener. The device id comes from
 * the "device_id" preference, or from the phone when that is empty, which first requires the
 * READ_PHONE_STATE permission. On an "OK" result, onVipLoginResult stores the supplier id, account
 * name and "supplier" identity in preferences and finishes the hosting LoginActivity; any other
 * status is shown as an error dialog. The forgot-password link opens a page through
 * LoginActivity.showMyCensPage instead of a local screen.
 */
package com.galmebex.edn.cens.app.Login;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.BaseFragment;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.api.VipLoginApi;
import com.galmebex.edn.cens.app.api.VipLoginListener;
import com.galmebex.edn.cens.app.model.VipLoginData;
import com.galmebex.edn.cens.app.cache.AppUtils;

public class SupplierLoginFragment extends BaseFragment implements View.OnClickListener,VipLoginListener {

    /**
     * Compared against the status of each login response; only an exact match counts as success.
     */
    private final String SUCCESS_STATUS = "OK";

    private ImageView backButton;
    private EditText usernameInput;
    private EditText passwordInput;
    private TextView loginButton;
    private TextView forgotPasswordButton;
    /**
     * Holds the most recent response, replaced on every callback.
     */
    private VipLoginData loginResponse;
    /**
     * Keeps a reference to the latest request object; a new one is created for each login attempt.
     */
    private VipLoginApi loginRequest;

    /**
     * A public no-argument constructor lets the framework recreate the fragment after a
     * configuration change.
     */
    public SupplierLoginFragment() {

    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_supplier_login, container, false);
        bindViews(view);
        setClickListeners();

        // Report the screen view, prefixed with the app language
        String langApp = AppUtils.getPref(getActivity(),
                "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
        AnalyticsTracker.trackPageView(getActivity(), langApp +
                "/\u8ce3\u5bb6/\u767b\u5165");
        return view;
    }

    private void bindViews(View view)
    {
        backButton = (ImageView) view.findViewById(R.id.login_supplier_username_password_back);
        usernameInput = (EditText) view.findViewById(R.id.et_login_supplier_username);
        passwordInput = (EditText) view.findViewById(R.id.et_login_supplier_password);
        loginButton = (TextView) view.findViewById(R.id.tv_login_supplier_login);
        forgotPasswordButton = (TextView) view.findViewById(R.id.tv_login_supplier_forget_password);
    }

    private void setClickListeners()
    {
        backButton.setOnClickListener(this);
        usernameInput.setOnClickListener(this);
        passwordInput.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.login_supplier_username_password_back:
                if(isAdded() && getActivity() instanceof LoginActivity)
                    getActivity().onBackPressed();
                break;

            case R.id.tv_login_supplier_login:
                String username = getUsername();
                String password = getPassword();
                // An empty default marks "no stored id", which is the case tested below.
                String deviceId = AppUtils.getPref(getContext(), "device_id", "");
                if(isAdded())
                {
                    // Without a stored device id, it is read from the phone, which needs the permission
                    if (deviceId.equals("")) {
                        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            // In this branch no login is sent; the system permission prompt is
                            // shown instead, identified by request code 1.
                            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                        } else {
                            // The id read from the phone is passed straight to login and is not
                            // written back to the "device_id" preference here.
                            login(username, password, AppUtils.getDeviceId(getContext()));
                        }
                    } else
                    {
                        // A stored id is reused without asking for any permission.
                        login(username, password, deviceId);
                    }}
                break;

            case R.id.tv_login_supplier_forget_password:
                if(isAdded() && getActivity() instanceof LoginActivity)
                    ((LoginActivity)getActivity()).showMyCensPage(getString(R.string.forgotpassword));
                break;
        }
    }

    private String getUsername(){
        return usernameInput.getText().toString();
    }

    private String getPassword(){
        return passwordInput.getText().toString();
    }

    /**
     * isAdded is checked again because the request needs a context, and login can be reached from
     * more than one branch.
     */
    private void login(String username, String password, String deviceId){
        if(isAdded()) {
            loginRequest = new VipLoginApi(getContext(), this);
            loginRequest.vipLogin(username, password, deviceId, true);
        }
    }

    @Override
    public void onVipLoginResult(Object result)
    {
        // The result is ignored once the fragment is no longer attached.
        if(!isAdded())
            return;
        // The cast assumes the API always delivers a VipLoginData for this listener.
        loginResponse = (VipLoginData)result;
        String status = loginResponse.getStatus();
        if(status.equals(SUCCESS_STATUS))
        {
            AppUtils.putPref(getContext(), "sup_id", loginResponse.getData().getSupId());
            // The account name is read from the input field when the result arrives, so text
            // edited after tapping login is what gets stored.
            AppUtils.putPref(getContext(), "sup_account", getUsername());
            AppUtils.putPref(getContext(), "identity", "supplier");

            // Close the login page after a successful login
            if(isAdded() && getActivity() instanceof LoginActivity)
                getActivity().finish();
        }
        else
        {
            // The server status string itself is used as the dialog message, so the user sees
            // whatever non-OK status was returned.
            new AlertDialog.Builder(getContext(), R.style.CensThemeDialog)
                    .setTitle(getContext().getResources().getString(R.string.error))
                    .setMessage(status)
                    .setPositiveButton(getContext().getResources().getString(R.string.ok), null)
                    .show();
        }
    }
}
