package com.galmebex.edn.cens.app.MainView;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.HomeView.HomeFragment;
import com.galmebex.edn.cens.app.Login.LoginActivity;
import com.galmebex.edn.cens.app.MessageView.MessageFragment;
import com.galmebex.edn.cens.app.MyCensView.MyCensFragment;
import com.galmebex.edn.cens.app.api.CategoryListener;
import com.galmebex.edn.cens.app.api.CategoryRequest;
import com.galmebex.edn.cens.app.api.ReadStatusListener;
import com.galmebex.edn.cens.app.api.ReadStatusLoader;
import com.galmebex.edn.cens.app.model.CategoryListResponse;
import com.galmebex.edn.cens.app.model.ReadStatusData;
import com.galmebex.edn.cens.app.tradefairs.TradeFairListFragment;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.Locale;

/**
 * Holds the member data and the current tab, decides which tab fragment to show and sets the
 * unread-message dot.
 */
public class MainPresenter implements MainPresenterContract, ReadStatusListener, CategoryListener {

    private Context context;
    private MainTabView tabView;
    private CategoryListResponse member;
    private CategoryRequest categoryRequest;

    public MainPresenter(Context context, MainTabView tabView) {
        this.context = context;
        this.tabView = tabView;
    }

    // 更新多語系
    @Override
    public void updateLanguage() {
        Locale curLocale = context.getResources().getConfiguration().locale;

        Log.d("MainPresenter","curLocale:" + curLocale);

        // Only exact matches for these three locales update the config; any other locale leaves
        // the previous language as it was.
        if(curLocale.equals(Locale.TRADITIONAL_CHINESE)){
            AppConfig.LanguageConfig.setLanguageCode("zh");
            AppConfig.LanguageConfig.setLanguageName("繁體中文");
        }else if (curLocale.equals(Locale.ENGLISH)){
            AppConfig.LanguageConfig.setLanguageCode("en");
            AppConfig.LanguageConfig.setLanguageName("English");

        }else if (curLocale.equals(Locale.SIMPLIFIED_CHINESE)){
            AppConfig.LanguageConfig.setLanguageCode("gb");
            AppConfig.LanguageConfig.setLanguageName("简体中文");
        }
    }

    // 取得首頁資料後, 若買家與供應商皆未登入，進入登入頁
    private void redirectToLoginIfNeeded(CategoryListResponse member) {
        String fakeBuyId = AppUtils.getPref(context, "buy_id", "");
        String fakeBuyAccount = AppUtils.getPref(context, "buy_account", "");

        String fakeSupId = AppUtils.getPref(context, "sup_id", "");
        String fakeSupAccount = AppUtils.getPref(context, "sup_account", "");

        boolean isBuyerAllEmpty = false;
        boolean isSupAllEmpty = false;

        // A role counts as logged in only when both its id and its account are non-empty.
        if ((fakeBuyId.equals("") || fakeBuyAccount.equals("")))  {
            isBuyerAllEmpty = true;
        }
        if ((fakeSupId.equals("") || fakeSupAccount.equals(""))) {
            isSupAllEmpty = true;
        }
        // Login opens only when neither buyer nor supplier is logged in, and receives the loaded
        // member data.
        if (isBuyerAllEmpty && isSupAllEmpty) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("category_data", member);
            context.startActivity(intent);
        }
    }

    /**
     * 讀取首頁資料, 無法讀取時直接顯示首頁
     * */
    @Override
    public void loadData() {
        // With no network, home is shown at once with a null member, since onCategoryLoaded will
        // never run.
        if(AppUtils.isNetworkConnected(context)){
            categoryRequest = new CategoryRequest(context, this);
            categoryRequest.fetchCategories(true);
        }else {
            showHome();
        }
    }

    @Override
    public void showHome() {
        // Storing the tab index lets onCategoryLoaded later redraw the same tab.
        AppConfig.setCurrentTab(0);
        HomeFragment indexFragment = HomeFragment.newInstance(member);
        tabView.showFragment(indexFragment);
        tabView.resetTabIcons();
        tabView.showHomeActive();
    }

    @Override
    public void showTradeFairs() {
        AppConfig.setCurrentTab(1);
        // The "0", "0", false arguments always open the fair list with the same starting values.
        TradeFairListFragment tradeFairsFragment = TradeFairListFragment.newInstance("0", "0", false);
        tabView.showFragment(tradeFairsFragment);
        tabView.resetTabIcons();
        tabView.showTradeFairsActive();
    }

    @Override
    public void showMessages() {
        AppConfig.setCurrentTab(2);
        MessageFragment messageFragment = new MessageFragment();
        tabView.showFragment(messageFragment);
        tabView.resetTabIcons();
        tabView.showMessageActive();
    }

    @Override
    public void showMyCens() {
        AppConfig.setCurrentTab(3);
        MyCensFragment myCensFragment = new MyCensFragment();
        tabView.showFragment(myCensFragment);
        tabView.resetTabIcons();
        tabView.showMyCensActive();
    }

    @Override
    public void loadReadStatus() {
        if(AppUtils.isNetworkConnected(context)){
            ReadStatusLoader readStatusLoader = new ReadStatusLoader(context, this);
            // Does nothing when offline, so the dot keeps its last state.
            readStatusLoader.loadReadStatus(false);
        }
    }

    @Override
    public boolean trySetMember(CategoryListResponse member) {
        if (this.member != null) {
            return false;
        }
        this.member = member;
        return true;
    }
    @Override
    public CategoryListResponse getMember() {
        return this.member;
    }

    @Override
    public void checkActivityState() {
        boolean isMainActivity = context instanceof MainActivity;
    }

    @Override
    public void clearVisitorIdentity() {
        if(AppUtils.getPref(context, "identity", "").equals("visitor")) {
            AppUtils.putPref(context,"identity","");
        }
    }

    /**
     * Replaces the member even if trySetMember set one earlier, then redraws the saved tab with
     * the new data.
     */
    @Override
    public void onCategoryLoaded(Object object) {
        this.member = (CategoryListResponse)object;
        redirectToLoginIfNeeded(this.member);
        // A tab index outside 0 to 3 leaves the screen unchanged.
        switch (AppConfig.getCurrentTab()) {
            case 0:
                showHome();
                break;
            case 1:
                showTradeFairs();
                break;
            case 2:
                showMessages();
                break;
            case 3:
                showMyCens();
                break;
        }
    }

    @Override
    public void onReadStatusLoaded(Object object) {
        ReadStatusData rs = (ReadStatusData) object;
        // The dot changes only for buyer or supplier identities; for visitors and others it keeps
        // its last state.
        if (AppUtils.getPref(context, "identity", "visitor").equals("buyer")) {
            // A flag of exactly "Y" shows the dot; any other value hides it.
            if (rs.getBuyerUpdated().equals("Y")) {
                tabView.showMessageDot();
            } else {
                tabView.hideMessageDot();
            }
        } else if (AppUtils.getPref(context, "identity", "visitor").equals("supplier")) {
            if(rs.getSupplierUpdated().equals("Y")) {
                tabView.showMessageDot();
            } else {
                tabView.hideMessageDot();
            }
        }
    }
}
