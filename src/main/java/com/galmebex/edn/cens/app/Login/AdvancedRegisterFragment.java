/*
 * Collects the advanced buyer registration details and sends them through Reg3Api: front and back
 * business card photos, contact and company text fields, and answers picked from lists. Taps are
 * routed by onClick to pick-list dialogs, to an edit dialog that starts the camera or the gallery,
 * or to submit. Camera and gallery results return in onActivityResult. It shrinks the bitmap,
 * saves a copy under Pictures, shows it and keeps the copy's URI for the full-view screen. Country
 * names and codes arrive asynchronously through onCountryLoaded. An OK submit result stores buyer
 * preferences and swaps in the finish fragment.
 */
package com.galmebex.edn.cens.app.Login;

import android.Manifest;
import android.app.Activity;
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
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.api.CountryListener;
import com.galmebex.edn.cens.app.api.CountryRequest;
import com.galmebex.edn.cens.app.api.Reg3Api;
import com.galmebex.edn.cens.app.api.Reg3Callback;
import com.galmebex.edn.cens.app.model.CountryListResponse;
import com.galmebex.edn.cens.app.model.ApiResponse;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, registration result callback and country list listener, so view
 * taps, the submit response and the country fetch all land in methods of this class.
 */
public class AdvancedRegisterFragment extends Fragment implements View.OnClickListener, Reg3Callback, CountryListener {

    private ImageView backButton;
    private TextView submitButton;
    private ImageView frontCardImage;
    private ImageView backCardImage;
    private TextView frontCardText;
    private TextView backCardText;
    private TextView frontCardEditButton;
    private TextView backCardEditButton;

    private EditText phoneInput;
    private EditText countryInput;
    private EditText websiteInput;
    private EditText jobTitleInput;
    private EditText faxInput;
    private EditText addressInput;
    private EditText stateCityInput;
    private EditText zipCodeInput;
    private EditText genderInput;
    private EditText secondEmailInput;
    private EditText employeesInput;
    private EditText yearEstablishedInput;
    private EditText annualSalesInput;
    private EditText purchasingBehaviorInput;
    private EditText servicesFromCensInput;

    /**
     * Used twice: as the name of the camera's temporary output file in external storage, and as
     * the extra key under which either card's URI is passed to BusinessCardActivity.
     */
    private final String frontImageFileName = "business_card_image.jpg";
    /**
     * Joined directly between the Pictures directory path and the file name, so it needs both the
     * leading and the trailing slash.
     */
    private final String cardFolderPath = "/CENS/";
    private final String jpgExtension = ".jpg";
    private final String frontSide = "front";
    private final String backSide = "back";

    private CountryRequest categoryPicker;
    /**
     * Null until onCountryLoaded delivers the country list; while null, tapping the country field
     * does nothing.
     */
    private CountryListResponse countryRepository;
    /**
     * Where the camera app writes its photo; set in openCamera, read back in onActivityResult, and
     * carried across recreation by onSaveInstanceState and onCreateView.
     */
    private Uri cameraImageUri;
    /**
     * URIs of the saved copies of each card photo; they stay null until a save succeeds, and
     * tapping a card image opens the full view only when its URI is set.
     */
    private Uri frontCardUri;
    private Uri backCardUri;

    /**
     * Codes sent in place of the gender label; item 0 of the gender list maps to M and item 1 to
     * F.
     */
    private final String maleCode = "M";
    private final String femaleCode = "F";
    /**
     * Single code for the storage permission prompt; which card side asked is kept separately in
     * pendingGalleryRequest.
     */
    private final int storagePermissionRequestCode = 1;
    /**
     * Camera request codes sit in the 0x10 block so onActivityResult can route them with
     * requestCode & 0x0f0. Front camera is 16 (base) and back camera is 17 (backCameraRequestCode).
     */
    private final int cardRequestCodeBase = 16;
    private final int backCameraRequestCode = cardRequestCodeBase + 1;
    /**
     * Gallery codes 32 and 33 both give 32 under the & 0x0f0 mask, so one case in onActivityResult
     * handles both and then tells the sides apart by the full code.
     */
    private final int frontGalleryRequestCode = 32;
    private final int backGalleryRequestCode = 33;
    /**
     * The country code and gender code that are actually submitted; they stay empty until a
     * pick-list choice sets them, apart from the text shown in the fields.
     */
    private String selectedCountry = "";
    private String selectedGender = "";
    /**
     * Gallery code remembered while the permission prompt is open, so the grant callback knows
     * which side to open; -1 until the first request.
     */
    private int pendingGalleryRequest = -1;

