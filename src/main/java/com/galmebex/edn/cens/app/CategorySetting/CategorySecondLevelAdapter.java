/*
 * Renders the profile's sub-categories as rows whose look comes from each item's selected and
 * enabled flags. A tap clears the flag on the previously tapped row and on the row remembered by
 * AppConfig.getSecondSelection, sets it on the tapped row and re-binds. It then notifies the
 * OnCategorySelectListener and saves the index in AppConfig, so refreshData can restore it later.
 * setSubItems and refreshData let the owner push new data: the first toggles the enabled flag of
 * the current row by a number, the second replaces the whole list.
 */
package com.galmebex.edn.cens.app.CategorySetting;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.model.ProfileData;

import java.util.List;

/**************** 子層級 (小類) 的 Adapter ****************************************/
public class CategorySecondLevelAdapter
        extends RecyclerView.Adapter<CategorySecondLevelAdapter.SecondLevelViewHolder> {

    private Context context;
    private List<ProfileData.SourceMatchData.SubCategory> items;
    private List<ProfileData.SourceMatchData.InterestingCategory> subItems;
    private OnCategorySelectListener listener;

    /**
     * -1 means no row is current. The value is set by taps and by refreshData from the remembered
     * AppConfig value.
     */
    private int selectedIndex = -1;


    @Override
    public SecondLevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = View.inflate(context, R.layout.category_settings_2nd_item, null);
        return new SecondLevelViewHolder(layout);
    }


    @Override
    public void onBindViewHolder(SecondLevelViewHolder holder, final int position) {
        // 第二層名字
        holder.name.setText(items.get(position).getName());

        // 有被選取的樣式
        if (items.get(position).isSelected()) {
            // Later style calls override earlier ones. Selected and enabled: the orange dot and
            // color5 text give way to white text and a white dot that stays visible. Selected and
            // disabled: the orange dot and color5 text remain, because markDisabledStyle recolours
            // the name only when the row is not selected.
            markSelectedStyle(holder);
        } else {
            // 尚未選取的樣式
            markPlainStyle(holder);
        }

        // 有選項的樣式
        if (items.get(position).isEnabled()) {
            markEnabledStyle(holder, items.get(position).isSelected());
        } else {
            // 無選項的樣式
            markDisabledStyle(holder, items.get(position).isSelected());
        }

        // 點選第二層
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 將原本被選取的先關閉
                if (selectedIndex > -1) {
                    // Both the local index and the remembered AppConfig index are cleared, because
                    // after refreshData or a new adapter they can point at different rows. A
                    // remembered value above -1 must be a valid index into items.
                    items.get(selectedIndex).setSelected(false);
                }
                // 將記憶的也關閉
                if (AppConfig.getSecondSelection() > -1) {
                    items.get(AppConfig.getSecondSelection()).setSelected(false);
                }
                // 記下被點選的是第幾個
                selectedIndex = holder.getAdapterPosition();
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) for a holder no longer
                // in the list; the check then skips the whole selection.
                if (selectedIndex > -1) {
                    // 再把點選的打勾
                    items.get(selectedIndex).setSelected(true);
                    // 刷新畫面
                    notifyDataSetChanged();
                    if (listener != null) {
                        // 通知 listener
                        listener.onCategorySelected(selectedIndex);
                    }
                    // 保存點選的狀態 記住我選到的
                    AppConfig.setSecondSelection(selectedIndex);

                }
            }
        });
    }


    // 非選取狀態
    private void markPlainStyle(SecondLevelViewHolder holder) {
        // Plain rows use the grey mask background and color9 text, and the dot is hidden.
        holder.itemView.setBackgroundColor(
                android.support.v4.content.ContextCompat.getColor(context, R.color.grey_mask));
        holder.bottomLine.setBackgroundColor(
                android.support.v4.content.ContextCompat.getColor(context, R.color.line_color1));
        holder.name.setTextColor(
                android.support.v4.content.ContextCompat.getColor(context, R.color.color9));
        holder.dot.setVisibility(View.GONE);
    }


    // 被選取的狀態
    private void markSelectedStyle(SecondLevelViewHolder holder) {
        holder.dot.setBackground(
                android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.little_dot_orange));
        holder.name.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color5));
        holder.dot.setBackground(
                android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.little_dot_orange));
        holder.dot.setVisibility(View.VISIBLE);
    }


    /**
     * The white dot drawable replaces any orange one, and its visibility follows the selected
     * flag.
     */
    private void markEnabledStyle(SecondLevelViewHolder holder, boolean selected) {
        holder.name.setTextColor(Color.WHITE);
        holder.dot.setBackground(
                android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.little_dot_white));
        holder.itemView.setBackground(
                android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.category_settings_3rd_layer_bg));
        holder.bottomLine.setBackground(
                android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.category_settings_3rd_layer_bg));

        if (selected) {
            holder.dot.setVisibility(View.VISIBLE);
        } else {
            holder.dot.setVisibility(View.GONE);
        }
    }


    /**
     * Disabled rows keep whatever dot visibility the earlier style call set; only the dot
     * drawable, the backgrounds and, for unselected rows, the text colour change.
     */
    private void markDisabledStyle(SecondLevelViewHolder holder, boolean selected) {
        holder.dot.setBackground(
                android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.little_dot_orange));
        holder.itemView.setBackgroundColor(
                android.support.v4.content.ContextCompat.getColor(context, R.color.grey_mask));
        holder.bottomLine.setBackgroundColor(
                android.support.v4.content.ContextCompat.getColor(context, R.color.line_color1));
        if (!selected) {
            holder.name.setTextColor(
                    android.support.v4.content.ContextCompat.getColor(context, R.color.color9));
        }
    }


    // items 為全部二層類別
    public CategorySecondLevelAdapter(
            Context context,
            ProfileData.SourceMatchData data,
            OnCategorySelectListener listener
    ) {
        this.context = context;
        // Selection and enabled flags are read from and written to the item objects returned by
        // this list.
        items = data.getSubCategories();
        subItems = data.getInterestingList();
        this.listener = listener;
    }


    // 依數量設定目前選取項目的狀態
    private void updateSubItems(int position) {
        // The argument works as a count: above 0 enables the current row, while 0 or less disables
        // it. Precondition: selectedIndex is a valid index, so a row must have been tapped or
        // restored by refreshData.
        if (position > 0) {
            items.get(selectedIndex).setEnabled(true);
        } else {
            items.get(selectedIndex).setEnabled(false);
        }
        notifyDataSetChanged();
    }


    /**
     * The new list is stored, and the current row's enabled state is updated from the number
     * passed in.
     */
    void setSubItems(List<ProfileData.SourceMatchData.InterestingCategory> subItems, int position) {
        this.subItems = subItems;
        updateSubItems(position);
    }


    void refreshData(ProfileData.SourceMatchData newData) {
        // The whole list is replaced and selectedIndex follows the remembered row.
        items = newData.getSubCategories();
        selectedIndex = AppConfig.getSecondSelection();
        subItems = newData.getInterestingList();
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // The row count follows whichever list the constructor or refreshData installed last.
        return items.size();
    }


    /**
     * The dot, name and bottom line are looked up once per inflated row and restyled on every
     * bind.
     */
    public class SecondLevelViewHolder extends RecyclerView.ViewHolder {
        private View dot;
        private TextView name;
        private View bottomLine;
        public SecondLevelViewHolder(View itemView) {
            super(itemView);
            dot = itemView.findViewById(R.id.category_settings_2nd_item_dot);
            name = (TextView) itemView.findViewById(R.id.category_settings_2nd_item_name);
            bottomLine = itemView.findViewById(R.id.category_settings_2nd_item_bottom_line);
        }
    }
}
