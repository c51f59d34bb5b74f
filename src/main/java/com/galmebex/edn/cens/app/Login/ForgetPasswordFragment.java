/*
 * Lets a user request a password reset by typing an address and sending it through
 * ForgotPasswordRequester, then shows a confirmation dialog and leaves the screen. The fragment is
 * the listener for its own view clicks, for the requester's result callback and for the
 * confirmation dialog's button, so control comes back here at each step. Leaving the screen is
 * handed to the hosting LoginActivity through onBackPressed, both from the back icon and from the
 * dialog's OK button. Only an "OK" status produces visible feedback; any other status is dropped
 * without a message.
 */
package com.galmebex.edn.cens.app.Login;

import android.content.DialogInterface;
import android.os.Bundle;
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
import com.galmebex.edn.cens.app.api.ForgotPasswordRequester;
import com.galmebex.edn.cens.app.api.PasswordListener;
import com.galmebex.edn.cens.app.cache.AppUtils;

public class ForgetPasswordFragment extends BaseFragment implements DialogInterface.OnClickListener, View.OnClickListener, PasswordListener
{
	/**
	 * These view fields are null until bindViews runs inside onCreateContentView, so no handler
	 * may touch them before the view is created.
	 */
	ImageView backButton;
	EditText passwordInput;
	TextView submitButton;
	
	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_retrieve, container, false);

		bindViews(view);
		// Binding must come before registering listeners, because setClickListeners dereferences
		// the fields that bindViews fills.
		setClickListeners();
		
		// Report the screen view, prefixed with the app language
        String langApp = AppUtils.getPref(getActivity(),
                "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
		AnalyticsTracker.trackPageView(getActivity(), langApp +
                "/\u8cb7\u5bb6/\u5fd8\u8a18\u5bc6\u78bc");
		
		return view;
	}
	
    private void setClickListeners()
    {
		backButton.setOnClickListener(this);
		// The input field gets this listener too, but onClick has no case for its id, so taps on
		// it fall through the switch and do nothing.
		passwordInput.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	private void bindViews(View view)
	{
		backButton = (ImageView)view.findViewById(R.id.login_retrieve_passwd_back);
		passwordInput = (EditText)view.findViewById(R.id.login_retrieve_passwd_input);
		submitButton = (TextView)view.findViewById(R.id.login_retrieve_passwd_submit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_retrieve_passwd_back:
			// Back-button clicked. Close and don't do anything.
			if(isAdded() && getActivity() instanceof LoginActivity)
				getActivity().onBackPressed();
			
			break;
			
		case R.id.login_retrieve_passwd_submit:
			String emailAddr = passwordInput.getText().toString();
			// Only an exactly empty string is rejected here; input made of spaces passes on to the
			// requester unchanged.
			if(emailAddr.equals(""))
			{
				new AlertDialog.Builder(getContext(), R.style.CensThemeDialog)
				.setTitle(getContext().getResources().getString(R.string.error))
				.setMessage(getContext().getResources().getString(R.string.input_username_alert))
				.setPositiveButton(getContext().getResources().getString(R.string.ok), null)
				.show();
			}
			else
			{
				if(isAdded()) {
					// A new requester is created per tap, and this fragment is passed as its
					// PasswordListener so the outcome arrives in onPasswordSent.
					ForgotPasswordRequester passwordRequester = new ForgotPasswordRequester(getContext(), this);
					passwordRequester.requestPassword(passwordInput.getText().toString(), true);
				}
			}

			break;
		}
	}

	// When the ForgotPasswordRequester returned the result.
	@Override
	public void onPasswordSent(String statusString)
	{
		// isAdded is checked first because getContext is needed to build the dialog and can be
		// null once the fragment is detached.
		if(isAdded() && statusString.equals("OK"))
		{
			// This fragment receives the click of the dialog's button.
			new AlertDialog.Builder(getContext(), R.style.CensThemeDialog)
			.setTitle(getContext().getResources().getString(R.string.forgot_alert))
			.setMessage(getContext().getResources().getString(R.string.forgot_alert_1))
			.setPositiveButton(getContext().getResources().getString(R.string.ok), this)
			.show();
		}
	}

	// General Alert OK button clicked.
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The same guard as the back icon: onBackPressed is only called when the host is a
		// LoginActivity.
		if(isAdded() && getActivity() instanceof LoginActivity)
			getActivity().onBackPressed();
	}
}