    private ApiResponse apiResponse;
    /**
     * Insertion-ordered maps from server option id to displayed text, so the lists built from
     * their keys and values line up index by index.
     */
    private Map<String, String> employeeOptions;
    private Map<String, String> salesOptions;
    private ArrayList<String> valueLabelsEmployees;
    private ArrayList<String> valueKeysEmployees;
    private ArrayList<String> valueLabelsAnnualSales;
    private ArrayList<String> valueKeysAnnualSales;

    public AdvancedRegisterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_advanced_register, container, false);
        // Restores the camera output URI when the fragment is recreated while the camera app was
        // in front, so the returned photo can still be read.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("camera_image_uri");
        }

        bindViews(v);
        setListeners();
        // Starts the country fetch as soon as the view exists, so the list can be ready before the
        // user taps the country field.
        initCategoryPicker();

        employeeOptions = new LinkedHashMap<>();
        employeeOptions.put("284", "1 - 5");
        employeeOptions.put("285", "6 - 20");
        employeeOptions.put("286", "21 - 50");
        employeeOptions.put("287", "51 - 100");
        employeeOptions.put("288", "101 - 150");
        employeeOptions.put("289", "151 - 200");
        employeeOptions.put("290", "201 - 500");
        employeeOptions.put("291", "> 500");

        salesOptions = new LinkedHashMap<>();
        salesOptions.put("262", "Less than US$100,000");
        salesOptions.put("263", "US$100,000 to US$500,000");
        salesOptions.put("264", "US$500,000 to US$1,000,000");
        salesOptions.put("265", "US$1,000,000 to US$5,000,000");
        salesOptions.put("266", "US$5,000,000 to US$10,000,000");
        salesOptions.put("267", "US$10,000,000 to US$20,000,000");
        salesOptions.put("268", "US$20,000,000 to US$50,000,000");
        salesOptions.put("269", "US$50,000,000 to US$100,000,000");
        salesOptions.put("270", "More Than US$100,000,000");

        // Option texts matched on submit, and the ids sent in their place
        valueKeysEmployees = new ArrayList<>(employeeOptions.values());
        // Because both lists come from the same LinkedHashMap, index i pairs a text with its id,
        // e.g. index 1 pairs "6 - 20" with "285".
        valueLabelsEmployees = new ArrayList<>(employeeOptions.keySet());
        valueKeysAnnualSales = new ArrayList<>(salesOptions.values());
        valueLabelsAnnualSales = new ArrayList<>(salesOptions.keySet());

        return v;
    }

    /**
     * Caches every view that this fragment reads or listens to; setListeners and the click switch
     * depend on these references.
     */
    private void bindViews(View v) {
        backButton = (ImageView) v.findViewById(R.id.login_advanced_register_back);
        submitButton = (TextView) v.findViewById(R.id.login_advanced_register_submit);

        frontCardImage = (ImageView) v.findViewById(R.id.login_advanced_register_business_card_front_image);
        backCardImage = (ImageView) v.findViewById(R.id.login_advanced_register_business_card_back_image);
        frontCardText = (TextView) v.findViewById(R.id.login_advanced_register_business_card_front_image_text);
        backCardText = (TextView) v.findViewById(R.id.login_advanced_register_business_card_back_image_text);
        frontCardEditButton = (TextView) v.findViewById(R.id.login_advanced_register_business_card_front_image_edit);
        backCardEditButton = (TextView) v.findViewById(R.id.login_advanced_register_business_card_back_image_edit);

        phoneInput = (EditText) v.findViewById(R.id.login_advanced_register_phone);
        countryInput = (EditText) v.findViewById(R.id.login_advanced_register_country);
        websiteInput = (EditText) v.findViewById(R.id.login_advanced_register_website);
        jobTitleInput = (EditText) v.findViewById(R.id.login_advanced_register_job_title);
        faxInput = (EditText) v.findViewById(R.id.login_advanced_register_fax);
        addressInput = (EditText) v.findViewById(R.id.login_advanced_register_address);
        stateCityInput = (EditText) v.findViewById(R.id.login_advanced_register_state_city);
        zipCodeInput = (EditText) v.findViewById(R.id.login_advanced_register_zip_code);
        genderInput = (EditText) v.findViewById(R.id.login_advanced_register_gender);
        secondEmailInput = (EditText) v.findViewById(R.id.login_advanced_register_second_email);
        employeesInput = (EditText) v.findViewById(R.id.login_advanced_register_number_emplyees);
        yearEstablishedInput = (EditText) v.findViewById(R.id.login_advanced_register_year_established);
        annualSalesInput = (EditText) v.findViewById(R.id.login_advanced_register_annual_sales_volume);
        purchasingBehaviorInput = (EditText) v.findViewById(R.id.login_advanced_register_purchasing_behavior);
        servicesFromCensInput = (EditText) v.findViewById(R.id.login_advanced_register_serices_from_cens);
    }

    /**
     * Registers this fragment for every tappable view; onClick then dispatches on the view id.
     */
    private void setListeners() {
        backButton.setOnClickListener(this);
        frontCardImage.setOnClickListener(this);
        frontCardEditButton.setOnClickListener(this);
        backCardImage.setOnClickListener(this);
        backCardEditButton.setOnClickListener(this);
        countryInput.setOnClickListener(this);
        genderInput.setOnClickListener(this);
        employeesInput.setOnClickListener(this);
        annualSalesInput.setOnClickListener(this);
        purchasingBehaviorInput.setOnClickListener(this);
        servicesFromCensInput.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Asks for the country list only while attached, since the request needs a Context; the answer
     * comes back through onCountryLoaded.
     */
    private void initCategoryPicker() {
        if (isAdded()) {
            categoryPicker = new CountryRequest(getContext(), this);
            categoryPicker.fetchCountries(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_advanced_register_back:
                if (isAdded()) {
                    // Back is forwarded to the host only when that host is LoginActivity.
                    if (getActivity() instanceof LoginActivity) {
                        getActivity().onBackPressed();
                    }
                }
                break;
            case R.id.login_advanced_register_business_card_front_image:
                if (isAdded()) {
                    // The full view opens only once a card photo has been saved, because the URI
                    // stays null before that.
                    if (frontCardUri != null) {
                        Intent intent = new Intent(getContext(), BusinessCardActivity.class);
                        intent.putExtra(this.frontImageFileName, frontCardUri.toString());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.login_advanced_register_business_card_back_image:
                if (isAdded()) {
                    if (backCardUri != null) {
                        Intent intent = new Intent(getContext(), BusinessCardActivity.class);
                        // The back card reuses the front's extra key, so BusinessCardActivity
                        // reads either side the same way.
                        intent.putExtra(this.frontImageFileName, backCardUri.toString());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.login_advanced_register_business_card_front_image_edit:
                // The title string also serves as the marker that showEditDialog compares to
                // choose the front or back request codes.
                final ImageView finalFrontCardImage = frontCardImage;
                String frontCardEditDialogTitle = getResources().getString(R.string.edit_front_business_cared);
                String[] frontCardEditDialogList = getResources().getStringArray(R.array.advanced_register_edit_business_card_en);
                showEditDialog(finalFrontCardImage, frontCardEditDialogTitle, frontCardEditDialogList);
                break;
            case R.id.login_advanced_register_business_card_back_image_edit:
                final ImageView finalBackCardImage = backCardImage;
                String backCardEditDialogTitle = getResources().getString(R.string.edit_back_business_cared);
                String[] backCardEditDialogList = getResources().getStringArray(R.array.advanced_register_edit_business_card_en);
                showEditDialog(finalBackCardImage, backCardEditDialogTitle, backCardEditDialogList);
                break;
            case R.id.login_advanced_register_country:
                final EditText finalCountryInput = countryInput;
                String countryDialogTitle = getResources().getString(R.string.inq_country);
                // Until the country list has arrived there is nothing to show, so the tap is
                // ignored.
                if (countryRepository == null) {
                    break;
                }
                // Names are shown, while the code at the same index is what gets stored and
                // submitted.
                List<String> countries = countryRepository.getExtras().getNames();
                String[] countryDialogList = countries.toArray(new String[countries.size()]);
                showSelectionDialog(finalCountryInput, countryDialogTitle, countryDialogList);
                break;
            case R.id.login_advanced_register_gender:
                final EditText finalGenderInput = genderInput;
                String genderDialogTitle = getResources().getString(R.string.gender);
                // The order of this array decides the gender code, because showSelectionDialog
                // maps item 0 to M and item 1 to F.
                String[] genderDialogList = getResources().getStringArray(R.array.advanced_register_gender_en);
                showSelectionDialog(finalGenderInput, genderDialogTitle, genderDialogList);
                break;
            case R.id.login_advanced_register_number_emplyees:
                final EditText finalEmployeesInput = employeesInput;
                String employeesDialogTitle = getResources().getString(R.string.number_employees);
                String[] employeesDialogList = getResources().getStringArray(R.array.advanced_register_number_of_employee);
                showSelectionDialog(finalEmployeesInput, employeesDialogTitle, employeesDialogList);
                break;
            case R.id.login_advanced_register_annual_sales_volume:
                final EditText finalAnnualSalesInput = annualSalesInput;
                String annualSalesDialogTitle = getResources().getString(R.string.annual_sales_volume);
                String[] annualSalesDialogList = getResources().getStringArray(R.array.advanced_register_annual_sales_volume_en);
                showSelectionDialog(finalAnnualSalesInput, annualSalesDialogTitle, annualSalesDialogList);
                break;
            case R.id.login_advanced_register_purchasing_behavior:
                final EditText finalPurchasingBehaviorInput = purchasingBehaviorInput;
                String purchasingBehaviorDialogTitle = getResources().getString(R.string.your_purchasing_behavior);
                String[] purchasingBehaviorDialogList = getResources().getStringArray(R.array.advanced_register_purchasing_behavior);
                showSelectionDialog(finalPurchasingBehaviorInput, purchasingBehaviorDialogTitle, purchasingBehaviorDialogList);
                break;
            case R.id.login_advanced_register_serices_from_cens:
                final EditText finalServicesFromCensInput = servicesFromCensInput;
                String servicesFromCensDialogTitle = getResources().getString(R.string.service_from_cens);
                String[] servicesFromCensDialogList = getResources().getStringArray(R.array.advanced_register_need_service_from_cens);
                showSelectionDialog(finalServicesFromCensInput, servicesFromCensDialogTitle, servicesFromCensDialogList);
                break;
            case R.id.login_advanced_register_submit:
                final ImageView finalFrontCardImageSubmit = frontCardImage;
                final ImageView finalBackCardImageSubmit = backCardImage;
                final EditText finalPhoneInput = phoneInput;
                final EditText finalCountryInputSubmit = countryInput;
                final EditText finalWebsiteInput = websiteInput;
                final EditText finalJobTitleInput = jobTitleInput;
                final EditText finalFaxInput = faxInput;
                final EditText finalAddressInput = addressInput;
                final EditText finalStateCityInput = stateCityInput;
                final EditText finalZipCodeInput = zipCodeInput;
                final EditText finalSecondEmailInput = secondEmailInput;
                // Swaps the field text for its server id when it exactly equals one of the option
                // texts, e.g. "6 - 20" becomes "285"; any other text, including an empty field, is
                // sent unchanged.
                String selectedEmployee = employeesInput.getText().toString();
                for (int i = 0; i < valueKeysEmployees.size(); i++) {
                    if (selectedEmployee.equals(valueKeysEmployees.get(i))) {
                        selectedEmployee = valueLabelsEmployees.get(i);
                    }
                }
                final String finalEmployeesInputSubmit = selectedEmployee;
                final EditText finalYearEstablishedInput = yearEstablishedInput;
                // Same lookup for annual sales, e.g. "Less than US$100,000" becomes "262";
                // unmatched text goes through as typed.
                String selectedSales = annualSalesInput.getText().toString();
                for (int b = 0; b < valueKeysAnnualSales.size(); b++) {
                    if (selectedSales.equals(valueKeysAnnualSales.get(b))) {
                        selectedSales = valueLabelsAnnualSales.get(b);
                    }
                }
                final String finalAnnualSalesInputSubmit = selectedSales;
                final EditText finalPurchasingBehaviorInputSubmit = purchasingBehaviorInput;
                final EditText finalServicesFromCensInputSubmit = servicesFromCensInput;
                // When both card views hold a drawable, the images are encoded and everything is
                // submitted without checking the text fields; country and gender go as the stored
                // codes, not the field text.
                if (frontCardImage.getDrawable() != null && backCardImage.getDrawable() != null) {
                    submitRegistration(encodeImageToBase64(frontCardImage), encodeImageToBase64(backCardImage),
                            finalPhoneInput.getText().toString(), selectedCountry, finalWebsiteInput.getText().toString(),
                            finalJobTitleInput.getText().toString(), finalFaxInput.getText().toString(), finalAddressInput.getText().toString(),
                            finalStateCityInput.getText().toString(), finalZipCodeInput.getText().toString(), selectedGender,
                            finalSecondEmailInput.getText().toString(), finalEmployeesInputSubmit, finalYearEstablishedInput.getText().toString(),
                            finalAnnualSalesInputSubmit, finalPurchasingBehaviorInputSubmit.getText().toString(), finalServicesFromCensInputSubmit.getText().toString());
                } else if ((finalPhoneInput.getText().toString().equals(""))
                        || finalCountryInputSubmit.getText().toString().equals("")
                        || finalWebsiteInput.getText().toString().equals("")
                        || finalJobTitleInput.getText().toString().equals("")
                        || (finalFaxInput.getText().toString().equals(""))
                        || finalAddressInput.getText().toString().equals("")
                        || (finalStateCityInput.getText().toString().equals(""))
                        || finalZipCodeInput.getText().toString().equals("")) {
                    // Reached when a card is missing and any of phone, country, website, job
                    // title, fax, address, state/city or zip is empty; gender, second email and
                    // the pick-list fields are not checked.
                    final AlertDialog.Builder adBuilder = new AlertDialog.Builder(getContext(), R.style.CensThemeDialog).setTitle(getResources().getString(R.string.error)).setMessage(getResources().getString(R.string.adv_reg_alert1)).setPositiveButton(getResources().getString(R.string.ok), null);
                    adBuilder.show();
                } else {
                    // All checked fields are filled but a card is missing, so empty strings go in
                    // place of both images.
                    submitRegistration("", "",
                            finalPhoneInput.getText().toString(), selectedCountry, finalWebsiteInput.getText().toString(),
                            finalJobTitleInput.getText().toString(), finalFaxInput.getText().toString(), finalAddressInput.getText().toString(),
                            finalStateCityInput.getText().toString(), finalZipCodeInput.getText().toString(), selectedGender,
                            finalSecondEmailInput.getText().toString(), finalEmployeesInputSubmit, finalYearEstablishedInput.getText().toString(),
                            finalAnnualSalesInputSubmit, finalPurchasingBehaviorInputSubmit.getText().toString(), finalServicesFromCensInputSubmit.getText().toString());
                }
                break;
        }
    }

    /**
     * Re-encodes the bitmap shown in the view as JPEG at quality 100 and returns it as Base64; the
     * cast holds for images set with setImageBitmap, which wraps them in a BitmapDrawable.
     */
    private String encodeImageToBase64(ImageView imgView) {
        Bitmap bitmap = ((BitmapDrawable) imgView.getDrawable()).getBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        // URL_SAFE writes - and _ in place of + and / in the Base64 alphabet.
        String encImage = Base64.encodeToString(imageBytes, Base64.URL_SAFE);

        return encImage;
    }

    /**
     * Sends all fields through a new Reg3Api with this fragment as callback; nothing is sent once
     * the fragment is detached, and the outcome arrives in onReg3Result.
     */
    private void submitRegistration(String frontCardImage, String backCardImage, String phone, String country, String website, String jobTitle,
                                    String fax, String address, String stateCity, String zipCode, String gender, String secondEmail,
                                    String numEmployees, String yearEstablished, String annualSales, String purchasingBehavior, String serviceFromCens) {
        if (isAdded()) {
            new Reg3Api(getContext(), this).submitReg3(frontCardImage, backCardImage, phone, country, website, jobTitle, fax, address,
                    stateCity, zipCode, gender, secondEmail, numEmployees, yearEstablished, annualSales, purchasingBehavior,
                    serviceFromCens, true);
        }
    }

    /**
     * Offers camera (item 0) or gallery (item 1) for one card; the side comes from comparing the
     * dialog title with the front and back title strings, so a title matching neither starts
     * nothing.
     */
    private void showEditDialog(final View view, final String title, String[] list) {
        if (isAdded()) {
            AlertDialog.Builder bdBuilder = new AlertDialog.Builder(getContext(), R.style.CensThemeDialog);

            bdBuilder.setTitle(title).setItems(list, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (view instanceof ImageView) {
                        if (which == 0) {
                            // Camera
                            if (title.equals(getResources().getString(R.string.edit_front_business_cared))) {
                                openCamera(cardRequestCodeBase);
                            } else if (title.equals(getResources().getString(R.string.edit_back_business_cared))) {
                                openCamera(backCameraRequestCode);
                            }
                        } else if (which == 1) {
                            // Photo Gallery
                            if (title.equals(getResources().getString(R.string.edit_front_business_cared))) {
                                requestGalleryPermission(frontGalleryRequestCode);
                            } else if (title.equals(getResources().getString(R.string.edit_back_business_cared))) {
                                requestGalleryPermission(backGalleryRequestCode);
                            }
                        }
                        dialog.dismiss();
                    }
                }
            }).setNegativeButton(getResources().getString(R.string.cancel), null).show();
        }
    }

    /**
     * Prepares an empty output file, points the camera at it and waits for the result under the
     * given code; devices without a camera get an error dialog instead.
     */
    private void openCamera(int requestCode) {
        if (isAdded()) {
            PackageManager pm = getContext().getPackageManager();
            if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                // One fixed file in the external storage root serves both sides, so each capture
                // replaces the last; onActivityResult copies it to its own file before the next
                // capture.
                File imageFile = new File(Environment.getExternalStorageDirectory(), this.frontImageFileName);
                try {
                    // Deleting and recreating leaves an empty file for the camera to fill; if
                    // creation throws, no camera is started.
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }
                    imageFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // From Android N on, plain file URIs can't be handed to other apps, so a
                // FileProvider content URI is used; older versions take the file URI directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    this.cameraImageUri = FileProvider.getUriForFile(getContext(), "com.galmebex.edn.cens.app.fileprovider", imageFile);
                } else {
                    this.cameraImageUri = Uri.fromFile(imageFile);
                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, this.cameraImageUri);
                startActivityForResult(intent, requestCode);
            } else {
                final AlertDialog.Builder adBuilder = new AlertDialog.Builder(getContext(), R.style.CensThemeDialog).setTitle(getResources().getString(R.string.error))
                        .setMessage(getResources().getString(R.string.error_no_camera)).setPositiveButton(getResources().getString(R.string.ok), null);

                adBuilder.show();
            }
        }
    }

    private void requestGalleryPermission(int requestCode) {
        if (isAdded()) {
            // Checks WRITE_EXTERNAL_STORAGE before picking from the gallery. The permission
            // callback is keyed by storagePermissionRequestCode, not by the gallery code.
            if (ContextCompat.checkSelfPermission(getContext(), (Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
                // Remembered so onRequestPermissionsResult can open the gallery for the right side
                // after the grant.
                pendingGalleryRequest = requestCode;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
            } else {
                openGallery(requestCode);
            }
        }
    }

    /**
     * Lets the user pick any image type; the chosen item's URI returns in onActivityResult under
     * the given code.
     */
    private void openGallery(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    /**
     * Single-choice list with nothing preselected (-1); a choice writes its label into the field
     * and, for country and gender, also stores the code to submit, while Cancel empties the field.
     */
    private void showSelectionDialog(final View view, final String title, final String[] list) {
        if (isAdded()) {
            AlertDialog.Builder bdBuilder = new AlertDialog.Builder(getContext(), R.style.CensThemeDialog);
            bdBuilder.setTitle(title).setSingleChoiceItems(list, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (view instanceof EditText) {
                        if (getResources().getString(R.string.inq_country).equals(title)) {
                            // Country
                            selectedCountry = countryRepository.getExtras().getCodes().get(which);
                            selectedCountry.toString();
                        } else if (getResources().getString(R.string.gender).equals(title)) {
                            // Gender
                            if (which == 0) {
                                selectedGender = maleCode;
                            } else if (which == 1) {
                                selectedGender = femaleCode;
                            }
                        }
                        ((EditText) view).setText(list[which]);
                        dialog.dismiss();
                    }
                }
            }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((EditText) view).setText("");
                }
            }).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Opens the gallery only when the storage permission is granted; a denial leaves the card
        // unchanged.
        if (requestCode == storagePermissionRequestCode && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery(pendingGalleryRequest);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks fall through and leave both cards as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode & 0x0f0) {
                case cardRequestCodeBase:
                    if (isAdded()) {
                        try {
                            // Reads the camera's photo back through the URI set in openCamera; a
                            // missing file is only logged and the card stays as it was.
                            Bitmap image = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(cameraImageUri));
                            image = compressBitmap(image);
                            if (requestCode == cardRequestCodeBase) {
                                // The saved copy's URI is kept for the full view; if saving fails
                                // it becomes null while the preview is still shown.
                                frontCardUri = saveBitmapToFile(image, frontSide);
                                frontCardImage.setImageBitmap(image);
                                frontCardText.setVisibility(View.GONE);
                            } else if (requestCode == backCameraRequestCode) {
                                backCardUri = saveBitmapToFile(image, backSide);
                                backCardImage.setImageBitmap(image);
                                backCardText.setVisibility(View.GONE);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // Handles both 32 and 33, since 33 & 0x0f0 is 32; the full code then picks the
                // side.
                case frontGalleryRequestCode:
                    if (isAdded()) {
                        // Gallery items are decoded from a filesystem path; when no path resolves
                        // or nothing decodes, the card is left unchanged.
                        String filePath = getPathFromIntent(data);
                        Bitmap image = BitmapFactory.decodeFile(filePath);
                        if (image == null) {
                            break;
                        }
                        image = compressBitmap(image);
                        if (requestCode == frontGalleryRequestCode) {
                            frontCardUri = saveBitmapToFile(image, frontSide);
                            frontCardImage.setImageBitmap(image);
                            frontCardText.setVisibility(View.GONE);
                        } else if (requestCode == backGalleryRequestCode) {
                            backCardUri = saveBitmapToFile(image, backSide);
                            backCardImage.setImageBitmap(image);
                            backCardText.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera URI in saved state so onCreateView can restore it if the activity is
        // recreated during capture.
        outState.putParcelable("camera_image_uri", cameraImageUri);
    }

    /**
     * Writes a JPEG copy under Pictures and returns its file URI, or null when external storage
     * isn't mounted or the write throws.
     */
    private Uri saveBitmapToFile(Bitmap bitmap, String side) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        // The image goes under Pictures/CENS/, which is created here when missing.
        File imageFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString());

        if (!new File(imageFolder, this.cardFolderPath).exists()) {
            new File(imageFolder, this.cardFolderPath).mkdirs();
        }

        // Prefixing the side and appending the current milliseconds gives each save a new name:
        // "front" or "back", then the milliseconds, then ".jpg".
        String imageName = side + System.currentTimeMillis() + jpgExtension;
        String imagePath = imageFolder.getPath() + this.cardFolderPath + imageName;
        File imageFile = new File(imagePath);
        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            Uri imageUri = Uri.fromFile(imageFile);
            // Asks the media scanner to index the new file so it shows up in gallery apps.
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    imageUri));

            return imageUri;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Turns the picked URI into a filesystem path for BitmapFactory.decodeFile; unhandled URIs
     * give an empty string, and a lookup that finds nothing gives null.
     */
    private String getPathFromIntent(Intent data) {
        String filePath = "";
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(getContext(), uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids look like type:number, e.g. image:42, so the part after the
                // colon is the row id, queried as _id=42.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                filePath = queryDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                try {
                    // Download document ids are parsed as numbers and appended to the public
                    // downloads URI; a non-numeric id is caught and leaves the path empty.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    filePath = queryDataColumn(contentUri, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Other content URIs are queried directly for their data column.
            filePath = queryDataColumn(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }
        return filePath;
    }

    private String queryDataColumn(Uri uri, String selection) {
        // Takes the data column of the first row; null comes back when there is no cursor, no row
        // or no such column.
        Cursor cursor = getContext().getContentResolver().query(uri, null, selection, null, null);
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Repeatedly scales both sides by 0.8 until the bitmap's in-memory size is at most 1.1 MiB;
     * each pass cuts the byte count to about 64 percent.
     */
    private Bitmap compressBitmap(Bitmap bitmap) {
        double maxSize = 1.1;
        Matrix matrix = new Matrix();
        matrix.setScale(0.8f, 0.8f);
        // E.g. a 4000 by 3000 bitmap at 4 bytes per pixel is 48,000,000 bytes, about 45.8 MiB;
        // nine passes bring it to about 0.82 MiB, roughly 537 by 403 pixels.
        double fileSize = bitmap.getByteCount() / 1024.0 / 1024.0;

        while (fileSize > maxSize) {
            // Each pass builds a new filtered, scaled bitmap from the previous one.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            fileSize = bitmap.getByteCount() / 1024.0 / 1024.0;
        }
        return bitmap;
    }

    @Override
    public void onCountryLoaded(Object apiResponse) {
        this.countryRepository = (CountryListResponse) apiResponse;
    }

    @Override
    public void onReg3Result(Object apiResponse) {
        this.apiResponse = (ApiResponse) apiResponse;
        if (this.apiResponse.getStatus().equals("OK")) {
            if (isAdded()) {
                if (getActivity() instanceof LoginActivity) {
                    // Marks the user as a registered buyer in preferences before showing the
                    // finish screen.
                    AppUtils.putPref(getContext(), "identity", "buyer");
                    AppUtils.putPref(getContext(), "registration_status", "1");
                    AdvancedRegisterFinishFragment advancedRegFinishFragment = new AdvancedRegisterFinishFragment();
                    ((LoginActivity) getActivity()).replaceFragment(advancedRegFinishFragment);
                }
            }
        }
    }
}
