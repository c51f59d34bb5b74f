/*
 * Lets a buyer write and send an inquiry about either a product or a company, depending on the
 * "inquiry_type" intent extra. onCreate reads the extras, binds the views and listeners, and
 * starts asynchronous loads. Their callbacks (onProductLoaded or onVipResult, onLoaded for the
 * buyer profile, and onCountryLoaded) fill the form and set shared fields such as companyId,
 * genderCode and the tracking codes. An optional image comes from the camera or the gallery
 * through request codes whose high nibble picks the source. It is shrunk, saved and kept in a
 * hidden ImageView, which the send path encodes to Base64. Send builds a NewInquiryRequest, and
 * onNewInquiry reports the result and closes the screen.
 */
package com.galmebex.edn.cens.app.MessageView;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.BaseActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.api.BuyerInfoListener;
import com.galmebex.edn.cens.app.api.BuyerInfoLoader;
import com.galmebex.edn.cens.app.api.CountryListener;
import com.galmebex.edn.cens.app.api.CountryRequest;
import com.galmebex.edn.cens.app.api.NewInquiryCallback;
import com.galmebex.edn.cens.app.api.NewInquiryRequest;
import com.galmebex.edn.cens.app.api.ProductCallback;
import com.galmebex.edn.cens.app.api.ProductRequest;
import com.galmebex.edn.cens.app.api.VipApi;
import com.galmebex.edn.cens.app.api.VipListener;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.CountryListResponse;
import com.galmebex.edn.cens.app.model.BuyerInfoData;
import com.galmebex.edn.cens.app.model.Homepage;
import com.galmebex.edn.cens.app.model.NewInquiryData;
import com.galmebex.edn.cens.app.model.ProductData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The activity implements every listener itself, so each loader is built with this as both context
 * and callback, and each result arrives in one of the on...Loaded or on...Result methods below.
 */
public class InquiryToActivity extends BaseActivity implements View.OnClickListener, BuyerInfoListener, NewInquiryCallback, ProductCallback, VipListener, CountryListener {
    private ImageView backButton;
    private LinearLayout companyLayout;
    private TextView companyNameText;
    private ImageView companyLogo;
    private ImageView productImage;
    private TextView productCompanyName;
    private TextView productModelText;
    private TextView uploadImageButton;
    private TextView sendButton;
    private EditText productCompanyTitleEdit;
    private EditText inquiryContentEdit;
    private EditText deliveryEdit;
    private EditText estimatedEdit;
    private RecyclerView relatedRecycler;
    private EditText companyEdit;
    private EditText emailEdit;
    private EditText currentTitleEdit;
    private EditText contactPersonEdit;
    private EditText countryEdit;

    /**
     * Gender codes sent with the inquiry. Index 0 of the current_title array maps to maleValue and
     * index 1 to femaleValue, both in showChoiceDialog and in onLoaded.
     */
    private final String maleValue = "M";
    private final String femaleValue = "F";
    private final String fromKey = "from";

    /**
     * Kept GONE in bindViews. It only holds the picked bitmap, and a non-null drawable here is
     * what makes the send path attach an image.
     */
    private ImageView testImage;
    private Uri frontImageUri;
    private Uri backImageUri;
    private Uri cameraImageUri;
    /**
     * Fixed name of the file in the external storage root that each camera capture deletes and
     * recreates, so only the latest photo is kept there.
     */
    private final String cardImageUriName = "business_card_image_uri.jpg";
    private final String cardImageUrlKey = "business_card_image_url";
    /**
     * Folder joined between the public Pictures path and the generated file name when saveBitmap
     * writes a copy.
     */
    private final String cardFolder = "/CENS/";
    private final String jpgExtension = ".jpg";
    private final String frontSide = "front";
    private final String backSide = "back";
    private final int storagePermissionRequestCode = 1;
    /**
     * Request codes carry two facts: the high nibble is the source (0x10 camera, 0x20 gallery) and
     * the low nibble is the side (0 front, 1 back). For example, 0x21 & 0xf0 gives 0x20, so
     * onActivityResult takes the gallery branch, and equality with requestCodeBackGallery then
     * picks the back side.
     */
    private final int requestCodeFrontCamera = 0x10;
    private final int requestCodeBackCamera = 0x11;
    private final int requestCodeFrontGallery = 0x20;
    private final int requestCodeBackGallery = 0x21;
    /**
     * Holds the gallery request code while the storage permission prompt is open, so
     * onRequestPermissionsResult knows which side to open. It is -1 until a prompt has been shown.
     */
    private int pendingRequestCode = -1;

