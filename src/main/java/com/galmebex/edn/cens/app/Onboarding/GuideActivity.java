/*
 * Shows a five-page swipeable onboarding guide and records when the user leaves it. onCreate first
 * builds one page view per entry of the parallel resource arrays and a row of dots, then gives the
 * page list to an inner PagerAdapter that adds and removes those same prebuilt views. As the pager
 * scrolls, onPageScrolled marks the current dot. On the last page it swaps the first dot bar and
 * start button for a second bar, the FAQ button and the go-out views. The start button and the
 * go-out area both store isfirst=true in the "guide" preferences, then open MainActivity and
 * finish.
 */
package com.galmebex.edn.cens.app.Onboarding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.BaseActivity;
import com.galmebex.edn.cens.app.FAQ.FAQ_view;
import com.galmebex.edn.cens.app.MainView.MainActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
實作ViewPager用的Activity
*/
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private TextView startButton;
    private TextView faqButton;
    private LinearLayout pointLayout;
    private LinearLayout pointLayout1;
    /**
     * Clickable area that onPageScrolled shows only on the last page; its click does the same as
     * the start button.
     */
    private LinearLayout goOutLayout;

    /**
     * Shown and hidden together with goOutLayout, but it has no click listener here.
     */
    private View goOutView;

    // 儲存所有要顯示的pager view
    private List<View> pageViews = new ArrayList<>();

    // 儲存所有要顯示的dot view
    private List<ImageView> dotViews = new ArrayList<>();

    // 要顯示的頁面圖片id
    private int[] pageImages = new int[]{
            R.mipmap.img_onboarding_fpage1, R.mipmap.img_onboarding_fpage2,
            R.mipmap.img_onboarding_fpage3, R.mipmap.img_onboarding_fpage4,
            R.mipmap.img_onboarding_fpage5
    };

    // 要顯示的裝飾圖片id
    private int[] pageBackgrounds = new int[]{
            R.mipmap.bg_onboarding_bpage1, R.mipmap.bg_onboarding_bpage2,
            R.mipmap.bg_onboarding_bpage3, R.mipmap.bg_onboarding_bpage4,
            R.mipmap.bg_onboarding_bpage5

    };

    // 要顯示的第一個文字title
    private int[] pageTitles = new int[]{
            R.string.onboard_1, R.string.onboard_2,
            R.string.onboard_3, R.string.onboard_4,
            R.string.onboard_5
    };

    // 要顯示的文字內容
    private int[] pageTexts = new int[]{
            R.string.onboard_1_1, R.string.onboard_2_1,
            R.string.onboard_3_1, R.string.onboard_4_1,
            R.string.onboard_5_1
    };
    /**
     * initPages and initPointViews must run before the adapter is set, so that pageViews and
     * dotViews are full when the pager first asks for its count.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before initPointViews, which looks up the dot bars and go-out views in this
        // layout.
        setContentView(R.layout.onboarding_guide_layout);
        // 初始化頁
        initPages();
        // 初始化dot
        initPointViews();

        // 取得要顯示的ViewPager
        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);

        // 設定Adapter
        viewPager.setAdapter(new GuidePagerAdapter());
        // Page movement is routed to this activity's onPageScrolled, which keeps the dots and the
        // visible buttons in step with the page.
        viewPager.addOnPageChangeListener(this);

        // 取得要顯示的開始按鈕
        startButton = (TextView) findViewById(R.id.guide_start);
        faqButton = (TextView) findViewById(R.id.guide_start1);

        // 開始按鈕點擊事件
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 儲存此次進入應用的狀態
                SharedPreferences sp = getSharedPreferences("guide",
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sp.edit();
                // true means the guide has been completed; SplseActivity reads this key with a
                // default of false to decide whether to show the guide again.
                editor.putBoolean("isfirst", true);

                // 提交修改
                editor.commit();

                // 跳轉到瀏覽頁面
                Intent intent = new Intent(GuideActivity.this,
                        MainActivity.class);
                GuideActivity.this.startActivity(intent);
                // Finishing takes the guide off the back stack, so pressing Back in MainActivity
                // does not return here.
                GuideActivity.this.finish();
            }
        });

        // FAQ按鈕點擊
        faqButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 開啟FAQ頁面
                Intent intentBrowser = new Intent(GuideActivity.this,
                        FAQ_view.class);
                // The guide is not finished here, so coming back from the FAQ screen returns to
                // the same last page.
                startActivity(intentBrowser);
            }
        });



    }

    /**
     * 初始化要顯示的view
     */
    private void initPages() {

        // The length of pageImages sets the page count, and pageBackgrounds, pageTitles and
        // pageTexts are read with the same index, so all four arrays must keep the same length and
        // order.
        for (int i = 0; i < pageImages.length; i++) {

            // Inflated with a null parent; the pager's container becomes the parent when
            // instantiateItem adds it.
            View view = LayoutInflater.from(this).inflate(
                    R.layout.onboarding_viewpager_item_view, null);


            // 設置當前頁面的圖片
            ((ImageView) view.findViewById(R.id.guide_imageview))
                    .setBackgroundResource(pageImages[i]);

            // 設置當前頁面的圖片
            ((RelativeLayout) view.findViewById(R.id.guide_img_bg))
                    .setBackgroundResource(pageBackgrounds[i]);

            // 設置當前頁面的標題
            ((TextView) view.findViewById(R.id.guide_text_top))
                    .setText(getLocalizedString(pageTitles[i], new Object[0]));

            // 設置當前頁面的內容
            ((TextView) view.findViewById(R.id.guide_text))
                    .setText(getLocalizedString(pageTexts[i], new Object[0]));

            // Each page is built once and kept for the activity's lifetime; the adapter re-adds
            // these views instead of inflating new ones.
            pageViews.add(view);
        }
    }

    /**
     * Pager Adapter
     */
    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            // Five, one per pageImages entry, matching the five dots.
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the prebuilt view for this position rather than using the object argument;
            // the view stays in pageViews so it can be added again later.
            container.removeView(pageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Holds because instantiateItem returns the page view itself as the key object.
            return view == object;
        }

        /**
         * 初始化我們指定位子的pager並加至container同時回傳這個view
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A view can have only one parent, so this depends on destroyItem having removed the
            // view before the pager asks for the same position again.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    /**
     * Styles both dot bars and wires the go-out area; only the first bar gets dots, one per page.
     */
    private void initPointViews() {
        goOutView = findViewById(R.id.go_out_v);

        pointLayout = (LinearLayout) findViewById(R.id.point_ly); // LinearLayout的id

        // Both bars get the same mask color and a fixed height of 150, which LayoutParams treats
        // as pixels.
        pointLayout.setBackgroundColor(getResources().getColor(R.color.white_mask));
        ViewGroup.LayoutParams params = pointLayout.getLayoutParams();
        params.height = 150;
        pointLayout.setGravity(Gravity.CENTER);
        pointLayout.setLayoutParams(params);
        // One LayoutParams object is shared by every dot, and each dot gets a 15-pixel left margin
        // to space it from the one before.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(15, 0, 0, 0);
        for (int i = 0; i < pageImages.length; i++) { // 循環新增ImageView(頁面數量)
            // 宣告一個圓點圖片
            ImageView dotView = new ImageView(this);
            // Every dot uses the same drawable, so the current dot differs from the others only
            // through setSelected.
            dotView.setImageResource(R.drawable.dot_select); // 將圓點圖片加到ImageView上
            dotView.setLayoutParams(layoutParams); // 把座標加到圓點圖片上
            // 如果i＝0，表示肯定顯示的是第一張圖片，所以第一個圓點圖應該是選中狀態
            if (i == 0) {
                // Page 0 is shown first, so its dot starts selected.
                dotView.setSelected(true);
            } else {
                dotView.setSelected(false);
            }
            pointLayout.addView(dotView); // 將圓點圖片加到LinearLayout裡面去
            dotViews.add(dotView); // 把這個圓點圖片存放在集合裡面去
        }

        // Styled like the first bar but given no dots; onPageScrolled shows it only on the last
        // page.
        pointLayout1 = (LinearLayout) findViewById(R.id.point_ly1); // LinearLayout的id

        pointLayout1.setBackgroundColor(getResources().getColor(R.color.white_mask));
        ViewGroup.LayoutParams params1 = pointLayout1.getLayoutParams();
        params1.height = 150;
        pointLayout1.setGravity(Gravity.CENTER);
        pointLayout1.setLayoutParams(params1);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.CENTER;

        goOutLayout = (LinearLayout) findViewById(R.id.go_out); // LinearLayout的id
        goOutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 儲存此次進入應用的狀態
                SharedPreferences sp = getSharedPreferences("guide",
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sp.edit();
                // Same flag and navigation as the start button, so both ways out of the guide
                // leave isfirst=true.
                editor.putBoolean("isfirst", true);

                // 提交修改
                editor.commit();

                // 跳轉到瀏覽頁面
                Intent intent = new Intent(GuideActivity.this,
                        MainActivity.class);
                GuideActivity.this.startActivity(intent);
                GuideActivity.this.finish();
            }
        });
    }

    /**
     *  不使用
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Called again and again while a page moves, with position being the leftmost page in view.
     * For example, while the user drags from page 2 toward page 3, position stays 2 and dot 2
     * stays selected until page 3 fills the screen.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { // 對dot進行監聽
        // 循環設置當前頁的標記圖
        for (int i = 0; i < dotViews.size(); i++) {
            if (i == position) {
                dotViews.get(i).setSelected(true); // 當dot被選擇時更改的圖片
            } else {
                dotViews.get(i).setSelected(false); // 沒有選取的dot樣式
            }
        }

        // With five dots this is index 4: the first bar and the start button are hidden, and the
        // FAQ button, second bar and go-out views are shown. Any earlier page reverses all six
        // settings.
        if (position == dotViews.size() -1) {
            pointLayout.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);
            faqButton.setVisibility(View.VISIBLE);
            pointLayout1.setVisibility(View.VISIBLE);
            goOutLayout.setVisibility(View.VISIBLE);
            goOutView.setVisibility(View.VISIBLE);

        } else {
            pointLayout.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);
            faqButton.setVisibility(View.GONE);
            pointLayout1.setVisibility(View.GONE);
            goOutLayout.setVisibility(View.GONE);
            goOutView.setVisibility(View.GONE);
        }

    }

    /**
     * 不使用
     */
    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Maps the saved lang_in_app code to a Locale: "en" gives English, "zh" Traditional Chinese
     * and "gb" Simplified Chinese. Any other code returns null.
     */
    @Override
    protected Locale getLocale() {
        String language = AppUtils.getPref(this, "lang_in_app",
                AppConfig.LanguageConfig.DEFAULT_LANGUAGE);

        switch (language) {
            case "en":
                return Locale.ENGLISH;
            case "zh":
                return Locale.TRADITIONAL_CHINESE;
            case "gb":
                return Locale.SIMPLIFIED_CHINESE;
            default:
                // 回傳預設語系
                return null;
        }
    }
}
