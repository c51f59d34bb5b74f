package com.galmebex.edn.cens.app.MyCensView;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.BaseFragment;
import com.galmebex.edn.cens.app.Login.LoginActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.api.ContactListener;
import com.galmebex.edn.cens.app.api.ContactRequest;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.ContactResponse;

/**
 * This class represent the Contact Us Page flow.
 */
public class ContactUsFragment extends BaseFragment implements DialogInterface.OnClickListener,
        View.OnClickListener, ContactListener {

    private RelativeLayout titleLayout;
    private EditText questionTypeField;
    private ImageView backImage;
    private ImageView questionTypeTriangle;
    private EditText emailField;
    private EditText companyNameField;
    private EditText contactPersonField;
    private EditText messageField;
    private TextView submitText;
    private TextView titleText;

    private ContactResponse contactResponse;
    /**
     * Holds the question types for the language stored at creation, used to pick the fixed type on
     * a password flow's submit.
     */
    private String[] questionTypes;
    private String title = "";

    public ContactUsFragment() {
    }

    public static ContactUsFragment newInstance(String title) {
        ContactUsFragment fragment = new ContactUsFragment();
        Bundle args = new Bundle();
        args.putString("fragment_title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        initQuestionTypes();
        bindViews(view);
        setTitleForPasswordFlow();
        setListeners();

        String langKeyForGA = AppUtils.getPref(getActivity(),
                "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
        AnalyticsTracker.trackPageView(getActivity(),
                langKeyForGA + "/賣家/忘記密碼");
        return view;
    }

    private void initQuestionTypes() {
        if(getArguments() != null) {
            title = getArguments().getString("fragment_title");
        }

        if(isAdded()) {
            // Only "en", "gb" and "zh" fill questionTypes; any other stored language leaves it
            // null, and a forgot-password submit would then fail indexing it.
            String lang = AppUtils.getPref(getContext(), "lang_in_app",
                    "zh");

            switch (lang) {
                case "en":
                    questionTypes = getResources().getStringArray(R.array.advanced_register_q_type_en);
                    break;

                case "gb":
                    questionTypes = getResources().getStringArray(R.array.advanced_register_q_type_gb);
                    break;

                case "zh":
                    questionTypes = getResources().getStringArray(R.array.advanced_register_q_type_zh);
                    break;
            }
        }
    }

    /**
     * This method gets references for the required views.
     *
     * @param view This argument is an object of type View.
     */
    private void bindViews(View view) {
        backImage = view.findViewById(R.id.my_cens_settings_contact_us_title_back);
        titleLayout = view.findViewById(R.id.my_cens_settings_contact_us_title_layout);
        questionTypeField = view.findViewById(R.id.my_cens_settings_contact_us_question_type);
        questionTypeTriangle = view.findViewById(R.id.my_cens_settings_contact_us_question_type_triangle);
        emailField = view.findViewById(R.id.my_cens_settings_contact_us_email);
        companyNameField = view.findViewById(R.id.my_cens_settings_contact_us_company_name);
        contactPersonField = view.findViewById(R.id.my_cens_settings_contact_us_contact_person);
        messageField = view.findViewById(R.id.my_cens_settings_contact_us_message);
        submitText = view.findViewById(R.id.my_cens_settings_contact_us_submit);
        titleText = view.findViewById(R.id.my_cens_settings_contact_us_title_txt);
    }


    /**
     * This method sets visibility for required views.
     */
    private void setTitleForPasswordFlow() {
        // Both password flows show their own title bar and hide the question-type picker, because
        // the type is fixed or supplied otherwise.
        if(title.equals(getString(R.string.forgotpassword)) ||
                title.equals(getString(R.string.change_password))) {
            titleLayout.setVisibility(View.VISIBLE);
            titleText.setText(title);
            questionTypeField.setVisibility(View.GONE);
            questionTypeTriangle.setVisibility(View.GONE);
        }
    }

    /**
     * This method sets listeners for required views.
     */
    private void setListeners() {
        backImage.setOnClickListener(this);
        questionTypeField.setOnClickListener(this);
        submitText.setOnClickListener(this);
    }

    /**
     * This is a click handler for all views on this fragment.
     * It opens a dialog based on current language for the question type.
     * It initiates API call to send data provided on this page.
     * It enables user to go to previous fragment.
     *
     * @param v This argument is an object of type View.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_cens_settings_contact_us_title_back: {
                if (isAdded() && getActivity() instanceof LoginActivity) {
                    getActivity().onBackPressed();
                }
                break;
            }

            case R.id.my_cens_settings_contact_us_question_type_triangle:
            case R.id.my_cens_settings_contact_us_question_type: {
                if(isAdded()) {
                    // The dialog uses AppConfig's current language, while questionTypes uses the
                    // stored "lang_in_app" value; the two can differ. An unlisted language opens
                    // no dialog.
                    String lang = com.galmebex.edn.cens.app.AppConfig.LanguageConfig.getLanguage();
                    switch (lang){
                        case "en":
                            String[] type_en = getResources().getStringArray(R.array.advanced_register_q_type_en);
                            showOptionDialog(questionTypeField, getString(R.string.contact_2), type_en);
                            break;

                        case "gb":
                            String[] type_gb = getResources().getStringArray(R.array.advanced_register_q_type_gb);
                            showOptionDialog(questionTypeField, getString(R.string.contact_2), type_gb);
                            break;

                        case "zh":
                            String[] type_zh = getResources().getStringArray(R.array.advanced_register_q_type_zh);
                            showOptionDialog(questionTypeField, getString(R.string.contact_2), type_zh);
                            break;
                    }
                }
                break;
            }

            case R.id.my_cens_settings_contact_us_submit: {
                if(isAdded()) {
                    // In both password flows the picker is hidden, so the type is taken as
                    // the second entry of the language's type array. Other flows use whatever was
                    // picked.
                    String type = (title.equals(getString(R.string.forgotpassword)) ||
                            title.equals(getString(R.string.change_password)) ?
                            questionTypes[1] : questionTypeField.getText().toString());
                    String email = emailField.getText().toString();
                    String company = companyNameField.getText().toString();
                    String contact = contactPersonField.getText().toString();
                    String mstring = messageField.getText().toString();

                    // Only a form passing validation is sent; the message body may be empty.
                    if(isAdded() && validateForm(type, email, company, contact)) {
                        new ContactRequest(getContext(), this).sendContact(type, email, company, contact, mstring, true);
                    }
                }
                 break;
            }
            default:
                break;
        }
    }

    /**
     * This method shows dialog as per current language.
     *
     * @param field This argument is an object of type View.
     * @param title This argument is a String object.
     * @param list  This argument is a String array.
     */
    private void showOptionDialog(final View field, String title, final String[] list) {
        if (isAdded()) {
            AlertDialog.Builder dialog_contact_company = new AlertDialog.Builder(getContext(),
                    R.style.CensThemeDialog);
            dialog_contact_company.setTitle(title)
                    .setSingleChoiceItems(list, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (field instanceof EditText) {
                                ((EditText) field).setText(list[which]);
                                dialog.dismiss();
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((EditText) field).setText("");
                        }
                    }).show();
        }
    }

    /**
     * This method validates the data provided by user.
     *
     * @param type    This argument is a String object.
     * @param email   This argument is a String object.
     * @param company This argument is a String object.
     * @param contact This argument is a String object.
     * @return This method returns true if the data is valid.
     */
    private boolean validateForm(String type, String email, String company, String contact) {
        String error = "";

        // Checks stop at the first failure, so only one error shows at a time; the email check
        // only requires an "@".
        if (type.equals("")) {
            error = getResources().getString(R.string.error_type_null);
        } else if (email.equals("")) {
            error = getResources().getString(R.string.error_email_null);
        } else if (!email.toString().contains("@")) {
            error = getString(R.string.reg1_alert3);
        } else if (company.equals("")) {
            error = getResources().getString(R.string.error_company_name_null);
        } else if (contact.equals("")) {
            error = getResources().getString(R.string.error_contact_person_null);
        }

        if (!error.equals("")) {

            new AlertDialog.Builder(getContext(), R.style.CensThemeDialog).setMessage(error)
                    .setPositiveButton(getResources().getString(R.string.error), null)
                    .show();

            return false;
        } else {
            return true;
        }
    }

    /**
     * This is a callback method from the listener attached to the presenter.
     * This method is executed when data from API is returned.
     * It gets the {@link ContactResponse} object.
     *
     * @param contactResponse This argument is an object of type Object.
     */
    @Override
    public void onContactSent(Object contactResponse) {
        this.contactResponse = (ContactResponse) contactResponse;
        if (!isAdded()) {
            return;
        }

        new AlertDialog.Builder(getContext(),
                R.style.CensThemeDialog)
                .setTitle(getContext().getResources().getString(R.string.success))
                .setMessage(getContext().getResources().getString(R.string.welcome))
                .setPositiveButton(getContext().getResources().getString(R.string.ok), this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Confirming the success dialog goes back one screen, closing the form.
        if(isAdded()) {
            getActivity().onBackPressed();
        }
    }
}