    /**
     * Parallel lists: relatedChecked.get(i) tells whether relatedQuestions.get(i) is ticked. The
     * same relatedChecked instance is handed to RelatedQuestionAdapter, and the send path reads it
     * back by index.
     */
    private List<String> relatedQuestions = new ArrayList<String>();
    private List<Boolean> relatedChecked = new ArrayList<Boolean>();
    private String languageCode;
    private String companyCode;
    private String companyTitle;
    private String productCode;
    private String productTitle;

    private String genderCode;
    /**
     * Set in onCountryLoaded. Its names list is what the country dialog shows, and its codes list,
     * at the same index, supplies the value stored in countryName.
     */
    private CountryListResponse countryResponse;
    /**
     * Holds the chosen country's code, not the displayed name. It starts as an empty string so
     * sending works before any country is picked.
     */
    private String countryName = "";
    /**
     * Filled by onProductLoaded or onVipResult from the loaded company, then passed to the inquiry
     * request. It stays null until one of those callbacks runs.
     */
    private String companyId;
    /**
     * The "from" extra. trackPage switches on it to choose the event path.
     */
    private String fromSource;

    private String inquiryType;

    private String productCompanyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before bindViews looks up any ids.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry_to);
        if (savedInstanceState != null) {
            // Restores the camera output URI so that a photo result arriving after the activity
            // was recreated can still be read in onActivityResult.
            cameraImageUri = savedInstanceState.getParcelable("camera_image_uri");
        }
        fromSource = getIntent().getStringExtra(fromKey);
        Log.d("InquiryToActivity", "來自 :" + fromSource);
        // The extras must be read first, because setupByInquiryType branches on inquiryType and
        // the loaders use productCompanyId.
        bindIntentExtras();
        bindViews();
        setListeners();
        setupByInquiryType();
    }

    private void bindIntentExtras() {
        // productCompanyId is used both as the product id and as the company id, depending on
        // inquiryType. It is also the only entry sent in productIds.
        inquiryType = getIntent().getStringExtra("inquiry_type");
        productCompanyId = getIntent().getStringExtra("product_company_id");
    }

    private void bindViews() {
        // Top navigation bar
        this.backButton = (ImageView) findViewById(R.id.message_inquiry_to_buyer_title_back);
        // Inquiry Product/Company Information
        this.companyLayout = (LinearLayout) findViewById(R.id.message_inquiry_to_company_layout);
        this.companyNameText = (TextView) findViewById(R.id.message_inquiry_to_company_name);
        this.companyLogo = (ImageView) findViewById(R.id.message_inquiry_to_company_logo);
        this.productImage = (ImageView) findViewById(R.id.message_inquiry_to_product_company_pic);
        this.productCompanyName = (TextView) findViewById(R.id.message_inquiry_to_product_company_name);
        this.productModelText = (TextView) findViewById(R.id.message_inquiry_to_product_model);
        this.productCompanyName = (TextView) findViewById(R.id.message_inquiry_to_product_company_name);
        this.productModelText = (TextView) findViewById(R.id.message_inquiry_to_product_model);

        // Inquiry content
        this.inquiryContentEdit = (EditText) findViewById(R.id.message_inquiry_to_inquiry_content);
        this.productCompanyTitleEdit = (EditText) findViewById(R.id.message_inquiry_to_product_company_title_name);
        this.deliveryEdit = (EditText) findViewById(R.id.message_inquiry_to_addition_inquire_content_delivery);
        this.estimatedEdit = (EditText) findViewById(R.id.message_inquiry_to_addition_inquire_content_estimated);
        this.relatedRecycler = (RecyclerView) findViewById(R.id.message_inquiry_to_addition_inquire_content_recyclerview);
        this.uploadImageButton = (TextView) findViewById(R.id.message_inquiry_to_addition_inquire_content_upload_image_btn);

        // Contact information
        this.companyEdit = (EditText) findViewById(R.id.message_inquiry_to_contact_information_company);
        this.emailEdit = (EditText) findViewById(R.id.message_inquiry_to_contact_information_email);
        this.currentTitleEdit = (EditText) findViewById(R.id.message_inquiry_to_contact_information_current_title);
        this.contactPersonEdit = (EditText) findViewById(R.id.message_inquiry_to_contact_information_contact_person);
        this.countryEdit = (EditText) findViewById(R.id.message_inquiry_to_contact_information_country);
        this.sendButton = (TextView) findViewById(R.id.message_inquiry_to_send);
        this.testImage = (ImageView) findViewById(R.id.test_image_get);
        // Hidden from the start; the view is only a holder for the picked bitmap.
        testImage.setVisibility(View.GONE);
    }

    /**
     * The current-title and country EditTexts get click listeners because they act as pickers that
     * open choice dialogs rather than free text fields.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setListeners() {
        this.backButton.setOnClickListener(this);
        this.uploadImageButton.setOnClickListener(this);
        this.currentTitleEdit.setOnClickListener(this);
        this.countryEdit.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);

        // Lets the multi-line content box scroll inside its scrolling parent. While a finger is
        // down, the parent is asked not to steal the gesture, and on ACTION_UP that request is
        // released. Returning false keeps the EditText's own touch handling.
        inquiryContentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.message_inquiry_to_inquiry_content) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking with ACTION_MASK removes the pointer-index bits, so the comparison
                    // also holds for multi-touch event codes.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * In "product" mode the company block and model line are shown and the product is fetched. In
     * "company" mode both are hidden and the company homepage is fetched. Both modes also load the
     * buyer profile. Any other value loads nothing, but the related-question list is still built.
     */
    private void setupByInquiryType() {
        if (inquiryType.equals("product")) {
            companyLayout.setVisibility(View.VISIBLE);
            productModelText.setVisibility(View.VISIBLE);
            requestProduct();
            requestUserInfo();
        }
        else if (inquiryType.equals("company")) {
            companyLayout.setVisibility(View.GONE);
            productModelText.setVisibility(View.GONE);
            requestCompany();
            requestUserInfo();
        }
        setupRelatedList();
    }

    private void requestProduct() {
        ProductRequest productRequest = new ProductRequest(this, this);
        // The result arrives in onProductLoaded.
        productRequest.fetchProduct(productCompanyId, true);
    }

    private void requestUserInfo() {
        BuyerInfoLoader loader = new BuyerInfoLoader(this, this);
        // The result arrives in onLoaded, which prefills the contact section.
        loader.loadBuyerInfo(true);
    }

    private void requestCompany() {
        VipApi vipApi = new VipApi(this, this);
        // The result arrives in onVipResult.
        vipApi.getVip(productCompanyId, true);
    }

    private void setupRelatedList() {
        // FlexboxLayoutManager wraps the question items onto as many rows as they need.
        relatedRecycler.setLayoutManager(new FlexboxLayoutManager(this));
        relatedQuestions = Arrays.asList(getResources().getStringArray(R.array.message_inquiry_to_related_questions));
        // Must run after relatedQuestions is assigned, so relatedChecked gets exactly one false
        // entry per question before the adapter reads it.
        initCheckedStates();
        relatedRecycler.setAdapter(new RelatedQuestionAdapter(this, relatedQuestions, this.relatedChecked, "inquiry_to"));
    }

    private void initCheckedStates() {
        // Appends rather than resets, so the two lists match in size only when this runs once per
        // screen.
        for (int i = 0; i < relatedQuestions.size(); i++) {
            this.relatedChecked.add(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_inquiry_to_buyer_title_back:
                finish();
                break;
            case R.id.message_inquiry_to_addition_inquire_content_upload_image_btn:
                // The title passed is the front business card string. showImageSourceDialog
                // compares against that string, so uploads from this button always use the front
                // request codes.
                String[] items = getResources().getStringArray(R.array.advanced_register_edit_business_card_en);
                showImageSourceDialog(getResources().getString(R.string.edit_front_business_cared), items);
                break;
            case R.id.message_inquiry_to_contact_information_country:
                requestCountries();
                break;
            case R.id.message_inquiry_to_contact_information_current_title:
                String[] items1 = getResources().getStringArray(R.array.current_title);
                // Passing the inq_ctitle string as the title is what makes showChoiceDialog treat
                // this as the title picker and set genderCode.
                showChoiceDialog(this.currentTitleEdit, getResources().getString(R.string.inq_ctitle), items1);
                break;
            case R.id.message_inquiry_to_send:
                String productCompanyTitle = productCompanyTitleEdit.getText().toString();
                String inquiryContent = inquiryContentEdit.getText().toString();
                String delivery = deliveryEdit.getText().toString();
                String estimated = estimatedEdit.getText().toString();
                // The title and the company name are joined with a space; for example, "Mr." and
                // "Foo Co." give "Mr. Foo Co.".
                String inquiryTitle = currentTitleEdit.getText().toString() + " " + companyEdit.getText().toString();
                String email = emailEdit.getText().toString();
                String contactName = contactPersonEdit.getText().toString();
                // The field shows the country's name; the code chosen with it is what is sent.
                String country = countryName;
                String imageBase64 = "";
                // An image is encoded only when a bitmap was placed in testImage; otherwise an
                // empty string is sent.
                if (testImage.getDrawable() != null) {
                    imageBase64 = encodeImage(testImage);
                }
                // Builds the indices of the ticked questions, each followed by a comma. For
                // example, ticks on questions 0 and 2 give "0,2,", and no ticks give "".
                StringBuffer requirementsBuffer = new StringBuffer();

                for (int i = 0; i < relatedChecked.size(); i++) {
                    if (relatedChecked.get(i)) {
                        requirementsBuffer.append(i);
                        requirementsBuffer.append(",");
                    }
                }

                String requirements = requirementsBuffer.toString();
                List<String> productIds = new ArrayList<String>();
                // The list always holds the single id from the intent, whichever inquiry type is
                // active.
                productIds.add(productCompanyId);

                // agentRequest's parameters are positional, so this order must match its
                // signature. The empty string fills its inquireTitle slot.
                agentRequest(productCompanyTitle, inquiryContent, delivery, estimated, requirements, productIds, companyId, inquiryTitle, email, contactName, country, genderCode, "", imageBase64);
                trackPage(companyCode + "-" + productCompanyTitle + "/" + productCode + "-" + productTitle);
                break;
        }
    }

    private void showChoiceDialog(final View view, final String title, final String[] items) {
        // Builds a single-choice list with nothing preselected (-1). The title string decides what
        // a pick does beyond filling the field.
        AlertDialog.Builder choiceDialog = new AlertDialog.Builder(this, R.style.CensThemeDialog);
        choiceDialog.setTitle(title)
                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only EditText targets are filled, and the dialog is dismissed only
                        // inside this branch.
                        if (view instanceof EditText) {
                            if (getResources().getString(R.string.inq_country).equals(title)) {
                                // The dialog lists countryResponse's names, so the same index in
                                // its codes list gives the matching code.
                                countryName = countryResponse.getExtras().getCodes().get(which);
                                countryName.toString();
                            }
                            else if (getResources().getString(R.string.inq_ctitle).equals(title)) {
                                // Index 0 maps to male and index 1 to female. Any other index
                                // fills the field but leaves genderCode as it was.
                                if (which == 0) {
                                    genderCode = maleValue;
                                }
                                else if (which == 1) {
                                    genderCode = femaleValue;
                                }
                            }
                            ((EditText)view).setText(items[which]);
                            dialog.dismiss();
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), null)
                .show();
    }

    private void requestCountries() {
        // A fresh list is fetched on every tap. The dialog opens only when onCountryLoaded
        // receives it.
        CountryRequest request = new CountryRequest(this, this);
        request.fetchCountries(true);
    }

    private void agentRequest(String subject, String message, String delivery, String estimated, String requirements, List<String> productIds, String companyId, String inquireName, String email, String telephone, String country, String genderCode, String inquireTitle, String inquireFile) {
        // Reorders the arguments into submitInquiry's order, moving inquireTitle and inquireFile
        // ahead of productIds. The reply arrives in onNewInquiry.
        new NewInquiryRequest(this, this).submitInquiry(subject, message, delivery, estimated, requirements, inquireTitle, inquireFile, productIds, companyId, inquireName, email, telephone, country, genderCode,true);
    }

    @Override
    public void onProductLoaded(Object response) {
        // Runs in product mode. It fills the header and subject from the product and keeps the
        // company and product ids and names in fields, which trackPage reads when the inquiry is
        // sent.
        ProductData productData = (ProductData) response;
        companyId = productData.getDetail().getCompany().getId();
        productCompanyTitleEdit.setText(productData.getDetail().getName());
        productCompanyName.setText(productData.getDetail().getName());
        companyNameText.setText(productData.getDetail().getCompany().getName());

        // 到頁追蹤
        languageCode = AppUtils.getPref(this, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
        companyCode = productData.getDetail().getCompany().getId();
        companyTitle = productData.getDetail().getCompany().getName();
        productCode = productData.getDetail().getPrdId();
        productTitle = productData.getDetail().getName();
        // The page path is the language, fixed segments, then "companyId - companyName/productId -
        // productName".
        AnalyticsTracker.trackPageView(this, languageCode + "/產品/發送詢問函/" + companyCode + " - " + companyTitle + "/" + productCode + " - " + productTitle);

        // An empty URL shows the bundled placeholder instead of being handed to Glide. The same
        // rule applies to the logo below.
        if (productData.getDetail().getPictureUrl().equals("")) {
            this.productImage.setImageResource(R.mipmap.img_product_placeholder);
        }
        else {
            Glide.with(this).load(productData.getDetail().getPictureUrl()).into(this.productImage);
        }

        if (productData.getDetail().getCompany().getLogo().equals("")) {
            this.companyLogo.setImageResource(R.mipmap.img_product_placeholder);
        }
        else {
            Glide.with(this).load(productData.getDetail().getCompany().getLogo()).into(this.companyLogo);
        }
    }

    @Override
    public void onVipResult(Object response) {
        // Runs in company mode. Only companyId is written to a field. The languageCode and
        // companyTitle declared below are locals that shadow the fields of the same names, so
        // those fields are not set here.
        Homepage homepage = (Homepage) response;
        companyId = homepage.getDetail().getId();
        productCompanyTitleEdit.setText(homepage.getDetail().getName());
        productCompanyName.setText(homepage.getDetail().getName());

        // 到頁追蹤
        String languageCode = AppUtils.getPref(this, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
        String companyTitle = homepage.getDetail().getName();
        AnalyticsTracker.trackPageView(this, languageCode + "/公司/發送詢問函" + companyId + " - " + companyTitle);

        if (homepage.getDetail().getImageUrl().equals("")) {
            this.productImage.setImageResource(R.mipmap.img_product_placeholder);
        }
        else {
            // The company image goes into the same productImage view that product mode uses,
            // because the company block is hidden in this mode.
            Glide.with(this).load(homepage.getDetail().getImageUrl()).into(this.productImage);
        }
    }

    @Override
    public void onLoaded(Object result) {
        // Prefills the contact section from the buyer profile. The user can still edit every field
        // before sending.
        BuyerInfoData buyerInfoData = (BuyerInfoData) result;
        companyEdit.setText(buyerInfoData.getProfile().getCompanyName());
        emailEdit.setText(buyerInfoData.getProfile().getEmail1());
        contactPersonEdit.setText(buyerInfoData.getProfile().getName());
        final String[] items = getResources().getStringArray(R.array.current_title);
        // Gender "M" or "F" selects title item 0 or 1 and sets the matching genderCode. Any other
        // value leaves both the field and genderCode untouched.
        if (buyerInfoData.getProfile().getGender().equals("M")) {
            currentTitleEdit.setText(items[0]);
            genderCode = "M";
        }
        else if (buyerInfoData.getProfile().getGender().equals("F")) {
            currentTitleEdit.setText(items[1]);
            genderCode = "F";
        }
    }

    @Override
    public void onCountryLoaded(Object response) {
        // The response is kept in a field because showChoiceDialog looks up the country code by
        // index after the user picks.
        countryResponse = (CountryListResponse) response;
        List<String> countryNames = countryResponse.getExtras().getNames();
        // The dialog builder needs a String array, so the names list is copied into one of exactly
        // its size.
        String[] countryNamesArray = countryNames.toArray(new String[countryNames.size()]);
        showChoiceDialog(this.countryEdit, getResources().getString(R.string.inq_country), countryNamesArray);
    }

    @Override
    public void onNewInquiry(Object response) {
        NewInquiryData newInquiryData = (NewInquiryData) response;
        // Only a status of exactly "OK" counts as success. Any other status shows the error
        // dialog. Both dialogs close the screen when their button is pressed.
        if (newInquiryData.getStatus().equals("OK")) {
            new AlertDialog.Builder(this, R.style.CensThemeDialog)
                    .setTitle(R.string.success)
                    .setMessage(R.string.send_inquiry_complete)
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }
        else {
            new AlertDialog.Builder(this, R.style.CensThemeDialog)
                    .setTitle(R.string.error)
                    .setMessage(R.string.error_send_inquiry_failed)
                    .setPositiveButton(getResources().getString(R.string.error), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected Locale getLocale() {
        Locale locale = null;
        // Maps the in-app language preference to a Locale: "en" to English, "gb" to Simplified
        // Chinese, "zh" to Traditional Chinese. Any other value returns null.
        String currentLanguage = AppUtils.getPref(this, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
        switch (currentLanguage) {
            case "en":
                locale = Locale.ENGLISH;
                break;
            case "gb":
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "zh":
                locale = Locale.TRADITIONAL_CHINESE;
                break;
        }
        return locale;
    }

    private void showImageSourceDialog(final String title, String[] imageSourceDialogItems) {
        AlertDialog.Builder imageSourceDialog = new AlertDialog.Builder(this, R.style.CensThemeDialog);
        imageSourceDialog.setTitle(title)
                .setItems(imageSourceDialogItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int requestCode = 0x00;
                        if (which == 0) {
                            if (title.equals(getResources().getString(R.string.edit_front_business_cared))) {
                                requestCode = requestCodeFrontCamera;
                                openCamera(requestCode);
                            }
                            else if (title.equals(getResources().getString(R.string.edit_back_business_cared))) {
                                requestCode = requestCodeBackCamera;
                                openCamera(requestCode);
                            }
                        }
                        else if (which == 1) {
                            if (title.equals(getResources().getString(R.string.edit_front_business_cared))) {
                                requestCode = requestCodeFrontGallery;
                                checkStoragePermission(requestCode);
                            }
                            else if (title.equals(getResources().getString(R.string.edit_back_business_cared))) {
                                requestCode = requestCodeBackGallery;
                                checkStoragePermission(requestCode);
                            }
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), null)
                .show();
    }

    /**
     * Without a camera feature, only an error dialog is shown.
     */
    private void openCamera(int requestCode) {
        PackageManager packageManager = getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // has camera, use camera
            File file = new File(Environment.getExternalStorageDirectory(), cardImageUriName);
            try {
                // Deletes any earlier file and creates an empty one for the camera to write into.
                // If creation fails, the method returns without launching the camera.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
            }
            catch(IOException e) {
                e.printStackTrace();
                return;
            }

            if (Build.VERSION.SDK_INT >= 24) {
                cameraImageUri = FileProvider.getUriForFile(this, "com.galmebex.edn.cens.app.fileprovider", file);
            }
            else {
                cameraImageUri = Uri.fromFile(file);
            }
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            // The request code carries the side back to onActivityResult, where the photo is read
            // from cameraImageUri.
            startActivityForResult(cameraIntent, requestCode);
        }
        else {
            // has no camera, error
            new AlertDialog.Builder(this, R.style.CensThemeDialog)
                    .setTitle(getResources().getString(R.string.error))
                    .setMessage(getResources().getString(R.string.error_no_camera))
                    .setPositiveButton(getResources().getString(R.string.ok), null)
                    .show();
        }
    }

    private void checkStoragePermission(int requestCode) {
        // Write permission is checked before opening the gallery. When it is already granted, the
        // gallery opens at once.
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            //if no permission, need request permissions dynamically
            if (Build.VERSION.SDK_INT >= 23) {
                pendingRequestCode = requestCode;
                // All permission requests share storagePermissionRequestCode; the gallery side is recovered from
                // pendingRequestCode.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
            }

        }
        else {
            // has permission, open gallery
            openGallery(requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since exactly one permission is requested. A denial
        // does nothing, and no gallery is opened.
        if (requestCode == storagePermissionRequestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery(pendingRequestCode);
        }
    }

    private void openGallery(int requestCode) {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent, requestCode);
    }

    /**
     * Shrinks both sides by 0.8 per pass, which cuts the byte count to 0.64 of its size, until it
     * is at most 1.1 MiB. For example, a 4000x3000 ARGB_8888 bitmap is about 45.8 MiB and needs
     * nine passes, ending near 0.82 MiB. A bitmap already under the limit is returned unchanged.
     */
    private Bitmap compressBitmap(Bitmap imageBitmap) {
        Matrix matrix = new Matrix();
        matrix.setScale(0.8f, 0.8f);
        Bitmap compressedImageBitmap = imageBitmap;
        double compressedImageSize = compressedImageBitmap.getByteCount() / 1024.0 / 1024.0;
        // setting the image size smaller than 1.1M
        while (compressedImageSize > 1.1) {
            compressedImageBitmap = Bitmap.createBitmap(compressedImageBitmap, 0, 0, compressedImageBitmap.getWidth(), compressedImageBitmap.getHeight(), matrix, true);
            compressedImageSize = compressedImageBitmap.getByteCount() / 1024.0 / 1024.0;
        }
        return compressedImageBitmap;
    }

    private Uri saveBitmap(Bitmap imageBitmap, String name) {
        // Returns null when external storage is not mounted. Callers then keep a null image URI
        // for that side.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString());
        if (!file.exists()) {
            file.mkdir();
        }
        // The name is the side, the current time in milliseconds and ".jpg", so repeated saves of
        // the same side do not overwrite each other.
        String imageName = name + System.currentTimeMillis() + jpgExtension;
        try {
            File imageFile = new File(file.getPath() + cardFolder + imageName);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            // Saved at JPEG quality 100, so this copy loses as little detail as possible.
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            Uri imageUri = Uri.fromFile(imageFile);
            // Update Gallery
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
            return imageUri;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the DATA column of the first matching row. The result is null when the cursor is
     * null, has no rows or lacks that column.
     */
    private String queryFilePath(Uri uri, String chosen) {
        String filePath = null;
        Cursor cursor = getContentResolver().query(uri, null, chosen, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (columnIndex >= 0) {
                    filePath = cursor.getString(columnIndex);
                }
            }
            cursor.close();
        }
        return filePath;
    }

    /**
     * Turns the picked image URI into a file path so BitmapFactory.decodeFile can read it. URI
     * types not handled below leave the path empty.
     */
    private String getImagePath(Intent data) {
        String imagePath = "";
        Uri uri = data.getData();
        // To record the temp image file path selected from the gallery
        if (DocumentsContract.isDocumentUri(this, uri)) {
            // Document type of URI Process
            String documentId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Process with the ID of the image
                String realId = documentId.split(":")[1];
                String selectRule = MediaStore.Images.Media._ID + "=" + realId;
                imagePath = queryFilePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selectRule);
            }
            else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // For download documents, an ID that does not parse as a long leaves the path
                // empty.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                    // The parsed id is appended to the public downloads content URI, and the DATA
                    // column is looked up there.
                    imagePath = queryFilePath(contentUri, null);
                }
                catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Just use the normal method for the content types
            imagePath = queryFilePath(uri, null);
        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // Just use the Uri address directly, not to deal with
            imagePath = uri.getPath();
        }
        return imagePath;
    }

    private String encodeImage(ImageView imageView) {
        // The drawable is cast to BitmapDrawable, which matches how testImage is filled via
        // setImageBitmap.
        Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,100, stream);
        // URL_SAFE makes the encoding use '-' and '_' in place of '+' and '/'.
        return Base64.encodeToString(stream.toByteArray(), Base64.URL_SAFE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageIntent){
        super.onActivityResult(requestCode, resultCode, imageIntent);
        // Cancelled or failed picks are ignored, so the previously picked image, if any, stays in
        // testImage.
        if (resultCode == RESULT_OK) {
            Bitmap imageBitmap = null;
            // Only the high nibble picks the branch; for example, 0x11 & 0xf0 is 0x10, the camera.
            // The exact code then decides whether the front or back URI field is written. Both
            // sides show the bitmap in the same testImage.
            switch (requestCode & 0xf0) {
                case 0x10:
                    try {
                        // The camera was given EXTRA_OUTPUT, so the photo is read back from
                        // cameraImageUri rather than from the returned intent. openCamera sets it
                        // and the saved instance state keeps it when the activity is recreated.
                        InputStream inputStream = getContentResolver().openInputStream(cameraImageUri);
                        imageBitmap = BitmapFactory.decodeStream(inputStream);
                        // compress bitmap bigger than 1.1M
                        imageBitmap = compressBitmap(imageBitmap);
                        if (requestCode == requestCodeFrontCamera) {
                            frontImageUri = saveBitmap(imageBitmap, frontSide);
                            testImage.setImageBitmap(imageBitmap);

                        }
                        else if (requestCode == requestCodeBackCamera) {
                            backImageUri = saveBitmap(imageBitmap, backSide);
                            testImage.setImageBitmap(imageBitmap);
                        }
                    }
                    catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case 0x20:
                    // The picker's intent supplies the URI. An empty or unreadable path makes
                    // decodeFile return null, and the branch stops without changing the image.
                    String imagePath = getImagePath(imageIntent);
                    imageBitmap = BitmapFactory.decodeFile(imagePath);
                    if (imageBitmap == null) {
                        break;
                    }
                    imageBitmap = compressBitmap(imageBitmap);
                    if (requestCode == requestCodeFrontGallery) {
                        frontImageUri = saveBitmap(imageBitmap, frontSide);
                        testImage.setImageBitmap(imageBitmap);
                    }
                    else if (requestCode == requestCodeBackGallery) {
                        backImageUri = saveBitmap(imageBitmap, backSide);
                        testImage.setImageBitmap(imageBitmap);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera output URI, which onCreate restores, so the photo can be found if the
        // activity is recreated while the camera app is open.
        outState.putParcelable("camera_image_uri", cameraImageUri);
    }

    // 事件追蹤
    private void trackPage(String label){
        // String.valueOf turns a missing "from" extra into "null", so the switch does not throw.
        // Values matching no case send no event.
        switch (String.valueOf(fromSource)){
            case "首頁-最新產品/產業類別":
                AnalyticsTracker.trackEvent(InquiryToActivity.this, "商業互動 - 產品", "inquiry 產品", label,languageCode+"/首頁 - 最新產品/"+AppConfig.TRACKING_PLATFORM);
                break;
            case "首頁-推薦商品/產業類別":
                AnalyticsTracker.trackEvent(InquiryToActivity.this, "商業互動 - 產品", "inquiry 產品", label,languageCode+"/首頁 - 推薦產品/"+AppConfig.TRACKING_PLATFORM);
                break;
            case "最新產品/主頁/產業類別":
                AnalyticsTracker.trackEvent(InquiryToActivity.this, "商業互動 - 產品", "inquiry 產品", label,languageCode+"/最新產品/主頁/"+AppConfig.TRACKING_PLATFORM);
                break;
            case "推薦產品/主頁/產業類別":
                AnalyticsTracker.trackEvent(InquiryToActivity.this, "商業互動 - 產品", "inquiry 產品", label,languageCode+"/推薦產品/主頁/"+AppConfig.TRACKING_PLATFORM);
                break;
            case "產品/公司ID-公司名稱/產品ID-產品名稱/產品內頁":
                // These two cases build the path from the company and product fields set in
                // onProductLoaded.
                AnalyticsTracker.trackEvent(InquiryToActivity.this, "商業互動 - 產品", "inquiry 產品", label,languageCode+"/產品/"+ companyCode + " - " + companyTitle+"/"+productCode+" - "+productTitle);
                break;
            case "產品-相關產品/公司ID-公司名稱/產品ID-產品名稱/產品內頁":
                AnalyticsTracker.trackEvent(InquiryToActivity.this, "商業互動 - 產品", "inquiry 產品", label,languageCode+"/產品-相關產品/"+ companyCode + " - " + companyTitle+"/"+productCode+" - "+productTitle);
                break;
            case "訊息/買家/所有訊息/公司內頁":
            // Both message-list sources share one event path.
            case "訊息/買家/所有訊息/產品內頁":
                AnalyticsTracker.trackEvent(InquiryToActivity.this, "商業互動 - 產品", "inquiry 產品", label,languageCode+"/訊息/買家/所有訊息");
                break;
            case "My CENS/買家/我追蹤的產品":
                AnalyticsTracker.trackEvent(InquiryToActivity.this, "商業互動 - 產品", "inquiry 產品", label,languageCode+"/My CENS/買家/我追蹤的產品");
                break;
            case "搜尋結果/產品":
                AnalyticsTracker.trackEvent(InquiryToActivity.this, "商業互動 - 產品", "inquiry 產品", label,languageCode+"/搜尋/搜尋結果/產品");
                break;
        }
    }
}
