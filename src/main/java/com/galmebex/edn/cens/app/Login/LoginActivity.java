/*
 * Hosts the login and registration fragments and decides which one appears first from the
 * launching intent's extras. It builds one empty ProfileData and passes it to the registration
 * fragments, and it starts a category data check through CategoryApi. Back presses are routed
 * through the nested back stack of PreliminaryRegistrationFragment before the activity's own
 * stack. The locale is taken from a stored preference.
 */
package com.galmebex.edn.cens.app.Login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.BaseActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.MyCensView.ContactUsFragment;
import com.galmebex.edn.cens.app.api.CategoryApi;
import com.galmebex.edn.cens.app.api.CategoryUpdateListener;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.CategoryListResponse;
import com.galmebex.edn.cens.app.model.ProfileData;

import java.util.ArrayList;
import java.util.Locale;

public class LoginActivity extends BaseActivity implements CategoryUpdateListener{

    /**
     * This value is used as the version when no category version is stored yet.
     */
    private String defaultCategoryVersion = "";
    private CategoryListResponse categoryData;
    private CategoryApi localDataUpdater;
    private ChoseIdentityFragment mainFragment;
    private MemberLoginFragment simpleFragment;
    private PreliminaryRegistrationFragment advancedRegisterFragment;
    private boolean databaseUpdated = false;
    /**
     * When true, back always closes the activity and finish() reports RESULT_OK to the caller.
     */
    private boolean fromOtherPages = false;
    private boolean goToRegisterPage = false;
    private boolean goToBuyerAdvancedRegisterPage = false;
    private ProfileData profileData;
    private String identity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // This must run first, because showInitialFragment reads the fields set here.
        // initProfileData must also run before it, since its ProfileData is handed to fragments.
        readIntentExtras();
        initProfileData();
        showInitialFragment();
        loadCategoryDetailVersion();
    }

    private void readIntentExtras(){
        // getExtras() must not be null here, so the activity has to be launched with extras.
        // categoryData is later dereferenced without a check.
        categoryData = (CategoryListResponse) getIntent().getExtras().getSerializable("category_data");
        fromOtherPages = getIntent().getBooleanExtra("is_from_other_pages_login", false);
        Log.d("LoginActivity", "getIntent().getExtras().get(IS_FROM_MYCENE_LOGIN):"+getIntent().getExtras().get("is_from_mycens_login"));
        Log.d("LoginActivity", "getIntent().getExtras().get(GO_TO_BUYER_ADVANCED_REGISTER_PAGE):"+getIntent().getExtras().get("go_to_buyer_advanced_register_page"));
        // The other three extras are read only when launched from other pages. Otherwise identity
        // stays "" and both flags stay false.
        if(fromOtherPages) {
            identity = getIntent().getStringExtra("identity");
            goToRegisterPage = getIntent().getBooleanExtra("go_to_register_page", false);
            goToBuyerAdvancedRegisterPage = getIntent().getBooleanExtra("go_to_buyer_advanced_register_page", false);
        }
    }

    /**
     * Gives the profile non-null empty lists for business types, industry categories and
     * interesting categories. Registration fragments can then fill them without null checks.
     */
    private void initProfileData(){
        profileData = new ProfileData();
        ProfileData.BusinessTypeData businessTypeData = new ProfileData.BusinessTypeData();
        ArrayList<String> businessTypes = new ArrayList<>();
        businessTypeData.setTypes(businessTypes);
        ProfileData.SourceMatchData sourceMatchData = new ProfileData.SourceMatchData();
        ArrayList<ProfileData.SourceMatchData.IndustryCategory> industryCategories = new ArrayList<>();
        ArrayList<ProfileData.SourceMatchData.InterestingCategory> interestingCategories = new ArrayList<>();
        sourceMatchData.setIndustryList(industryCategories);
        sourceMatchData.setInterestingList(interestingCategories);
        profileData.setBusinessType(businessTypeData);
        profileData.setSourceMatch(sourceMatchData);
    }

    /**
     * The checks run in this order. For example, if both flags are true, goToRegisterPage wins and
     * PreliminaryRegistrationFragment is shown. An identity from other pages that matches none of
     * the cases adds no fragment.
     */
    void showInitialFragment(){
        if(fromOtherPages){
            if(goToRegisterPage){
                showBuyerAdvancedRegister();
            }else if(goToBuyerAdvancedRegisterPage){
                showIdentityFragment();
            }else if(identity.equals(getString(R.string.supplier_login))){
                replaceFragment(new SupplierLoginFragment());
            }else if(identity.equals(getString(R.string.login))){
                showSimpleFragment();
            }else if(identity.equals("")){
                showMainFragment();
            }
        }else{
            showMainFragment();
        }
    }

    private void showMainFragment(){
        mainFragment = ChoseIdentityFragment.newInstance(categoryData.getCategories(), profileData);
        replaceFragment(mainFragment);
    }

    void showBuyerAdvancedRegister(){
        advancedRegisterFragment = PreliminaryRegistrationFragment.newInstance(categoryData.getCategories(), profileData);
        Log.d("LoginActivity", "getCategoryData.getData():" + categoryData.getCategories());
        Log.d("LoginActivity", "profileData:" + profileData);
        replaceFragment(advancedRegisterFragment);
    }

    void showIdentityFragment(){
        replaceFragment(new AdvancedRegisterFragment());
    }

    /**
     * Every fragment, including the first one, goes onto the back stack. A count of 1 therefore
     * means only the initial screen is left, which is why onBackPressed pops only above 1.
     */
    void replaceFragment(Fragment newFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.login_fragments_layout, newFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Pops the top entry and drops the reference, so onBackPressed stops routing to the nested
     * registration stack.
     */
    void clearAdvancedRegister(){
        getSupportFragmentManager().popBackStack();
        advancedRegisterFragment = null;
    }

    /**
     * Reads the stored category version from the "local_data" preferences, using "" when none is
     * stored. The result comes back through onUpdateChecked, since this activity implements
     * CategoryUpdateListener.
     */
    private void loadCategoryDetailVersion(){
        SharedPreferences sharedPreferences = getSharedPreferences("local_data", MODE_PRIVATE);
        String sharedPrefCategoryVersion = sharedPreferences.getString("category_detail_version", defaultCategoryVersion);
        localDataUpdater = new CategoryApi(this ,this);
        localDataUpdater.getCategoryAll(sharedPrefCategoryVersion, false);
    }

    void showSimpleFragment() {
        simpleFragment = new MemberLoginFragment();
        replaceFragment(simpleFragment);
    }

    /**
     * Cases, in order: launched from other pages finishes the activity. A registration child stack
     * deeper than 1 steps back inside the registration. A child stack of exactly 1 with an
     * activity stack above 1 leaves the registration. Otherwise the activity stack is popped while
     * above 1.
     */
    @Override
    public void onBackPressed() {
        if(fromOtherPages) {
            finish();
        }else if(advancedRegisterFragment!= null && advancedRegisterFragment.getChildFragmentManager().getBackStackEntryCount() > 1){
            if(advancedRegisterFragment.getChildFragmentManager().getBackStackEntryCount() > 1){
                advancedRegisterFragment.onBackStep();
            }
        }else if(advancedRegisterFragment!= null && advancedRegisterFragment.getChildFragmentManager().getBackStackEntryCount() == 1 && getSupportFragmentManager().getBackStackEntryCount() > 1){
            advancedRegisterFragment = null;
            getSupportFragmentManager().popBackStack();
        }else if(getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        }else{
            // At the root, back finishes the activity only when a language is set; with an empty
            // language the press does nothing.
            if(!AppConfig.LanguageConfig.getLanguage().equals(""))
            finish();
        }
    }

    @Override
    public void finish() {
        if(fromOtherPages){
            setResult(RESULT_OK);
        }
        AppConfig.setLoginActive(false);
        super.finish();
    }

    @Override
    public void onUpdateChecked(boolean isUpdated) {
        databaseUpdated = true;
        Log.d("JLin", "finished update local database: ");
    }

    public CategoryListResponse getCategoryData() {
        return categoryData;
    }

    public void showMyCensPage(String identity){
        replaceFragment(ContactUsFragment.newInstance(identity));
    }

    @Override
    protected Locale getLocale() {
        String lang = AppUtils.getPref(this, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
        switch (lang){
            case "zh":
                return Locale.TRADITIONAL_CHINESE;
            case "gb":
                return Locale.SIMPLIFIED_CHINESE;
            case "en":
                return Locale.ENGLISH;
            default:
                return null;
        }
    }
}
