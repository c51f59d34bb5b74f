package com.galmebex.edn.cens.app.MessageView;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.BaseFragment;
import com.galmebex.edn.cens.app.MainView.MainActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.Locale;

/**
 * Tab selection and page swipes are kept in step both ways: picking a tab moves the pager, and
 * settling on a page selects its tab.
 */
public class MessageFragment extends BaseFragment
    implements TabLayout.b_2, ViewPager.f, View.OnClickListener {

  private ViewPager viewPager;
  private TabLayout tabLayout;
  private ImageView notificationButton;
  private View notificationDot;

  @Override
  protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_message, container, false);
    bindViews(view);
    setupTabs();

    Log.d("MASSAGE--", "Locale = " + Locale.getDefault().toLanguageTag());

    return view;
  }

  @Override
  public void y() {
    super.y();

    // Messages are refreshed on resume only while attached, hosted by MainActivity and online;
    // otherwise resuming does nothing beyond the superclass.
    if (r() && l() instanceof MainActivity && AppUtils.isNetworkConnected(k())) {
      ((MainActivity) l()).refreshMessages();
    }
  }

  private void bindViews(View view) {
    tabLayout = (TabLayout) view.findViewById(R.id.message_tablayout);
    viewPager = (ViewPager) view.findViewById(R.id.message_viewpager);
    notificationButton = (ImageView) view.findViewById(R.id.message_notification);
    notificationDot = view.findViewById(R.id.message_notification_dot);
  }

  private void setupTabs() {
    notificationButton.setOnClickListener(this);
    // Listeners are registered before the adapter and current item are set, so the initial page
    // change also reaches this fragment.
    tabLayout.a((TabLayout.b_2) this);
    viewPager.a((ViewPager.f) this);

    if (r()) {
      viewPager.setAdapter(new MessagePagerAdapter(o()));

      // 依目前身分切換至對應分頁
      if(AppUtils.getPref(k(), "identity", "visitor").equals("buyer")){
        viewPager.setCurrentItem(0);
      }else if(AppUtils.getPref(k(), "identity", "visitor").equals("supplier")){
        viewPager.setCurrentItem(1);
      }
    }
  }

  /**
   * The stored identity only changes when the tab's role has an id or an account saved; otherwise
   * the preference keeps its previous value and no page view is tracked.
   */
  private void saveIdentity(int postion) {
    if (r()) {
      if (postion == 0) {
        if (!AppUtils.getPref(k(), "buy_id", "").equals("") || !AppUtils.getPref(k(), "buy_account", "").equals("")) {
          AppUtils.putPref(k(), "identity", "buyer");
          Log.d("MessageFragment", "Fragment11:買");

          // track section
          Log.d("BuyerFragment11", "訊息/買家/所有訊息");
          // The tracked page path is prefixed with the in-app language, for example
          // "en/訊息/買家/所有訊息" when that preference is "en".
          String language = AppUtils.getPref(k(), "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
          AnalyticsTracker.trackPageView(k(), language + "/訊息/買家/所有訊息");
        }
      } else if (postion == 1) {
        if (!AppUtils.getPref(k(), "sup_id", "").equals("") || !AppUtils.getPref(k(), "sup_account", "").equals("")) {
          AppUtils.putPref(k(), "identity", "supplier");
          Log.d("MessageFragment", "Fragment11:賣");

          // track section
          Log.d("SupplierFragment11", "訊息/賣家/所有訊息");
          String language = AppUtils.getPref(k(), "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
          AnalyticsTracker.trackPageView(k(), language + "/訊息/賣家/所有訊息");
        }
      }
    }
  }

  /**
   * tab選取後底下分頁同步選取
   */
  @Override
  public void a(TabLayout.e tab) {
    viewPager.setCurrentItem(tab.c());
    saveIdentity(tab.c());
  }

  @Override
  public void b(int position) {
    // Selecting the tab for the settled page calls back into the tab listener, which also stores
    // the identity for that page.
    TabLayout.e tab = tabLayout.a(position);
    tab.e();
  }

  @Override
  public void a(int i) {
  }

  @Override
  public void a(int i, float v, int i2) {
  }

  @Override
  public void b(TabLayout.e tab) {
  }

  @Override
  public void c(TabLayout.e tab) {
  }

  @Override
  public void onClick(View v) {
  }
}
