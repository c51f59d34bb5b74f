/*
 * A RecyclerView adapter that shows a list of strings, one per row, each inflated from the
 * category item layout. onCreateViewHolder and onBindViewHolder delegate to public create and bind
 * helpers, which callers can also use directly. The list is held by reference, so its size and
 * items are read at bind time. The item at position 0 makes its left spacer visible.
 */
package com.galmebex.edn.cens.app.tradefairs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmebex.edn.cens.app.R;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> categories;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createCategoryViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // The cast holds because onCreateViewHolder only ever returns CategoryViewHolder
        // instances.
        bindCategoryViewHolder((CategoryViewHolder) vh, position);
    }


    /**
     * Inner (non-static) class so it can be created from the adapter; it looks up the text and
     * both spacer views once per inflated row.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        private View leftSpaceView;
        private TextView textView;
        private View rightSpaceView;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            leftSpaceView = itemView.findViewById(R.id.trade_fairs_shows_cateogry_item_text_left_space);
            textView = (TextView) itemView.findViewById(R.id.trade_fairs_shows_cateogry_item_text);
            rightSpaceView = itemView.findViewById(R.id.trade_fairs_shows_cateogry_item_text_right_space);
        }
    }


    public CategoryAdapter(Context context, List<String> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so items added by the caller appear only
        // after the adapter is notified.
        return categories.size();
    }


    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout_ attributes on the item's root element are not
        // applied from a parent.
        View view = View.inflate(context, R.layout.trade_fairs_shows_item_category_item, null);
        CategoryViewHolder viewHolder = new CategoryViewHolder(view);
        return viewHolder;
    }


    public void bindCategoryViewHolder(CategoryViewHolder holder, int position) {
        holder.textView.setText(categories.get(position));
        // Only the first row's left spacer is switched to VISIBLE, giving the list extra leading
        // space, e.g. "A" at position 0 gets the spacer and "B" at position 1 does not.
        if (position == 0) {
            holder.leftSpaceView.setVisibility(View.VISIBLE);
        }
    }
}
