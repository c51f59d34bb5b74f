package com.galmebex.edn.cens.app.MainView;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.facebook.FacebookSdk;
import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.BaseActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.Template.WebViewActivity;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.model.CategoryListResponse;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.Locale;

public class MainActivity extends BaseActivity implements View.OnClickListener, MainTabView {

    private MainPresenterContract presenter;

    private Button homeButton;
    private Button tradeFairsButton;
    private Button messageButton;
    private Button myCensButton;

    private View messageDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The presenter must exist before every later step, since each one delegates to it.
        presenter = new MainPresenter(this, this);
        // Bind views before setting listeners, or the buttons are still null.
        checkActivityState();
        bindViews();
        setClickListeners();

        // 更新多語系
        updateLanguage();

        // 開始讀取首頁資料
        loadData();

        // 處理推播開啟的頁面
        handlePushIntent();

        Locale curLocale = getResources().getConfiguration().locale;
        Log.d("首頁--", "Locale = " + Locale.getDefault().toLanguageTag());
        Log.d("首頁--", "curLocale = " + curLocale);
        Log.d("首頁--", "AppLocale = " + AppUtils.getPref(this, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE));

        // Publisher settings are built before the analytics SDK is given this activity;
        // Analytics.start starts tracking with the configuration already set.
        final PublisherConfiguration myPublisherConfig = new PublisherConfiguration.Builder()
                .publisherId("YOUR_PUBLISHER_ID")
                .publisherSecret("YOUR_PUBLISHER_SECRET")
                .applicationName("Finance8a_5.5.1")
                .build();
        Analytics.getConfiguration().addClient(myPublisherConfig);
        Analytics.start(this);

