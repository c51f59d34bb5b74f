/*
 * Shows the signed-in buyer's account page and keeps its follow counts current. Creation binds the
 * views, wires one click handler and records a page view. Each resume starts a FavoriteFetcher
 * request, and the result comes back through onFavoriteLoaded, which fills four count labels. Taps
 * open the profile editor, the password change screen, the advanced-registration login or
 * FollowingActivity with a list type. Sign-out clears the buyer preferences and then asks the
 * parent's Refreshable to rebuild; that Refreshable is set only when the parent is a
 * BuyerBaseFragment.
 */
package com.galmebex.edn.cens.app.MyCensView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.BaseFragment;
import com.galmebex.edn.cens.app.Login.LoginActivity;
import com.galmebex.edn.cens.app.MainView.MainActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.api.FavoriteFetcher;
import com.galmebex.edn.cens.app.api.FavoriteCountListener;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.FavoriteCountResponse;
import com.galmebex.edn.cens.app.model.CategoryListResponse;

/**
 * This class represents the buyer profile Page.
 */
public class BuyerProfileFragment extends BaseFragment implements View.OnClickListener, FavoriteCountListener {

    /**
     * Extra name that FollowingActivity receives to choose a list; the next four constants are the
     * values sent under it, one per follow category.
     */
    private final String typeKey = "following_type";
    private final String countKey = "following_count";
    private final String productsKey = "following_products";
    private final String companiesKey = "following_companies";
    private final String keywordsKey = "following_keywords";
    private final String categoriesKey = "following_product_categories";
    private final String fromOtherPagesLoginKey = "is_from_other_pages_login";
    /**
     * Extra name carrying the member data from MainActivity.getMember, sent to both LoginActivity
     * and FollowingActivity.
     */
    private final String categoryDataKey = "category_data";

    private ImageView profileImage;
    private ImageView advancedRegistrationImage;
    private CardView advancedRegistrationLayout;
    private LinearLayout followingProductsLayout;
    private LinearLayout followingCompaniesLayout;
    private LinearLayout followingKeywordsLayout;

    private TextView identityText;
    private TextView profileText;
    private TextView accountText;
    private TextView followingProductsCountText;
    private TextView followingCompaniesCountText;
    private TextView followingKeywordsCountText;
    private TextView followingCategoriesText;
    private TextView changePasswordText;
    private TextView changePasswordSignOutText;

    /**
     * Replaced by a new instance on every initPresenter call, so only the latest request's
     * presenter is referenced here.
     */
    private FavoriteFetcher profilePresenter;
    private FavoriteCountResponse profileResponse;
    private Refreshable refreshListener;

    /**
     * Read from preferences in bindViews; the value "0", which is also the default when nothing is
     * stored, keeps the advanced-registration card visible.
     */
    private String registrationStatus = "0";
    /**
     * These hold the last counts returned by the server as strings; they stay "0" until a response
     * passes the "OK" check in onFavoriteLoaded.
     */
    private String productsCount = "0";
    private String companiesCount = "0";
    private String keywordsCount = "0";
    private String categoriesCount = "0";

    public BuyerProfileFragment() {
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buyer, container, false);
        // bindViews must run first, because setListeners and setIdentityText dereference the
        // fields it assigns.
        bindViews(view);
        setListeners();
        setIdentityText();

        // The stored app language, or the default language if none is stored, becomes the first
        // segment of the page-view path.
        String langKeyForGA = AppUtils.getPref(getActivity(),
                "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);;

        AnalyticsTracker.trackPageView(getActivity(),
                langKeyForGA + "/My CENS/買家/主頁");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume, not once in onCreateContentView, refreshes the follow counts after the
        // user returns from FollowingActivity, where they may have changed.
        initPresenter();
    }

    /**
     * This method initiates the API call
     */
    private void initPresenter() {
        // The guard skips the request when the fragment is detached, since getContext would then
        // give no usable context.
        if (isAdded()) {
            profilePresenter = new FavoriteFetcher(getContext(), this);
            profilePresenter.fetch(true);
        }
    }

