/*
 * Shows one inquiry to either a buyer or a supplier, chosen by the identity extra. onCreate reads
 * the identity and inquiry id, binds the two title bars and requests the inquiry; onInquiryLoaded
 * stores it and places the detail fragment as the first back-stack entry. Tapping the inquiry text
 * swaps in the received-inquiry fragment as a second entry and hides the header actions, and back
 * either undoes that or finishes the activity. The inquiry field is shared by all handlers and
 * stays null until the load returns.
 */
package com.galmebex.edn.cens.app.MessageView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.BaseActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.api.InquiryListener;
import com.galmebex.edn.cens.app.api.InquiryLoader;
import com.galmebex.edn.cens.app.model.InquiryDetail;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.Locale;

public class InquiryAnswerActivity extends BaseActivity implements View.OnClickListener,InquiryListener {

    private ImageView buyerBackButton;
    private ImageView buyerInquiryImage;

    private ImageView supplierBackButton;
    private ImageView supplierInquiryImage;

    private ImageView businessCardButton;

    private TextView buyerTitle;
    private TextView supplierTitle;
    private TextView buyerInquiryText;
    private TextView supplierInquiryText;
    private TextView descriptionText;

    private RelativeLayout buyerTitleLayout;
    private RelativeLayout supplierTitleLayout;

    /**
     * Compared with the literals buyer and supplier to pick the title bar, the analytics path and
     * the sender name.
     */
    private String identity;
    private String inquiryId;

