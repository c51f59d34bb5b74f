/*
 * Shows third-level category entries as toggleable labels in a RecyclerView and keeps a running
 * count of the selected ones. The constructor marks entries already present in the given interest
 * list. Binding paints each label by its selected flag, and a tap flips the flag, adjusts the
 * count and broadcasts the change through CategoryEventBus. selectAll and deselectAll set every
 * flag at once and redraw, but send no event themselves. The flags are written onto the caller's
 * FiveCode objects, so the selection lives in the caller's list.
 */
package com.galmebex.edn.cens.app.CategorySetting;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.LocalDatabase.FiveCode;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.model.ProfileData.SourceMatchData.InterestingCategory;

import java.util.List;

/**
 * 三階分類選取 - adapter
 */
public class CategoryThirdAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<FiveCode> items;
    private List<InterestingCategory> selectedList;
    /**
     * Number of entries flagged selected; computeSelections seeds it and every tap event carries
     * it.
     */
    private int selectedCount = 0;

    public CategoryThirdAdapter(Context context, List<FiveCode> items, List<InterestingCategory> selectedList) {
        this.context = context;
        this.items = items;
        this.selectedList = selectedList;
        // Must run after items and selectedList are assigned, because it reads both.
        computeSelections();
    }

    // 根據目前已選過的item來給予不同的外觀
    private void computeSelections() {
        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < selectedList.size(); j++) {
                String listItemCateCode = items.get(i).getCateCode();
                String listItemCateId =  items.get(i).getCateId();
                String listItemCateName = getLocalizedName(i);
                String selectedListItemCode = selectedList.get(j).getCode();
                String selectedListItemCateId = selectedList.get(j).getCateId();
                String selectedListItemCateName = selectedList.get(j).getName();
                // A match needs both code and cate id to be equal; each matching interest entry
                // adds one, so an entry that appears twice in selectedList is counted twice.
                if (selectedListItemCode.equals(listItemCateCode) && selectedListItemCateId.equals(listItemCateId)) {
                    selectedCount++;
                    items.get(i).setSelected(true);
                }
            }
        }
    }


    /**
     * Picks the name field for the configured language: zh gives CName, gb gives GName, en gives
     * EName; any other code returns the empty string.
     */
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

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the no-item layout and type 1 the item layout, matching the values
        // getItemViewType returns; any other type gets null.
        if (0 == viewType) {
            View header = View.inflate(context, R.layout.category_settings_3rd_no_item, null);
            EmptyViewHolder headerViewHolder = new EmptyViewHolder(header);
            return headerViewHolder;
        } else if (1 == viewType) {
            View item = View.inflate(context, R.layout.category_settings_3rd_item, null);
            ItemViewHolder itemViewHolder = new ItemViewHolder(item);
            return itemViewHolder;
        }
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only item rows get a name, a background and a click handler; the empty-view holder keeps
        // its inflated layout.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).nameView.setText(getLocalizedName(position));
            updateBackground(holder, position);

            // 點擊事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag on the FiveCode changes before the bus call, so listeners that read
                    // the shared list during the event see the new state.
                    if (items.get(position).isSelected()) {
                        items.get(position).setSelected(false);
                        // Keeps the count from going below zero.
                        if (selectedCount > 0) {
                            selectedCount--;
                        }
                        CategoryEventBus.notifyItemDeselected(position, selectedCount);
                        ((ItemViewHolder) holder).nameView.setBackgroundResource(R.drawable.an_item_white_frame_fillet_transparent_bg);
                    } else {
                        items.get(position).setSelected(true);
                        // The count rises only while it is at most items.size().
                        if (selectedCount <= items.size()) {
                            selectedCount++;
                        }
                        // This row's background is set directly rather than by rebinding, so only
                        // the tapped label is repainted.
                        CategoryEventBus.notifyItemSelected(position, selectedCount);
                        ((ItemViewHolder) holder).nameView.setBackground(ContextCompat.getDrawable(context, R.drawable.an_item_no_frame_fillet_dark_brown_bg));
                    }
                }
            });
        }
    }

    /**
     * Selected entries get the filled dark brown drawable and the others get the white framed one;
     * it runs on every bind, so recycled views show the current flags.
     */
    private void updateBackground(RecyclerView.ViewHolder holder, int position) {
        if (items.get(position).isSelected()) {
            ((ItemViewHolder) holder).nameView.setBackground(ContextCompat.getDrawable(context, R.drawable.an_item_no_frame_fillet_dark_brown_bg));
        } else {
            ((ItemViewHolder) holder).nameView.setBackground(ContextCompat.getDrawable(context, R.drawable.an_item_white_frame_fillet_transparent_bg));
        }
    }

    /**
     * Flags every entry, sets the count to the list size and redraws all rows; the caller sends
     * the matching bus event.
     */
    public void selectAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(true);
        }
        selectedCount = items.size();
        notifyDataSetChanged();
    }

    /**
     * Clears every flag, resets the count to zero and redraws; no event is sent from here.
     */
    public void deselectAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(false);
        }
        selectedCount = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.size() > 0) {
            return 1;
        }
        return 0;
    }


    // 無項目時的畫面
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    // Item
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.category_settings_3rd_item_name);
        }
    }

}
