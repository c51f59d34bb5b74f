/*
 * Third-level category screen: it loads the child codes of one category, shows them as toggleable
 * labels with CategoryThirdAdapter, and writes each change into the profile's interest and
 * industry lists. Single taps come back from CategoryEventBus as onItemSelected or
 * onItemDeselected. The select-all and deselect-all texts change the adapter, edit the profile for
 * the whole group and then broadcast. After every edit a second-level entry is added if missing,
 * or removed when no interest code still starts with its code, and each entry's selected count is
 * computed again.
 */
package com.galmebex.edn.cens.app.CategorySetting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.LocalDatabase.Clearable;
import com.galmebex.edn.cens.app.LocalDatabase.FiveCode;
import com.galmebex.edn.cens.app.LocalDatabase.FiveCodeDao;
import com.galmebex.edn.cens.app.LocalDatabase.FiveCodeDatabase;
import com.galmebex.edn.cens.app.Login.LoginActivity;
import com.galmebex.edn.cens.app.MyCensView.FollowingActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.model.CategoryListResponse;
import com.galmebex.edn.cens.app.model.ProfileData;
import com.galmebex.edn.cens.app.model.ProfileData.SourceMatchData;
import com.galmebex.edn.cens.app.model.ProfileData.SourceMatchData.IndustryCategory;
import com.galmebex.edn.cens.app.model.ProfileData.SourceMatchData.InterestingCategory;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 兩階關注/其他興趣 - 分類選取 - 三階頁
 */
public class ThirdCategoryFragment extends Fragment implements View.OnClickListener, CategoryEventListener, Clearable {

    // ui element
    private View closeButton;
    private TextView selectedText;
    private TextView unselectedText;
    private TextView separatorLine;
    private RecyclerView recyclerView;

    // fragment arguments
    private String thirdCategoryCode;
    private ProfileData profile;
    /**
     * Appended to the category code to form the key passed to findByCateCode.
     */
    private final String separator = "__";
    private List<FiveCode> items;
    /**
     * Target of the load callback; loadFiveCodes sets it to this fragment.
     */
    private Clearable refreshListener;

    public ThirdCategoryFragment() {
    }