    /**
     * Every fragment on the back stack is created only after this is set.
     */
    private InquiryDetail inquiry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry_answer);

        readIntentExtras();
        bindViews();
        setClickListeners();
        // The inquiry arrives asynchronously through onInquiryLoaded, so inquiry stays null until
        // then; clicks that need it are ignored before that.
        requestInquiry();

    }

    private void readIntentExtras() {

        identity = getIntent().getStringExtra("identity");
        inquiryId = getIntent().getStringExtra("inquiry_id");

    }

    private void bindViews() {
        supplierTitleLayout = (RelativeLayout) findViewById(R.id.message_inquiry_answer_supplier_title_layout);
        supplierBackButton = (ImageView) findViewById(R.id.message_inquiry_answer_supplier_title_back);
        supplierTitle = (TextView) findViewById(R.id.message_inquiry_answer_supplier_title);
        supplierInquiryText = (TextView) findViewById(R.id.message_inquiry_answer_supplier_title_inquriy_txt);
        supplierInquiryImage = (ImageView) findViewById(R.id.message_inquiry_answer_supplier_title_inquriy_img);
        businessCardButton = (ImageView) findViewById(R.id.message_inquiry_answer_supplier_title_business_card);

        buyerTitleLayout = (RelativeLayout) findViewById(R.id.message_inquiry_answer_buyer_title_layout);
        buyerBackButton = (ImageView) findViewById(R.id.message_inquiry_answer_buyer_title_back);
        buyerTitle = (TextView) findViewById(R.id.message_inquiry_answer_buyer_title);
        buyerInquiryText = (TextView) findViewById(R.id.message_inquiry_answer_buyer_title_inquriy_txt);
        buyerInquiryImage = (ImageView) findViewById(R.id.message_inquiry_answer_inquriy_buyer_title_inquiry_img);

        descriptionText = (TextView) findViewById(R.id.message_inquiry_answer_title_below_description);
    }

    private void setClickListeners() {
        supplierBackButton.setOnClickListener(this);
        supplierInquiryText.setOnClickListener(this);

        buyerBackButton.setOnClickListener(this);
        buyerInquiryText.setOnClickListener(this);

        businessCardButton.setOnClickListener(this);
    }

    private void requestInquiry() {
        new InquiryLoader(this, this).loadInquiry("https://www.trade-portal.example/v1/api/buyer/inq.jsp",inquiryId, true);
    }

    private void populateContent() {
        // A supplier sees only the supplier title bar; for any other identity both layouts stay as
        // inflated.
        if(identity.equals("supplier")){
            buyerTitleLayout.setVisibility(View.GONE);
        }

        descriptionText.setText(inquiry.getData().getTitle());

        showDetailFragment();
    }

    private void showDetailFragment() {
        if(inquiry != null) {
            replaceFragment(InquiryAnswerFragment.newInstance(identity, inquiryId, inquiry));
        }
    }

    private void replaceFragment(android.support.v4.app.Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.message_inquiry_answer_fragment_layout, fragment);
        // Each replacement is pushed to the back stack, so the detail view is entry 1 and the
        // received inquiry view is entry 2; onBackPressed relies on this count.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    // Handle button click events.
    @Override
    public void onClick(View v) {

        // Both title bars share one handler, so each case lists the buyer and supplier ids
        // together.
        switch (v.getId()) {
            case R.id.message_inquiry_answer_buyer_title_back:
            case R.id.message_inquiry_answer_supplier_title_back:
                onBackPressed();
                break;
            case R.id.message_inquiry_answer_buyer_title_inquriy_txt:
            case R.id.message_inquiry_answer_supplier_title_inquriy_txt:
                if (inquiry == null) {
                    break;
                }
                // Hiding the inquiry text also removes the tap target, so this branch cannot run
                // again until back restores the views.
                setInquiryViewsVisible(false);
                if (identity.equals("buyer")) {
                    buyerTitle.setText(getString(R.string.message_inquiry_view));

                    // The page path joins the app language preference, fixed segments and the
                    // inquiry id with slashes; e.g. language en and id 123 give a path starting
                    // with en/ and ending with /123.
                    AnalyticsTracker.trackPageView(this,AppUtils.getPref(this, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE) + "/" +
                            "訊息" + "/" + "買家" + "/" + "檢視詢問函" + "/" +
                            inquiryId);

                    // The buyer identity labels the view with the buyer's name from the inquiry,
                    // the supplier identity with the supplier's name; any other identity leaves
                    // the description as it was.
                    descriptionText.setText(String.format(getString(R.string.from_whom), inquiry.getData().getBuyer().getName()));
                }else if(identity.equals("supplier")) {
                    supplierTitle.setText(getString(R.string.message_inquiry_view));

                    AnalyticsTracker.trackPageView(this,AppUtils.getPref(this, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE) + "/" +
                            "訊息" + "/" + "賣家" + "/" + "檢視詢問函" + "/" +
                            inquiryId);

                    descriptionText.setText(String.format(getString(R.string.from_whom), inquiry.getData().getSupplier().getName()));
                }

                replaceFragment(ReceivedInquiryFragment.newInstance(identity, inquiryId, inquiry));
                break;

            case R.id.message_inquiry_answer_supplier_title_business_card:

                // Opens the card screen only when the inquiry is loaded and the buyer has at least
                // one card image; otherwise the tap does nothing.
                if (inquiry != null && inquiry.getData().getBuyer().getBcards() != null && inquiry.getData().getBuyer().getBcards().size() != 0) {

                    AnalyticsTracker.trackPageView(this,AppUtils.getPref(this, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE) + "/" +
                            "訊息" + "/" + "賣家" + "/" + "檢視名片" + "/" +
                            inquiryId);

                    String aCard = inquiry.getData().getBuyer().getBcards().get(0);
                    // The back side may be missing when only one card image exists
                    String bCard = inquiry.getData().getBuyer().getBcards().size() > 1
                            ? inquiry.getData().getBuyer().getBcards().get(1) : null;
                    Log.d("InquiryAnswerActivity", "Acard :" + aCard);
                    Log.d("InquiryAnswerActivity", "Bcard :" + bCard);

                    // The card screen gets the inquiry's email for its title plus the front and
                    // back card URLs, with the back passed as null for a single card.
                    Intent supplierIntent = new Intent(this, MassageInquirySupplierCard.class);

                    supplierIntent.putExtra("userEmail", inquiry.getData().getEmail());
                    supplierIntent.putExtra("aCard", aCard);
                    supplierIntent.putExtra("bCard", bCard);
                    startActivity(supplierIntent);
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // More than one entry means the received inquiry view is on top, so titles, description
        // and header views are reset before popping back to the detail view. With one entry or
        // none the activity finishes instead, since popping the detail fragment would leave an
        // empty container.
        if(getSupportFragmentManager().getBackStackEntryCount() > 1) {
            supplierTitle.setText(getString(R.string.message_pages));
            buyerTitle.setText(getString(R.string.message_pages));
            // inquiry is non-null here because back-stack entries are added only after it has
            // loaded.
            descriptionText.setText(inquiry.getData().getTitle());
            setInquiryViewsVisible(true);
            super.onBackPressed();
        }else {
            finish();
        }
    }

    @Override
    public void onInquiryLoaded(Object object) {
        // Storing the result before populateContent lets the click and back handlers use it from
        // now on.
        inquiry = (InquiryDetail) object;
        populateContent();

    }

    /**
     * Toggles the business card button and both bars' inquiry text and image together: hidden
     * while the received inquiry is shown, shown again on back.
     */
    void setInquiryViewsVisible(boolean visible) {
        if(visible) {
            businessCardButton.setVisibility(View.VISIBLE);
            supplierInquiryText.setVisibility(View.VISIBLE);
            supplierInquiryImage.setVisibility(View.VISIBLE);
            buyerInquiryText.setVisibility(View.VISIBLE);
            buyerInquiryImage.setVisibility(View.VISIBLE);
        }else {
            businessCardButton.setVisibility(View.GONE);
            supplierInquiryText.setVisibility(View.GONE);
            supplierInquiryImage.setVisibility(View.GONE);
            buyerInquiryText.setVisibility(View.GONE);
            buyerInquiryImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected Locale getLocale() {
        Locale locale = null;
        // Any preference value other than en, zh or gb falls through and returns null.
        switch(AppUtils.getPref(this, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE)){
            case "en":
                locale = Locale.ENGLISH;
                break;
            case "zh":
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case "gb":
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
        }
        return locale;
    }
}
