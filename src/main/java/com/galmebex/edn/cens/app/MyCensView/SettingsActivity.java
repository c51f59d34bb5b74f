/*
 * Hosts the settings screens in one container, with a back button and a title. onCreate binds
 * views, shows SettingsFragment as the first screen and records a page view whose path starts with
 * the stored language code. Every fragment switch goes on the back stack, so back returns to the
 * previous screen until only the first one remains, and then it finishes the activity.
 */
package com.galmebex.edn.cens.app.MyCensView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.BaseActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.Locale;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        bindViews();
        bindListeners();
        showDefaultFragment();

        String lang = AppUtils.getPref(this, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
        AnalyticsTracker.trackPageView(this, lang + "/My CENS/" + "設定" + "/" + "主頁");
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.settings_back);
        titleText = (TextView) findViewById(R.id.settings_title);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    private void showDefaultFragment() {
        SettingsFragment fragment = new SettingsFragment();
        switchFragment(fragment);
    }

    /**
     * Even the first fragment is added to the back stack, which is why onBackPressed keeps one
     * entry. With the default screen plus one sub-screen the count is 2, so back pops to the
     * default.
     */
    void switchFragment(Fragment fragment) {
        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        tran.replace(R.id.settings_fragment_layout, fragment);
        tran.addToBackStack(null);
        tran.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }

        // Runs after either branch, so the title is reset to the settings string on every back
        // press, including the one that finishes the activity.
        setToolbarTitle(getString(R.string.settings));
    }

    void setToolbarTitle(String title) {
        titleText.setText(title);
    }

    @Override
    protected Locale getLocale() {

        // Maps "en", "gb" and "zh" to English, simplified Chinese and traditional Chinese; any
        // other code returns null.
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
