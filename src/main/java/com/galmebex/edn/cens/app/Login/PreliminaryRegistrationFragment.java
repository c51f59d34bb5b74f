/*
 * Runs the three-step buyer registration inside a child fragment container. The shared AppConfig
 * register phase ("step1", "step2", "step3") is the state that decides what the next and back
 * buttons do and which header layout is shown. Step 1 collects the account fields and step 2
 * receives the category and profile. The next click on step 2 sends Register1Client's call with
 * the step 1 data. On success, that call stores the decrypted buyer id and chains into
 * Register2Client with the profile. A successful second call shows a notice and moves to step 3,
 * which hides the header. Each step is pushed onto the child back stack, so back pops one step at
 * a time.
 */
package com.galmebex.edn.cens.app.Login;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.api.Register1Client;
import com.galmebex.edn.cens.app.api.Register1Listener;
import com.galmebex.edn.cens.app.api.Register2Client;
import com.galmebex.edn.cens.app.api.Register2Listener;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.cache.CryptoUtil;
import com.galmebex.edn.cens.app.model.CategoryUpdateResult;
import com.galmebex.edn.cens.app.model.CategoryListResponse;
import com.galmebex.edn.cens.app.model.ProfileData;
import com.galmebex.edn.cens.app.model.Register1Data;

/**
 * Hosts the buyer registration steps in a child container and drives the step flow.
 */
public class PreliminaryRegistrationFragment extends android.support.v4.app.Fragment implements View.OnClickListener, Register1Listener, Register2Listener {
    private ImageView backButton;
    private ImageView stepImage;
    private FrameLayout fragmentContainer;
    private TextView toolbarDescription;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView nextButton;

    /**
     * The step fragments are held so onNextClicked and submitStep1 can call into them. Each stays
     * null until this instance has shown that step.
     */
    private RegistrationStep1Fragment step1Fragment;
    private RegistrationStep2Fragment step2Fragment;
    private RegistrationStep3Fragment step3Fragment;

    /**
     * The last first-register answer tells loadCategories whether to send the account call again
     * or only resend the categories.
     */
    private Register1Data registerResponse;
    private Register1Client registerTask;

    private CategoryUpdateResult registerStep3Response;
    private Register2Client categoryTask;

    private ProfileData profile;
    private CategoryListResponse.CategoryLists category;

    /**
     * Uses the same Serializable argument keys that loadArguments reads back.
     */
    public static PreliminaryRegistrationFragment newInstance(CategoryListResponse.CategoryLists category, ProfileData profile) {
        PreliminaryRegistrationFragment preliminaryRegistrationFragment = new PreliminaryRegistrationFragment();
        Bundle args = new Bundle();
        args.putSerializable("category_data", category);
        args.putSerializable("profile_data", profile);
        preliminaryRegistrationFragment.setArguments(args);

        return preliminaryRegistrationFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preliminary_registration_base, container, false);

