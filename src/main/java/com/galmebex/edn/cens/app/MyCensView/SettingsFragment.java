/*
 * Builds the settings list and routes each row tap. Language opens a single-choice dialog; the
 * notification, terms and contact rows swap a child screen into SettingsActivity with a new
 * toolbar title; rating opens the store; FAQ and onboarding start their activities. The current
 * language code is read once when the view is created and serves both as the dialog's preselected
 * item and as the prefix of analytics page paths. Picking a language stores it, updates AppConfig,
 * and restarts MainActivity while finishing the current activity.
 */
package com.galmebex.edn.cens.app.MyCensView;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.BaseFragment;
import com.galmebex.edn.cens.app.FAQ.FAQ_view;
import com.galmebex.edn.cens.app.MainView.MainActivity;
import com.galmebex.edn.cens.app.Onboarding.GuideActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.cache.AppUtils;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout languageLayout;
    private LinearLayout notificationLayout;
    private LinearLayout rateAppLayout;
    private LinearLayout licenseLayout;
    private LinearLayout contactUsLayout;
    private LinearLayout faqLayout;
    private LinearLayout onboardingLayout;
    private TextView versionText;
    /**
     * Not changed by the dialog, so events logged during a switch carry the old code.
     */
    private String languageCode;

    /**
     * Dialog row preselected for the current language; stays 0, the first row, for codes other
     * than en, zh and gb.
     */
    private int selectedLanguageIndex = 0;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Read once here for analytics paths; the switch below maps the same preference to a
        // dialog row, assuming the name and code arrays list en, zh and gb as rows 0, 1 and 2.
        languageCode = AppUtils.getPref(getActivity(),"lang_in_app",AppConfig.LanguageConfig.getLanguage());

        // 綁定目前語系
        switch (AppUtils.getPref(getContext(), "lang_in_app", AppConfig.LanguageConfig.getLanguage())) {
            case "en":
                selectedLanguageIndex = 0;
                break;
            case "zh":
                selectedLanguageIndex = 1;
                break;
            case "gb":
                selectedLanguageIndex = 2;
                break;
        }

        bindViews(view);
        setListeners();
        showVersion();
        return view;
    }

    private void bindViews(View view) {
        languageLayout = view.findViewById(R.id.settings_language_layout);
        notificationLayout = view.findViewById(R.id.settings_notification_layout);
        rateAppLayout = view.findViewById(R.id.settings_rate_this_app_layout);
        licenseLayout = view.findViewById(R.id.settings_license_use_terms_layout);
        faqLayout = view.findViewById(R.id.settings_faq_layout);
        onboardingLayout = view.findViewById(R.id.settings_onboarding_layout);
        contactUsLayout = view.findViewById(R.id.settings_contact_us_layout);
        versionText = view.findViewById(R.id.settings_version);
    }

    private void setListeners() {
        languageLayout.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        rateAppLayout.setOnClickListener(this);
        licenseLayout.setOnClickListener(this);
        contactUsLayout.setOnClickListener(this);
        faqLayout.setOnClickListener(this);
        onboardingLayout.setOnClickListener(this);
    }

    private void showVersion() {
        // The version label is fixed in code, not read from the package.
        final String version = "1.0.2";
        versionText.setText(version);
    }

    @Override
    public void onClick(View v) {
        // Terms, contact, FAQ and onboarding taps also log a page view prefixed with languageCode;
        // the other rows log nothing here.
        switch (v.getId()) {
            case R.id.settings_language_layout: {
                onLanguageRowClicked();
                break;
            }
            case R.id.settings_notification_layout: {
                openNotificationSettings();
                break;
            }
            case R.id.settings_rate_this_app_layout: {
                rateApp();
                break;
            }
            case R.id.settings_license_use_terms_layout: {
                openAgreement();

                AnalyticsTracker.trackPageView(getActivity(),languageCode + "/My CENS/設定/隱私權條款");

                break;
            }
            case R.id.settings_contact_us_layout: {
                openContactUs();

                AnalyticsTracker.trackPageView(getActivity(),languageCode + "/My CENS/設定/聯絡我們");
                break;
            }
            case R.id.settings_faq_layout: {
                startActivity(new Intent(getActivity(), FAQ_view.class));

                AnalyticsTracker.trackPageView(getActivity(),languageCode + "/My CENS/設定/常見問題");

                break;
            }
            case R.id.settings_onboarding_layout: {
                startActivity(new Intent(getActivity(), GuideActivity.class));

                AnalyticsTracker.trackPageView(getActivity(), languageCode + "/My CENS/設定/新手導覽");

                break;
            }
        }
    }

    private void onLanguageRowClicked() {
        String[] languageArray = getResources().getStringArray(R.array.multi_language_name);
        String[] languageCodeArray = getResources().getStringArray(R.array.multi_language_code);

        // Opens the dialog, which loads the name and code arrays itself.
        showLanguageDialog();
    }

    private void openNotificationSettings() {
        // The screen swap needs SettingsActivity's toolbar and container, so nothing happens under
        // another host or once the fragment is detached.
        if (isAdded() && getActivity() instanceof SettingsActivity) {
            ((SettingsActivity) getActivity()).setToolbarTitle(getString(R.string.message_notification));
            NotificationFragment notificationFragment = new NotificationFragment();
            ((SettingsActivity) getActivity()).switchFragment(notificationFragment);
        }
    }

    private void rateApp() {
        if (isAdded()) {
            // market: URI for this package, handled by an installed store app.
            Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store out of the back stack once it is left, and NEW_DOCUMENT
            // with MULTIPLE_TASK opens it as its own task entry.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // When no app handles the market: scheme, the same package page is opened over
                // http instead.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
            }
        }
    }

    private void showLanguageDialog() {
        if (isAdded()) {
            // Row i of the names array must match row i of the codes array, because the click
            // handler looks the code up by the tapped index.
            final String[] languages = getResources().getStringArray(R.array.multi_language_name);
            final String[] languageCodes = getResources().getStringArray(R.array.multi_language_code);

            android.support.v7.app.AlertDialog.Builder languageAlertDialog = new android.support.v7.app.AlertDialog.Builder(getContext(), R.style.CensThemeDialog)
                    .setTitle(getString(R.string.language))
                    .setSingleChoiceItems(languages, selectedLanguageIndex, new DialogInterface.OnClickListener() {
                        // Each tap stores the code, updates AppConfig, logs the change and
                        // restarts; picking the already-selected row still goes through the full
                        // restart.
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // 控制語系
                            AppUtils.putPref(getContext(), "lang_in_app", languageCodes[i]);

                            // 更新 appConfig
                            AppConfig.LanguageConfig.setLanguageCode(languageCodes[i]);

                            // The toast shows the stored code read back, falling back to en if
                            // nothing was stored.
                            Log.d("SettingsFragment", "i:" + languageCodes[i]);
                            Toast.makeText(getContext(), AppUtils.getPref(getContext(), "lang_in_app", "en"), Toast.LENGTH_SHORT).show();

                            // 更新 GA
                            switch (languageCodes[i]) {
                                // Example: switching from en to zh logs the event under an en/...
                                // path, since languageCode still holds the old value, then sets
                                // the display name; a code outside these three leaves the name
                                // unchanged.
                                case "zh":
                                    AnalyticsTracker.trackEvent(getActivity(), "設定", "語系", "繁體中文", languageCode + "/My CENS/設定/主頁");

                                    // 更新 Appconfig
                                    AppConfig.LanguageConfig.setLanguageName("繁體中文");
                                    break;
                                case "gb":
                                    AnalyticsTracker.trackEvent(getActivity(), "設定", "語系", "簡體中文", languageCode + "/My CENS/設定/主頁");

                                    // 更新 Appconfig
                                    AppConfig.LanguageConfig.setLanguageName("简体中文");
                                    break;
                                case "en":
                                    AnalyticsTracker.trackEvent(getActivity(), "設定", "語系", "English", languageCode + "/My CENS/設定/主頁");

                                    // 更新 Appconfig
                                    AppConfig.LanguageConfig.setLanguageName("English");
                                    break;
                            }

                            // Starting a fresh MainActivity and finishing the current activity
                            // makes the screens rebuild under the new language setting.
                            startActivity(new Intent(getContext(), MainActivity.class));
                            getActivity().finish();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        // Cancel only closes the dialog, which AlertDialog does on any button
                        // press; the stored language is untouched.
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
            languageAlertDialog.show();
        }
    }

    private void openAgreement() {
        // Same host check as openNotificationSettings; the license screen replaces the list inside
        // SettingsActivity.
        if (isAdded() && getActivity() instanceof SettingsActivity) {
            ((SettingsActivity) getActivity()).setToolbarTitle(getString(R.string.agreement));
            LicenseFragment licenseFragment = new LicenseFragment();
            ((SettingsActivity) getActivity()).switchFragment(licenseFragment);
        }
    }

    private void openContactUs() {
        // Same pattern for the contact screen.
        if (isAdded() && getActivity() instanceof SettingsActivity) {
            ((SettingsActivity) getActivity()).setToolbarTitle(getString(R.string.contactus));
            ContactUsFragment contactUsFragment = new ContactUsFragment();
            ((SettingsActivity) getActivity()).switchFragment(contactUsFragment);
        }
    }
}
