/*
 * Binds one row per first-level category. Each row's background image and icons are picked by its
 * position in four parallel ten-entry arrays. The global AppConfig interaction flag chooses
 * between a wide rect row (name plus arrow or add icon) and a square tile with a selected-count
 * badge. Highlights come from AppConfig's concatenated selected keys for a visitor before step2,
 * and from the profile's industry list otherwise. A tap records the position, may switch
 * interaction mode on, forwards to the OnItemMoveListener and re-binds every row, so the next bind
 * can change the row's look.
 */
package com.galmebex.edn.cens.app.CategorySetting;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.model.CategoryListResponse;
import com.galmebex.edn.cens.app.model.ProfileData;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.List;

/**************** 一層級 (主select ) 的 Adapter ****************************************/
public class CategoryFirstLevelAdapter
        extends RecyclerView.Adapter<CategoryFirstLevelAdapter.FirstLevelViewHolder>
        implements View.OnClickListener {

    private Context context;
    private OnItemMoveListener itemListener;

    private CategoryListResponse.CategoryLists categoryData;
    private ProfileData.SourceMatchData profileData;

    /**
     * This text replaces the number in the badge once a count exceeds 999.
     */
    private String maxCountText = "999+";
    // 固定使用十種 icon、圖片來做
    // 用來判定是否互動(選取模式)、顯示哪一種 icon
    private int[] iconDefaultIds = new int[]{
            R.mipmap.icon_category_auto_parts_default,
            R.mipmap.icon_category_machinery_default,
            R.mipmap.icon_category_hardwareandtools_default,
            R.mipmap.icon_category_furniture_default,
            R.mipmap.icon_category_lighting_default,
            R.mipmap.icon_category_motorcycles_default,
            R.mipmap.icon_category_industrial_parts_default,
            R.mipmap.icon_category_screwsandfasteners_default,
            R.mipmap.icon_category_electronics_default,
            R.mipmap.icon_category_general_default
    };
    /**
     * All four resource arrays are indexed by adapter position, so entry i of each belongs to
     * category i. getItemCount follows the names list, so that list must have at most ten entries.
     */
    private int[] iconActiveIds = new int[]{
            R.mipmap.icon_category_auto_parts_active,
            R.mipmap.icon_category_machinery_active,
            R.mipmap.icon_category_hardwareandtools_active,
            R.mipmap.icon_category_furniture_active,
            R.mipmap.icon_category_lighting_active,
            R.mipmap.icon_category_motorcycles_active,
            R.mipmap.icon_category_industrial_parts_active,
            R.mipmap.icon_category_screwsandfasteners_active,
            R.mipmap.icon_category_electronics_active,
            R.mipmap.icon_category_general_active
    };
    private int[] iconSelectIds = new int[]{
            R.mipmap.icon_category_auto_parts_select,
            R.mipmap.icon_category_machinery_select,
            R.mipmap.icon_category_hardwareandtools_select,
            R.mipmap.icon_category_furniture_select,
            R.mipmap.icon_category_lighting_select,
            R.mipmap.icon_category_motorcycles_select,
            R.mipmap.icon_category_industrial_parts_select,
            R.mipmap.icon_category_screwsandfasteners_select,
            R.mipmap.icon_category_electronics_select,
            R.mipmap.icon_category_general_select
    };
    // 10張圖
    private int[] imageIds = new int[]{
            R.mipmap.img_auto_parts,
            R.mipmap.img_machinery,
            R.mipmap.img_hardwareandtools,
            R.mipmap.img_furniture,
            R.mipmap.img_lighting,
            R.mipmap.img_motorcycles,
            R.mipmap.img_industrial_parts,
            R.mipmap.img_screwsandfasteners,
            R.mipmap.img_electronics,
            R.mipmap.img_more
    };

    private int arrowDefaultIcon = R.mipmap.icon_right_arrow_default;
    private int arrowActiveIcon = R.mipmap.icon_right_arrow_active;
    private int addIcon = R.mipmap.icon_add;
    private int checkIcon = R.mipmap.icon_check;

    /**
     * -1 means no tile has been tapped. The value survives re-binds and only affects square mode,
     * where the matching tile is greyed.
     */
    private int selectedPosition = -1;

    // initialize
    public CategoryFirstLevelAdapter(
            Context context,
            CategoryListResponse.CategoryLists categoryData,
            ProfileData.SourceMatchData profileData,
            OnItemMoveListener itemListener
    ) {
        this.context = context;
        this.categoryData = categoryData;
        this.profileData = profileData;
        this.itemListener = itemListener;
    }


    @Override
    public FirstLevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = View.inflate(context, R.layout.category_settings_first_item, null);
        return new FirstLevelViewHolder(layout);
    }


    @Override
    public void onBindViewHolder(FirstLevelViewHolder holder, final int position) {
        // mask 初始為黑色
        holder.mask.setBackgroundResource(R.color.black_mask);

        // Every property is set on each bind because holders are recycled. The mask reset just
        // above undoes grey left on a reused row by markGrey.
        holder.background.setImageResource(imageIds[position]);

        // 關閉互動模式，顯示 rect
        if (!AppConfig.isInteractionMode()) {
            holder.rectLayout.setVisibility(View.VISIBLE);
            holder.squareLayout.setVisibility(View.GONE);

            holder.rectIcon.setImageResource(iconDefaultIds[position]);
            holder.rectName.setTextColor(Color.WHITE);
            holder.rectName.setText(categoryData.getNames().get(position));

            // This is the visitor-before-step2 case: an add icon, with highlighting taken from the
            // selected keys string. All other users get an arrow and highlighting from the
            // profile's industry list.
            if (AppUtils.getPref(context, "identity", "").equals("visitor")
                    && !AppConfig.getRegisterPhase().equals("step2")) {
                holder.rectArrow.setImageResource(addIcon);
                markSelected(holder, position);
            } else {
                holder.rectArrow.setImageResource(arrowDefaultIcon);
                // 一層選單要顯示選過的狀態
                markActive(holder, position);
            }

            // 互動模式，顯示 square
        } else {
            holder.rectLayout.setVisibility(View.GONE);
            holder.squareLayout.setVisibility(View.VISIBLE);

            // 用同一組 icon 來設定
            holder.squareIcon.setImageResource(iconDefaultIds[position]);
            holder.squareName.setTextColor(Color.WHITE);
            holder.squareName.setText(categoryData.getNames().get(position));

            // The badge is hidden first and shown again only by showItemCount when the matching
            // industry's count is above 0, so a recycled tile loses a stale badge.
            holder.squareCount.setVisibility(View.GONE);
            showItemCount(holder, position);

            // markActive runs after markGrey. For a tapped tile whose code is in the industry
            // list, the square icon ends as the select icon while the mask stays grey.
            if (position == selectedPosition) {
                markGrey(holder, position);
            }

            // 一層選單要顯示選過的狀態
            markActive(holder, position);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's position is read when the click happens, not when the row was
                // bound.
                selectedPosition = holder.getAdapterPosition();

                // This is the negation of the bind-time visitor check, so everyone except a
                // visitor before step2 switches interaction mode on and moves to square tiles on
                // the re-bind below.
                if (!AppUtils.getPref(context, "identity", "").equals("visitor")
                        || AppConfig.getRegisterPhase().equals("step2")) {
                    // 開啟互動模式
                    AppConfig.setCategoryEdited(true);
                    AppConfig.setInteractionMode(true);
                }
                if (itemListener != null) {
                    // The background image resource is passed on as iconId; the fragment hands it
                    // to the second-level fragment.
                    itemListener.onItemMoved(selectedPosition, imageIds[position]);
                }
                // A full re-bind is needed because the mode switch and the grey tile can change
                // every row, not only this one.
                notifyDataSetChanged();
            }
        });
    }


    // 顯示被選取狀態
    private void markSelected(FirstLevelViewHolder holder, int position) {
        // Each character of the keys string is compared with the whole code, so only one-character
        // codes can match. Example: keys "37" matches code "3", while code "37" never matches.
        // There is no break, and a repeated character only reapplies the same style.
        String ids = AppConfig.getSelectedKeys();
        for (int i = 0; i < ids.length(); i ++) {
            if (categoryData.getCodes().get(position).equals(String.valueOf(ids.charAt(i)))) {
                holder.rectIcon.setImageResource(iconSelectIds[position]);
                holder.rectName.setTextColor(
                        android.support.v4.content.ContextCompat.getColor(context, R.color.color5));
                holder.rectArrow.setImageResource(checkIcon);
            }
        }
    }


    /**
     * The first industry whose code equals this row's code gets the select icon, color5 text and
     * the active arrow, set on both the rect and square views. With no match the row keeps the
     * look the bind gave it.
     */
    private void markActive(FirstLevelViewHolder holder, int position) {
        List<ProfileData.SourceMatchData.IndustryCategory> firstLevelArray =
                profileData.getIndustryList();
        for (int i = 0; i < firstLevelArray.size(); i ++) {
            if (categoryData.getCodes().get(position).equals(firstLevelArray.get(i).getCode())) {
                holder.rectIcon.setImageResource(iconSelectIds[position]);
                holder.rectName.setTextColor(
                        android.support.v4.content.ContextCompat.getColor(context, R.color.color5));
                holder.rectArrow.setImageResource(arrowActiveIcon);

                holder.squareIcon.setImageResource(iconSelectIds[position]);
                holder.squareName.setTextColor(
                        android.support.v4.content.ContextCompat.getColor(context, R.color.color5));

                break;
            }
        }
    }


    /**
     * Worked example: a count of 5 formats the resource with "5", and 1200 formats it with "999+".
     * A count of 0 leaves the badge hidden.
     */
    private void showItemCount(FirstLevelViewHolder holder, int position) {
        List<ProfileData.SourceMatchData.IndustryCategory> firstLevelArray =
                profileData.getIndustryList();
        for (int i = 0; i < firstLevelArray.size(); i ++) {
            if (categoryData.getCodes().get(position).equals(firstLevelArray.get(i).getCode())) {
                int count = profileData.getIndustryList().get(i).getSelectedCount();
                if (count > 0) {
                    String countText = "";
                    if (firstLevelArray.get(i).getSelectedCount() > 999) {
                        countText = String.format(context.getResources().getString(R.string.selected_item_count),
                                maxCountText);
                    } else {
                        countText = String.format(context.getResources().getString(R.string.selected_item_count),
                                String.valueOf(count));
                    }
                    holder.squareCount.setText(countText);
                    holder.squareCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    // 目前點選的項目顯示灰色
    private void markGrey(FirstLevelViewHolder holder, int position) {
        // The tapped tile gets the grey mask, the active icon and color5 text. Callers later
        // restore the black mask on re-bind.
        holder.mask.setBackgroundResource(R.color.grey_mask);
        holder.squareIcon.setImageResource(iconActiveIds[position]);
        holder.squareName.setTextColor(
                android.support.v4.content.ContextCompat.getColor(context, R.color.color5));
    }


    @Override
    public int getItemCount() {
        // The row count comes from the names list; the codes list, read at the same positions,
        // must be at least as long.
        return categoryData.getNames().size();
    }


    @Override
    public void onClick(View v) {
    }


    /**
     * View lookups happen once per inflated row. Both the rect and square views exist in every
     * row, and visibility decides which one shows.
     */
    public class FirstLevelViewHolder extends RecyclerView.ViewHolder {
        private View mask;
        private ImageView background;
        private RelativeLayout rectLayout;
        private ImageView rectIcon;
        private TextView rectName;
        private ImageView rectArrow;
        private LinearLayout squareLayout;
        private ImageView squareIcon;
        private TextView squareName;
        private TextView squareCount;

        public FirstLevelViewHolder(View itemView) {
            super(itemView);
            mask = itemView.findViewById(R.id.category_settings_first_mask);
            background = (ImageView) itemView.findViewById(R.id.category_settings_first_bg);
            rectLayout = (RelativeLayout) itemView.findViewById(R.id.category_settings_first_rect_layout);
            rectIcon = (ImageView) itemView.findViewById(R.id.category_settings_first_rect_icon);
            rectName = (TextView) itemView.findViewById(R.id.category_settings_first_rect_name);
            rectArrow = (ImageView) itemView.findViewById(R.id.category_settings_first_rect_arrow);
            squareLayout = (LinearLayout) itemView.findViewById(R.id.category_settings_first_square_layout);
            squareIcon = (ImageView) itemView.findViewById(R.id.category_settings_first_square_icon);
            squareName = (TextView) itemView.findViewById(R.id.category_settings_first_square_name);
            squareCount = (TextView) itemView.findViewById(R.id.category_settings_first_square_count);
        }
    }


    /**
     * The flag is global in AppConfig, not a field of this adapter, so every reader of
     * isInteractionMode sees the change. The re-bind then redraws all rows in the new look.
     */
    public void setSelectionMode(boolean enable) {
        // 開啟互動模式(選取 icon模式)
        AppConfig.setInteractionMode(enable);
        notifyDataSetChanged();
    }
}
