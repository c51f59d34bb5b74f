/*
 * Runs the buyer login screen. It reads the typed username and password, gets a device id, sends
 * them through LoginRequest, and handles the answer in the LoginCallback method onLoginLoaded. A
 * device id cached in the "device_id" preference is used directly. Otherwise the READ_PHONE_STATE
 * permission is checked, requested if needed, and the login resumes from
 * onRequestPermissionsResult. On an "OK" status, the buyer id is decrypted with a key taken from
 * the same response, several preferences are saved, and the hosting LoginActivity is finished. The
 * register entries shown depend on the shared register and setting phases.
 */
package com.galmebex.edn.cens.app.Login;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.BaseFragment;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.api.LoginCallback;
import com.galmebex.edn.cens.app.api.LoginRequest;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.cache.CryptoUtil;
import com.galmebex.edn.cens.app.model.LoginData;

public class MemberLoginFragment extends BaseFragment implements
        View.OnClickListener, LoginCallback {

    /**
     * Only a status exactly equal to this value counts as a successful login. Any other status
     * leaves the screen open and stores nothing.
     */
    private final String successCode = "OK";

    private ImageView backButton;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private TextView loginButton;
    private TextView forgetPasswordText;
    private TextView registerNowText;
    private LinearLayout advancedRegisterLayout;
    private RelativeLayout registerNowLayout;

    /**
     * Each login click creates a new LoginRequest with this fragment as its callback. The last
     * response is kept in loginResponse.
     */
    private LoginRequest loginTask;
    private LoginData loginResponse;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buyer_login, container, false);

        bindViews(view);
        bindClickListeners();
        // Runs after bindViews because it changes the visibility of two bound layouts.
        updateRegisterVisibility();


        String language = AppUtils.getPref(getActivity(),"lang_in_app",AppConfig.LanguageConfig.DEFAULT_LANGUAGE);

        AnalyticsTracker.trackPageView(getActivity(),language+"/買家/登入");

        return view;
    }

    private void bindViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.member_login_member_password_back);
        usernameEdit = (EditText) view.findViewById(R.id.et_member_login_member_username);
        passwordEdit = (EditText) view.findViewById(R.id.et_member_login_member_password);
        loginButton = (TextView) view.findViewById(R.id.tv_member_login_cens_member_login);
        forgetPasswordText = (TextView) view.findViewById(R.id.tv_member_login_forget_password);
        registerNowText = (TextView) view.findViewById(R.id.tv_member_login_register_now);
        registerNowLayout = (RelativeLayout) view.findViewById(R.id.member_login_register_now_layout);
        advancedRegisterLayout = (LinearLayout) view.findViewById(R.id.tv_member_login_advanced_register_layout);
    }

    /**
     * The setting-phase check runs second, so it wins. With both phases at "finish", the first
     * block shows the advanced entry and the second hides it again, leaving neither entry visible.
     */
    private void updateRegisterVisibility() {
        // show either the register-now entry or the advanced register entry depending on the register phase
        if (isAdded()) {
            if (AppConfig.getRegisterPhase().equals("finish")) {
                registerNowLayout.setVisibility(View.GONE);
                advancedRegisterLayout.setVisibility(View.VISIBLE);
            } else {
                registerNowLayout.setVisibility(View.VISIBLE);
                advancedRegisterLayout.setVisibility(View.GONE);
            }

            // hide both register entries once the setting phase is finished
            if (AppConfig.getSettingPhase().equals("finish")) {
                registerNowLayout.setVisibility(View.GONE);
                advancedRegisterLayout.setVisibility(View.GONE);
            }
        }
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        registerNowText.setOnClickListener(this);
        advancedRegisterLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Each branch except login also requires a LoginActivity host before acting.
        switch (view.getId()) {
            case R.id.member_login_member_password_back:
                if (isAdded() && getActivity() instanceof LoginActivity) {
                    // The back arrow hands off to the activity's own back handling instead of
                    // popping a fragment here.
                    getActivity().onBackPressed();
                }
                break;

            case R.id.tv_member_login_register_now:
                if (isAdded() && getActivity() instanceof LoginActivity) {
                    ((LoginActivity) getActivity()).showBuyerAdvancedRegister();
                }
                break;

            case R.id.tv_member_login_forget_password:
                if (isAdded() && getActivity() instanceof LoginActivity) {
                    ForgetPasswordFragment forgetPasswordFragment = new ForgetPasswordFragment();
                    ((LoginActivity) getActivity()).replaceFragment(forgetPasswordFragment);
                }
                break;

            case R.id.tv_member_login_cens_member_login:
                // Username, password and the cached device id are read before the isAdded check.
                // An empty string means no id has been cached yet.
                String username = getUsername();
                String pwd = getPassword();
                String deviceId = AppUtils.getPref(getContext(),"device_id","");

                if (isAdded()) {
                    if (deviceId.equals("")) {
                        // the device id is read from the phone state, which needs the permission first
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            // The result callback ignores request code 1 and reads only the first
                            // grant result to decide whether login continues.
                            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                        } else {
                            // When the permission is already held, the id is read from the device
                            // and the login is sent at once.
                            deviceId = AppUtils.getDeviceId(getContext());
                            login(username, pwd, deviceId);
                        }
                    } else {
                        login(username, pwd, deviceId);
                    }
                }
                break;

            // The advanced register entry asks the activity to show the identity screen.
            case R.id.tv_member_login_advanced_register_layout:
                if (isAdded() && getActivity() instanceof LoginActivity) {
                    ((LoginActivity) getActivity()).showIdentityFragment();
                }
                break;
        }
    }

    private String getUsername() {
        return usernameEdit.getText().toString();
    }

    private String getPassword() {
        return passwordEdit.getText().toString();
    }


    /**
     * Does nothing when the fragment is detached. Otherwise it sends one request per call.
     */
    private void login(String username, String password, String deviceId) {
        if (isAdded()) {
            loginTask = new LoginRequest(getContext(), this);
            loginTask.login(username, password, deviceId, true);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String deviceId = AppUtils.getDeviceId(getContext());
                login(getUsername(), getPassword(), deviceId);
            }
        }
    }


    @Override
    public void onLoginLoaded(Object content) {
        loginResponse = (LoginData) content;
        String status = loginResponse.getStatus();
        if (isAdded() && status.equals(successCode)) {
            String encrypted = loginResponse.getData().getBuyIdData();

            String buyerId = "";
            String buyerIdData = encrypted;
            // The key comes from the server's buy id data and must be set before the buy id is
            // decrypted. If decryption throws, the stack trace is printed and an empty buyer id is
            // still saved below.
            CryptoUtil.setKey(buyerIdData);
            try {
                buyerId = CryptoUtil.decrypt(loginResponse.getData().getBuyId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // set buyer_id_data from server
            AppUtils.putPref(getContext(), "buyer_id_data", Uri.encode(buyerIdData, "UTF-8"));

            // set decrypted buyer id
            AppUtils.putPref(getContext(), "buy_id", buyerId);

            // set user account in App
            AppUtils.putPref(getContext(), "buy_account", getUsername());

            // set identity in App
            AppUtils.putPref(getContext(), "identity", "buyer");

            // Only the values "0" and "1" are copied. Any other registration status leaves the
            // previous "registration_status" preference unchanged.
            if (loginResponse.getData().getRegistrationStatus().equals("0")) {
                // app record reg step is 0
                AppUtils.putPref(getContext(), "registration_status", "0");
            } else if (loginResponse.getData().getRegistrationStatus().equals("1")) {
                // app record reg step is 1
                AppUtils.putPref(getContext(), "registration_status", "1");
            }

            if (isAdded() && getActivity() instanceof LoginActivity) {
                // Finishing the activity ends the whole login flow, but only after every
                // preference above has been written.
                getActivity().finish();
            }
        }
    }
}
