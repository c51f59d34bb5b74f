/*
 * Shows the front and back images of a buyer's business card under a title holding the inquiry's
 * email, all taken from the userEmail, aCard and bCard extras. Each side is loaded with Glide only
 * when its URL is present, and only then is its placeholder text hidden, so a buyer with a single
 * card keeps the back placeholder.
 */
package com.galmebex.edn.cens.app.MessageView;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmebex.edn.cens.app.BaseActivity;
import com.galmebex.edn.cens.app.R;

import java.util.Locale;

public class MassageInquirySupplierCard extends BaseActivity {

    private ImageView cardAImage;
    private ImageView cardBImage;
    private ImageView backButton;
    private TextView supplierTitle;

    private TextView frontImageText;
    private TextView backImageText;

    private String userEmail;
    private String aCard;
    private String bCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_inquiry_answer_supplier_card);

        Intent intent = getIntent();

        userEmail = intent.getStringExtra("userEmail");
        aCard = intent.getStringExtra("aCard");
        bCard = intent.getStringExtra("bCard");

        // String.valueOf turns a missing extra into the text null, so each value is logged either
        // way.
        Log.d("MassageInquirySupplierC",String.valueOf(userEmail));
        Log.d("MassageInquirySupplierC",String.valueOf(aCard));
        Log.d("MassageInquirySupplierC",String.valueOf(bCard));

        frontImageText = (TextView) findViewById(R.id.edit_profile_business_card_front_image_text);
        backImageText = (TextView) findViewById(R.id.edit_profile_business_card_back_image_text);
        cardAImage = (ImageView) findViewById(R.id.business_card_a_image);
        cardBImage = (ImageView) findViewById(R.id.business_card_b_image);

        supplierTitle = (TextView) findViewById(R.id.supplier_title);
        backButton = (ImageView) findViewById(R.id.message_inquiry_answer_supplier_title_back);

        // The back arrow just closes this screen, returning to whatever started it.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The title shows the email, or stays empty if the extra is absent.
        supplierTitle.setText(userEmail);

        if (aCard != null) {
            Glide.with(this)
                    .load(aCard)
                    .into(cardAImage);
            frontImageText.setVisibility(View.GONE);
        }

        if (bCard != null) {
            Glide.with(this)
                    .load(bCard)
                    .into(cardBImage);
            backImageText.setVisibility(View.GONE);
        }
    }

    @Override
    protected Locale getLocale() {
        // Returns null whatever the language preference, unlike the inquiry screen's mapping.
        return null;
    }
}
