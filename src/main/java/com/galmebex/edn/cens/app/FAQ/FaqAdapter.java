/*
 * Turns a list of FaqItem into RecyclerView rows, each a title and an answer that starts hidden.
 * Every row is inflated from item_recycler_view by createItemViewHolder, and bindItem fills both
 * texts and makes a title tap toggle the answer with the slide animations passed in.
 */
package com.galmebex.edn.cens.app.FAQ;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.galmebex.edn.cens.app.R;

import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter{
    private List<FaqItem> faqItems;
    private Context context;
    private LayoutInflater inflater;
    private final int duration = 500;
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns an ItemViewHolder; viewType does
        // not change the layout.
        bindItem((ItemViewHolder) holder, position);
    }

    public FaqAdapter(Context context, Animation upAnimation, Animation downAnimation, List<FaqItem> faqItems) {

        this.inflater =  LayoutInflater.from(context);

        this.slideDownAnimation = downAnimation;
        this.slideUpAnimation = upAnimation;

        // The list reference is kept, so later additions by the caller show after
        // notifyDataSetChanged.
        this.faqItems = faqItems;
        this.context = context;
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final View itemView = this.inflater.inflate(R.layout.item_recycler_view, parent, false);
        return new ItemViewHolder(itemView);
    }

    public void bindItem(final ItemViewHolder holder, int position) {
        FaqItem item = this.faqItems.get(position);

        holder.titleText.setText(item.getTitle());
        holder.contentText.setText(item.getContent());
        // Reset on every bind, so a recycled row always appears collapsed and an expanded answer
        // does not carry over when scrolled away and back.
        holder.contentText.setVisibility(View.GONE);

        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isShown is false if the answer or any ancestor is hidden; a visible answer is
                // hidden and slides up, otherwise it is shown and slides down.
                if (holder.contentText.isShown()) {
                    holder.contentText.setVisibility(View.GONE);
                    holder.contentText.startAnimation(slideUpAnimation);
                } else {
                    holder.contentText.setVisibility(View.VISIBLE);
                    holder.contentText.startAnimation(slideDownAnimation);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.faqItems.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView contentText;

        private ItemViewHolder(View itemView) {
            super(itemView);

            // Both ids must exist in item_recycler_view, or the setVisibility call below fails.
            titleText = (TextView) itemView.findViewById(R.id.title_text);
            contentText = (TextView) itemView.findViewById(R.id.content_text);
            contentText.setVisibility(View.GONE);
        }
    }
}
