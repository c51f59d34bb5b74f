/*
 * Hosts the category setup screen. It loads data through a chain of async calls, shows the
 * first-level fragment, routes back presses through the nested fragment back stacks, and validates
 * or submits the choice on confirm. On a fresh start the category version check leads to
 * onUpdateChecked, which loads the profile. onProfileLoaded then builds CategoryFirstFragment from
 * the intent's category list and that profile. Confirm branches on the stored identity: buyers
 * submit through Register2Client, visitors need a non-empty selected key string. Every path that
 * calls finish() turns the global AppConfig interaction mode off first.
 */
package com.galmebex.edn.cens.app.CategorySetting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.api.CategoryApi;
import com.galmebex.edn.cens.app.api.CategoryUpdateListener;
import com.galmebex.edn.cens.app.api.ProfileFetcher;
import com.galmebex.edn.cens.app.api.ProfileListener;
import com.galmebex.edn.cens.app.api.Register2Client;
import com.galmebex.edn.cens.app.api.Register2Listener;
import com.galmebex.edn.cens.app.model.CategoryUpdateResult;
import com.galmebex.edn.cens.app.model.CategoryListResponse;
import com.galmebex.edn.cens.app.model.ProfileData;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.ArrayList;

public class CategorySettingActivity extends android.support.v7.app.AppCompatActivity implements
        View.OnClickListener,
        ProfileListener,
        Register2Listener,
        CategoryUpdateListener {

    // 分類版本的預設值
    private String defaultVersion = "";

    private CategoryListResponse categoryData;
    private ProfileData profileData;
    private CategoryUpdateResult updateResult;
    /**
     * This stays null until the profile arrives. onBackPressed checks for null, so an early back
     * press goes straight to finish().
     */
    private CategoryFirstFragment firstFragment;

    private CategoryApi categoryDetailTask;
    private ProfileFetcher profileTask;
    private Register2Client categoryUpdateTask;

    private ImageView closeButton;
    private TextView confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_setting);

        readIntentData();
        bindViews();
        setListeners();

        // The fetch chain runs only on a fresh creation, not when the activity is recreated with
        // saved state.
        if (savedInstanceState == null) {
            fetchCategoryDetail();
        }
    }


    private void readIntentData() {
        Intent intent = getIntent();
        // Precondition: the intent carries "category_data". onProfileLoaded dereferences it
        // without a null check.
        categoryData = (CategoryListResponse) intent.getSerializableExtra("category_data");
    }


    private void bindViews() {
        closeButton = (ImageView) findViewById(R.id.category_settings_title_close);
        confirmButton = (TextView) findViewById(R.id.category_settings_title_confirm);
    }


    private void setListeners() {
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }


    @Override
    public void onBackPressed() {
        // Back presses are handled three levels deep: first the second fragment's own child back
        // stack, then the first fragment's stack that holds the second fragment, and finally
        // finishing the activity.
        if (firstFragment != null && firstFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            SecondCategoryFragment secondFragment = firstFragment.getSecondFragment();
            if (secondFragment != null && secondFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                secondFragment.getChildFragmentManager().popBackStack();
            } else {
                if (firstFragment != null && firstFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                    firstFragment.getChildFragmentManager().popBackStack();
                    // Clearing the reference makes the next first-level tap create a fresh second
                    // fragment. The delayed refreshItems(false) then turns interaction mode off
                    // and returns the list to rect rows after 150 ms.
                    firstFragment.clearSecondFragment();
                    // 稍後再關閉第一層的互動模式
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            firstFragment.refreshItems(false);
                        }
                    }, 150);
                }
            }
        } else {
            AppConfig.setInteractionMode(false);
            finish();
        }
    }


    /*** API 管理 begin ****************************************************************/
    private void fetchCategoryDetail() {
        SharedPreferences pref = getSharedPreferences("local_data", MODE_PRIVATE);
        // When no version is stored, defaultVersion is sent.
        String version = pref.getString("category_detail_version", defaultVersion);
        categoryDetailTask = new CategoryApi(this, this);
        // The activity serves as both context and listener, and the result comes back in
        // onUpdateChecked.
        categoryDetailTask.getCategoryAll(version, true);
    }


    @Override
    public void onUpdateChecked(boolean hasUpdate) {
        // The profile is loaded whether or not an update was reported, so the chain always
        // continues.
        fetchProfile();
    }


    private void fetchProfile() {
        profileTask = new ProfileFetcher(this, this);
        profileTask.loadProfile(true);
    }


    @Override
    public void onProfileLoaded(Object data) {
        // The cast assumes ProfileFetcher delivers a ProfileData. The loop after it only collects
        // non-null industry codes for logging.
        profileData = ((ProfileData) data);
        Log.d("CategorySettingActivity","categoryData.getListCatName():" +categoryData.getCategories().getNames());
        Log.d("CategorySettingActivity","USER ALL Cate :" +categoryData.getCategories().getCodes());
        Log.d("CategorySettingActivity","categoryData.getListCatId():" +categoryData.getCategories().getIds());
        ArrayList<String> myList = new ArrayList<>();
        for( int i=0;i<profileData.getSourceMatch().getIndustryList().size();i++){
            Log.d("CategorySettingActivity","profileData getCateCode:"+ profileData.getSourceMatch().getIndustryList().get(i).getCode());
            Log.d("CategorySettingActivity","profileData getCateId:"+profileData.getSourceMatch().getIndustryList().get(i).getCateId());
           Log.d("CategorySettingActivity","profileData getName:"+profileData.getSourceMatch().getIndustryList().get(i).getName());

            if (profileData.getSourceMatch().getIndustryList().get(i).getCode()!= null){
                myList.add(profileData.getSourceMatch().getIndustryList().get(i).getCode());
            }
        }
        Log.d("CategorySettingActivity","USER Click Cate :"+ myList);

        //把頁面顯示列出來
        firstFragment = CategoryFirstFragment.newInstance(categoryData.getCategories(), profileData);
       showFirstFragment(firstFragment);
    }


    private void showFirstFragment(android.support.v4.app.Fragment newFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace keeps a single first-level fragment in the container. With no back stack entry,
        // back presses never pop it, and the activity finishes instead.
        ft.replace(R.id.category_settings_first_layout, newFragment);
        ft.setTransition(4097);
        ft.commit();
    }
    /*** API 管理 end ****************************************************************/


    void submitCategories() {
        // Before the profile has loaded, confirm does nothing.
        if (profileData == null) {
            return;
        }
        // An empty interesting list shows an error dialog and sends nothing. The reply to a sent
        // request arrives in onRegister2Loaded.
        if (profileData.getSourceMatch().getInterestingList().size() > 0) {
            categoryUpdateTask = new Register2Client(this, this);
            categoryUpdateTask.register2(profileData, true);
            // 下面是已回覆的 onRegister2Loaded
        } else {
            new AlertDialog.Builder(this, R.style.CensThemeDialog)
                    .setTitle(R.string.error)
                    .setMessage(R.string.category_error_alert_1)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }


    @Override
    public void onRegister2Loaded(Object data) {
        updateResult = ((CategoryUpdateResult) data);
        // Only the status "OK" closes the screen, after the dialog is dismissed; any other status
        // leaves the screen open with no message.
        if (updateResult.getStatus().equals("OK")) {
            // 關閉互動模式(選取 icon模式)
            AppConfig.setInteractionMode(false);

            new AlertDialog.Builder(this, R.style.CensThemeDialog)
                    .setMessage(getString(R.string.category_confirm))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.category_settings_title_close:
                // 關閉互動模式(選取 icon模式)
                AppConfig.setInteractionMode(false);
                finish();
                break;
            case R.id.category_settings_title_confirm:

                // 檢查身份
                String identity = AppUtils.getPref(this, "identity", "visitor");

                if (identity.equals("buyer")) {

                    submitCategories();

                }else if(identity.equals("visitor")){
                    // An empty selected key string blocks closing with the same error dialog that
                    // buyers see.
                    if (AppConfig.getSelectedKeys().equals("")) {
                        new AlertDialog.Builder(this, R.style.CensThemeDialog)
                                .setTitle(R.string.error)
                                .setMessage(R.string.category_error_alert_1)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    } else {
                        // 關閉互動模式(選取 icon模式)
                        AppConfig.setInteractionMode(false);
                        finish();
                    }
                } else {
                    Log.d("CategorySettingActivity", "錯誤");
                    Toast.makeText(this, "請切換為買家", Toast.LENGTH_SHORT).show();
                }


                break;
            default:
                break;
        }
    }


    /**
     * This exposes the category list read from the launching intent.
     */
    public CategoryListResponse getCategoryData() {
        return categoryData;
    }
}
