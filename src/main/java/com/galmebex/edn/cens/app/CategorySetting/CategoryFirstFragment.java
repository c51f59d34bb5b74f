/*
 * Shows the first level of the category setup as a list, and opens or refreshes a nested
 * second-level fragment when a row is tapped. onCreateView reads the category list and profile
 * from the arguments, writes a selected count into each industry, binds the list view and
 * subscribes to CategoryEventBus. The adapter is attached only later, in onStart. Every bus
 * callback simply re-binds the list, so counts and highlights follow changes made elsewhere.
 * Shared state lives in AppConfig: register phase, selected keys, interaction mode and the
 * remembered second-level row.
 */
package com.galmebex.edn.cens.app.CategorySetting;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.model.CategoryListResponse;
import com.galmebex.edn.cens.app.model.ProfileData;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.List;

public class CategoryFirstFragment extends android.support.v4.app.Fragment
        implements OnItemMoveListener, View.OnClickListener,
        CategoryEventListener {

    private RecyclerView recyclerView;
    private CategoryListResponse.CategoryLists categoryData;
    private ProfileData profileData;
    private List<ProfileData.SourceMatchData.IndustryCategory> firstLevelItems;
    private List<ProfileData.SourceMatchData.InterestingCategory> secondLevelItems;
    // 二層
    private SecondCategoryFragment secondFragment;


    /**
     * Both models travel as Serializable extras under "category_data" and "profile_data".
     * readArguments reads the same keys back, so the two must change together.
     */
    public static CategoryFirstFragment newInstance(CategoryListResponse.CategoryLists categoryData, ProfileData profileData) {
        CategoryFirstFragment fragment = new CategoryFirstFragment();
        Bundle args = new Bundle();
        args.putSerializable("category_data", categoryData);
        args.putSerializable("profile_data", profileData);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_category_settings_1st, container, false);
        // The order matters. prepareData needs profileData from readArguments, and
        // bindRecyclerView must set recyclerView before onStart, whose setupRecyclerView
        // dereferences it.
        readArguments();
        prepareData();
        bindRecyclerView(rootView);
        registerCallbacks();
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // A new adapter is built on every start, so each return to this fragment redraws from the
        // current profile and AppConfig state.
        setupRecyclerView();
    }


    /**
     * Precondition: the fragment is created through newInstance. Without it getArguments() returns
     * null and both reads fail.
     */
    private void readArguments() {
        Bundle args = getArguments();
        profileData = (ProfileData) args.getSerializable("profile_data");
        categoryData = (CategoryListResponse.CategoryLists) args.getSerializable("category_data");
    }


    /**
     * countSelectedItems stores its counts on the industry objects themselves. The adapter later
     * reaches those objects through getSourceMatch() and shows them in showItemCount.
     */
    private void prepareData() {
        countSelectedItems();
        firstLevelItems = profileData.getSourceMatch().getIndustryList();
        secondLevelItems = profileData.getSourceMatch().getInterestingList();
    }

    // 計算每個一層分類底下被選取的二層數量
    private void countSelectedItems() {
        // 每個一層都要有計數
        for (int i = 0; i < profileData.getSourceMatch().getIndustryList().size(); i++) {
            // 取得一層分類(中類)
            ProfileData.SourceMatchData.IndustryCategory industry = profileData.getSourceMatch().getIndustryList().get(i);
            // Worked example: industry code "12" with interesting codes "1203", "1210" and "2012"
            // gives 2, because only a prefix match counts. With an empty interesting list every
            // industry gets 0.
            int count = 0;
            // 一層遊迴二層
            for (int j = 0; j < profileData.getSourceMatch().getInterestingList().size(); j++) {
                // 如果二層分類(小類)開頭包含一層，就讓計數+1
                if (profileData.getSourceMatch().getInterestingList().get(j).getCode().startsWith(industry.getCode())) {
                    count++;
                }
            }
            // 計數加到某一大類
            industry.setSelectedCount(count);
        }
    }


    private void bindRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.category_settings_first_recyclerview);

        // step2 時清單底部留出空間
        if (AppConfig.getRegisterPhase().equals("step2")) {
            // In step2 a 50 dp bottom margin is added, converted with AppUtils.dpToPx and
            // truncated to int. The cast requires the view's layout params to be
            // MarginLayoutParams.
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            params.setMargins(0, 0, 0,(int) AppUtils.dpToPx(getContext(), 50));
            recyclerView.setLayoutParams(params);
        }
    }


    private void registerCallbacks() {
        // This must stay paired with removeListener in onDestroyView, or the bus keeps calling a
        // fragment whose view is gone.
        CategoryEventBus.addListener(this);
    }


    private void refreshAdapter() {
        // Bus events can arrive before onStart has attached an adapter, so a missing adapter makes
        // this a no-op.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }


    private void showSecondFragment(android.support.v4.app.Fragment newFragment) {
        // The child fragment manager keeps the second level inside this fragment's
        // category_settings_second_layout. addToBackStack lets the activity's onBackPressed find
        // and pop it through getBackStackEntryCount().
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.push_right_in,
                R.anim.push_right_out,
                R.anim.push_right_in,
                R.anim.push_right_out);
        ft.replace(R.id.category_settings_second_layout, newFragment);
        ft.setTransition(4097);
        ft.addToBackStack(null);
        ft.commit();
    }


    // 一層 (中類) 生成控制列表 items 工具 Recyclerview
    private void setupRecyclerView() {
        // setupRecyclerView runs from onStart, and the isAdded check skips building when the
        // fragment has no host, since getContext() is needed for the layout manager and adapter.
        if (isAdded()) {
            // use a linear layout manager
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);

            // items 物件會把選完的分類呈現在 UI上面,
            CategoryFirstLevelAdapter adapter = new CategoryFirstLevelAdapter(
                    getContext(),
                    categoryData,
                    profileData.getSourceMatch(),
                    this);

            // 設定配接器 adapter
            recyclerView.setAdapter(adapter);
        }
    }


    // 實作 CategoryEventListener 的方法，刷新列表
    @Override
    public void onItemSelected(int position, int counter) {
        // The position and counter are ignored here and in the other three callbacks. A full
        // re-bind redraws every row from the profile data and AppConfig.
        refreshAdapter();
    }


    @Override
    public void onItemDeselected(int position, int counter) {
        refreshAdapter();
    }


    @Override
    public void onSelectAll(int position) {
        refreshAdapter();
    }


    @Override
    public void onDeselectAll(int position) {
        refreshAdapter();
    }


    @Override
    public void onDestroyView() {
        // The listener is unregistered before the view is torn down, which matches the
        // registration made in onCreateView.
        CategoryEventBus.removeListener(this);
        super.onDestroyView();
    }


    // 實行 OnItemMoveListener 的方法, 每個一層的頭像按下後的結果
    @Override
    public void onItemMoved(int position, int iconId) {
        // The adapter position indexes the codes list, so codes must be in the same order as the
        // names list that sets the adapter's item count.
        String key = categoryData.getCodes().get(position);
        // 當 identity 是 visitor 且沒執行過 step2。點選第一層內容，直接 toggle，
        // 不要執行第二層的任何動作
        if (AppUtils.getPref(getContext(), "identity", "").equals("visitor")
                && !AppConfig.getRegisterPhase().equals("step2")) {
            // A visitor who has not reached step2 only toggles the key in AppConfig; no
            // second-level fragment is created or reloaded.
            toggleCategory(key);
        } else {
            // another industry: the remembered level-2 row no longer applies
            AppConfig.setResetSecondSelection(true);
            // 第一次載入：產生新的 secondFragment
            if (secondFragment == null) {
                // The first tap creates and shows the second fragment. Later taps reuse it through
                // reloadCategory, until the activity's back handling calls clearSecondFragment and
                // the next tap builds a new one.
                secondFragment = SecondCategoryFragment.newInstance(profileData, key, iconId);
                // 將第二層的fragment放入
                showSecondFragment(secondFragment);
                // 第二次以後：reload secondFragment
            } else {
                secondFragment.reloadCategory(key, iconId);
            }
        }
    }


    // 直接切換選取的 key
    private void toggleCategory(String key) {
        // Selected keys are kept as one concatenated string. Example: keys "37" and key "3" gives
        // "7" after replace, which removes every occurrence. Keys "37" and key "5" gives "375".
        // markSelected then compares each single character with a code.
        String newKey = "";
        if (AppConfig.getSelectedKeys().contains(key)) {
            // 把key裡面一樣的字全部刪掉
            newKey = AppConfig.getSelectedKeys().replace(key, "");
            AppConfig.setSelectedKeys(newKey);
        } else {
            newKey = AppConfig.getSelectedKeys() + key;
            AppConfig.setSelectedKeys(newKey);
        }
    }


    // 切換 adapter 的互動模式
    public void refreshItems(boolean enable) {
        // The activity calls this with false after popping the second level. setSelectionMode
        // writes the global interaction flag and re-binds, so rows return to the rect look.
        if (recyclerView.getAdapter() != null) {
            CategoryFirstLevelAdapter adapter =
                    (CategoryFirstLevelAdapter) recyclerView.getAdapter();
            adapter.setSelectionMode(enable);
        }
    }


    @Override
    public void onClick(View v) {
    }


    /**
     * The activity uses this to reach the second fragment's own child back stack on back press.
     */
    public SecondCategoryFragment getSecondFragment() {
        return secondFragment;
    }


    /**
     * After a back-stack pop this resets the field, so the next first-level tap takes the
     * newInstance path again.
     */
    public void clearSecondFragment() {
        secondFragment = null;
    }
}
