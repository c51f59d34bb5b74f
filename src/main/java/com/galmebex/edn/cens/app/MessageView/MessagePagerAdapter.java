package com.galmebex.edn.cens.app.MessageView;

import android.support.v4.a.o;
import android.support.v4.a.s;

/**
 * Always exactly two pages: 0 is the buyer messages and 1 the supplier messages, in the same order
 * the message tabs assume.
 */
public class MessagePagerAdapter extends s {

  public MessagePagerAdapter(o fm) {
    super(fm);
  }

  @Override
  public android.support.v4.a.j a(int position) {
    android.support.v4.a.j fragment = null;
    switch (position) {
      case 0:
        fragment = new BuyerBaseFragment();
        break;
      case 1:
        fragment = new SupplierMessageBaseFragment();
        break;

      // Positions outside 0 and 1 return null; the count of 2 keeps the pager from asking for
      // them.
      default:
        break;
    }

    return fragment;
  }

  @Override
  public int b() {
    return 2;
  }
}