    /**
     * This method gets reference of all the fields.
     * It also sets visibility of relevant views.
     *
     * @param view This argument is an object of type View.
     */
    private void bindViews(View view) {

        identityText = view.findViewById(R.id.my_cens_member_buyer_identity);
        profileText = view.findViewById(R.id.my_cens_member_buyer_my_profile_txt);
        profileImage = view.findViewById(R.id.my_cens_member_buyer_my_profile_img);
        advancedRegistrationImage = view.findViewById(R.id.my_cens_member_buyer_advanced_registration_img);
        advancedRegistrationLayout = view.findViewById(R.id.my_cens_member_buyer_advanced_registration_layout);
        changePasswordText = view.findViewById(R.id.my_cens_member_buyer_change_password_txt);
        changePasswordSignOutText = view.findViewById(R.id.my_cens_member_buyer_change_password_sign_out_txt);
        accountText = view.findViewById(R.id.my_cens_member_buyer_account);
        followingProductsCountText = view.findViewById(R.id.my_cens_member_buyer_edit_my_following_prds_count);
        followingCompaniesCountText = view.findViewById(R.id.my_cens_member_buyer_edit_my_following_comps_count);
        followingKeywordsCountText = view.findViewById(R.id.my_cens_member_buyer_edit_my_following_keywords_count);
        followingCategoriesText = view.findViewById(R.id.my_cens_member_buyer_edit_my_following_categories);

        followingProductsLayout = view.findViewById(R.id.my_cens_member_buyer_edit_my_following_prds_count_layout);
        followingCompaniesLayout = view.findViewById(R.id.my_cens_member_buyer_edit_my_following_comps_count_layout);
        followingKeywordsLayout = view.findViewById(R.id.my_cens_member_buyer_edit_my_following_keywords_count_layout);

        // The account label is formatted with the stored buyer account, or with an empty string
        // when none is stored.
        if (isAdded()) {
            accountText.setText(String.format(getString(R.string.account),
                    AppUtils.getPref(getContext(), "buy_account", "")));

            registrationStatus = AppUtils.getPref(getContext(),
                    "registration_status", "0");

            // A stored "0", or no stored value at all, shows the card; any other value such as "1"
            // hides it.
            if (registrationStatus.equals("0")) {
                advancedRegistrationLayout.setVisibility(View.VISIBLE);
            } else {
                advancedRegistrationLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This method sets listeners for required views.
     */
    private void setListeners() {
        profileText.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        advancedRegistrationImage.setOnClickListener(this);
        changePasswordText.setOnClickListener(this);
        changePasswordSignOutText.setOnClickListener(this);

        followingProductsLayout.setOnClickListener(this);
        followingCompaniesLayout.setOnClickListener(this);
        followingKeywordsLayout.setOnClickListener(this);
        followingCategoriesText.setOnClickListener(this);

        // The parent's callback is captured once here; a different parent leaves refreshListener
        // null, and sign-out then skips the refresh.
        if (isAdded() && getParentFragment() instanceof BuyerBaseFragment) {
            refreshListener = ((BuyerBaseFragment)getParentFragment()).getCallback();
        }
    }

    private void setIdentityText() {
        // The identity label always shows the fixed word "buyer" inside the localized template.
        identityText.setText(String.format(getString(R.string.cens_member_identity), "buyer"));
    }

    /**
     * This is a click handler for all views on this fragment.
     *
     * @param v This argument is an object of type View.
     */
    @Override
    public void onClick(View v) {
        // Handles every listener set in setListeners; the profile image and the profile text share
        // one case.
        switch (v.getId()) {
            case R.id.my_cens_member_buyer_my_profile_img:
            case R.id.my_cens_member_buyer_my_profile_txt: {
                if (isAdded()) {
                    Intent goToIntent = new Intent(getContext(), EditProfileActivity.class);
                    startActivity(goToIntent);
                }
                break;
            }

            case R.id.my_cens_member_buyer_advanced_registration_img: {
                if (isAdded()) {
                    // The advanced registration login opens only when AppUtils.isNetworkConnected passes;
                    // otherwise the tap does nothing.
                    if (AppUtils.isNetworkConnected(getContext())) {
                        Intent goToIntent = new Intent(getContext(), LoginActivity.class);
                        // These three flags and the member data tell LoginActivity where the
                        // request came from and which page to open.
                        goToIntent.putExtra("is_from_mycens_login", true);
                        goToIntent.putExtra(fromOtherPagesLoginKey, true);
                        goToIntent.putExtra("go_to_buyer_advanced_register_page", true);
                        goToIntent.putExtra(categoryDataKey, ((MainActivity) getActivity()).getMember());
                        startActivity(goToIntent);
                    }
                }
                break;
            }

            case R.id.my_cens_member_buyer_change_password_txt: {
                if (isAdded()) {
                    Intent intent = new Intent(getContext(), ChangePasswdActivity.class);
                    intent.putExtra("identity", "buyer");
                    startActivity(intent);
                }
                break;
            }

            case R.id.my_cens_member_buyer_edit_my_following_prds_count_layout: {
                openFollowing(productsKey);
                break;
            }

            case R.id.my_cens_member_buyer_edit_my_following_comps_count_layout: {
                openFollowing(companiesKey);
                break;
            }

            case R.id.my_cens_member_buyer_edit_my_following_keywords_count_layout: {
                openFollowing(keywordsKey);
                break;
            }

            case R.id.my_cens_member_buyer_edit_my_following_categories: {
                // The member data needed by FollowingActivity comes from MainActivity, so the
                // category list opens only under that host.
                if (isAdded() && getActivity() instanceof MainActivity) {
                    openFollowingWithCategory(categoriesKey, ((MainActivity)getActivity()).getMember());
                }
                break;
            }

            case R.id.my_cens_member_buyer_change_password_sign_out_txt: {
                if (isAdded() && isAdded()) {
                    // Sign-out first empties the buyer id and account so the buyer session is gone
                    // whichever branch follows.
                    AppUtils.putPref(getContext(), "buy_id", "");
                    AppUtils.putPref(getContext(), "buy_account", "");
                    // When both the supplier id and account are empty, no one is signed in, so
                    // identity is cleared and login opens; for example, a sup_account of "x"
                    // instead makes "supplier" the active identity.
                    if (AppUtils.getPref(getContext(), "sup_id", "").equals("") &&
                            AppUtils.getPref(getContext(), "sup_account", "").equals("")) {
                        AppUtils.putPref(getContext(), "identity", "");
                        navigateToLogin();
                    } else {
                        AppUtils.putPref(getContext(), "identity", "supplier");
                    }
                    // The parent refreshes in both branches so it can rebuild for the new
                    // identity.
                    if (refreshListener != null) {
                        refreshListener.refresh();
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    private void navigateToLogin() {
        // Login needs MainActivity's member data, so nothing happens under any other host.
        if (isAdded() && getActivity() instanceof MainActivity) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.putExtra(categoryDataKey, ((MainActivity)getActivity()).getMember());
            startActivity(intent);
        }
    }

    /**
     * Only the type extra is sent, unlike openFollowingWithCategory, which also sends the member
     * data.
     */
    private void openFollowing(String type) {
        if (isAdded()) {
            Intent intent = new Intent(getContext(), FollowingActivity.class);
            intent.putExtra(typeKey, type);
            startActivity(intent);
        }
    }

    private void openFollowingWithCategory(String type, CategoryListResponse category) {
        if (isAdded()) {
            Intent intent = new Intent(getContext(), FollowingActivity.class);
            intent.putExtra(typeKey, type);
            intent.putExtra(categoryDataKey, category);
            startActivity(intent);
        }
    }

    /**
     * This is a callback method from the listener attached to the presenter.
     * This method is executed when data from API is returned.
     * It gets the {@link FavoriteCountResponse} object.
     *
     * @param favoriteResponse This argument is an object of type Object.
     */
    @Override
    @SuppressLint("StringFormatInvalid")
    public void onFavoriteLoaded(Object favoriteResponse) {
        // Stored before the isAdded check, so the last response is kept even when the fragment is
        // detached.
        profileResponse = (FavoriteCountResponse) favoriteResponse;

        // A response whose getBannerId is not "OK" leaves every label and count field unchanged.
        if (isAdded() && profileResponse.getBannerId().equals("OK")) {
            productsCount = profileResponse.getSlots().getProductCount();
            followingProductsCountText.setText(productsCount);

            companiesCount = profileResponse.getSlots().getCompanyCount();
            followingCompaniesCountText.setText(companiesCount);

            keywordsCount = profileResponse.getSlots().getKeywordCount();
            followingKeywordsCountText.setText(keywordsCount);

            categoriesCount = profileResponse.getSlots().getCategoryCount();
            // The category count is placed inside a localized sentence rather than shown as a bare
            // number like the other three.
            followingCategoriesText.setText(String.format(getString(R.string.mycens_edit2, new Object[0]), categoriesCount));
        }
    }
}
