/*
 * Collects the step 1 registration fields and a set of business types picked from tags.
 * initBusinessTypes loads an id array, a name array for the app language, and one flag per name.
 * BusinessTypeAdapter shows the names in a flexbox RecyclerView and reports checks through
 * onItemChecked, which keeps selectedTypes as the ids of the checked tags. The parent
 * PreliminaryRegistrationFragment reads the fields through the public getters and calls
 * validateInput. That method alerts on the first failing rule, or, when all rules pass, writes the
 * selected ids into the profile's business type. The next button here only forwards to the
 * parent's onNextClicked.
 */
package com.galmebex.edn.cens.app.Login;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.ProfileData;

import java.util.ArrayList;
import java.util.Arrays;

public class RegistrationStep1Fragment extends android.support.v4.app.Fragment implements
        View.OnClickListener, OnItemCheckedListener {

    private ProfileData profile;

    private EditText emailEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private EditText companyNameEdit;
    private EditText contactPersonEdit;

    private RecyclerView tagRecyclerView;
    private TextView nextButton;

    /**
     * Holds business type ids, not names, in the order the tags were checked.
     */
    private ArrayList<String> selectedTypes;

    /**
     * Names and ids are matched by position: adapter position i maps to businessTypeIds[i]. Both
     * arrays must therefore list the types in the same order.
     */
    private String[] businessTypeNames;
    private ArrayList<String> displayNames;
    private String[] businessTypeIds;
    /**
     * One flag per name, all false at start, handed to the adapter along with the names.
     */
    private ArrayList<Boolean> selectedFlags;


    public static RegistrationStep1Fragment newInstance(ProfileData profile) {
        RegistrationStep1Fragment registrationStep1Fragment = new RegistrationStep1Fragment();
        Bundle args = new Bundle();
        args.putSerializable("profile_data", profile);
        registrationStep1Fragment.setArguments(args);

        return registrationStep1Fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preliminary_registration_s1, container, false);

        loadArguments();
        bindViews(view);
        bindClickListeners();
        initBusinessTypes();
        setupTagList();

        return view;
    }

    private void loadArguments() {
        profile = (ProfileData) getArguments().getSerializable("profile_data");
    }

    private void bindViews(View view) {
        emailEdit = (EditText) view.findViewById(R.id.login_preliminary_registration_step1_email);
        passwordEdit = (EditText) view.findViewById(R.id.login_preliminary_registration_step1_password);
        confirmPasswordEdit = (EditText) view.findViewById(R.id.login_preliminary_registration_step1_confirm_password);
        companyNameEdit = (EditText) view.findViewById(R.id.login_preliminary_registration_step1_company_name);
        contactPersonEdit = (EditText) view.findViewById(R.id.login_preliminary_registration_step1_contact_person);
        tagRecyclerView = (RecyclerView) view.findViewById(R.id.login_preliminary_registration_step1_contact_tag_view);
        nextButton = (TextView) view.findViewById(R.id.login_preliminary_registration_step1_next);

        if (isAdded()) {
            // keep the soft keyboard hidden when the form opens
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    private void bindClickListeners() {
        nextButton.setOnClickListener(this);
    }

    // load business type ids and the names for the app language
    private void initBusinessTypes() {
        // The ids load even when the fragment is detached. The names and display list are filled
        // only inside the isAdded branch below.
        businessTypeIds = getResources().getStringArray(R.array.business_type_id);
        selectedTypes = new ArrayList<>();

        if (isAdded()) {
            // "en" and "gb" choose their own names array. Any other language falls back to the
            // "zh" names.
            String language = AppUtils.getPref(getContext(), "lang_in_app", "zh");
            switch (language) {
                case "en":
                    businessTypeNames = getResources().getStringArray(R.array.business_type_en_name);
                    break;
                case "gb":
                    businessTypeNames = getResources().getStringArray(R.array.business_type_gb_name);
                    break;
                default:
                case "zh":
                    businessTypeNames = getResources().getStringArray(R.array.business_type_zh_name);
                    break;
            }

            // The adapter receives a modifiable list copy of the chosen name array.
            displayNames = new ArrayList<>(Arrays.asList(businessTypeNames));
        }

        selectedFlags = new ArrayList<>();
        // The flag count matches the number of names; for example, six names give six false
        // entries.
        for (int i = 0; i < businessTypeNames.length; i++) {
            selectedFlags.add(false);
        }
    }

    // set business type tags and their layout style
    private void setupTagList() {
        if (isAdded()) {
            // FlexboxLayoutManager wraps the tags onto new lines as the width runs out.
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
            tagRecyclerView.setLayoutManager(layoutManager);
            BusinessTypeAdapter businessTypeAdapter = new BusinessTypeAdapter(getContext(),
                    displayNames, selectedFlags, this);
            tagRecyclerView.setAdapter(businessTypeAdapter);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_preliminary_registration_step1_next:
                // Forwards only when this fragment is hosted inside the registration fragment.
                // Elsewhere the button does nothing.
                if (getParentFragment() instanceof PreliminaryRegistrationFragment) {
                    ((PreliminaryRegistrationFragment)getParentFragment()).onNextClicked();
                }
                break;
        }
    }

    /**
     * Rules are checked in this order, and only the first failure is reported: empty email, email
     * without "@", empty password, empty confirmation, mismatched passwords, empty company, empty
     * contact, no business type. For example, email "a@b" with passwords "x" and "y" stops at the
     * mismatch.
     */
    public boolean validateInput() {
        String alertStr = "";
        if (emailEdit.getText().toString().equals((""))) {
            alertStr = getString(R.string.error_email_null);
        } else if (!emailEdit.getText().toString().contains("@")) {
            alertStr = getString(R.string.reg1_alert3);
        } else if (passwordEdit.getText().toString().equals("")) {
            alertStr = getString(R.string.error_password_null);
        } else if (confirmPasswordEdit.getText().toString().equals("")) {
            alertStr = getString(R.string.error_confirm_password_null);
        } else if (!passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
            alertStr = getString(R.string.error_confirm_password_not_same);
        } else if (companyNameEdit.getText().toString().equals((""))) {
            alertStr = getString(R.string.error_company_name_null);
        } else if (contactPersonEdit.getText().toString().equals("")) {
            alertStr = getString(R.string.error_contact_person_null);
        } else if (selectedTypes.size() < 1) {
            alertStr = getString(R.string.error_choose_business_null);
        }

        // A non-empty message means a rule failed. The dialog's only button is labelled with the
        // error string and just closes the dialog.
        if (!alertStr.equals("")) {
            (new android.support.v7.app.AlertDialog.Builder(getContext(), R.style.CensThemeDialog))
                    .setMessage(alertStr)
                    .setPositiveButton(getResources().getString(R.string.error), null).show();
            return false;
        } else {
            // The profile's business types are set only when every rule passes, so a failed check
            // leaves the earlier types in place.
            profile.getBusinessType().setTypes(selectedTypes);
            return true;
        }
    }


    public String getEmail() {
        return emailEdit.getText().toString();
    }


    public String getPassword() {
        return passwordEdit.getText().toString();
    }


    public String getCompanyName() {
        return companyNameEdit.getText().toString();
    }


    public String getContactPerson() {
        return contactPersonEdit.getText().toString();
    }


    @Override
    public void onItemChecked(int position, boolean isChecked) {
        // Each tag tap hides the keyboard. A check appends the tag's id. An uncheck removes the
        // first matching id and does nothing when that id is absent.
        if (isAdded()) {
            AppUtils.hideKeyboard(getActivity());
            if (isChecked) {
                selectedTypes.add(businessTypeIds[position]);
            } else {
                if (selectedTypes.contains(businessTypeIds[position])) {
                    int index = selectedTypes.indexOf(businessTypeIds[position]);
                    selectedTypes.remove(index);
                }
            }

            selectedTypes.toString();
        }
    }



}