    public static ThirdCategoryFragment newInstance(ProfileData profile, String thirdCategoryCode) {
        ThirdCategoryFragment fragment = new ThirdCategoryFragment();
        Bundle args = new Bundle();
        args.putString("third_category_code", thirdCategoryCode);
        args.putSerializable("profile_data", profile);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category_settings_3rd, container, false);
        readArguments();
        initViews(rootView);
        bindClickListeners();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        loadFiveCodes();
    }

    private void loadFiveCodes() {
        final String fullCode = thirdCategoryCode + separator;
        final FiveCodeDao fiveCodeDao = FiveCodeDatabase.getInstance(getContext()).fiveCodeDao();
        refreshListener = this;
        // prevent cross-thread violation on main thread
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // fetch data from database
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Assigned on the background thread; items stays null until the query finishes,
                // which the select and deselect handlers check.
                items = fiveCodeDao.findByCateCode(fullCode);
                // callback
                if (refreshListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips setup if the fragment was detached or its view destroyed while
                            // the query ran.
                            if (isAdded() && getView() != null) {
                                refreshListener.clear();
                            }
                        }
                    });
                }
            }
        });
    }

    private void readArguments() {
        profile = (ProfileData) getArguments().getSerializable("profile_data");
        thirdCategoryCode = getArguments().getString("third_category_code");
    }



    // 初始化views
    private void initViews(View rootView) {
        closeButton = rootView.findViewById(R.id.category_settings_3rd_click_close);
        unselectedText = (TextView) rootView.findViewById(R.id.category_settings_3rd_unselected_txt);
        selectedText = (TextView) rootView.findViewById(R.id.category_settings_3rd_selected_txt);
        separatorLine = (TextView) rootView.findViewById(R.id.category_settings_3rd_seperate_line);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.category_settings_3rd_recyclerview);
        // In the step2 register phase the list gets a 20dp left margin and a 60dp bottom margin.
        if(AppConfig.getRegisterPhase().equals("step2")){
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)recyclerView.getLayoutParams();
            marginParams.setMargins((int)AppUtils.dpToPx(getContext(),20), 0, 0, (int)AppUtils.dpToPx(getContext(),60));
            recyclerView.setLayoutParams(marginParams);
        }

    }

    // 綁定onclickListener
    private void bindClickListeners() {
        // One handler serves all four views; onClick switches on the view id and has no case for
        // the separator line, so its taps do nothing.
        closeButton.setOnClickListener(this);
        selectedText.setOnClickListener(this);
        unselectedText.setOnClickListener(this);
        separatorLine.setOnClickListener(this);
    }


    // init recyclerview
    private void setupRecyclerView() {
        FlexboxLayoutManager flexboxManager = new FlexboxLayoutManager(getContext());
        flexboxManager.setFlexDirection(0);
        flexboxManager.setJustifyContent(0);
        flexboxManager.setAlignItems(2);
        recyclerView.setLayoutManager(flexboxManager);

        // The profile's interest list goes to the adapter so it can mark the entries already
        // chosen.
        CategoryThirdAdapter adapter = new CategoryThirdAdapter(getContext(), items, profile.getSourceMatch().getInterestingList());
        recyclerView.setAdapter(adapter);

        // 註冊接受項目選取/取消動作的監聽
        CategoryEventBus.removeListener(this);
        // Removing first means a repeat setup, as after each onStart reload, never registers this
        // fragment twice.
        CategoryEventBus.addListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // popBackStack acts on the manager that holds this fragment, returning to the screen
            // shown before it.
            case R.id.category_settings_3rd_click_close: {
                // 關閉此fragment
                getFragmentManager().popBackStack();
            }
            break;
            case R.id.category_settings_3rd_unselected_txt: {
                // Ignored until the query has filled items.
                if (items == null) {
                    break;
                }
                if (recyclerView.getAdapter() != null) {
                    CategoryThirdAdapter adapter = (CategoryThirdAdapter) recyclerView.getAdapter();
                    // deselectAll sends no event; the broadcast goes out below, after the profile
                    // is updated.
                    adapter.deselectAll();
                }
                // 取消某個三階,不是全部都取消,還保存著,所以使用刪除selectedList的
                deselectCategory(thirdCategoryCode);
                // The count sent to listeners is always 0.
                int FAKE = 0;
                CategoryEventBus.notifyDeselectAll(FAKE);
            }
            break;
            case R.id.category_settings_3rd_selected_txt: {
                if (items == null) {
                    break;
                }
                if (recyclerView.getAdapter() != null) {
                    CategoryThirdAdapter adapter = (CategoryThirdAdapter) recyclerView.getAdapter();
                    adapter.selectAll();
                }
                // 全部選取，就是都要加到興趣裡
                selectCategory(thirdCategoryCode);
                // 全選callback
                CategoryEventBus.notifySelectAll(items.size());
            }
            break;
        }
    }

    /**
     * Builds an entry for every item, removes those codes from the interest list, then drops the
     * second-level entry if nothing uses it any more.
     */
    private void deselectCategory(String thirdCategoryCode) {
        List<InterestingCategory> selectedList = buildSelectionList();
        removeCategoryGroup(thirdCategoryCode, selectedList);
    }

    private void selectCategory(String thirdCategoryCode) {
        List<InterestingCategory> selectedList = buildSelectionList();
        addCategoryGroup(thirdCategoryCode, selectedList);
    }

    // 以目前item內容組成list
    private List<SourceMatchData.InterestingCategory> buildSelectionList() {
        // A fresh list on each call, one entry per item in list order, named in the current
        // language.
        List<SourceMatchData.InterestingCategory> selectedList = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            SourceMatchData.InterestingCategory selectedItem = new InterestingCategory();
            selectedItem.setCode(items.get(i).getCateCode());
            selectedItem.setCateId(items.get(i).getCateId());
            selectedItem.setName(getLocalizedName(i));
            selectedList.add(selectedItem);
        }
        return selectedList;
    }

    @Override
    public void clear() {
        // Load callback: each finished query builds a new adapter from the latest items and
        // registers again on the bus.
        setupRecyclerView();
    }



    // 單個item選取/取消時
    // 可由CategoryEventBus callback來獲得
    @Override
    public void onItemSelected(int index, int totalSelectedCount) {
        // index comes from the adapter and refers to the same items list.
        addItemAt(index);
    }

    @Override
    public void onItemDeselected(int index, int totalSelectedCount) {
        // Removes the item in every host that embeds the category screens.
        updateActivityAt(index);
    }

    // 新增某個指定item到list且更新count
    private void addItemAt(int index) {
        SourceMatchData.InterestingCategory item = new InterestingCategory();
        String cateCode = items.get(index).getCateCode();
        item.setCode(cateCode);
        item.setCateId(items.get(index).getCateId());
        item.setName(getLocalizedName(index));
        // The item's own code is passed on; addSecondCategory takes its first character as the
        // second-level code.
        addItem(cateCode, item);
    }

    private String getLocalizedName(int index) {
        String name = "";
        switch (AppConfig.LanguageConfig.getLanguage()){
            case "zh":
                name = items.get(index).getCName();
                break;
            case "gb":
                name = items.get(index).getGName();
                break;
            case "en":
                name = items.get(index).getEName();
                break;
        }
        return name;
    }

    // 取消某個指定item到list且更新count
    private void updateActivityAt(int index) {
        // The check for an attached host comes first, because getActivity() is only valid while attached.
        if (isAdded()) {
            // Only these three host types have the profile updated.
            if (getActivity() instanceof CategorySettingActivity || getActivity() instanceof LoginActivity || getActivity() instanceof FollowingActivity) {
                // Removal matches code, cate id and the name in the current language.
                removeItem(items.get(index).getCateCode(), items.get(index).getCateId(), getLocalizedName(index));
            }
        }
    }


    // 全選三階畫面clickcallback 添加
    void addCategoryGroup(String cateCode, List<SourceMatchData.InterestingCategory> selectedList) {
        // add a second category
        addSecondCategory(cateCode);
        // update interesting category
        saveSelection(selectedList);
        // update all counts
        updateCounts();
    }

    /**
     * The profile's interest list is replaced by the merged list.
     */
    private void saveSelection(List<SourceMatchData.InterestingCategory> selectedList) {
        List<SourceMatchData.InterestingCategory> mergeInterestingList = mergeSelection(selectedList);
        profile.getSourceMatch().setInterestingList(mergeInterestingList);
    }

    /**
     * Removes interest entries whose codes match a selected entry, editing the profile's list in
     * place, then appends what remains after the selected entries. E.g. selected a,b and interests
     * b,c: b is removed from the interests, giving a,b,c.
     */
    private List<SourceMatchData.InterestingCategory> mergeSelection(List<SourceMatchData.InterestingCategory> selectedList) {
        List<SourceMatchData.InterestingCategory> interestingList = profile.getSourceMatch().getInterestingList();
        // 若重複了,將interestlist舊項目刪除
        for (int i = 0; i < selectedList.size(); i++) {
            for (int j = 0; j < interestingList.size(); j++) {
                if (selectedList.get(i).getCode().equals(interestingList.get(j).getCode())) {
                    interestingList.remove(j);
                }
            }
        }
        // selectedList itself is returned, so it becomes the profile's new interest list.
        selectedList.addAll(interestingList);
        return selectedList;
    }

    // 全取消三階畫面clickcallback 刪除
    void removeCategoryGroup(String cateCode, List<SourceMatchData.InterestingCategory> selectedList) {
        // update interesting category
        saveRemoval(selectedList);
        // remove a second category
        removeSecondCategory(cateCode);
        // update all counts
        updateCounts();
    }

    /**
     * The interest list is set back after the matching entries are removed.
     */
    private void saveRemoval(List<SourceMatchData.InterestingCategory> selectedList) {
        List<SourceMatchData.InterestingCategory> differenceInterestingList = subtractSelection(selectedList);
        profile.getSourceMatch().setInterestingList(differenceInterestingList);
    }

    private List<SourceMatchData.InterestingCategory> subtractSelection(List<SourceMatchData.InterestingCategory> selectedList) {
        // Edits the profile's own list in place and returns that same list.
        List<SourceMatchData.InterestingCategory> interestingList = profile.getSourceMatch().getInterestingList();
        // 若重疊就刪除興趣裡相同清單
        for (int i = 0; i < selectedList.size(); i++) {
            for (int j = 0; j < interestingList.size(); j++) {
                if (selectedList.get(i).getCode().equals(interestingList.get(j).getCode())) {
                    interestingList.remove(j);
                }
            }
        }
        return interestingList;
    }

    // 新增
    void addItem(String thirdCategoryCode, SourceMatchData.InterestingCategory selectedItem) {
        // add a second category
        addSecondCategory(thirdCategoryCode);
        // update interesting category
        appendItem(selectedItem);
        // update all counts
        updateCounts();
    }

    private void appendItem(SourceMatchData.InterestingCategory selectedItem) {
        // There is no duplicate check, so selecting an entry that is already present adds a second
        // copy.
        profile.getSourceMatch().getInterestingList().add(selectedItem);
    }


    // 更新每個二階cate底下已選的數量
    private void updateCounts() {
        // Counts from scratch: for each industry entry it counts the interest codes that start
        // with that entry's code. E.g. an industry code X with interest codes X__1 and X__2 gets
        // 2.
        for (int i = 0; i < profile.getSourceMatch().getIndustryList().size(); i++) {
            SourceMatchData.IndustryCategory targetCategory = (SourceMatchData.IndustryCategory) profile.getSourceMatch().getIndustryList().get(i);
            int secondCategoryCount = 0;
            for (int j = 0; j < profile.getSourceMatch().getInterestingList().size(); j++) {
                String itemCode = ((SourceMatchData.InterestingCategory) profile.getSourceMatch().getInterestingList().get(j)).getCode();
                if (itemCode.startsWith(targetCategory.getCode())) {
                    // add the same group
                    secondCategoryCount++;
                }
            }
            // update the count
            targetCategory.setSelectedCount(secondCategoryCount);
        }
    }

    // add a second category
    private void addSecondCategory(String thirdCategoryCode) {
        SourceMatchData.IndustryCategory secondCategory = new IndustryCategory();
        // The second-level code is the first character of the given code.
        String secondCategoryCode = thirdCategoryCode.substring(0, 1);
        if(isAdded()){
            // Category names and ids come from the category data the hosting activity has loaded.
            CategoryListResponse categoryData = null;
            if (getActivity() instanceof CategorySettingActivity) {
                categoryData = ((CategorySettingActivity) getActivity()).getCategoryData();
            } else if (getActivity() instanceof LoginActivity) {
                categoryData = ((LoginActivity) getActivity()).getCategoryData();
            }else if (getActivity() instanceof FollowingActivity) {
                categoryData = ((FollowingActivity) getActivity()).getCategorySource();
            }
            // 找此個二階有無存在,有存在就不更改參數,沒有就更改
            if (isSecondCategoryMissing(secondCategoryCode)) {
                // 尋找符合的二階code將其他資訊輸入
                for (int i = 0; i < categoryData.getCategories().getCodes().size(); i++) {
                    // 找到新增二階資訊
                    if (secondCategoryCode.equals(categoryData.getCategories().getCodes().get(i))) {
                        // Codes, names and ids are parallel lists, so index i fills all three
                        // fields.
                        secondCategory.setCode(secondCategoryCode);
                        secondCategory.setName(categoryData.getCategories().getNames().get(i));
                        secondCategory.setCateId(categoryData.getCategories().getIds().get(i));
                        break;
                    }
                }
                // add to the second category
                profile.getSourceMatch().getIndustryList().add(secondCategory);
            }
        }
    }


    // 判斷此個二階有無存在,
    private boolean isSecondCategoryMissing(String secondCategoryCode) {
        // Linear scan by code; returns true when no industry entry has that code.
        List<SourceMatchData.IndustryCategory> secondCategoryList = profile.getSourceMatch().getIndustryList();
        for (int i = 0; i < secondCategoryList.size(); i++) {
            SourceMatchData.IndustryCategory item = secondCategoryList.get(i);
            // 在列表中找到，不需執行新增
            if (secondCategoryCode.equals(item.getCode())) {
                return false;
            }
        }
        return true;
    }

    private void removeSecondCategory(String thirdCategoryCode) {
        // Must run after the interest list is updated, because the unused check reads it;
        // removeCategoryGroup and removeItem edit the interests first for this reason.
        List<SourceMatchData.IndustryCategory> secondCategoryList = profile.getSourceMatch().getIndustryList();
        // The first character, the same derivation as in addSecondCategory.
        String secondCategoryCode = thirdCategoryCode.substring(0, 1);
        // see if the second category is no longer used
        if (isSecondCategoryUnused(secondCategoryCode)) {
            // 尋找此個二階索引在secondCategoryList,
            for (int i = 0; i < secondCategoryList.size(); i++) {
                SourceMatchData.IndustryCategory item = secondCategoryList.get(i);
                if (secondCategoryCode.equals(item.getCode())) {
                    secondCategoryList.remove(i);
                    break;
                }
            }
            // update to the second category
            profile.getSourceMatch().setIndustryList(secondCategoryList);
        }
    }


    /**
     * Returns true when no interest code starts with the second-level code; a single prefix match
     * keeps the entry.
     */
    private boolean isSecondCategoryUnused(String secondCategoryCode) {
        List<SourceMatchData.InterestingCategory> interestList = profile.getSourceMatch().getInterestingList();
        for (int i = 0; i < interestList.size(); i++) {
            String itemCode = interestList.get(i).getCode();
            if (itemCode.startsWith(secondCategoryCode)){
                return false;
            }
        }
        return true;
    }

    private void removeItem(String thirdCategoryCode, String cateId, String name) {
        // remove a selected item
        removeItemFromProfile(thirdCategoryCode, cateId, name);
        // see if the second category also need to remove
        removeSecondCategory(thirdCategoryCode);
        // update all counts
        updateCounts();
    }


    private void removeItemFromProfile(String thirdCategoryCode, String cateId, String name) {
        List<SourceMatchData.InterestingCategory> interestList = profile.getSourceMatch().getInterestingList();
        for (int i = 0; i < interestList.size(); i++) {
            String itemCode = interestList.get(i).getCode();
            String itemCateId = interestList.get(i).getCateId();
            String itemName =  interestList.get(i).getName();
            // Only the first entry matching code, cate id and name is removed; a duplicate copy
            // stays.
            if (itemCode.equals(thirdCategoryCode) && itemCateId.equals(cateId) && itemName.equals(name)) {
                interestList.remove(i);
                break;
            }
        }
        profile.getSourceMatch().setInterestingList(interestList);
    }


    @Override
    public void onDestroyView() {
        // Unregistering stops bus events from reaching this fragment once its view is gone.
        CategoryEventBus.removeListener(this);
        super.onDestroyView();
    }


    /**
     * Nothing to do here, since onClick already edits the profile before it broadcasts select-all
     * or deselect-all.
     */
    @Override
    public void onSelectAll(int totalSelectedCount) {
    }

    @Override
    public void onDeselectAll(int totalSelectedCount) {
    }


}
