/*
 * Hosts the Messages screen as a tab bar over a two-page pager, buyer on page 0 and supplier on
 * page 1, with the tabs and pages kept in step by this fragment's listener callbacks. When the
 * view is created, the pager opens on the page that matches the stored "identity" preference. Each
 * tab selection writes the matching identity back and records an analytics page view, but only if
 * login values exist for that role. Each resume asks the hosting MainActivity to refresh messages
 * while the device is online.
 */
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

public class MessageFragment extends BaseFragment
    implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener, View.OnClickListener {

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
  public void onResume() {
    super.onResume();

    // isAdded() and the instanceof check make the cast below safe to perform. The refresh is
    // skipped entirely when offline or when hosted by another activity.
    if (isAdded() && getActivity() instanceof MainActivity && AppUtils.isNetworkConnected(getContext())) {
      ((MainActivity) getActivity()).refreshMessages();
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
    // The casts only pick the listener interface that this fragment implements. Both listeners are
    // attached before the adapter and current item are set, so the initial page choice below
    // already reaches onPageSelected.
    tabLayout.addOnTabSelectedListener((TabLayout.OnTabSelectedListener) this);
    viewPager.addOnPageChangeListener((ViewPager.OnPageChangeListener) this);

    if (isAdded()) {
      // The child fragment manager ties the buyer and supplier pages to this fragment's lifecycle
      // rather than the activity's.
      viewPager.setAdapter(new MessagePagerAdapter(getChildFragmentManager()));

      // 依目前身分切換至對應分頁
      if(AppUtils.getPref(getContext(), "identity", "visitor").equals("buyer")){
        viewPager.setCurrentItem(0);
      }else if(AppUtils.getPref(getContext(), "identity", "visitor").equals("supplier")){
        viewPager.setCurrentItem(1);
      }
    }
  }

  /**
   * Position 0 stores "buyer" and position 1 stores "supplier". Each is stored only when either
   * that role's id or account preference is non-empty. If both are empty, the stored identity and
   * analytics are left untouched. Any other position does nothing.
   */
  private void saveIdentity(int postion) {
    if (isAdded()) {
      if (postion == 0) {
        if (!AppUtils.getPref(getContext(), "buy_id", "").equals("") || !AppUtils.getPref(getContext(), "buy_account", "").equals("")) {
          AppUtils.putPref(getContext(), "identity", "buyer");
          Log.d("MessageFragment", "Fragment11:買");

          // track section
          Log.d("BuyerFragment11", "訊息/買家/所有訊息");
          // The page-view path is the stored in-app language value, or the configured default when
          // none is stored, followed by the buyer path. So a stored value L yields "L/訊息/買家/所有訊息".
          String language = AppUtils.getPref(getContext(), "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
          AnalyticsTracker.trackPageView(getContext(), language + "/訊息/買家/所有訊息");
        }
      } else if (postion == 1) {
        if (!AppUtils.getPref(getContext(), "sup_id", "").equals("") || !AppUtils.getPref(getContext(), "sup_account", "").equals("")) {
          AppUtils.putPref(getContext(), "identity", "supplier");
          Log.d("MessageFragment", "Fragment11:賣");

          // track section
          Log.d("SupplierFragment11", "訊息/賣家/所有訊息");
          String language = AppUtils.getPref(getContext(), "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
          AnalyticsTracker.trackPageView(getContext(), language + "/訊息/賣家/所有訊息");
        }
      }
    }
  }

  /**
   * tab選取後底下分頁同步選取
   */
  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    // Tab and pager mirror each other. Setting the pager to the page it already shows does not
    // fire onPageSelected again, so this tab-to-page-to-tab round trip ends here.
    viewPager.setCurrentItem(tab.getPosition());
    saveIdentity(tab.getPosition());
  }

  @Override
  public void onPageSelected(int position) {
    // getTabAt returns null for a position with no tab. The tab count must therefore cover both
    // pager positions.
    TabLayout.Tab tab = tabLayout.getTabAt(position);
    tab.select();
  }

  @Override
  public void onPageScrollStateChanged(int i) {
  }

  @Override
  public void onPageScrolled(int i, float v, int i2) {
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {
  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {
  }

  @Override
  public void onClick(View v) {
  }
}
