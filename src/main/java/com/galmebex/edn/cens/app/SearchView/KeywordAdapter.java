/*
 * Shows autocomplete suggestions as plain strings, with a divider line under every row except the
 * last, and hands the tapped suggestion to an OnKeywordClickListener.
 */
package com.galmebex.edn.cens.app.SearchView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmebex.edn.cens.app.R;

import java.util.List;

public class KeywordAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> keywords;
    private OnKeywordClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindHolder((KeywordViewHolder) holder, position);
    }

    public KeywordAdapter(Context context, List<String> keywords, OnKeywordClickListener listener) {

        this.context = context;
        this.keywords = keywords;
        this.listener = listener;
    }

    public KeywordViewHolder createHolder(ViewGroup parent, int viewType) {

        // Inflated with a null parent, so layout parameters on the row's root element in XML are
        // not applied.
        View itemView = View.inflate(context, R.layout.search_input_keyword_item, null);

        KeywordViewHolder keywordViewHolder = new KeywordViewHolder(itemView);

        return keywordViewHolder;
    }

    public void bindHolder(final KeywordViewHolder holder, final int position) {

        holder.nameView.setText(keywords.get(position));

        // With three keywords, only position 2 hides its line. The else branch restores the line,
        // because a recycled holder may have been the last row before.
        if (position == keywords.size() - 1) {

            holder.lineView.setVisibility(View.GONE);
        } else {

            holder.lineView.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read at tap time, so the keyword matches the row's current place in the list.
                int position = holder.getAdapterPosition();

                // The listener may be null, and then taps are ignored.
                if (listener != null) {

                    listener.onKeywordClicked(keywords.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        return keywords.size();
    }

    public class KeywordViewHolder extends RecyclerView.ViewHolder {

        private View lineView;
        private TextView nameView;

        public KeywordViewHolder(View itemView) {
            super(itemView);

            lineView = itemView.findViewById(R.id.search_input_keyword_line);
            nameView = (TextView) itemView.findViewById(R.id.search_input_keyword_name);
        }
    }
}
