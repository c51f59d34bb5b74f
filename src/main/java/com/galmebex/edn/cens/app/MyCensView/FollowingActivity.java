/*
 * Shows one of the user's followed lists (products, companies, keywords or product categories),
 * chosen by the "following_type" intent extra. onCreate reads that type, starts the matching
 * network request, then binds views and sets the title and visible buttons. The list fragment is
 * built only when the request answers. Product, company and keyword data come from
 * FavoriteDetailFetcher through onDetailLoaded, and category data comes from ProfileFetcher
 * through onProfileLoaded plus a serialized category list in the intent. In category mode the
 * activity also listens to CategoryEventBus to keep the title count current, and it sends the
 * selection through Register2Client on confirm.
 */
package com.galmebex.edn.cens.app.MyCensView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.CategorySetting.CategoryEventBus;
import com.galmebex.edn.cens.app.CategorySetting.CategoryEventListener;
import com.galmebex.edn.cens.app.CategorySetting.CategoryFirstFragment;
import com.galmebex.edn.cens.app.CategorySetting.SecondCategoryFragment;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.api.DelFavoriteListener;
import com.galmebex.edn.cens.app.api.DelFavoriteRequest;
import com.galmebex.edn.cens.app.api.FavoriteDetailFetcher;
import com.galmebex.edn.cens.app.api.FavoriteDetailListener;
import com.galmebex.edn.cens.app.api.ProfileFetcher;
import com.galmebex.edn.cens.app.api.ProfileListener;
import com.galmebex.edn.cens.app.api.Register2Client;
import com.galmebex.edn.cens.app.api.Register2Listener;
import com.galmebex.edn.cens.app.model.DelFavoriteResponse;
import com.galmebex.edn.cens.app.model.CategoryUpdateResult;
import com.galmebex.edn.cens.app.model.CategoryListResponse;
import com.galmebex.edn.cens.app.model.ProfileData;
import com.galmebex.edn.cens.app.model.FavoriteDetailResponse;

import java.util.List;

public class FollowingActivity extends AppCompatActivity implements View.OnClickListener, CategoryEventListener, ProfileListener, Register2Listener, DelFavoriteListener, FavoriteDetailListener {

