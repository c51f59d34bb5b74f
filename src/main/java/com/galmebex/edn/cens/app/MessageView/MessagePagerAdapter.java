/*
 * Supplies the Messages pager with a buyer page at position 0 and a supplier page at position 1.
 * Any other position yields null.
 */
package com.galmebex.edn.cens.app.MessageView;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MessagePagerAdapter extends FragmentPagerAdapter {

  public MessagePagerAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override
  public android.support.v4.app.Fragment getItem(int position) {
    android.support.v4.app.Fragment fragment = null;
    switch (position) {
      case 0:
        fragment = new BuyerBaseFragment();
        break;
      case 1:
        fragment = new SupplierMessageBaseFragment();
        break;

      default:
        break;
    }

    return fragment;
  }

  @Override
  public int getCount() {
    // Fixed at two pages, so only positions 0 and 1 are requested.
    return 2;
  }
}
