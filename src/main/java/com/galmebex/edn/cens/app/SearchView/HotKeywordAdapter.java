/*
 * Lists popular keywords, each with a follow toggle, and reports row taps to a listener. Binding
 * shows the follow or following icon from the item's followStatus string, where "0" means not
 * followed. Tapping the icon sends a follow or unfollow request and logs an analytics event. When
 * the reply status is "OK", the item's status is flipped in place and every row is rebound.
 * Tapping elsewhere in the row passes the keyword to the OnHotKeywordSelectedListener, if one was
 * given.
 */
package com.galmebex.edn.cens.app.SearchView;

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
import com.galmebex.edn.cens.app.api.FavoriteInsertLoader;
import com.galmebex.edn.cens.app.api.FavoriteListener;
import com.galmebex.edn.cens.app.model.DelFavoriteResponse;
import com.galmebex.edn.cens.app.model.FollowResponse;
import com.galmebex.edn.cens.app.model.PopularData;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.List;

public class HotKeywordAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Kept by reference: applyFollow and applyUnfollow change items in this list directly.
     */
    private List<PopularData.PopularItem> keywords;
    private OnHotKeywordSelectedListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindHolder((HotKeywordViewHolder) holder, position);
    }

    // 紀錄用戶點了加追蹤的位置
    private int selectedIndex = -1;

    /**
     * listener may be null, and the row click handler checks for that.
     */
    public HotKeywordAdapter(Context context,
                             List<PopularData.PopularItem> keywords,
                             OnHotKeywordSelectedListener listener) {

        this.context = context;
        this.keywords = keywords;
        this.listener = listener;
    }

    public HotKeywordViewHolder createHolder(ViewGroup parent, int viewType) {

        // Inflated with a null parent, so layout parameters set on the row's root element in XML
        // are not applied.
        View itemView = View.inflate(context, R.layout.search_input_hot_keyword_item, null);

        HotKeywordViewHolder hotHolder = new HotKeywordViewHolder(itemView);

        return hotHolder;
    }

    public void bindHolder(final HotKeywordViewHolder holder, final int position) {

        holder.nameText.setText(keywords.get(position).getKeyword());

        // Any status other than "0" shows the following icon.
        if (keywords.get(position).getFollowStatus().equals("0")) {

            holder.followButton.setImageResource(R.mipmap.btn_add_follow);
        } else {

            holder.followButton.setImageResource(R.mipmap.btn_following);
        }

        // A new listener replaces the one left on a recycled holder by its previous item.
        holder.followButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current adapter position picks the item that is sent to the server and named
                // in the analytics event.
                selectedIndex = holder.getAdapterPosition();

                // The status is read at tap time, so after a reply flips it, the next tap sends
                // the opposite request.
                if (keywords.get(position).getFollowStatus().equals("0")) {

                    followKeyword(keywords.get(selectedIndex));

                    String language = AppUtils.getPref(context, "lang_in_app",
                            AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
                    // The last argument is the page path, for example "en/搜尋/主頁" when the language
                    // is "en".
                    AnalyticsTracker.trackEvent(context, "商業互動 - 關鍵字",
                            "追蹤關鍵字", keywords.get(selectedIndex).getKeyword(), language+ "/搜尋/主頁");
                } else {

                    unfollowKeyword(keywords.get(selectedIndex));

                    String language = AppUtils.getPref(context, "lang_in_app",
                            AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
                    AnalyticsTracker.trackEvent(context, "商業互動 - 關鍵字",
                            "取消追蹤關鍵字", keywords.get(selectedIndex).getKeyword(), language+ "/搜尋/主頁");
                }
            }
        });

        // The keyword is looked up by the holder's position at click time, not by the position it
        // was bound with.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {

                    listener.onKeywordSelected(keywords.get(holder.getAdapterPosition()).getKeyword());
                }
            }
        });
    }
    // 追蹤關鍵字
    private void followKeyword(final PopularData.PopularItem item) {

        // The callback holds the item object itself, so the status change lands on that item even
        // if the rows were rebound in the meantime.
        FavoriteInsertLoader request = new FavoriteInsertLoader(context, new FavoriteListener() {
            @Override
            public void onFollowResult(Object object) {
                applyFollow(object, item);
            }
        });

        // delFavorite gets the same "3" and true arguments, so follow and unfollow address the
        // keyword in the same way.
        request.insertFavorite("3", item.getKeyword(), true);
    }

    // 移除關鍵字
    private void unfollowKeyword(final PopularData.PopularItem item) {

        DelFavoriteRequest delFavoriteRequest = new DelFavoriteRequest(context, new DelFavoriteListener() {
            @Override
            public void onDelFavorite(Object object) {
                applyUnfollow(object, item);
            }
        });

        delFavoriteRequest.delFavorite("3", item.getKeyword(), true);
    }
    @Override
    public int getItemCount() {
        return keywords.size();
    }

    // 追蹤成功更改是否追蹤
    private void applyFollow(Object object, PopularData.PopularItem item) {

        FollowResponse response = (FollowResponse) object;

        // Only an "OK" status changes anything; any other status leaves the icon as it was.
        if (response.getStatus().equals("OK")) {

            item.setFollowStatus("1");
            // Rebinds every row, because the changed item's position is not tracked here.
            notifyDataSetChanged();
        }

    }
    // 取消追蹤成功更改是否追蹤
    private void applyUnfollow(Object object, PopularData.PopularItem item) {
        DelFavoriteResponse adTracker = (DelFavoriteResponse) object;
        // Unfollow success is shown by "OK" in the status field of the reply.
        if (adTracker.getStatus().equals("OK")) {
            item.setFollowStatus("0");
            notifyDataSetChanged();
        }
    }
    public class HotKeywordViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private ImageView followButton;

        public HotKeywordViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.search_input_hot_keyword_name);
            followButton = (ImageView) itemView.findViewById(R.id.search_input_hot_keyword_add_following);
        }
    }
}
