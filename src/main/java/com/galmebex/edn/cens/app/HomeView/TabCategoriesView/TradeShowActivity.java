/*
 * Shows a trade-fair list for one category by hosting a TradeFairListFragment, built from the
 * launching Intent's "trade_show_type" and "category_id" extras. It also supplies BaseActivity
 * with a Locale chosen from the in-app language preference.
 */
package com.galmebex.edn.cens.app.HomeView.TabCategoriesView;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.BaseActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.tradefairs.TradeFairListFragment;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.Locale;

public class TradeShowActivity extends BaseActivity{

    private String categoryId;
    private String tradeShowType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trade_show);

        // If an extra is absent, getStringExtra gives null, and that null is passed on unchanged
        // to the fragment.
        categoryId      = getIntent().getStringExtra("category_id");
        tradeShowType   = getIntent().getStringExtra("trade_show_type");



        TradeFairListFragment fragment = TradeFairListFragment.newInstance(tradeShowType,categoryId, true);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        // replace runs on every onCreate, including after recreation, so any restored fragment in
        // the frame is swapped for a new instance.
        transaction.replace(R.id.trade_show_activity_framelayout, fragment);
        transaction.commit();
    }


    @Override
    protected Locale getLocale(){
        String language = AppUtils.getPref(this, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE); //取的語系
        // Only "zh", "en" and "gb" set a locale. Any other stored code leaves this null, and null
        // is what gets returned.
        Locale locale = null;
        switch (language) {
            case "zh":  //正體
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case "en":  //英文
                locale = Locale.ENGLISH;
                break;
            case "gb":  //簡體(大陸)
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
        }
        return locale;
    }

}
