/*
 * Shows a scrollable list of FAQ entries whose titles expand to reveal their answers. onCreate
 * wires the back button to finish the screen, sets a vertical LinearLayoutManager, builds a
 * FaqAdapter over the faqItems list, then fills that list with seven localized title and answer
 * pairs. The adapter keeps the same list object, so entries added here appear once
 * notifyDataSetChanged runs. getLocale maps the stored in-app language preference to the Locale
 * this screen uses for its strings.
 */
package com.galmebex.edn.cens.app.FAQ;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.BaseActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FAQ_view extends BaseActivity {
    /**
     * Shared with FaqAdapter by reference; populateItems appends to it after the adapter is
     * attached.
     */
    private List<FaqItem> faqItems = new ArrayList<>();
    private FaqAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView backButton;

    private Animation slideUpAnimation;
    private Animation slideDownAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_view);

        backButton = (ImageView) findViewById(R.id.products_list_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        slideUpAnimation= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_up);
        slideDownAnimation= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_down);

        // The same two Animation instances are handed to the adapter and reused by every row.
        adapter = new FaqAdapter(this, slideUpAnimation, slideDownAnimation, faqItems);
        recyclerView.setAdapter(adapter);

        // Must follow the adapter assignment, because populateItems calls
        // adapter.notifyDataSetChanged; calling it a second time would append another copy of all
        // seven entries.
        populateItems();
    }

    private void populateItems() {

        // Each empty Object array passes no format arguments to getLocalizedString; entries show
        // in insertion order, f1 first.
        FaqItem f1 = new FaqItem(getLocalizedString(R.string.f1_title, new Object[0]), getLocalizedString(R.string.f1_content, new Object[0]));
        faqItems.add(f1);

        FaqItem f2 = new FaqItem(getLocalizedString(R.string.f2_title, new Object[0]), getLocalizedString(R.string.f2_content, new Object[0]));
        faqItems.add(f2);

        FaqItem f3 = new FaqItem(getLocalizedString(R.string.f3_title, new Object[0]), getLocalizedString(R.string.f3_content, new Object[0]));
        faqItems.add(f3);

        FaqItem f4 = new FaqItem(getLocalizedString(R.string.f4_title, new Object[0]), getLocalizedString(R.string.f4_content, new Object[0]));
        faqItems.add(f4);

        FaqItem f5 = new FaqItem(getLocalizedString(R.string.f5_title, new Object[0]), getLocalizedString(R.string.f5_content, new Object[0]));
        faqItems.add(f5);

        FaqItem f6 = new FaqItem(getLocalizedString(R.string.f6_title, new Object[0]), getLocalizedString(R.string.f6_content, new Object[0]));
        faqItems.add(f6);

        FaqItem f7 = new FaqItem(getLocalizedString(R.string.f7_title, new Object[0]), getLocalizedString(R.string.f7_content, new Object[0]));
        faqItems.add(f7);

        adapter.notifyDataSetChanged();
    }

    @Override
    protected Locale getLocale() {
        // Falls back to AppConfig.LanguageConfig.DEFAULT_LANGUAGE when the "lang_in_app"
        // preference is unset.
        String language = AppUtils.getPref(this, "lang_in_app",
                AppConfig.LanguageConfig.DEFAULT_LANGUAGE);

        // 區分中文為簡體和繁體
        switch (language) {
            case "gb":
                return Locale.SIMPLIFIED_CHINESE;
            case "zh":
                return Locale.TRADITIONAL_CHINESE;
            case "en":
                return Locale.ENGLISH;
            // Any other code, for example "fr", uses the device's default locale.
            default:
                return Locale.getDefault();
        }
    }

}
