/*
 * Lists the followed keywords, each with an icon that unfollows it. A tap sends a delete request
 * for that keyword and logs an analytics event. When the reply comes back with status "OK",
 * removeIfDeleted takes the keyword out of the list, redraws the rows and reports the new list
 * size to the CountListener if one was set. Rows here are removed rather than switched to another
 * icon, so the count is the list size and no separate counter is kept.
 */
package com.galmebex.edn.cens.app.MyCensView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.api.DelFavoriteListener;
import com.galmebex.edn.cens.app.api.DelFavoriteRequest;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.DelFavoriteResponse;

import java.util.List;

public class KeywordsAdapter extends RecyclerView.Adapter<KeywordsAdapter.KeywordViewHolder> {
    private List<String> keywords;
    private Context context;
    private CountListener listener;

    public KeywordsAdapter(Context context, List<String> keywords, CountListener listener) {
        this.context = context;
        this.keywords = keywords;
        this.listener = listener;
    }

    @Override
    public KeywordViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View convertView = View.inflate(context, R.layout.keywords_list_item, null);
        return new KeywordViewHolder(convertView);
    }

    /**
     * This is the row last tapped for unfollow. Each delete reply removes its own keyword.
     */
    private int pendingPosition = -1;

    @Override
    public void onBindViewHolder(final KeywordViewHolder holder, final int position) {
        holder.categoryText.setText(keywords.get(position));
        holder.followIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns -1 while the row is being removed or rebound, and the
                // check skips such taps.
                pendingPosition = holder.getAdapterPosition();

                if (pendingPosition > -1) {
                    // The keyword is read before the request is sent. The analytics call then
                    // reads pendingPosition from this same click, so both use the same keyword.
                    unfollow(keywords.get(pendingPosition));
                    // GA
                    String adpx = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
                    AnalyticsTracker.trackEvent(context, "商業互動 - 關鍵字", "取消追蹤關鍵字",
                            keywords.get(pendingPosition), adpx + "/My CENS/買家/我追蹤的關鍵字");
                }
            }
        });
    }

    private void unfollow(final String keyword) {
        DelFavoriteRequest delFavoriteRequest = new DelFavoriteRequest(context, new DelFavoriteListener() {
            @Override
            public void onDelFavorite(Object object) {
                // The callback keeps the keyword string, so the reply removes it by value wherever
                // its row has moved.
                removeIfDeleted(object, keyword);
            }
        });
        // The delete request is sent with the keyword text itself as the id.
        delFavoriteRequest.delFavorite("3", keyword, true);
    }

    private void removeIfDeleted(Object object, String keyword) {
        DelFavoriteResponse tracker = (DelFavoriteResponse) object;
        if (tracker.getStatus().equals("OK")) {
            // List.remove takes out only the first equal entry, so with duplicate keywords one
            // copy stays. If the keyword is already gone, nothing is removed, but the redraw and
            // the count report still run. Example: with 3 keywords and an OK reply, size 2 is
            // reported.
            keywords.remove(keyword);
            notifyDataSetChanged();

            if (listener != null) {
                listener.onCountChanged(keywords.size());
            }
        }
    }

    @Override
    public int getItemCount() {
        return keywords.size();
    }

    public class KeywordViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryText;
        private ImageView followIcon;

        public KeywordViewHolder(View convertView) {
            super(convertView);
            categoryText = (TextView) convertView.findViewById(R.id.keywords_list_item_category);
            followIcon = (ImageView) convertView.findViewById(R.id.keywords_list_item_follow);
        }
    }
}