        //FB
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // A visitor identity lasts only while this activity lives; buyer or supplier identities
        // are kept. A recreation for a configuration change keeps the visitor too.
        if (!isChangingConfigurations())
            presenter.clearVisitorIdentity();
        super.onDestroy();
    }

    private void checkActivityState() {
        presenter.checkActivityState();
    }

    private void loadData() {
        presenter.loadData();
    }

    private void bindViews() {
        homeButton = findViewById(R.id.btn_main_home);
        tradeFairsButton = findViewById(R.id.btn_main_trade_faris);
        messageButton = findViewById(R.id.btn_main_message);
        messageDot = findViewById(R.id.btn_main_message_dot);
        myCensButton = findViewById(R.id.btn_main_mycens);
    }

    private void setClickListeners() {
        homeButton.setOnClickListener(this);
        tradeFairsButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        myCensButton.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:{
                // An empty result array means the request was cancelled, so only a first entry
                // equal to granted counts.
                if (grantResults.length > 0 && grantResults[0] ==  PackageManager.PERMISSION_GRANTED) {
                    //詢問權限成功
                    AppUtils.onPermissionGranted(this);
                }
                // Only request code 1 is handled; other codes fall through with nothing done.
                return;
            }
        }
    }

    private void updateLanguage() {
        presenter.updateLanguage();
    }

    @Override
    public void onClick(View view) {
        // Each tab button sends its click to the presenter, which swaps the fragment and updates
        // the icons.
        switch (view.getId()) {
            case R.id.btn_main_home:
                presenter.showHome();
                break;
            case R.id.btn_main_trade_faris:
                presenter.showTradeFairs();
                break;
            case R.id.btn_main_message:
                presenter.showMessages();
                break;
            case R.id.btn_main_mycens:
                presenter.showMyCens();
                break;
        }
    }

    // 首頁
    @Override
    public void showHomeActive() {
        homeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tabbar_home_active, 0 ,0);
    }
    // 展會
    @Override
    public void showTradeFairsActive() {
        tradeFairsButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tabbar_trade_fairs_active, 0 ,0);
    }
    // 訊息
    @Override
    public void showMessageActive() {
        messageButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tabbar_messang_active, 0 ,0);
    }
    // 我的CENS
    @Override
    public void showMyCensActive() {
        myCensButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tabbar_mycens_active, 0 ,0);
    }
    // reset
    @Override
    public void resetTabIcons() {
        homeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tabbar_home_default, 0 ,0);
        tradeFairsButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tabbar_trade_fairs_default, 0 ,0);
        messageButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tabbar_messang_default, 0 ,0);
        myCensButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_tabbar_mycens_default, 0 ,0);
    }

    @Override
    public void showMessageDot() {
        messageDot.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideMessageDot() {
        messageDot.setVisibility(View.GONE);
    }

    @Override
    public void showFragment(Fragment fragment) {
        // replace swaps out whatever fragment holds the container, so only one tab fragment is
        // shown at a time.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_fragment_layout,fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public CategoryListResponse getMember(){
        return presenter.getMember();
    }


    /**
     * Returns false and keeps the first member once one is set; later calls cannot overwrite it.
     */
    public boolean trySetMember(CategoryListResponse member){
        return presenter.trySetMember(member);
    }

    public void refreshMessages() {
        presenter.loadReadStatus();
    }

    @Override
    protected Locale getLocale() {
        // Maps the stored app language code to a Locale; unknown or missing codes use the device
        // default.
        String appLang = AppUtils.getPref(this, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
        switch (appLang){
            case "en":
                return Locale.ENGLISH;
            case "gb":
                return Locale.SIMPLIFIED_CHINESE;
            case "zh":
                return Locale.TRADITIONAL_CHINESE;
            default:
                return Locale.getDefault();
        }
    }

    /**
     * Acts only when both ext1 and pushId are present; an ext1 outside supplier, product and
     * tradeshow is tracked and logged but opens nothing.
     */
    public void handlePushIntent() {
        //接收Notification取出頁面要開啟的id值
        String ext1 = getIntent().getStringExtra("ext1");
        String pushId = getIntent().getStringExtra("pushId");
        String pushTitle = getIntent().getStringExtra("message");

        if(ext1 != null && pushId != null){
            // The tracking path uses the language name, while getLocale uses the language code.
            String lang = AppUtils.getPref(this, "lang_in_app", AppConfig.LanguageConfig.languageName);
            // push
            AnalyticsTracker.trackEvent(this, "push", "push", ext1+" - "+pushId+" - "+pushTitle, lang+"/push");
            Log.d("MainActivity", "TP+ID+TTL"+ ext1+pushId+pushTitle);

            switch (ext1){
                case "supplier":
                    //跳轉
                    Intent supplierIntent = new Intent(this, WebViewActivity.class);
                    supplierIntent.putExtra("supId",pushId);
                    supplierIntent.putExtra("webview_title",getResources().getString(R.string.templete_company_detail));
                    this.startActivity(supplierIntent);
                    Log.d("MainActivity_PUSH_GO","2");
                    break;
                case "product":
                    //跳轉
                    Intent productIntent = new Intent(this, WebViewActivity.class);
                    productIntent.putExtra("prd_id",pushId);
                    productIntent.putExtra("webview_title",getResources().getString(R.string.templete_product_detail));
                    this.startActivity(productIntent);
                    Log.d("MainActivity_PUSH_GO","1");
                    break;
                case "tradeshow":
                    //跳轉
                    Intent tradeWebIntent = new Intent(this, WebViewActivity.class);
                    tradeWebIntent.putExtra("ed_id", pushId);
                    tradeWebIntent.putExtra("webview_title",getResources().getString(R.string.templete_exhibition_detail));
                    this.startActivity(tradeWebIntent);
                    Log.d("MainActivity_PUSH_GO","3");
                    break;
            }
            Log.d("MainActivity_PUSH",ext1);
            Log.d("MainActivity_PUSH",pushId);
            // 移除已處理的推播 id
            getIntent().removeExtra("pushId");
        }
    }
}