    private ImageView backButton;
    private TextView titleText;
    private TextView titleCountText;
    private TextView confirmButton, cancelButton, deleteAllButton;
    private FollowingProductsFragment productsFragment;
    private FollowingCompaniesFragment companyFragment;
    private FollowingKeywordsFragment keywordsFragment;
    private CategoryFirstFragment categoryFragment;
    /**
     * Holds one of the KEY_ values below. Every switch on it uses those keys, and the TYPE_ codes
     * are used only for the fetch request.
     */
    private String followingType;
    private final String KEY_FOLLOWING_TYPE = "following_type";
    private final String KEY_FOLLOWING_COUNT = "following_count";
    private final String KEY_PRODUCTS = "following_products";
    private final String KEY_COMPANIES = "following_companies";
    private final String KEY_KEYWORDS = "following_keywords";
    private final String KEY_PRODUCT_CATEGORIES = "following_product_categories";
    private final String KEY_CATEGORY_DATA = "category_data";
    private final String TYPE_PRODUCTS = "1";
    private final String TYPE_COMPANIES = "2";
    private final String TYPE_KEYWORDS = "3";
    /**
     * Set only in category mode, from the intent; it is passed to the category fragment and
     * returned by getCategorySource.
     */
    private CategoryListResponse categorySource;
    /**
     * Profile returned by ProfileFetcher. Its interesting list is the source of every category
     * count and is part of what confirm sends.
     */
    private ProfileData categoryResponse;
    private ProfileFetcher categoryPresenter;
    private FavoriteDetailFetcher companiesFragment;
    private FavoriteDetailResponse followingData;
    private FrameLayout buttonsLayout;
    private LinearLayout cDeleteAll_LinearLayout;
    /**
     * Ids looped over by the delete-all button. They come from the tags of the loaded detail, so
     * this stays null until onDetailLoaded runs.
     */
    private List<String> favoriteIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following);

        // readIntent must run first, because loadData and setupTitle both branch on followingType.
        readIntent();
        loadData();

        bindViews();
        bindListeners();
        setupTitle();

    }

    @Override
    protected void onDestroy() {
        // Pairs with the addListener call made in setupFragmentForType in category mode.
        CategoryEventBus.removeListener(this);
        AppConfig.setActive(false);
        super.onDestroy();
    }

    /**
     * Called from the load callbacks once the data exists, and each branch passes the loaded list
     * into a new fragment. Category mode also registers for CategoryEventBus events here, after
     * the fragment is shown.
     */
    private void setupFragmentForType() {
        switch (followingType) {
            case KEY_PRODUCTS:
                productsFragment = FollowingProductsFragment.newInstance(followingData.getInfos());
                showFragment(productsFragment);
                break;

            case KEY_COMPANIES:
                companyFragment = FollowingCompaniesFragment.newInstance(followingData.getCoupons());
                showFragment(companyFragment);
                break;

            case KEY_KEYWORDS:
                keywordsFragment = FollowingKeywordsFragment.newInstance(followingData.getTags());
                showFragment(keywordsFragment);
                break;

            case KEY_PRODUCT_CATEGORIES:
                categoryFragment = CategoryFirstFragment.newInstance(categorySource.getCategories(), categoryResponse);
                showFragment(categoryFragment);
                CategoryEventBus.addListener(this);
                break;
        }
    }

    private void loadData() {
        if (followingType.equals(KEY_PRODUCT_CATEGORIES))
            loadCategories();
        else
            loadFollowings();
    }

    private void loadCategories() {
        categoryPresenter = new ProfileFetcher(this, this);
        categoryPresenter.loadProfile(true);
    }

    /**
     * Maps the type key to a request code: products "1", companies "2", keywords "3". Category
     * mode never reaches this method.
     */
    private void loadFollowings() {
        String type = "";
        switch (followingType) {
            case KEY_PRODUCTS:
                type = TYPE_PRODUCTS;
                break;

            case KEY_COMPANIES:
                type = TYPE_COMPANIES;
                break;

            case KEY_KEYWORDS:
                type = TYPE_KEYWORDS;
                break;
        }
        // The fetcher reports to onDetailLoaded, which stores followingData and then builds the
        // fragment.
        companiesFragment = new FavoriteDetailFetcher(this, this);
        companiesFragment.fetchDetail(type, true);
    }

    /**
     * commitAllowingStateLoss lets the replace go through even when a network callback arrives
     * after the activity's state has been saved, where a plain commit would throw. The transaction
     * goes on the back stack, but outside category mode onBackPressed finishes without popping it.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        tran.replace(R.id.following_fragment_layout, fragment);
        tran.addToBackStack(null);
        tran.commitAllowingStateLoss();
    }

    private void readIntent() {
        Intent intent = getIntent();
        followingType = intent.getStringExtra(KEY_FOLLOWING_TYPE);
        if (followingType.equals(KEY_PRODUCT_CATEGORIES))
            categorySource = (CategoryListResponse) intent.getSerializableExtra(KEY_CATEGORY_DATA);
    }


    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.following_back);
        titleText = (TextView) findViewById(R.id.following_title);
        titleCountText = (TextView) findViewById(R.id.following_title_count);
        confirmButton = (TextView) findViewById(R.id.following_product_categories_confirm);
        cancelButton = (TextView) findViewById(R.id.following_keywords_cancel);
        deleteAllButton = (TextView) findViewById(R.id.following_keywords_delete_all);
        buttonsLayout = (FrameLayout) findViewById(R.id.following_buttons_layout);
        cDeleteAll_LinearLayout = (LinearLayout) findViewById(R.id.following_keywords_button_layout);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteAllButton.setOnClickListener(this);
    }

    /**
     * Hides controls by mode. Product and company lists hide the whole button bar, keywords hide
     * only the confirm button, and categories hide the cancel and delete-all row, leaving confirm
     * visible.
     */
    private void setupTitle() {
        switch (followingType) {
            case KEY_PRODUCTS:
                titleText.setText(getString(R.string.mycens_product_title));
                buttonsLayout.setVisibility(View.GONE);
                break;

            case KEY_COMPANIES:
                titleText.setText(getString(R.string.mycens_company_title));
                buttonsLayout.setVisibility(View.GONE);
                break;

            case KEY_KEYWORDS:
                titleText.setText(getString(R.string.mycens_keywords_title));
                confirmButton.setVisibility(View.GONE);
                break;

            case KEY_PRODUCT_CATEGORIES:
                titleText.setText(getString(R.string.following_product_categories));
                cDeleteAll_LinearLayout.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.following_back:
                onBackPressed();
                break;

            case R.id.following_product_categories_confirm:
                onConfirmClicked();
                break;

            case R.id.following_keywords_cancel:
                finish();
                break;

            case R.id.following_keywords_delete_all:

                // Sends one delete request per stored id and then finishes without waiting for the
                // replies. When nothing has loaded yet, the loop runs zero times and the screen
                // simply closes.
                for (int i = 0; favoriteIds != null && i < favoriteIds.size(); i++) {
                    Log.d("Following", "favoriteForLOOP : " + favoriteIds.get(i));
                    unfollow(favoriteIds.get(i));
                }

                finish();

                break;
        }
    }

    /**
     * Does nothing until the profile has loaded. With at least one selected category the whole
     * profile is sent through Register2Client; with none, an error dialog is shown and nothing is
     * sent.
     */
    void onConfirmClicked() {
        if (categoryResponse == null)
            return;
        if (categoryResponse.getSourceMatch().getInterestingList().size() > 0) {
            new Register2Client(this, this).register2(categoryResponse, true);
        } else {
            new AlertDialog.Builder(this,R.style.CensThemeDialog)
                    .setTitle(R.string.error)
                    .setMessage(R.string.category_error_alert_1)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    /**
     * Back walks the nested category screens before leaving. It first pops the second-level
     * fragment's own stack if that has entries; otherwise it pops the category fragment's stack,
     * clears the second-fragment reference and redraws the items 150 ms later through a Handler.
     * The activity finishes only when the category fragment is absent or its child stack is empty.
     */
    @Override
    public void onBackPressed() {
        if (categoryFragment != null && categoryFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            SecondCategoryFragment secondCategoryFragment = categoryFragment.getSecondFragment();
            if (secondCategoryFragment != null && secondCategoryFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                secondCategoryFragment.getChildFragmentManager().popBackStack();
            } else if (categoryFragment != null && categoryFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                categoryFragment.getChildFragmentManager().popBackStack();
                categoryFragment.clearSecondFragment();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        categoryFragment.refreshItems(false);
                    }
                }, 150);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onDetailLoaded(Object data) {
        // The count comes from the list that matches the type: infos for products, coupons for
        // companies, tags for keywords. For example, 4 tags put "4" into the count format string
        // in the title.
        followingData = (FavoriteDetailResponse) data;
        switch (followingType) {
            case KEY_PRODUCTS:
                updateCount(String.valueOf(followingData.getInfos().size()));
                break;

            case KEY_COMPANIES:
                updateCount(String.valueOf(followingData.getCoupons().size()));
                break;

            case KEY_KEYWORDS:
                updateCount(String.valueOf(followingData.getTags().size()));
                break;
        }

        setupFragmentForType();

        // Stored after the fragment is set up; delete-all reads these ids later.
        favoriteIds = followingData.getTags();

        Log.d("IN_Following", "favoriteDetailData" + followingData.getTags());

    }

    private void updateCount(String count) {
        titleCountText.setText(String.format(getString(R.string.count), count));
    }

    @Override
    public void onProfileLoaded(Object object) { // ProfileData
        categoryResponse = (ProfileData) object;
        // The title count is the size of the profile's interesting list. The fragment can only be
        // built now, because it takes this profile as an argument.
        updateCount(String.valueOf(categoryResponse.getSourceMatch().getInterestingList().size()));
        setupFragmentForType();
    }

    @Override
    public void onItemSelected(int count, int total) {
        // Ignores count and total and recounts the interesting list of categoryResponse, the same
        // object that was given to the category fragment, so the title shows whatever that list
        // currently holds. The three handlers below do the same.
        updateCount(String.valueOf(categoryResponse.getSourceMatch().getInterestingList().size()));
    }

    @Override
    public void onItemDeselected(int count, int total) {
        updateCount(String.valueOf(categoryResponse.getSourceMatch().getInterestingList().size()));
    }

    @Override
    public void onSelectAll(int total) {
        updateCount(String.valueOf(categoryResponse.getSourceMatch().getInterestingList().size()));
    }

    @Override
    public void onDeselectAll(int total) {
        updateCount(String.valueOf(categoryResponse.getSourceMatch().getInterestingList().size()));
    }

    public CategoryListResponse getCategorySource() {
        return categorySource;
    }

    // Register2Listener
    @Override
    public void onRegister2Loaded(Object object) {
        // Only an "OK" status shows the completion dialog, whose button finishes the activity. Any
        // other status leaves the screen unchanged and shows no message.
        CategoryUpdateResult r = (CategoryUpdateResult) object;
        if (r.getStatus().equals("OK")) {
            new AlertDialog.Builder(this, R.style.CensThemeDialog)
                    .setTitle(R.string.ok)
                    .setMessage(R.string.update_completed) // 更新完成
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Lets any code holding this listener set the title count directly; it is handed out through
     * getCountListener.
     */
    private CountListener countListener = new CountListener() {
        @Override
        public void onCountChanged(int count) {
            updateCount(String.valueOf(count));
        }
    };

    CountListener getCountListener() {
        return countListener;
    }


    // DelFavoriteListener
    @Override
    public void onDelFavorite(Object data) {

        DelFavoriteResponse adTracker = (DelFavoriteResponse) data;
    }

    // Removes a followed keyword
    private void unfollow(String id) {
        // Type "3" matches TYPE_KEYWORDS, so each call asks for the keyword follow with this id to
        // be deleted.
        new DelFavoriteRequest(this, FollowingActivity.this).delFavorite("3", id, true);
    }

}
