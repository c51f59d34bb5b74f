/*
 * Second-level category screen: it loads the child codes of one category from the local database,
 * turns them into SubCategory rows stored on the profile, and lists them with
 * CategorySecondLevelAdapter. The database read runs on a background thread and hands back to the
 * main thread through clear(), which builds the rows and then creates or refreshes the adapter.
 * Choosing a row opens ThirdCategoryFragment in a child container. Selection events from
 * CategoryEventBus push the profile's interest list and the reported count into the adapter.
 * reloadCategory reuses the same fragment for another category.
 */
package com.galmebex.edn.cens.app.CategorySetting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.LocalDatabase.Clearable;
import com.galmebex.edn.cens.app.LocalDatabase.FiveCode;
import com.galmebex.edn.cens.app.LocalDatabase.FiveCodeDao;
import com.galmebex.edn.cens.app.LocalDatabase.FiveCodeDatabase;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.model.ProfileData;
import com.galmebex.edn.cens.app.model.ProfileData.SourceMatchData;
import com.galmebex.edn.cens.app.model.ProfileData.SourceMatchData.SubCategory;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 兩階關注/其他興趣 - 分類選取 - 二級頁
 */
public class SecondCategoryFragment extends Fragment implements OnCategorySelectListener, CategoryEventListener, Clearable {

    private ImageView backgroundView;
    private RecyclerView recyclerView;

    // fragment object
    private String secondCategoryCode;
    private int imageResId;
    private ProfileData profile;
    private CategorySecondLevelAdapter adapter;
    /**
     * Appended to a category code to form the key passed to findByCateCode.
     */
    private final String separator = "__";
    private List<FiveCode> fiveCodeList;
    /**
     * Target of the load callback; loadFiveCodes sets it to this fragment.
     */
    private Clearable dataListener;
    private List<SourceMatchData.SubCategory> settingItems;

    public SecondCategoryFragment() {
    }

    /**
     * Arguments travel in a Bundle so they survive re-creation of the fragment, which is why the
     * profile goes in with putSerializable.
     */
    public static SecondCategoryFragment newInstance(ProfileData profile, String secondCategoryCode, int imageResId) {
        SecondCategoryFragment fragment = new SecondCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable("profile_data", profile);
        args.putString("second_category_code", secondCategoryCode);
        args.putInt("background_img", imageResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category_settings_2nd, container, false);
        // readArguments and initViews must both run before setBackgroundImage, which needs
        // imageResId and backgroundView.
        readArguments();
        initViews(rootView);
        setBackgroundImage(this.imageResId);
        // Registered here and removed in onDestroyView(), so while the fragment lives it receives every event
        // the bus sends.
        registerListener();

        return rootView;
    }

    private void readArguments() {
        profile = (ProfileData) getArguments().getSerializable("profile_data");
        secondCategoryCode = getArguments().getString("second_category_code");
        imageResId = getArguments().getInt("background_img");
    }

    private void registerListener() {
        CategoryEventBus.addListener(this);
    }


