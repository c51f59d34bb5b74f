/*
 * Shows a product list screen. The list type and category id come from the launching intent. The
 * list type picks a localized title, and the two values together build a ProductsListFragment that
 * goes into the frame layout. The back arrow and the system back key take the same path, and
 * getLocale maps the stored in-app language preference to a Locale for the base activity.
 */
package com.galmebex.edn.cens.app.Template;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.BaseActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.Locale;

public class ProductsListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;

    private String categoryId = "";
    private String listType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_list);
        // Extras must be read before setupViews, because its title switch reads listType, and
        // before showProductsFragment, which passes both values on.
        loadIntentExtras();
        setupViews();
        // Must follow setupViews, because backButton is only looked up there.
        bindBackClick();

        showProductsFragment();
    }
    //
    // Initialization
    //
    private void loadIntentExtras() {
        Intent intent = getIntent();
        listType = intent.getStringExtra("products_list_type");
        Log.d("ProductsListActivity", listType);
        categoryId = getIntent().getStringExtra("category_id");
    }

    private void setupViews() {
        backButton = (ImageView) findViewById(R.id.products_list_back);
        titleView = (TextView) findViewById(R.id.products_list_title);

        // A list type other than these three strings leaves the title as the layout defines it.
        switch (listType) {
            case "New Products":
                titleView.setText(getLocalizedString(R.string.new_products));
                break;
            case "Hot Products":
                titleView.setText(getLocalizedString(R.string.hot_products));
                break;
            case "You may like...":
                titleView.setText(getLocalizedString(R.string.you_may_like));
                break;
        }
    }

    /**
     * Each fragment is replaced in and added to the back stack, so the first fragment shown
     * already makes the entry count 1.
     */
    void showFragment(Fragment fragment) {
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();

        fm.replace(R.id.products_list_fragment_framelayout, fragment);
        fm.addToBackStack(null);
        fm.commit();
    }
    //
    // Views
    //
    private void bindBackClick() {
        backButton.setOnClickListener(this);
    }
    //
    // Series of Fragments
    //
    private void showProductsFragment() {
        showFragment(ProductsListFragment.newInstance(this.listType, this.categoryId));
    }



    //
    // Life cycle
    //
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super.onBackPressed() has handled the press, and it finishes the
        // activity once no back-stack entry is left.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    //
    // OnClickListener
    //
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.products_list_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected Locale getLocale() {
        Locale locale;

        String currentLang;
        currentLang = AppUtils.getPref(this, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
        // The stored code picks the locale, so "gb" gives SIMPLIFIED_CHINESE. An unlisted code
        // such as "fr" falls through to the device default.
        switch (currentLang) {
            case "zh":
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case "gb":
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "en":
                locale = Locale.ENGLISH;
                break;
            default:
                locale = Locale.getDefault();
                break;
        }

        return locale;
    }
}
