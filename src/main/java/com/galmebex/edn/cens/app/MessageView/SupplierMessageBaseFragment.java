/*
 * Acts as a container for the supplier Messages page, filling its frame with either a supplier
 * login prompt or the supplier message list. The choice is made from the stored supplier id and
 * account when the view is created. It is made again on resume once a caller has set needsRefresh
 * through setNeedsRefresh.
 */
package com.galmebex.edn.cens.app.MessageView;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.cache.AppUtils;

public class SupplierMessageBaseFragment extends android.support.v4.app.Fragment {
  private boolean needsRefresh = false;

  public SupplierMessageBaseFragment() {
    // Required empty public constructor
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_message_supplier_base, container, false);

    loadSupplierContent();

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    // The flag is only read here, so once set to true, every later resume rebuilds the child.
    if (needsRefresh) {
      loadSupplierContent();
    }
  }

  private void loadSupplierContent() {
    if (isAdded()) {
      // Both the id and account must be non-empty to show the list; either one missing shows the
      // login prompt.
      if (AppUtils.getPref(getContext(), "sup_id", "").equals("") || AppUtils.getPref(getContext(), "sup_account", "").equals("")) {
        replaceFragment(LoginPromptFragment.newInstance(getString(R.string.supplier_login)));
      } else {
        replaceFragment(SupplierMessageFragment.newInstance());
      }
    }
  }

  void replaceFragment(android.support.v4.app.Fragment fragment) {
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    // replace removes whatever child is in the frame, so repeated loads keep one child rather than
    // stacking them.
    transaction.replace(R.id.my_cens_message_supplier_base_fragment_framelayout, fragment);
    transaction.commit();
  }

  public void setNeedsRefresh(boolean needsRefresh) {
    this.needsRefresh = needsRefresh;
  }
}
