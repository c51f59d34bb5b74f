/*
 * Lets a buyer or supplier change their account password. The role comes from the intent extra
 * "identity", read before the views are bound. After binding, that role picks the header colours,
 * the account name shown (from the buy_account or sup_account preference), the photo background
 * and the analytics page path. Submitting checks both fields locally, then hands the role and both
 * passwords to UpdatePasswordApi, which reports back through onResult. A status of "OK" shows a
 * dialog that closes the screen, and "WRONG" shows the server's status text and keeps the screen
 * open.
 */
package com.galmebex.edn.cens.app.MyCensView;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.BaseActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.api.UpdatePasswordApi;
import com.galmebex.edn.cens.app.api.UpdatePasswordListener;
import com.galmebex.edn.cens.app.model.ChangePasswordResponse;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.Locale;

public class ChangePasswdActivity extends BaseActivity implements View.OnClickListener, UpdatePasswordListener {

    private ImageView backButton;
    private ImageView photoView;
    private TextView accountText;
    private TextView identityText;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private TextView submitButton;
    private String identity;
    private UpdatePasswordApi changePasswordTask;
    private RelativeLayout identityLayout;
    private String langCode;
    /**
     * Holds the last result received in onResult, where only its status and status text are read.
     */
    private ChangePasswordResponse response;
    /**
     * Inserted into the cens_member_identity format string as the role name shown under the
     * account.
     */
    private final String buyerLabel = "Buyer";
    private final String supplierLabel = "Supplier";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_change_passwd);

        // Read once here and used as the prefix of the analytics page path in applyIdentityStyle.
        langCode = AppUtils.getPref(this, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);

        readIntent();
        bindViews();
        bindListeners();
        // Must follow bindViews, because it writes into the views found there.
        applyIdentityStyle();

    }

    private void readIntent() {
        Intent intent = getIntent();
        identity = intent.getStringExtra("identity");
    }

    private void applyIdentityStyle() {
        // Only "buyer" and "supplier" are handled; any other value leaves the layout's default
        // styling and sends no page view.
        switch (identity) {
            case "buyer":
                identityLayout.setBackgroundColor(Color.WHITE);
                accountText.setTextColor(Color.BLACK);
                accountText.setText(String.format(getString(R.string.account), AppUtils.getPref(this, "buy_account", "")));

                identityText.setTextColor(ContextCompat.getColor(this, R.color.color6));
                identityText.setText(String.format(getString(R.string.cens_member_identity),buyerLabel));

                photoView.setBackgroundResource(R.drawable.an_circle_buyer_member_photo_bg);

                AnalyticsTracker.trackPageView(this, langCode + "/My CENS/買家/變更密碼");

                break;

            case "supplier":
                identityLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color3));
                accountText.setTextColor(Color.WHITE);
                accountText.setText(String.format(getString(R.string.account), AppUtils.getPref(this, "sup_account", "")));

                identityText.setTextColor(ContextCompat.getColor(this, R.color.color12));
                identityText.setText(String.format(getString(R.string.cens_member_identity),supplierLabel));

                photoView.setBackgroundResource(R.drawable.an_circle_supplier_memeber_photo_bg);

                AnalyticsTracker.trackPageView(this, langCode + "/My CENS/賣家/變更密碼");

                break;
        }
    }

    private void bindViews() {
        identityLayout = (RelativeLayout) findViewById(R.id.my_cens_change_passwd_identity_layout);
        backButton = (ImageView)findViewById(R.id.my_cens_change_passwd_back);
        photoView = (ImageView)findViewById(R.id.my_cens_change_passwd_photo);
        accountText = (TextView)findViewById(R.id.my_cens_change_passwd_account);
        identityText = (TextView)findViewById(R.id.my_cens_change_passwd_identity);
        oldPasswordInput = (EditText)findViewById(R.id.my_cens_change_passwd_enter_old_passwd);
        newPasswordInput = (EditText)findViewById(R.id.my_cens_change_passwd_enter_new_passwd);
        submitButton = (TextView)findViewById(R.id.my_cens_change_passwd_submit);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_cens_change_passwd_back:
                onBackPressed();
                break;
            case R.id.my_cens_change_passwd_submit:
                // The old password is checked first, and the new one only once the old one is
                // filled, so each tap shows at most one error dialog. Only a fully empty field
                // counts as missing here.
                if (oldPasswordInput.getText().toString().equals("")) {
                    showDialog(getResources().getString(R.string.error),getResources().getString(R.string.error_old_password), false);
                } else if (newPasswordInput.getText().toString().equals("")) {
                    showDialog(getResources().getString(R.string.error),getResources().getString(R.string.error_new_password), false);
                } else {
                    // A new API object is created on every valid submit, replacing the previous
                    // reference in changePasswordTask; this activity is passed as both the context
                    // and the listener.
                    changePasswordTask = new UpdatePasswordApi(this,this);
                    changePasswordTask.updatePassword(identity, oldPasswordInput.getText().toString(), newPasswordInput.getText().toString(), true);
                }
                break;
        }
    }

    /**
     * isBack decides whether tapping OK also finishes the activity; only the success dialog passes
     * true.
     */
    private void showDialog(String title, String message,boolean isBack) {
        new AlertDialog.Builder(this,R.style.CensThemeDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(isBack){
                            finish();
                        }

                    }
                })
                .show();
    }

    // UpdatePasswordListener

    @Override
    public void onResult(Object result) {
        // Statuses other than "OK" and "WRONG" show no dialog.
        response = (ChangePasswordResponse) result;
        if (response.getStatus().equals("OK")) {
            showDialog(getString(R.string.password_update_completed),getString(R.string.password_update_completed_description),true);
        } else if(response.getStatus().equals("WRONG")){
            showDialog(getString(R.string.error),response.getStatusText(),false);
        }
    }

    @Override
    protected Locale getLocale() {

        // Maps the stored language code to a Locale: "en" gives English, "gb" simplified Chinese
        // and "zh" traditional Chinese. Any other code returns null.
        String lang = AppUtils.getPref(this, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
        switch (lang) {

            case "en":
                return Locale.ENGLISH;

            case "gb":
                return Locale.SIMPLIFIED_CHINESE;

            case "zh":
                return Locale.TRADITIONAL_CHINESE;
        }

        return null;
    }
}
