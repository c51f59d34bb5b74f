/*
 * Shows one switch for push notifications, persisted as the string "true" or "false" under
 * "check_push", with no stored value treated as on. A tap first toggles the switch, which stores
 * the new value and reads the language. The tap then reaches onClick, which reads the stored value
 * back to register or unregister this device's push tag for category "All" and log an on or off
 * analytics event.
 */
package com.galmebex.edn.cens.app.MyCensView;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.google.firebase.iid.FirebaseInstanceId;
import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.FcmPush.FcmPushRegistrar;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.cache.AppPreferences;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NotificationFragment extends android.support.v4.app.Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Switch pushSwitch;
    AppPreferences prefs;
    /**
     * Push tag category sent with every register and unregister call.
     */
    private String category = "All";
    /**
     * Set in onCheckedChanged and used in onClick's analytics path.
     */
    private String language;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        prefs = AppPreferences.getInstance(getActivity());
        bindViews(view);
        // Listeners are attached before the initial setChecked below, so that call stores the same
        // value again whenever it changes the switch state.
        setListeners();

        String screenLanguage = AppUtils.getPref(getActivity(),"lang_in_app",AppConfig.LanguageConfig.languageName);
        AnalyticsTracker.trackPageView(getActivity(),screenLanguage + "/My CENS/設定/推播通知");

        if (prefs.getAsString("check_push") != null) {
            if (prefs.getAsString("check_push").equals("true")) {
                pushSwitch.setChecked(true);
            } else {
                pushSwitch.setChecked(false);
            }
        } else {
            pushSwitch.setChecked(true);
        }

        return view;
    }

    private void bindViews(View view) {
        pushSwitch = view.findViewById(R.id.my_cens_settings_notification_switch);
    }

    private void setListeners() {
        pushSwitch.setOnCheckedChangeListener(this);
        pushSwitch.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        prefs.put("check_push", String.valueOf(isChecked));
        language = AppUtils.getPref(getActivity(),"lang_in_app",AppConfig.LanguageConfig.getLanguage());
    }

    @Override
    public void onClick(View v) {
        FcmPushRegistrar registrar = new FcmPushRegistrar(getActivity());

        // Current registration token, passed only to registerTag; both calls identify the device
        // by the instance id.
        String instanceId = FirebaseInstanceId.getInstance().getToken();

        if (prefs.getAsString("check_push") != null) {
            if (prefs.getAsString("check_push").equals("true")) {
                try {
                    // The device label is URL-encoded, so the comma becomes %2C and spaces become
                    // +; an encoding failure only prints the trace and skips registration.
                    registrar.registerTag(instanceId, URLEncoder.encode(Build.MANUFACTURER + "," + Build.MODEL,"utf-8"),FirebaseInstanceId.getInstance().getId(),category);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.d("PushInstanceId-onClick","再Notification觸發-註冊+GA推播開啟");

                AnalyticsTracker.trackEvent(getActivity(), "設定", "推播", "ON", language + "/My CENS/設定/推播通知");
            } else {
                registrar.unregisterTag(FirebaseInstanceId.getInstance().getId(),category);
                Log.d("PushInstanceId-onClick","再Notification觸發-反註冊+GA推播關閉");

                AnalyticsTracker.trackEvent(getActivity(), "設定", "推播", "OFF", language + "/My CENS/設定/推播通知");
            }
        }
    }
}
