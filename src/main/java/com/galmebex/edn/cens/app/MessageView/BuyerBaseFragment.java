/*
 * Chooses what the buyer message tab shows: the message list when both the stored buy_id and
 * buy_account preferences are non-empty, otherwise a login prompt, placed as a child fragment in
 * this fragment's frame. The choice is made when the view is created and again on each resume once
 * the login prompt has asked for a reload.
 */
package com.galmebex.edn.cens.app.MessageView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.cache.AppUtils;

public class BuyerBaseFragment extends Fragment {

    /**
     * Set to true by the login prompt just before it opens the login screen; nothing here resets
     * it, so from then on every resume rebuilds the child fragment.
     */
    private boolean reloadOnResume = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_buyer_base, container, false);

        showBuyerContent();


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(reloadOnResume) showBuyerContent();
    }

    private void showBuyerContent() {
        // isAdded() guards against swapping fragments when the fragment is not in a state to do so.
        if(!isAdded()) return;

        if (!AppUtils.getPref(getContext(), "buy_id", "").equals("")
                && !AppUtils.getPref(getContext(), "buy_account", "").equals(""))
            swapFragment(BuyerMessageFragment.newInstance());
        else
            swapFragment(LoginPromptFragment.newInstance(getString(R.string.login)));
    }

    void swapFragment(Fragment fragment) {
        FragmentTransaction supportFragmentManager = getChildFragmentManager().beginTransaction();
        supportFragmentManager.replace(R.id.my_cens_message_buyer_base_fragment_framelayout, fragment);
        supportFragmentManager.commit();
    }

    public void setReloadOnResume(boolean reloadOnResume) {
        this.reloadOnResume = reloadOnResume;
    }
}