    private void initViews(View rootView) {
        backgroundView = (ImageView) rootView.findViewById(R.id.category_settings_2nd_bg);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.category_settings_2nd_recyclerview);
        // In the step2 register phase the list gets a 60dp bottom margin, converted from dp to
        // pixels.
        if(AppConfig.getRegisterPhase().equals("step2")){
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)recyclerView.getLayoutParams();
            marginParams.setMargins(0,0,0,(int)AppUtils.dpToPx(getContext(),60));
            recyclerView.setLayoutParams(marginParams);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading in onStart re-reads the codes and rebuilds the rows each time the fragment
        // starts again.
        loadFiveCodes(secondCategoryCode);
    }

    private void loadFiveCodes(String secondCategoryCode) {
        // For a code X the key is X followed by the separator, so X__.
        final String fullCode = secondCategoryCode + separator;
        final FiveCodeDao fiveCodeDao = FiveCodeDatabase.getInstance(getContext()).fiveCodeDao();
        dataListener = this;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // fetch data from database
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; fiveCodeList is written here and read later by clear()
                // on the main thread.
                fiveCodeList = fiveCodeDao.findByCateCode(fullCode);
                // callback
                if (dataListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the rebuild if the fragment was detached or its view destroyed
                            // while the query ran.
                            if (isAdded() && getView() != null) {
                                dataListener.clear();
                            }
                        }
                    });
                }
            }
        });
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reads the profile's SourceMatch, so clear() must store the subcategories
        // before this call.
        adapter = new CategorySecondLevelAdapter(getContext(), profile.getSourceMatch(), this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Lets the host switch categories without a new fragment; the background changes at once,
     * while the rows rebuild only when the query finishes.
     */
    void reloadCategory(String secondCategoryCode, int imageResId) {
        this.secondCategoryCode = secondCategoryCode;
        // reload third levels
        loadFiveCodes(secondCategoryCode);
        // change the background photo
        setBackgroundImage(imageResId);
    }

    void refreshAdapter() {
        if (adapter != null) {
            adapter.refreshData(profile.getSourceMatch());
        }
    }

    /**
     * Load callback: rebuilds the SubCategory rows from fiveCodeList, stores them on the profile
     * and installs or refreshes the adapter.
     */
    @Override
    public void clear() {
        settingItems = new ArrayList<>();
        // A pending reset sets the remembered second-level selection to -1 before the rows are
        // built, so no row comes out selected.
        if (AppConfig.isResetSecondSelection()) {
            AppConfig.setSecondSelection(-1);
            AppConfig.setResetSecondSelection(false);
        }
        for (int i = 0; i < fiveCodeList.size(); i++) {
            SourceMatchData.SubCategory settingItem = new SubCategory();
            settingItem.setCode(fiveCodeList.get(i).getCateCode());
            settingItem.setCateId(fiveCodeList.get(i).getCateId());
            settingItem.setName(getLocalizedName(i));
            // Only the row whose index equals the stored selection is marked selected; -1 marks
            // none.
            if (AppConfig.getSecondSelection() > -1 && AppConfig.getSecondSelection() == i) {
                settingItem.setSelected(true);
            } else {
                settingItem.setSelected(false);
            }

            // 若已是興趣類別, 給打勾符號
            for (int j = 0; j < profile.getSourceMatch().getInterestingList().size(); j++) {
                if (((SourceMatchData.InterestingCategory) profile.getSourceMatch().getInterestingList().get(j)).getCode().contains(fiveCodeList.get(i).getCateCode())) {
                    settingItem.setEnabled(true);
                    break;
                } else {
                    settingItem.setEnabled(false);
                }
            }
            settingItems.add(settingItem);
        }
        // The adapter reads the rows from the profile.
        profile.getSourceMatch().setSubCategories(settingItems);
        // The first load creates the adapter; later loads, such as after reloadCategory, only
        // refresh it.
        if (adapter == null) {
            setupRecyclerView();
        } else {
            refreshAdapter();
        }
    }


    /**
     * Same language mapping as the adapter, but read from fiveCodeList; an unknown language gives
     * the empty string.
     */
    private String getLocalizedName(int index) {
        String name = "";
        switch (AppConfig.LanguageConfig.getLanguage()){
            case "zh":
                name = fiveCodeList.get(index).getCName();
                break;
            case "gb":
                name = fiveCodeList.get(index).getGName();
                break;
            case "en":
                name = fiveCodeList.get(index).getEName();
                break;
        }
        return name;
    }


    // next level
    @Override
    public void onCategorySelected(int position) {
        // position indexes fiveCodeList, so it relies on the row order built in clear(); the
        // chosen code becomes the third level's category code.
        ThirdCategoryFragment fragment = ThirdCategoryFragment.newInstance(profile, fiveCodeList.get(position).getCateCode());
        Log.d("CateSet2ndFragment", "listFiveCode.size():" + fiveCodeList.size());
        for (int i = 0; i < fiveCodeList.size(); i++) {
            Log.d("CateSet2ndForloop", "cateID : " + fiveCodeList.get(i).getCateId());
            Log.d("CateSet2ndForloop", "ZhName : " + fiveCodeList.get(i).getCName());
        }
        showFragment(fragment);
    }

    private void showFragment(Fragment fragment) {
        // The child fragment manager puts the third level inside this fragment's own container,
        // and addToBackStack lets back or popBackStack return to this list.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out, R.anim.push_right_in, R.anim.push_right_out);
        transaction.replace(R.id.category_settings_third_layout, fragment);
        transaction.setTransition(4097);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onItemSelected(int index, int totalSelectedCount) {
        refreshSelection(totalSelectedCount);
    }

    @Override
    public void onItemDeselected(int index, int totalSelectedCount) {
        refreshSelection(totalSelectedCount);
    }

    @Override
    public void onSelectAll(int totalSelectedCount) {
        refreshSelection(totalSelectedCount);
    }

    @Override
    public void onDeselectAll(int totalSelectedCount) {
        refreshSelection(totalSelectedCount);
    }

    /**
     * All four bus events end here: the adapter gets the current interest list and the reported
     * count, whatever the kind of event.
     */
    private void refreshSelection(int totalSelectedCount) {
        if (recyclerView.getAdapter() != null) {
            CategorySecondLevelAdapter adapter = (CategorySecondLevelAdapter) recyclerView.getAdapter();
            // update second level
            adapter.setSubItems(profile.getSourceMatch().getInterestingList(), totalSelectedCount);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view is torn down stops the bus from calling refreshSelection
        // on a destroyed list.
        CategoryEventBus.removeListener(this);
        super.onDestroyView();
    }

    void setBackgroundImage(int resId) {
        backgroundView.setImageResource(resId);
    }

}
