/*
 * Shows the final registration screen, whose start button records the user as a buyer and moves
 * the registration phase to "finish". When hosted by LoginActivity, the button then tells the
 * activity to clear the advanced registration and show its simple fragment. A page view with the
 * app language prefix is reported each time the view is created.
 */
package com.galmebex.edn.cens.app.Login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.cache.AppUtils;

public class RegistrationStep3Fragment extends Fragment implements View.OnClickListener {
	private TextView startButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_preliminary_registration_s3, container, false);
		bindViews(view);
		// Listeners are set after binding because setClickListeners uses the startButton field
		// that bindViews assigns.
		setClickListeners();

		// Report the screen view, prefixed with the app language
        String langApp = AppUtils.getPref(getActivity(),
                "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
		AnalyticsTracker.trackPageView(getActivity(), langApp +
                "/\u8cb7\u5bb6/\u8a3b\u518a Step3");
		
		return view;
	}
	
	private void bindViews(View view) {
		startButton = (TextView) view.findViewById(R.id.login_preliminary_registration_step3_start_exploring);
	}
	
	private void setClickListeners() {
		startButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_preliminary_registration_step3_start_exploring:
            // The preference and the registration phase are written before the host check, so they
            // change even if the activity calls below are skipped.
            AppUtils.putPref(getContext(), "identity", "buyer");
            AppConfig.setRegisterPhase("finish");

            if(isAdded() && getActivity() instanceof LoginActivity)
            {
                // The cast is guarded by the instanceof check above, so it cannot fail here.
                LoginActivity loginActivity = (LoginActivity)getActivity();
                loginActivity.clearAdvancedRegister();
                loginActivity.showSimpleFragment();
            }
			break;
		}
	}
}
