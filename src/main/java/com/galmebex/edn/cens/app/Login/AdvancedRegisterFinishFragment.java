/*
 * Ends the buyer advanced registration with a single continue button. A click marks the register
 * phase "finish" and saves "buyer" as the "identity" preference. If LoginActivity was opened
 * straight into buyer advanced registration, the click closes that activity; otherwise the
 * registration screen is popped off its back stack.
 */
package com.galmebex.edn.cens.app.Login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.BaseFragment;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.cache.AppUtils;

public class AdvancedRegisterFinishFragment extends BaseFragment implements View.OnClickListener{

    private TextView continueButton;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View advancedRegisterFinishView = inflater.inflate(R.layout.fragment_advnced_register_finish, container, false);
        continueButton = (TextView) advancedRegisterFinishView.findViewById(R.id.login_advanced_registration_continue);
        continueButton.setOnClickListener(this);
        return advancedRegisterFinishView;
    }

    @Override
    public void onClick(View v) {
        AppConfig.setRegisterPhase("finish");
        // The phase is set even when this check fails. The check turns the rest into a no-op when
        // the fragment is detached or hosted by another activity, because the casts below need
        // LoginActivity.
        if(isAdded() && getActivity() instanceof LoginActivity){
            AppUtils.putPref(getContext(), "identity", "buyer");
            // This reads the launching intent's flag, not a field of LoginActivity, so the choice
            // follows how that activity was started.
            if(getActivity().getIntent().getBooleanExtra("go_to_buyer_advanced_register_page", false)){
                getActivity().finish();
            }else {
                ((LoginActivity) getActivity()).clearAdvancedRegister();
                ((LoginActivity) getActivity()).clearAdvancedRegister();
            }
        }
    }
}
