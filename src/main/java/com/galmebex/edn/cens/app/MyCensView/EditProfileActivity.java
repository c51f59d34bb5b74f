/*
 * Lets a logged-in buyer view and edit their profile, then send the changes to the server.
 * onCreate starts the buyer-info load, and onLoaded fills the form; userType "1" shows the
 * advanced section (business card images, country, gender, employee count, sales), while "0" hides
 * it. Card images come from the camera or gallery through startActivityForResult; they are scaled
 * down, copied into the public Pictures folder and shown, and the local Uri they leave behind is
 * what onClick hands to BusinessCardActivity. Confirm runs validateForm, then sends either the
 * basic Reg4Api save or the advanced Reg5Api save; an "OK" status shows a dialog that closes the
 * activity.
 */
package com.galmebex.edn.cens.app.MyCensView;

import android.Manifest;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.Login.BusinessCardActivity;
import com.galmebex.edn.cens.app.Login.BusinessTypeAdapter;
import com.galmebex.edn.cens.app.Login.OnItemCheckedListener;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.api.BuyerInfoListener;
import com.galmebex.edn.cens.app.api.BuyerInfoLoader;
import com.galmebex.edn.cens.app.api.CountryListener;
import com.galmebex.edn.cens.app.api.CountryRequest;
import com.galmebex.edn.cens.app.api.Reg4Api;
import com.galmebex.edn.cens.app.api.Reg4Callback;
import com.galmebex.edn.cens.app.api.Reg5Api;
import com.galmebex.edn.cens.app.api.Reg5Callback;
import com.galmebex.edn.cens.app.model.CountryListResponse;
import com.galmebex.edn.cens.app.model.BuyerInfoData;
import com.galmebex.edn.cens.app.model.ProfileSaveResult;
import com.galmebex.edn.cens.app.model.ProfileSubmitResult;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for every async loader and dialog, so each result (buyer info, country
 * list, both save calls, business-type checks) comes back to a method on this instance.
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener, OnItemCheckedListener, BuyerInfoListener, Reg4Callback, Reg5Callback, CountryListener {

    // region defined variables

    private final String cardImageFileName = "business_card_image.jpg";
    /**
     * Extra key for a remote card URL; cardImageFileName doubles as the extra key for a local card
     * Uri and as the camera's temp file name, so BusinessCardActivity tells the two sources apart
     * by key.
     */
    private final String cardImageUrlKey = "business_card_image_url";
    /**
     * Subfolder under the public Pictures directory where saveBitmapToGallery writes copies; the
     * path is built by plain concatenation, so both slashes are needed.
     */
    private final String cardFolder = "/CENS/";
    private final String jpgExtension = ".jpg";
    /**
     * File name prefixes passed to saveBitmapToGallery, which uses them as the start of each saved
     * card file name.
     */
    private final String frontSide = "front";
    private final String backSide = "back";
    /**
     * Gender codes exchanged with the server; onLoaded maps them to "Male"/"Female" text, and the
     * gender dialog maps choice 0 and 1 back to them.
     */
    private final String maleCode = "M";
    private final String femaleCode = "F";

    /**
     * Shared request code for the storage permission prompt; the image request that waits on it is
     * kept in pendingRequestCode.
     */
    private final int permissionRequestCode = 1;
    /**
     * The high nibble picks the source (0x10 camera, 0x20 gallery) and the low nibble the side.
     * onActivityResult masks with 0xf0 to choose the branch, e.g. 0x21 & 0xf0 = 0x20 goes to the
     * gallery branch, where equality with galleryBackRequestCode picks the back image.
     */
    private final int cameraFrontRequestCode = 0x10;
    private final int cameraBackRequestCode = 0x11;
    private final int galleryFrontRequestCode = 0x20;
    private final int galleryBackRequestCode = 0x21;

    /**
     * Remote card URLs from the loaded profile; an empty string means none. The image click
     * handlers fall back to these only when no local Uri exists.
     */
    private String frontImageUrl = "";
    private String backImageUrl = "";
    /**
     * Copied from getFinish() in onLoaded: "1" means the advanced form, and any other value sends
     * the basic save. It stays "0" until the load completes.
     */
    private String userType = "0";
    /**
     * Raw gender code sent on confirm; set from the profile in onLoaded and replaced only when an
     * item is picked in the gender dialog.
     */
    private String genderCode = "";
    /**
     * countryCode is the code from the loaded profile, used by onCountryLoaded to find its display
     * name. selectedCountryCode is the value actually submitted, set there or by the country
     * picker.
     */
    private String countryCode = "";
    private String selectedCountryCode = "";

    /**
     * Gallery request code remembered while the permission prompt is open, so
     * onRequestPermissionsResult can resume the same front or back request; -1 until the first
     * prompt.
     */
    private int pendingRequestCode = -1;

    private BuyerInfoLoader profileFetcher;

    private BuyerInfoData profileData;

    private ProfileSaveResult profileSaveResult;

    private ProfileSubmitResult profileSubmitResult;

    private Reg4Api profileSaveTask;


    // endregion defined variables

    // region defined view objects

    private ImageView backButton;
    private ImageView frontCardImage;
    private ImageView backCardImage;
    private ImageView frontCameraButton;
    private ImageView backCameraButton;

    private TextView identityText;
    private TextView buyerAccountText;
    private TextView confirmButton;
    private TextView frontImageEditText;
    private TextView backImageEditText;
    private TextView frontImageHint;
    private TextView backImageHint;

    private EditText companyNameField;
    private EditText contactPersonField;
    private EditText phoneField;
    private EditText countryField;
    private EditText websiteField;
    private EditText jobTitleField;
    private EditText faxField;
    private EditText addressField;
    private EditText stateCityField;
    private EditText zipCodeField;
    private EditText genderField;
    private EditText secondEmailField;
    private EditText numberEmployeesField;
    private EditText yearEstablishedField;
    private EditText annualSalesField;
    private EditText purchasingBehaviorField;
    private EditText servicesFromCensField;

    /**
     * Hidden by onLoaded for userType "0" so basic members never see or fill the advanced fields.
     */
    private LinearLayout advancedInfoLayout;
    private RecyclerView businessTypeView;

    // endregion defined view objects

    // region defined variables

    // customer spinners
    private ArrayList<String> countryValues;
    private ArrayList<String> countryKeys;
    /**
     * Index-aligned label and id lists built from employeeOptions in onLoaded; they stay null for
     * basic members, whose confirm path never reads them.
     */
    private ArrayList<String> employeeValues;
    private ArrayList<String> employeeKeys;
    /**
     * LinkedHashMap keeps insertion order, which is what keeps the value and key lists built from
     * these maps aligned by index.
     */
    private Map<String, String> employeeOptions;
    private Map<String, String> salesOptions;

    /**
     * Business type ids and display names come from parallel resource arrays, so adapter position
     * i refers to businessTypeIds index i and businessTypeNames index i.
     */
    private String[] businessTypeIds;
    private String[] businessTypeNames;
    private ArrayList<String> businessTypeList;
    /**
     * Initial checked flag for each business type position, handed to the adapter; later changes
     * are tracked only in selectedBusinessTypes.
     */
    private ArrayList<Boolean> businessTypeChecked;
    /**
     * Ids of the currently checked business types; validateForm requires at least one, and both
     * save calls send this list.
     */
    private ArrayList<String> selectedBusinessTypes;

    /**
     * Null until the first onCountryLoaded; showCountryPicker uses that to decide between fetching
     * the list and showing the dialog.
     */
    private CountryListResponse countryData;

    /**
     * Target file Uri given to the camera app. It is saved in onSaveInstanceState and restored in
     * onCreate so the result can still be read if the activity is recreated while the camera is
     * open.
     */
    private Uri cameraImageUri;
    /**
     * Uri of the local copy written by saveBitmapToGallery after a camera or gallery pick; null
     * until then, or when that copy could not be written.
     */
    private Uri frontImageUri;
    private Uri backImageUri;

    // endregion defined variables

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // Restores the camera target Uri saved before the activity was recreated, so
        // onActivityResult can still open the captured file.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("camera_image_uri");
        }
        // Keeps the soft keyboard from opening on entry even though the first focusable views are
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // initial data
        initData();

        // bind view object
        bindViews();

        // bind listener
        bindClickListeners();

        // fill member identity text
        showMemberIdentity();

        /*
        * Analytics
        * */
        String toolbarName = AppUtils.getPref(this, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
        // Page view name is prefixed with the in-app language preference, so the same screen is
        // tracked separately per language.
        AnalyticsTracker.trackPageView(this, toolbarName + "/My CENS/\u8cb7\u5bb6/\u7de8\u8f2f\u500b\u4eba\u6a94\u6848");

    }

    // region initial data

    private void initData() {

        // *** get member information data ***
        initProfileFetcher();

        // *** fill customer spinners with options ***
        businessTypeIds = getResources().getStringArray(R.array.business_type_id);
        // Filled from the loaded profile in applyBusinessTypes and then kept in step with user
        // checks by onItemChecked.
        selectedBusinessTypes = new ArrayList<>();

        // Picks the business type name array that matches the in-app language; the ids array is
        // the same for every language.
        String lang = AppUtils.getPref(EditProfileActivity.this, "lang_in_app", "zh");
        switch (lang) {
            case "en": {
                // english
                businessTypeNames = getResources().getStringArray(R.array.business_type_en_name);
                break;
            }

            // The default label sits just before case "zh", so any unrecognised language runs the
            // "zh" block and gets those names.
            default:
            case "zh": {
                // tradition chinese
                businessTypeNames = getResources().getStringArray(R.array.business_type_zh_name);
                break;
            }

            case "gb": {
                // simple chinese
                businessTypeNames = getResources().getStringArray(R.array.business_type_gb_name);
                break;
            }
        }

        // Copied into an ArrayList because the adapter takes a list of names rather than the
        // resource array.
        businessTypeList = new ArrayList<>(Arrays.asList(businessTypeNames));

        // current employees
        employeeOptions = new LinkedHashMap<>();
        // Server id to label for employee counts; onLoaded shows the label for the stored id, and
        // confirm maps the label back to its id.
        employeeOptions.put("284", "1 - 5");
        employeeOptions.put("285", "6 - 20");
        employeeOptions.put("286", "21 - 50");
        employeeOptions.put("287", "51 - 100");
        employeeOptions.put("288", "101 - 150");
        employeeOptions.put("289", "151 - 200");
        employeeOptions.put("290", "201 - 500");
        employeeOptions.put("291", "> 500");

        // annual sales
        salesOptions = new LinkedHashMap<>();
        // Server id to label for annual sales, used the same way as employeeOptions through
        // countryValues and countryKeys.
        salesOptions.put("262", "Less than US$100,000");
        salesOptions.put("263", "US$100,000 to US$500,000");
        salesOptions.put("264", "US$500,000 to US$1,000,000");
        salesOptions.put("265", "US$1,000,000 to US$5,000,000");
        salesOptions.put("266", "US$5,000,000 to US$10,000,000");
        salesOptions.put("267", "US$10,000,000 to US$20,000,000");
        salesOptions.put("268", "US$20,000,000 to US$50,000,000");
        salesOptions.put("269", "US$50,000,000 to US$100,000,000");
        salesOptions.put("270", "More Than US$100,000,000");
    }

    private void initProfileFetcher() {
        // The activity is passed as both context and listener, so the loaded profile arrives in
        // onLoaded.
        profileFetcher = new BuyerInfoLoader(this, this);
        profileFetcher.loadBuyerInfo(true);
    }

    // endregion initial data

    // region bind view objects

    private void bindViews() {
        // back button
        backButton = (ImageView) findViewById(R.id.edit_profile_back);
        // member account
        buyerAccountText = (TextView) findViewById(R.id.edit_profile_buyer_member_account);
        // company name
        companyNameField = (EditText) findViewById(R.id.edit_profile_company_name);
        // contact person
        contactPersonField = (EditText) findViewById(R.id.edit_profile_contact_person);
        // business type
        businessTypeView = (RecyclerView) findViewById(R.id.edit_profile_business_type_view);
        // advanced info
        advancedInfoLayout = (LinearLayout) findViewById(R.id.edit_profile_advanced_info_layout);
        // member identity
        identityText = (TextView) findViewById(R.id.edit_profile_buyer_member_identity);
        // business card image on front (image)
        frontImageHint = (TextView) findViewById(R.id.edit_profile_business_card_front_image_text);
        // Each card side has three views: a hint text hidden once an image is shown, the image
        // that opens the full-size viewer, and an edit text that opens the camera or gallery
        // dialog.
        frontCardImage = (ImageView) findViewById(R.id.edit_profile_business_card_front_image);
        frontCameraButton = (ImageView) findViewById(R.id.edit_profile_business_card_front_image_camera);
        frontImageEditText = (TextView) findViewById(R.id.edit_profile_business_card_front_image_edit);
        // business card image on back (image)
        backImageHint = (TextView) findViewById(R.id.edit_profile_business_card_back_image_text);
        backCardImage = (ImageView) findViewById(R.id.edit_profile_business_card_back_image);
        backCameraButton = (ImageView) findViewById(R.id.edit_profile_business_card_back_image_camera);
        backImageEditText = (TextView) findViewById(R.id.edit_profile_business_card_back_image_edit);
        // phone
        phoneField = (EditText) findViewById(R.id.edit_profile_phone);
        // country (selector)
        countryField = (EditText) findViewById(R.id.edit_profile_country);
        // website
        websiteField = (EditText) findViewById(R.id.edit_profile_website);
        // job title
        jobTitleField = (EditText) findViewById(R.id.edit_profile_job_title);
        // fax
        faxField = (EditText) findViewById(R.id.edit_profile_fax);
        // address
        addressField = (EditText) findViewById(R.id.edit_profile_address);
        // state/city
        stateCityField = (EditText) findViewById(R.id.edit_profile_state_city);
        // zip code
        zipCodeField = (EditText) findViewById(R.id.edit_profile_zip_code);
        // gander (selector)
        genderField = (EditText) findViewById(R.id.edit_profile_gender);
        // second email
        secondEmailField = (EditText) findViewById(R.id.edit_profile_second_email);
        // number employees
        numberEmployeesField = (EditText) findViewById(R.id.edit_profile_number_emplyees);
        // year established
        yearEstablishedField = (EditText) findViewById(R.id.edit_profile_year_established);
        // annual sales
        annualSalesField = (EditText) findViewById(R.id.edit_profile_annual_sales_volume);
        // purchasing behavior
        purchasingBehaviorField = (EditText) findViewById(R.id.edit_profile_purchasing_behavior);
        // services from CENS
        servicesFromCensField = (EditText) findViewById(R.id.edit_profile_serices_from_cens);
        // confirm button
        confirmButton = (TextView) findViewById(R.id.edit_profile_confirm);
    }

    private void bindClickListeners() {
        // Every clickable view shares onClick, which branches on the view id; the selector text
        // fields are wired here so that tapping them opens a dialog.
        backButton.setOnClickListener(this);
        frontCardImage.setOnClickListener(this);
        frontImageEditText.setOnClickListener(this);
        backCardImage.setOnClickListener(this);
        backImageEditText.setOnClickListener(this);
        countryField.setOnClickListener(this);
        genderField.setOnClickListener(this);
        numberEmployeesField.setOnClickListener(this);
        annualSalesField.setOnClickListener(this);
        purchasingBehaviorField.setOnClickListener(this);
        servicesFromCensField.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void showMemberIdentity() {
        // Fills the identity line from a format string with the fixed member type "buyer".
        identityText.setText(String.format(getString(R.string.cens_member_identity), "buyer"));
    }

    // endregion bind view objects

    // region fetch user info

    @Override
    public void onLoaded(Object result) {
        // Called with the buyer info that initProfileFetcher requested, and casts it to
        // BuyerInfoData. userType has to be set first because the branch below depends on it.
        profileData = (BuyerInfoData) result;

        userType = profileData.getFinish();

        // The account name comes from a stored preference, not from the loaded profile; an empty
        // string is shown if the key is missing.
        buyerAccountText.setText(String.format(getString(R.string.account), AppUtils.getPref(this, "buy_account", "")));
        companyNameField.setText(profileData.getProfile().getCompanyName());
        contactPersonField.setText(profileData.getProfile().getName());

        // business type initialization
        applyBusinessTypes(profileData.getBusinessTypes().getTypeList().getTypes());

        Log.d("EditProfileActivity", "igFrontImage.getDrawable():" + frontCardImage.getDrawable());
        // advanced info initialize
        if (userType.equals("1")) {
            // Loads a card image only when the profile has a non-empty URL, and hides the hint so
            // the image is visible; the URL is also kept for the full-size viewer.
            if(!profileData.getProfile().getFrontCardImageUrl().equals("")) {
                frontImageUrl = profileData.getProfile().getFrontCardImageUrl();
                Log.d("EditProfileActivity","\u4e00\u9032\u4f86\u7684"+frontImageUrl);
                Glide.with(EditProfileActivity.this).load(frontImageUrl).into(frontCardImage);
                frontImageHint.setVisibility(View.GONE);
            }
            if(!profileData.getProfile().getBackCardImageUrl().equals("")){
                backImageUrl = profileData.getProfile().getBackCardImageUrl();
                // Clears any earlier Glide request on this view before the new load.
                Glide.clear(backCardImage);
                Glide.with(EditProfileActivity.this).load(backImageUrl).into(backCardImage);
                backImageHint.setVisibility(View.GONE);
            }

            phoneField.setText(profileData.getProfile().getTelephone().getNumber());
            // countryCode must be set before showCountryPicker: on the first load countryData is
            // null, so the picker only fetches the list, and onCountryLoaded then shows the name
            // for this code.
            countryCode = profileData.getProfile().getCountry();
            showCountryPicker();
            websiteField.setText(profileData.getProfile().getWebsite());
            jobTitleField.setText(profileData.getProfile().getJobTitle());
            faxField.setText(profileData.getProfile().getFax().getNumber());
            addressField.setText(profileData.getProfile().getAddress().getCompanyAddress());
            stateCityField.setText(profileData.getProfile().getAddress().getCompanyCity());
            zipCodeField.setText(profileData.getProfile().getAddress().getCompanyZip());

            // Rebuilds the label and id lists from the ordered map, then scans for the stored id.
            // For example, an empNum of "286" matches index 2, and the field shows "21 - 50". An
            // id with no match leaves the field empty.
            employeeValues = new ArrayList<>(employeeOptions.values());
            employeeKeys = new ArrayList<>(employeeOptions.keySet());

            String empNum = profileData.getProfile().getEmployeeNum();
            for(int i = 0; i<employeeKeys.size(); i++) {
                if(empNum.equals(employeeKeys.get(i))) {
                    numberEmployeesField.setText(employeeValues.get(i));
                }
            }

            // Same lookup for annual sales using countryValues and countryKeys: a stored "264" is
            // at index 2 and shows "US$500,000 to US$1,000,000".
            countryValues = new ArrayList<>(salesOptions.values());
            countryKeys = new ArrayList<>(salesOptions.keySet());

            String volume = profileData.getProfile().getAnnualSale();
            for(int i = 0; i<countryKeys.size(); i++) {
                if(volume.equals(countryKeys.get(i))) {
                    annualSalesField.setText(countryValues.get(i));
                }
            }

            // genderCode keeps the raw server value even when it is neither "M" nor "F"; in that
            // case the field stays blank but the code is still sent on confirm.
            genderCode = profileData.getProfile().getGender();
            if(profileData.getProfile().getGender().equals(maleCode)) {
                genderField.setText("Male");
            } else if(profileData.getProfile().getGender().equals(femaleCode)) {
                genderField.setText("Female");
            }

            secondEmailField.setText(profileData.getProfile().getSecondEmail());
            yearEstablishedField.setText(profileData.getProfile().getEnableYear());
            // Only the first answer of each question list is shown, so each list must hold at
            // least one item.
            purchasingBehaviorField.setText(profileData.getQuestions().getQuestionList1().getItems().get(0));
            servicesFromCensField.setText(profileData.getQuestions().getQuestionList2().getItems().get(0));

        } else if (userType.equals("0")) {
            // Basic members lose the whole advanced section. A userType other than "0" or "1"
            // leaves it visible but unfilled.
            advancedInfoLayout.setVisibility(View.GONE);
        }
    }

    // region business type adapter

    private void applyBusinessTypes(List<String> result) {
        // Appends the loaded ids to the selection so that validation and saving see the profile's
        // existing choices without any further clicks.
        selectedBusinessTypes.addAll(result);

        // Builds one flag per known id, true when that id appears in the loaded list. For example,
        // a result holding only the id at position 2 gives [false, false, true, false, ...].
        businessTypeChecked = new ArrayList<>();
        for (int i = 0; i < businessTypeIds.length; i++) {
            businessTypeChecked.add(i, false);
            for (int j = 0; j < result.size(); j++) {
                if (result.get(j).equals(businessTypeIds[i])) {
                    businessTypeChecked.set(i, true);
                }
            }
        }

        // The adapter gets the localised names, the initial flags and this activity as the check
        // listener that feeds onItemChecked.
        businessTypeView.setAdapter(new BusinessTypeAdapter(this, businessTypeList, businessTypeChecked, this));
        // Flexbox layout wraps the business type items across lines instead of one column.
        businessTypeView.setLayoutManager(new FlexboxLayoutManager(this));
    }

    @Override
    public void onItemChecked(int index, boolean isChecked) {
        // Closes the keyboard so it does not stay over the chip list after a tap.
        AppUtils.hideKeyboard(this);
        if (isChecked) {
            // Maps the adapter position to its id, so selectedBusinessTypes always holds ids
            // rather than names.
            selectedBusinessTypes.add(businessTypeIds[index]);
        } else {
            if (selectedBusinessTypes.contains(businessTypeIds[index])) {
                // Reuses index for the id's position inside selectedBusinessTypes, so remove(int)
                // drops the first matching entry by position rather than looking up an object.
                index = selectedBusinessTypes.indexOf(businessTypeIds[index]);
                selectedBusinessTypes.remove(index);
            }
        }
    }

    // endregion business type adapter

    // endregion fetch user info

    // region view click

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids without a case are ignored.
        switch (v.getId()) {
            case R.id.edit_profile_back: {
                onBackPressed();
                break;
            }

            case R.id.edit_profile_business_card_front_image_edit: {
                String[] option = getResources().getStringArray(R.array.advanced_register_edit_business_card_en);
                // The dialog title also decides which side gets the new image, because
                // showCardImageDialog compares it with the two edit-card strings.
                showCardImageDialog(frontCardImage, getResources().getString(R.string.edit_front_business_cared), option);
                break;
            }

            case R.id.edit_profile_business_card_front_image: {
                Log.d("EditProfileActivity", "frontImageUri:" + frontImageUri);
                // Opens the viewer only when there is something to show. A freshly taken or picked
                // local copy is preferred over the profile's remote URL, and each source goes
                // under its own extra key.
                if (frontImageUri != null || !"".equals(frontImageUrl)) {
                    Intent intent = new Intent(EditProfileActivity.this, BusinessCardActivity.class);
                    if (frontImageUri != null) {
                        intent.putExtra(cardImageFileName, frontImageUri.toString());
                        Log.d("EditProfileActivity","\u50b3\u8fd1\u53bb\u7684frontImageUri"+frontImageUri.toString());
                    } else {
                        intent.putExtra(cardImageUrlKey, frontImageUrl);
                        Log.d("EditProfileActivity","\u50b3\u8fd1\u53bb\u7684frontImgUrl"+frontImageUrl);
                    }
                    startActivity(intent);
                }
                break;
            }

            case R.id.edit_profile_business_card_back_image_edit: {
                String[] option = getResources().getStringArray(R.array.advanced_register_edit_business_card_en);
                showCardImageDialog(backCardImage, getResources().getString(R.string.edit_back_business_cared), option);
                break;
            }

            // Same as the front image: a local copy first, then the remote URL, otherwise nothing
            // happens.
            case R.id.edit_profile_business_card_back_image: {
                if (backImageUri != null || !"".equals(backImageUrl)) {
                    Intent intent = new Intent(EditProfileActivity.this, BusinessCardActivity.class);
                    if (backImageUri != null) {
                        intent.putExtra(cardImageFileName, backImageUri.toString());
                    } else {
                        intent.putExtra(cardImageUrlKey, backImageUrl);
                    }
                    startActivity(intent);
                }
                break;
            }

            case R.id.edit_profile_country: {
                // The first tap may only start the country fetch if the list is not loaded yet;
                // the dialog opens on a later tap.
                showCountryPicker();
                break;
            }

            case R.id.edit_profile_gender: {
                // showOptionDialog maps choice 0 to "M" and 1 to "F" for the gender title, so this
                // array must list male first and female second.
                String[] option = getResources().getStringArray(R.array.advanced_register_gender_en);
                showOptionDialog(genderField, getResources().getString(R.string.gender), option);
                break;
            }

            case R.id.edit_profile_number_emplyees: {
                // At confirm the chosen text is matched against employeeOptions labels, so these
                // resource labels must equal those values exactly to be sent as ids.
                String[] option = getResources().getStringArray(R.array.advanced_register_number_of_employee);
                showOptionDialog(numberEmployeesField, getResources().getString(R.string.number_employees), option);
                break;
            }

            case R.id.edit_profile_annual_sales_volume: {
                // Same rule as employees: the picked text is converted to an id only when it
                // equals a salesOptions label.
                String[] option = getResources().getStringArray(R.array.advanced_register_annual_sales_volume_en);
                showOptionDialog(annualSalesField, getResources().getString(R.string.annual_sales_volume), option);
                break;
            }

            case R.id.edit_profile_purchasing_behavior: {
                String[] option = getResources().getStringArray(R.array.advanced_register_purchasing_behavior);
                showOptionDialog(purchasingBehaviorField, getResources().getString(R.string.your_purchasing_behavior), option);
                break;
            }

            case R.id.edit_profile_serices_from_cens: {
                String[] option = getResources().getStringArray(R.array.advanced_register_need_service_from_cens);
                showOptionDialog(servicesFromCensField, getResources().getString(R.string.service_from_cens), option);
                break;
            }

            case R.id.edit_profile_confirm: {
                // Nothing is sent unless validateForm passes; it has already shown its own error
                // dialog when it returns false.
                if(validateForm()) {
                    String companyName = companyNameField.getText().toString();
                    String contactPerson = contactPersonField.getText().toString();

                    // Any userType other than "1" goes through the basic save with only the name,
                    // the contact and the business types.
                    if (!userType.equals("1")) {
                        saveProfile(companyName, contactPerson);
                    } else {
                        String telephone = phoneField.getText().toString();
                        String country = countryField.getText().toString();
                        String website = websiteField.getText().toString();
                        String jobTitle = jobTitleField.getText().toString();
                        String fax = faxField.getText().toString();
                        String address = addressField.getText().toString();
                        String state_city = stateCityField.getText().toString();
                        String zip_code = zipCodeField.getText().toString();
                        String secondEmail = secondEmailField.getText().toString();

                        String empNum = numberEmployeesField.getText().toString();
                        // Turns the shown label back into its server id, e.g. "21 - 50" becomes
                        // "286"; a text with no matching label is sent as typed.
                        for(int i = 0; i < employeeValues.size(); i++) {
                            if(empNum.equals(employeeValues.get(i))) {
                                empNum = employeeKeys.get(i);
                            }
                        }

                        String yearEstablish = yearEstablishedField.getText().toString();

                        String annualSales = annualSalesField.getText().toString();
                        // Same label-to-id mapping for annual sales; unmatched text is sent
                        // unchanged.
                        for(int i = 0; i < countryValues.size(); i++) {
                            if(annualSales.equals(countryValues.get(i))) {
                                annualSales = countryKeys.get(i);
                            }
                        }
                        String purchasingBehavior = purchasingBehaviorField.getText().toString();
                        String serviceFromCens = servicesFromCensField.getText().toString();

                        String frontCardImageUrl = "";
                        String backCardImageUrl = "";
                        // Card images are encoded only when both sides show a drawable; with
                        // either side empty, both are sent as empty strings.
                        if (frontCardImage.getDrawable() != null && backCardImage.getDrawable() != null) {
                            frontCardImageUrl = encodeImageToBase64(frontCardImage);
                            backCardImageUrl = encodeImageToBase64(backCardImage);
                        }

                        // The country sent is selectedCountryCode, not the visible field text.
                        // genderCode holds the loaded gender until one is picked in the gender
                        // dialog.
                        saveAdvancedProfile(companyName, contactPerson, frontCardImageUrl, backCardImageUrl, telephone, selectedCountryCode, website, jobTitle, fax, address, state_city, zip_code, genderCode, secondEmail, empNum, yearEstablish, annualSales, purchasingBehavior, serviceFromCens);
                    }
                }

                break;
            }

            default:
                break;
        }
    }

    // endregion view click

    public boolean validateForm() {
        // Checks the fields in a fixed order and keeps only the first failure. If both company
        // name and contact person are empty, only the company name error is shown.
        boolean validated = true;
        String errMsg = "";

        if (companyNameField.getText().toString().equals("")) {
            errMsg = getResources().getString(R.string.error_company_name_null);
        } else if (contactPersonField.getText().toString().equals("")) {
            errMsg = getResources().getString(R.string.error_contact_person_null);
        } else if (selectedBusinessTypes.size() < 1) {
            errMsg = getResources().getString(R.string.error_choose_business_null);
        }
        else if(userType.equals("1")) {

            // Advanced fields are checked only for userType "1" and only after the basic checks
            // have passed.
            if (phoneField.getText().toString().equals("")) {
                errMsg = getResources().getString(R.string.error_phone_null);
            } else if (countryField.getText().toString().equals("")) {
                errMsg = getResources().getString(R.string.error_country_null);
            } else if (websiteField.getText().toString().equals("")) {
                errMsg = getResources().getString(R.string.error_website_null);
            } else if (jobTitleField.getText().toString().equals("")) {
                errMsg = getResources().getString(R.string.error_job_title_null);
            } else if (faxField.getText().toString().equals("")) {
                errMsg = getResources().getString(R.string.error_fax_null);
            } else if (addressField.getText().toString().equals("")) {
                errMsg = getResources().getString(R.string.error_address_null);
            } else if (stateCityField.getText().toString().equals("")) {
                errMsg = getResources().getString(R.string.error_state_city_null);
            } else if (zipCodeField.getText().toString().equals("")) {
                errMsg = getResources().getString(R.string.error_zip_code_null);
            }
        }

        // Any error shows a dialog whose button does nothing but close it, and the method returns
        // false so confirm sends nothing.
        if(!errMsg.equals("")) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.CensThemeDialog);
            dialog.setMessage(errMsg)
                    .setPositiveButton(getResources().getString(R.string.error),null)
                    .show();
            validated = false;
        }

        return validated;
    }

    // region send changes to remote server

    private void saveProfile(String companyName, String contactPerson) {
        // Sends the live selectedBusinessTypes list; the result comes back to onReg4Result.
        profileSaveTask = new Reg4Api(this,this);
        profileSaveTask.submitReg4(companyName, contactPerson, selectedBusinessTypes, true);
    }

    @Override
    public void onReg4Result(Object result) {
        // Only an "OK" status gives feedback: a dialog whose button finishes the activity. Any
        // other status leaves the screen open with no message.
        profileSaveResult = (ProfileSaveResult) result;
        if(profileSaveResult.getStatus().equals("OK")) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.CensThemeDialog);
            dialog.setTitle(getString(R.string.success))
                    .setMessage(getString(R.string.profile_update_completed))
                    .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EditProfileActivity.this.finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * The Base64 card images travel in the companyLicense and companyLicenseBack positions. The
     * argument order has to match submitReg5 because every value is a String, so a swap would not
     * be caught when the code is compiled.
     */
    private void saveAdvancedProfile(String companyName, String contactPerson, String companyLicense, String companyLicenseBack, String telephone, String country, String website, String jobTitle, String fax, String address, String state_city, String zip_code, String gender, String secondEmail, String empNum, String yearEstablish, String annualSales, String purchasingBehavior, String serviceFromCens) {
        Reg5Api task = new Reg5Api(this, this);
        task.submitReg5(companyName, contactPerson, companyLicense, companyLicenseBack, telephone, country, website, jobTitle, fax, address, state_city, zip_code, gender, secondEmail, empNum, yearEstablish, annualSales, purchasingBehavior, serviceFromCens, selectedBusinessTypes, true);
    }

    @Override
    public void onReg5Result(Object result) {
        // Mirrors onReg4Result for the advanced save: "OK" shows the success dialog and closes the
        // screen; other statuses do nothing.
        profileSubmitResult = (ProfileSubmitResult) result;
        if(profileSubmitResult.getStatus().equals("OK")) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.CensThemeDialog);
            dialog.setTitle(getString(R.string.success))
                    .setMessage(getString(R.string.profile_update_completed))
                    .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EditProfileActivity.this.finish();
                        }
                    })
                    .show();
        }
    }

    // endregion send changes to remote server

    // region convert card image to base64 format

    private String encodeImageToBase64(ImageView imageView) {
        // Encodes only a BitmapDrawable's bitmap; any other drawable type gives an empty string.
        // JPEG at quality 100 is used, and URL_SAFE swaps '+' and '/' for '-' and '_' but still
        // inserts line breaks because NO_WRAP is not set.
        String base64 = "";
        if (imageView.getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            base64 = Base64.encodeToString(stream.toByteArray(), Base64.URL_SAFE);
        }
        return base64;
    }

    // endregion convert card image to base64 format

    // region show image picker dialog

    private void showCardImageDialog(final View target, final String title, final String[] options) {
        // Option 0 opens the camera and option 1 the gallery. The side is chosen by comparing
        // title with the front and back edit strings, so the title must be exactly one of those.
        AlertDialog.Builder dialog = new AlertDialog.Builder(EditProfileActivity.this, R.style.CensThemeDialog);
        dialog.setTitle(title)
                .setItems(options, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (target instanceof ImageView) {
                            if(which == 0) {
                                if(title.equals(getResources().getString(R.string.edit_front_business_cared))) {
                                    openCameraForRequest(cameraFrontRequestCode);
                                } else if(title.equals(getResources().getString(R.string.edit_back_business_cared))) {
                                    openCameraForRequest(cameraBackRequestCode);
                                }
                            } else if(which == 1) {
                                if(title.equals(getResources().getString(R.string.edit_front_business_cared))) {
                                    requestStoragePermissionThen(galleryFrontRequestCode);
                                } else if(title.equals(getResources().getString(R.string.edit_back_business_cared))) {
                                    requestStoragePermissionThen(galleryBackRequestCode);
                                }
                            }

                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .show();
    }

    /**
     * Camera capture writes the full image into a file instead of returning a thumbnail, so
     * onActivityResult reads it back through cameraImageUri.
     */
    private void openCameraForRequest(int requestCode) {
        // device has a camera
        if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // create temp file on external storage
            File imageFile = new File(Environment.getExternalStorageDirectory(), cardImageFileName);
            try {
                if(imageFile.exists()) {
                    imageFile.delete();
                }
                imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // get image uri
            if(Build.VERSION.SDK_INT >= 24) {
                cameraImageUri = FileProvider.getUriForFile(EditProfileActivity.this, "com.galmebex.edn.cens.app.fileprovider", imageFile);
            } else {
                cameraImageUri = Uri.fromFile(imageFile);
            }

            // request camera for image
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(intent, requestCode);
        } else {
            // Devices without a camera get an error dialog instead of the capture intent.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.CensThemeDialog);
            dialog.setTitle(getResources().getString(R.string.error))
                    .setMessage(getResources().getString(R.string.error_no_camera))
                    .setPositiveButton(getResources().getString(R.string.ok), null)
                    .show();
        }
    }

    private void requestStoragePermissionThen(int requestCode) {
        // has storage permission
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // On API 23 and later the gallery request waits for the permission prompt; its request
            // code is parked in pendingRequestCode so the callback can resume it.
            if(Build.VERSION.SDK_INT >= 23) {
                pendingRequestCode = requestCode;
                requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
            }
        } else {
            // Permission is already held, so the gallery opens at once with the same request code.
            openGalleryForRequest(requestCode);
        }
    }

    private void openGalleryForRequest(int requestCode) {
        // GET_CONTENT with an image type and local-only content; the returned Uri is turned into a
        // file path by resolveImagePath.
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent, requestCode);
    }

    // endregion show image picker dialog

    // region option picker dialog

    private void showOptionDialog(final View target, final String title, final String[] options) {
        // No item is preselected (-1), so the current field value is never highlighted.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.CensThemeDialog);
        dialog.setTitle(title)
                .setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (target instanceof EditText) {
                            // Country choices are matched to codes by index, so the names shown
                            // must be in the same order as countryData's codes list.
                            if(getResources().getString(R.string.inq_country).equals(title)) {
                                selectedCountryCode = countryData.getExtras().getCodes().get(which);

                                selectedCountryCode.toString();
                            } else if(getResources().getString(R.string.gender).equals(title)) {
                                if(which == 0) {
                                    genderCode = maleCode;
                                } else if(which == 1) {
                                    genderCode = femaleCode;
                                }
                            }
                            ((EditText) target).setText(options[which]);
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    // Cancel clears the field text only; selectedCountryCode and genderCode keep
                    // their earlier values.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((EditText) target).setText("");
                    }
                })
                .show();
    }

    // endregion option picker dialog

    // region receive camera or gallery response

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Acts only on this screen's permission request with a result; a denial does nothing, and
        // the gallery stays closed.
        if(requestCode == permissionRequestCode && grantResults.length > 0) {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // * request gallery
                openGalleryForRequest(pendingRequestCode);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled camera or gallery results change nothing, so any earlier image stays.
        if(resultCode == RESULT_OK) {
            if((requestCode & 0xf0) == 0x10) {
                try {
                    // open image file
                    Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(cameraImageUri));
                    bitmap = compressBitmap(bitmap);
                    if(requestCode == cameraFrontRequestCode) {
                        // front card image
                        Glide.clear(frontCardImage);
                        // Keeps a scaled copy in the Pictures folder; its Uri is what the image
                        // click hands to BusinessCardActivity, and it is null if external storage
                        // was not mounted.
                        frontImageUri = saveBitmapToGallery(bitmap, frontSide);
                        frontCardImage.setImageBitmap(bitmap);
                        frontImageHint.setVisibility(View.GONE);
                    } else if(requestCode == cameraBackRequestCode) {
                        // back card image
                        Glide.clear(backCardImage);
                        backImageUri = saveBitmapToGallery(bitmap, backSide);
                        backCardImage.setImageBitmap(bitmap);
                        backImageHint.setVisibility(View.GONE);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else if((requestCode & 0xf0) == 0x20) {
                // The picked image is decoded from a file path, so any Uri form that
                // resolveImagePath cannot turn into a path gives no bitmap.
                String imagePath = resolveImagePath(data);

                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                // An undecodable or missing file leaves the current image as it is.
                if(bitmap == null) {
                    return;
                }
                bitmap = compressBitmap(bitmap);
                if(requestCode == galleryFrontRequestCode) {
                    Glide.clear(frontCardImage);
                    frontImageUri = saveBitmapToGallery(bitmap, frontSide);
                    frontCardImage.setImageBitmap(bitmap);
                    frontImageHint.setVisibility(View.GONE);
                } else if(requestCode == galleryBackRequestCode) {
                    Glide.clear(backCardImage);
                    backImageUri = saveBitmapToGallery(bitmap, backSide);
                    backCardImage.setImageBitmap(bitmap);
                    backImageHint.setVisibility(View.GONE);
                }
            }

            Log.d("EditProfileActivity", "frontImageUri:" + frontImageUri);
            Log.d("EditProfileActivity", "backImageUri:" + backImageUri);

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera target so onCreate can restore it if the activity is destroyed while
        // the camera app is open.
        outState.putParcelable("camera_image_uri", cameraImageUri);
    }

    /**
     * logMessage is used only as the file name prefix. The method returns a file Uri for the
     * written copy, or null when storage is not mounted or the write fails.
     */
    private Uri saveBitmapToGallery(Bitmap bitmap, String logMessage) {
        // if has sd card
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        // get pictures folder
        File removableStorage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString());
        if(!removableStorage.exists()) {
            removableStorage.mkdir();
        }

        // generate file name
        String fileName = logMessage + System.currentTimeMillis() + jpgExtension;

        Uri photoUri = null;
        try {
            // make sure the app folder inside pictures exists
            File cardDirectory = new File(removableStorage.getPath() + cardFolder);
            if(!cardDirectory.exists()) {
                cardDirectory.mkdirs();
            }

            // save file
            File file = new File(removableStorage.getPath() + cardFolder + fileName);
            // Writes the already-scaled bitmap as JPEG at quality 100; the stream is flushed and
            // closed before the Uri is made.
            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();

            // notify system for new image
            photoUri = Uri.fromFile(file);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
            // The media scan broadcast makes the new file appear in gallery apps.
            sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return photoUri;
    }

    /**
     * Handles three Uri forms: document Uris from the media or downloads providers, plain content
     * Uris and file Uris. Any other form returns "", and the provider queries can return null.
     */
    private String resolveImagePath(Intent data) {
        String imagePath = "";
        Uri uri = data.getData();
        if(DocumentsContract.isDocumentUri(this, uri)) {
            String id = DocumentsContract.getDocumentId(uri);
            if("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids have the form type:number, so the part after the colon
                // becomes the row id; "image:42" gives the selection _id=42.
                String selection = MediaStore.Images.Media._ID + "=" + id.split(":")[1];
                imagePath = queryDataPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Downloads document ids are expected to be numeric here. Any other id leaves the
                // path empty.
                try {
                    // Downloads ids are appended to the public downloads Uri as a long, and the
                    // path is read from that row.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    imagePath = queryDataPath(contentUri, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else if("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = queryDataPath(uri, null);
        } else if("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }

        return imagePath;
    }

    /**
     * Returns the DATA column of the first row. It returns null when there is no cursor, no row or
     * no such column, and the cursor is always closed when one exists.
     */
    private String queryDataPath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if(columnIndex >= 0) {
                    path = cursor.getString(columnIndex);
                }
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Each pass scales both axes by 0.8, leaving 64% of the bytes. A 1000x1000 ARGB_8888 bitmap of
     * about 3.81 MB becomes 800x800 (2.44 MB), then 640x640 (1.56 MB), then 512x512 (1.0 MB), and
     * the loop stops there.
     */
    private Bitmap compressBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.setScale(0.8f,0.8f);
        // scale down by 80% until the bitmap takes at most 1.1 MB
        while(((double)bitmap.getByteCount()/1024/1024) > 1.1) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    // endregion receive camera or gallery response

    // region country selector

    @Override
    public void onCountryLoaded(Object result) {
        // Finds the profile's countryCode in the loaded codes and shows the name at the same
        // index; with no match, the field and selectedCountryCode stay as they were.
        countryData = (CountryListResponse) result;

        for (int j =0 ;j<countryData.getExtras().getCodes().size();j++){
            if(countryCode.equals(countryData.getExtras().getCodes().get(j))){
                countryField.setText(countryData.getExtras().getNames().get(j));
                selectedCountryCode = countryData.getExtras().getCodes().get(j);
            }
        }
    }

    // endregion country selector

    private void showCountryPicker() {
        // Fetches the list on first use without opening the dialog, and the result goes to
        // onCountryLoaded. Once countryData exists, its names are shown in the option dialog.
        if (countryData == null) {
            CountryRequest request = new CountryRequest(this, this);
            request.fetchCountries(true);
        } else {
            List<String> countries = countryData.getExtras().getNames();
            String[] values = countries.toArray(new String[countries.size()]);
            showOptionDialog(this.countryField, getResources().getString(R.string.inq_country), values);
        }
    }
}
