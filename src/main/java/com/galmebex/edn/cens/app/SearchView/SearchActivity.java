/*
 * Search screen made of an input box, an autocomplete card and a fragment area. Typing requests
 * suggestions and shows them in the card. Tapping a suggestion or a hot keyword, or pressing
 * Enter, calls search, which replaces the fragment area with SearchResultFragment. The
 * autoTextEnabled flag stops text set by the code from fetching suggestions: it is cleared before
 * each such setText and set again by search and onResume. An optional search_keyword extra starts
 * a search at once; without it the hot-keyword fragment is shown.
 */
package com.galmebex.edn.cens.app.SearchView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.api.GetKeyCallback;
import com.galmebex.edn.cens.app.api.GetKeyRequest;
import com.galmebex.edn.cens.app.model.KeywordSuggestions;
import com.galmebex.edn.cens.app.cache.AppUtils;

public class SearchActivity extends AppCompatActivity
        implements TextWatcher, View.OnClickListener, OnKeywordClickListener, OnHotKeywordSelectedListener,
        GetKeyCallback, View.OnKeyListener {

    private final String keywordExtraKey = "search_keyword";

    private String language;
    private String keyword;
    /**
     * false only between a setText done by the code and the search that follows it, so that text
     * change hides the card instead of fetching suggestions.
     */
    private boolean autoTextEnabled = true;

    private ImageView backButton;
    private ImageView cleanButton;
    private RecyclerView autoTextRecyclerView;
    private CardView autoTextLayout;
    private EditText inputEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        language = AppUtils.getPref(this, "lang_in_app",
                AppConfig.LanguageConfig.DEFAULT_LANGUAGE);

        AnalyticsTracker.trackPageView(this, language+ "/搜尋/主頁");
        // 讀取intent帶進來的參數
        readIntentKeyword();

        // 取得並初始化畫面元件
        initViews();

        // 設定監聽器
        setListeners();

        // 切換初始顯示畫面
        showInitialFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Turns suggestions back on whenever the screen returns to the foreground.
        autoTextEnabled = true;
    }

    private void readIntentKeyword() {

        // With no extra the keyword is empty, so showInitialFragment shows hot searches.
        keyword = getIntent().getStringExtra(keywordExtraKey);
        if (keyword == null) {
            keyword = "";
        }
    }

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.search_title_back);
        cleanButton = (ImageView) findViewById(R.id.search_title_clean);

        inputEditText = (EditText) findViewById(R.id.search_title_input);

        autoTextRecyclerView = (RecyclerView) findViewById(R.id.search_autotext_recyclerview);
        autoTextLayout = (CardView) findViewById(R.id.search_autotext_layout);
    }

    private void setListeners() {

        backButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        inputEditText.addTextChangedListener(this);
        // 設置監聽鍵盤輸入
        inputEditText.setOnKeyListener(this);

    }

    private void showInitialFragment() {

        // 判斷是否有keyword，有就搜尋
        if (keyword.equals("")) {

            // Shown only when there is no starting keyword; it loads its own data.
            showFragment(HotSearchFragment.newInstance());
        } else {

            // Cleared first so that the onTextChanged caused by setText hides the card instead of
            // requesting suggestions for the preset keyword.
            autoTextEnabled = false;

            inputEditText.setText(keyword);
            search(keyword);
        }
    }

    private void search(String keyword) {

        // Set again so that typing after a search fetches suggestions once more.
        autoTextEnabled = true;

        // An empty keyword, such as pressing Enter on an empty box, changes no fragment and logs
        // no event.
        if (!keyword.equals("")) {

            showFragment(SearchResultFragment.newInstance(keyword));

            AnalyticsTracker.trackEvent(this, "搜尋", "搜尋", keyword, language+ "/搜尋/主頁");
        }
    }

    private void showFragment(Fragment fragment) {

        FragmentTransaction fragmentTransaction
                = getSupportFragmentManager().beginTransaction();
        // No back-stack entry is added, so each new search simply replaces the fragment shown
        // before.
        fragmentTransaction.replace(R.id.search_fragment_layout, fragment);
        fragmentTransaction.commit();
    }

    private void requestAutoText(String keyword) {

        GetKeyRequest getKeyRequest = new GetKeyRequest(this, this);

        // Replies come back through onKeyLoaded on this activity.
        getKeyRequest.fetchKey(keyword, false);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // For example, with "ab" typed and the flag true, suggestions for "ab" are requested. An
        // empty box, or a false flag, hides the card instead.
        if (s.length() > 0 && autoTextEnabled) {

            requestAutoText(s.toString());
        } else {

            autoTextLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onKeyLoaded(Object object) {

        KeywordSuggestions feedback = (KeywordSuggestions) object;

        autoTextRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each reply builds a new adapter that replaces the previous suggestions.
        autoTextRecyclerView.setAdapter(new KeywordAdapter(this, feedback.getAttachments(), this));
        autoTextLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_title_back:
                onBackPressed();
                break;
            case R.id.search_title_clean:
                // The card is hidden first, and the setText("") below hides it again through
                // onTextChanged.
                autoTextLayout.setVisibility(View.GONE);
                inputEditText.setText("");
                break;
        }
    }

    @Override
    public void onKeywordClicked(String keyword) {

        autoTextLayout.setVisibility(View.GONE);

        // Cleared so that the setText below does not fetch suggestions for the keyword just
        // chosen.
        autoTextEnabled = false;

        inputEditText.setText(keyword);

        // 收鍵盤
        AppUtils.hideKeyboard(this);

        search(keyword);
    }

    @Override
    public void onKeywordSelected(String keyword) {

        // Same flag handling as onKeywordClicked, for keywords picked from the hot list.
        autoTextEnabled = false;

        inputEditText.setText(keyword);
        search(keyword);
    }

    @Override
    public void onBackPressed() {

        // showFragment never adds back-stack entries, so its fragments alone never push this count
        // above 1, and Back finishes the screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {

            super.onBackPressed();
        } else {

            finish();
        }
    }

    /**
     * 監聽輸入框按下enter鍵時進行搜尋
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {

        // 設置enter鍵
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {

            // 輸入後收鍵盤
            AppUtils.hideKeyboard(this);

            autoTextLayout.setVisibility(View.GONE);

            // Searches the current box text; search ignores it when it is empty.
            search(inputEditText.getText().toString());

            // Returning true consumes the Enter key-down, so the EditText does not handle it too.
            return true;
        }
        return false;
    }
    /**
     * Package-private accessor that HotSearchFragment uses to get this activity as its keyword
     * listener.
     */
    OnHotKeywordSelectedListener getKeywordListener() {

        return this;
    }
    @Override
    protected void onDestroy() {
        // Resets the shared search state in AppConfig to 0 when this screen is destroyed.
        AppConfig.setSearchState(0);
        super.onDestroy();
    }
}
