/*
 * Shows labels in a RecyclerView, each drawn filled or outlined according to a parallel list of
 * booleans. A tap flips the boolean at the row's current position, reports the new state to the
 * listener and redraws every row. Both lists are the caller's own objects, so the caller sees
 * toggled states directly.
 */
package com.galmebex.edn.cens.app.Login;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmebex.edn.cens.app.R;

import java.util.List;

public class BusinessTypeAdapter extends RecyclerView.Adapter<BusinessTypeAdapter.BusinessTypeHolder> {
    private Context context;
    private List<String> items;
    /**
     * Must stay the same length and order as items, since bindHolder reads both by the same
     * position.
     */
    private List<Boolean> checkedStates;
    private OnItemCheckedListener listener;

    public class BusinessTypeHolder extends RecyclerView.ViewHolder {
        private TextView label;

        public BusinessTypeHolder(View v) {
            super(v);
            label = (TextView) v.findViewById(R.id.an_business_type_txt);
        }
    }
    
    public BusinessTypeAdapter(Context context, List<String> items, List<Boolean> checkedStates, OnItemCheckedListener listener) {
        super();
        
        this.context = context;
        this.items = items;
        this.checkedStates = checkedStates;
        this.listener = listener;
    }
    
    @Override
    public BusinessTypeAdapter.BusinessTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BusinessTypeHolder holder, int position) {
        bindHolder(holder, position);
    }
    
    public BusinessTypeHolder createHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(context, R.layout.an_business_type_item, null);
        BusinessTypeAdapter.BusinessTypeHolder vh = new BusinessTypeAdapter.BusinessTypeHolder(v);
        
        return vh;
    }
    
    public void bindHolder(final BusinessTypeHolder holder, final int position) {
        holder.label.setText(items.get(position));
        // Checked rows get the filled dark background with white text, unchecked ones the outlined
        // white background.
        if (checkedStates.get(position)) {
            holder.label.setBackground(ContextCompat.getDrawable(context, R.drawable.an_item_frame_fillet_dark_grey_bg));
            holder.label.setTextColor(Color.WHITE);
        } else {
            holder.label.setBackground(ContextCompat.getDrawable(context, R.drawable.an_item_dark_grey_frame_fillet_white_bg));
            holder.label.setTextColor(ContextCompat.getColor(context, R.color.color9));
        }
        
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap does nothing, so the state isn't toggled either.
                if (listener != null) {
                    // Uses the holder's current position rather than the one captured at bind
                    // time, and ignores taps on rows that no longer have one.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    checkedStates.set(position, (!checkedStates.get(position)));
                    listener.onItemChecked(position, checkedStates.get(position));
                    // Redraws all rows so the tapped label switches style.
                    notifyDataSetChanged();
                }
            }
        });
    }
    
    @Override
    public int getItemCount() {
        return items.size();
    }
}
