/*
 * Shows one banner image on a pager page and, on tap, records a page view and opens the banner's
 * link in the in-app browser. newInstance packs the image URL, link, ref and fromWhere into the
 * fragment arguments. onCreateView reads them back, binds the ImageView, makes this fragment its
 * click listener and starts the Glide load, in that order, because the listener and the load both
 * need the bound view and the load needs imageUrl. onClick then chooses the tracked path from
 * fromWhere and hands the stored link to InAppBrowserActivity.
 */
package com.galmebex.edn.cens.app.HomeView.banner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;

public class BannerFragment extends Fragment implements View.OnClickListener{

	/**
	 * Values travel in the argument Bundle rather than in fields, so a fragment the system
	 * recreates gets them back; the keys here must match those read in readArguments.
	 */
	public static BannerFragment newInstance(String url, String destinationUrl, String ref, String fromWhere) {
		BannerFragment fragment = new BannerFragment();
		Bundle args = new Bundle();
		args.putString("image_url", url);
		args.putString("banner_link", destinationUrl);
		args.putString("ref", ref);
		args.putString("fromWhere", fromWhere);
		fragment.setArguments(args);
		return fragment;
	}

	private ImageView bannerImage;

	/**
	 * These four are filled from the arguments each time the view is created and are read later by
	 * loadImage and onClick.
	 */
	private String imageUrl;
	private String bannerLink;
	private String ref;
	private String fromWhere;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_auto_banner, container, false);

		readArguments();
		bindViews(view);
		setListeners();
		loadImage();

		return view;
	}

	/**
	 * Reads back the four strings under the keys newInstance used; a key that was never put comes
	 * back null.
	 */
	private void readArguments() {
		imageUrl = (String) getArguments().get("image_url");
		bannerLink = (String) getArguments().get("banner_link");
		ref = (String) getArguments().get("ref");
		fromWhere = (String) getArguments().get("fromWhere");
	}

	private void bindViews(View view) {
		bannerImage = (ImageView) view.findViewById(R.id.image);
	}

	private void setListeners() {
		bannerImage.setOnClickListener(this);
	}

	/**
	 * The request is tied to this fragment's context, and the image fills bannerImage
	 * asynchronously once loaded.
	 */
	private void loadImage() {
		Glide.with(getContext()).load(imageUrl).into(bannerImage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image:
				// isAdded guards the getActivity and getContext calls below, which the preference
				// read, the tracking and the browser launch all need.
				if (isAdded()) {
					InAppBrowserActivity.BrowserParams options = new InAppBrowserActivity.BrowserParams();
					options.setShareEnabled(false);

					Log.d("BannerFragment", ref);
					Log.d("BannerFragment", fromWhere);

					// The saved language, or the default when none is stored, becomes the prefix
					// of the tracked path.
					String lang = AppUtils.getPref(getActivity(), "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);

					// The tracked path depends on the screen that shows the banner
					switch (fromWhere) {
						// A fromWhere matching neither case tracks nothing, but the browser still
						// opens below.
						case "HomeFragment":
							AnalyticsTracker.trackPageView(getActivity(), lang+"\u5ee3\u544a/\u9996\u9801 - \u5927 Banner/"+AppConfig.TRACKING_PLATFORM+"/"+ref);
							break;
						case "TradeFairsFragment":
							AnalyticsTracker.trackPageView(getActivity(), lang+"\u5ee3\u544a/\u7dda\u4e0a\u5c55\u89bd - \u5927 Banner/"+AppConfig.TRACKING_PLATFORM+"/"+ref);
							break;
					}

					// The options passed here carry the share setting turned off above.
					InAppBrowserActivity.start(getContext(), bannerLink, InAppBrowserActivity.defaultColor, options);
				}
				break;
		}
	}
}
