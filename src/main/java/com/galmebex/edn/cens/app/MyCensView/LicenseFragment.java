/*
 * Shows a policy page in a WebView. onCreateView sets up the WebView first, then asks
 * PrivacyRequest for the page address with this fragment as the callback. When the reply has
 * status "OK", onPrivacyLoaded loads the returned URL; otherwise the WebView stays blank. The
 * WebView is bound before the request is sent, so webView is set by the time the reply is handled.
 */
package com.galmebex.edn.cens.app.MyCensView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.api.PrivacyCallback;
import com.galmebex.edn.cens.app.api.PrivacyRequest;
import com.galmebex.edn.cens.app.model.LicenseResponse;

public class LicenseFragment extends Fragment implements PrivacyCallback {

	private WebView webView;

    public LicenseFragment() {
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_license_use_terms, container, false);
        bindViews(view);
		loadLicense();
        return view;
	}

	private void loadLicense() {
        // No request is sent while the fragment is detached.
        if (isAdded()) {
            PrivacyRequest request = new PrivacyRequest(getContext(), this);
            request.fetchPrivacy(true);
        }
	}

	private void bindViews(View view) {
		webView = (WebView) view.findViewById(R.id.settings_license_use_terms_webview);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public void onPrivacyLoaded(Object object) {
        // The reply is cast to LicenseResponse, and a reply of another type throws
        // ClassCastException.
        LicenseResponse response = (LicenseResponse) object;
        if (response.getStatus().equals("OK")) {
            webView.loadUrl(response.getPrivacyUrl());
        }
	}
}