        loadArguments();
        bindViews(view);
        bindClickListeners();
        // A fresh entry resets the register phase to "step1" and pushes step 1 onto the child
        // back stack. A restored view keeps the current step and only restores its layout.
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            initStep1();
        } else if (AppConfig.getRegisterPhase().equals("step2")) {
            showStep2Layout();
        } else if (AppConfig.getRegisterPhase().equals("step3")) {
            hideStepLayout();
        } else {
            showStep1Layout();
        }

        // Every view creation records the step 1 page view, even when a later step is being
        // restored.
        String language = AppUtils.getPref(getActivity(),"lang_in_app",AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
        AnalyticsTracker.trackPageView(getActivity(),language+"/買家/註冊 Step1");

        return view;
    }

    private void loadArguments() {
        profile = (ProfileData) getArguments().getSerializable("profile_data");
        category = (CategoryListResponse.CategoryLists) getArguments().getSerializable("category_data");
    }

    private void bindViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.login_preliminary_registration_back);
        stepImage = (ImageView) view.findViewById(R.id.login_preliminary_registration_step);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.login_preliminary_registration_appbar_layout);
        toolbar = (Toolbar) view.findViewById(R.id.login_preliminary_registration_toolbar_layout);
        nextButton = (TextView) view.findViewById(R.id.login_preliminary_registration_next);
        toolbarDescription = (TextView) view.findViewById(R.id.login_preliminary_registration_toolbar_description);
        fragmentContainer = (FrameLayout) view.findViewById(R.id.login_preliminary_registration_fragment_layout);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    // enter step1 flow
    private void initStep1() {
        // The phase is reset before the fragment is pushed, so the next button's first branch
        // matches the new step.
        AppConfig.setRegisterPhase("step1");
        showStep1Layout();

        step1Fragment = RegistrationStep1Fragment.newInstance(profile);
        showFragment(step1Fragment);
    }


    /**
     * Each step replaces the container content and adds a back stack entry. Moving forward, the
     * entry count equals the number of steps shown (for example, 2 on step 2), and the back button
     * relies on this count.
     */
    private void showFragment(android.support.v4.app.Fragment fragment) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.login_preliminary_registration_fragment_layout, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_preliminary_registration_back:
                // With more than one entry, a step can be popped here. With one entry (step 1) or
                // none, the activity handles back and registration is left.
                if (getChildFragmentManager().getBackStackEntryCount() > 1) {
                    onBackStep();
                } else {
                    if (isAdded() && getActivity() instanceof LoginActivity) {
                        getActivity().onBackPressed();
                    }
                }
                break;
            case R.id.login_preliminary_registration_next:
                onNextClicked();
                break;
        }
    }

    /**
     * The shared register phase decides the action. "step1" only validates and moves to step 2,
     * "step2" checks the categories and sends the first register call, and "step3" does nothing.
     */
    void onNextClicked() {
        // step1 click next, go step 2
        if (AppConfig.getRegisterPhase().equals("step1")
                && step1Fragment != null
                ) {
            goToStep2();

        } else if (AppConfig.getRegisterPhase().equals("step2")
                && step2Fragment != null) {
            loadCategories();

        } else if (AppConfig.getRegisterPhase().equals("step3")
                && step3Fragment != null) {

        }
    }

    // register step1 set up
    void submitStep1() {
        // validateInput shows its own alert and returns false on the first failing field, in which
        // case no request is sent.
        if (step1Fragment.validateInput() && isAdded()) {
            String email = step1Fragment.getEmail();
            String password = step1Fragment.getPassword();
            String companyName = step1Fragment.getCompanyName();
            String contactPerson = step1Fragment.getContactPerson();
            registerTask = new Register1Client(getContext(), this);
            registerTask.register1(email, password, companyName, contactPerson, profile, true);
        }
    }


    /**
     * The phase is rolled back before the pop. From step2, the step1-done flag is cleared and the
     * phase returns to step1; from step3, it returns to step2. The two checks cannot both fire,
     * because step2 becomes step1, not step3. In step1 only the pop happens.
     */
    void onBackStep() {
        if (AppConfig.getRegisterPhase().equals("step1")) {
        } else if (AppConfig.getRegisterPhase().equals("step2")) {
            AppConfig.setStep1Done(false);
            showStep1Layout();
            AppConfig.setRegisterPhase("step1");
        }
        if (AppConfig.getRegisterPhase().equals("step3")) {
            showStep2Layout();
            AppConfig.setRegisterPhase("step2");
        }
        getChildFragmentManager().popBackStack();
    }

    private void showStep1Layout() {
        appBarLayout.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        toolbarDescription.setVisibility(View.GONE);
        stepImage.setImageResource(R.mipmap.mobile_step1);
    }

    private void showStep2Layout() {
        nextButton.setVisibility(View.VISIBLE);
        appBarLayout.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        toolbarDescription.setVisibility(View.VISIBLE);
        // Gives the container the app-bar scrolling behavior so its content sits below the now
        // visible toolbar and scrolls with it. hideStepLayout removes this behavior for step 3.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fragmentContainer.getLayoutParams();
        params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        // requestLayout makes the changed behavior take effect on the existing layout params.
        fragmentContainer.requestLayout();
        stepImage.setImageResource(R.mipmap.mobile_step2);
    }

    private void hideStepLayout() {
        nextButton.setVisibility(View.GONE);
        appBarLayout.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fragmentContainer.getLayoutParams();
        params.setBehavior(null);
        fragmentContainer.requestLayout();
    }


    // check profile params and go to register1
    private void loadCategories() {
        if (isAdded()) {
            // An empty category list stops the first register call and shows an error dialog
            // instead.
            if (profile.getSourceMatch().getInterestingList().size() > 0) {
                if (registerResponse != null && "OK".equals(registerResponse.getStatus())) {
                    // The account exists from an earlier next-click; only the categories are sent again.
                    categoryTask = new Register2Client(getContext(), this);
                    categoryTask.register2(profile, true);
                } else {
                    // Without an earlier "OK" answer, the account call is sent first, and it
                    // chains to the category call when it succeeds.
                    submitStep1();
                }
            } else {
                new AlertDialog.Builder(getContext(), R.style.CensThemeDialog)
                        .setTitle(R.string.error)
                        .setMessage(R.string.category_error_alert_1)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        }
    }

    @Override
    public void onRegister1Loaded(Object content) {
        // The response is kept even on failure, so a later next click sends the account call again
        // unless this status was "OK".
        registerResponse = (Register1Data) content;
        if (isAdded() && registerResponse.getStatus().toString().equals("OK")) {

            // get buyer_id_data & id from response
            String buyerId = "";
            String buyerIdData = registerResponse.getBuyIdData();
            try {
                // setKey must run before decrypt. If either throws, an empty buyer id is stored.
                CryptoUtil.setKey(buyerIdData);
                buyerId = CryptoUtil.decrypt(registerResponse.getBuyId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // set buyer_id_data from server
            AppUtils.putPref(getContext(), "buyer_id_data", Uri.encode(buyerIdData, "UTF-8"));

            // set decrypted buyer id
            AppUtils.putPref(getContext(), "buy_id", buyerId);

            // set identity in App
            AppUtils.putPref(getContext(), "identity", "buyer");

            // The phase stays at "step2" during the category call, so a later next-click retries
            // from step 2.
            AppConfig.setRegisterPhase("step2");

            categoryTask = new Register2Client(getContext(), this);
            categoryTask.register2(profile, true);
        } else if (isAdded() && registerResponse.getStatus().toString().equals("WRONG")) {
            new AlertDialog.Builder(getContext(), R.style.CensThemeDialog)
                    .setTitle(R.string.error)
                    .setMessage(registerResponse.getStatusText())
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    private void goToStep2() {
        // Moving on needs only local validation. The step 1 next click makes no server call.
        if (step1Fragment.validateInput()) {
            AppConfig.setRegisterPhase("step2");
            step2Fragment = RegistrationStep2Fragment.newInstance(category, profile);
            showFragment(step2Fragment);

            // The header changes right after commit. Because commit is asynchronous, the layout
            // may switch before the step 2 fragment appears.
            showStep2Layout();
        }
    }


    @Override
    public void onRegister2Loaded(Object content) {
        registerStep3Response = (CategoryUpdateResult) content;
        // On success the identity is written again and a notice is shown. show returns at once, so
        // step 3 opens behind the dialog.
        if (isAdded() && registerStep3Response.getStatus().equals("OK")) {
            AppUtils.putPref(getContext(), "identity", "buyer");

            new AlertDialog.Builder(getContext(),R.style.CensThemeDialog)
                    .setMessage(getString(R.string.reg1_login_alert_1))
                    .setPositiveButton(R.string.ok, null)
                    .show();
            goToStep3();
        }
    }

    private void goToStep3() {
        // In the "step3" phase, next does nothing and back returns to step2.
        AppConfig.setRegisterPhase("step3");
        hideStepLayout();
        step3Fragment = new RegistrationStep3Fragment();
        showFragment(step3Fragment);
    }
}
