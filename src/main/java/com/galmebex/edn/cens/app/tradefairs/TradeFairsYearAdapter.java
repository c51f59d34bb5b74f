/*
 * A RecyclerView adapter that lists year strings as tappable chips and highlights the one equal to
 * selectedYear. A tap stores the year in the adapter and in AppConfig.TradeShowState.year, reports
 * a page view built from the show type that TradeFairListFragment keeps in
 * TradeShowState.tradeShowType, then notifies the YearSelectionListener if one was given. The
 * click handler changes selectedYear without notifying the adapter, so the highlight moves on the
 * next bind.
 */
package com.galmebex.edn.cens.app.tradefairs;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.List;

public class TradeFairsYearAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Compared with equals at bind time, so it must not be null when rows are bound.
     */
    private String selectedYear;
    private List<String> years;
    /**
     * May be null; the click handler checks it before calling it.
     */
    private YearSelectionListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createYearViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // The cast holds because onCreateViewHolder only ever returns YearViewHolder instances.
        bindYearViewHolder((YearViewHolder) vh, position);
    }

    public class YearViewHolder extends RecyclerView.ViewHolder {

        private View leftSpaceView;
        private TextView textView;
        private View rightSpaceView;

        public YearViewHolder(View itemView) {
            super(itemView);

            leftSpaceView = itemView.findViewById(R.id.trade_fairs_shows_year_item_text_left_space);
            textView = (TextView) itemView.findViewById(R.id.trade_fairs_shows_year_item_text);
            rightSpaceView = itemView.findViewById(R.id.trade_fairs_shows_year_item_text_right_space);
        }
    }

    public TradeFairsYearAdapter(Context context, List<String> years, String selectedYear, YearSelectionListener listener) {
        this.context = context;
        this.selectedYear = selectedYear;
        this.years = years;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return years.size();
    }

    public YearViewHolder createYearViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout_ attributes on the item's root element are not
        // applied from a parent.
        View view = View.inflate(context, R.layout.trade_fairs_shows_item_year_item, null);
        YearViewHolder viewHolder = new YearViewHolder(view);
        return viewHolder;
    }

    public void bindYearViewHolder(final YearViewHolder holder, int position) {
        holder.textView.setText(years.get(position));
        // Each bind resets the normal look first, so a recycled holder that was highlighted does
        // not keep the highlight.
        applyNormalStyle(holder.textView);
        // Replaces the white background set by applyNormalStyle with the bordered frame, so
        // unselected chips show the frame.
        holder.textView.setBackgroundResource(R.drawable.trade_shows_year_frame_fillet_blue_line_white_bg);

        if (selectedYear.equals(years.get(position))) {
            applySelectedStyle(holder.textView);
        }
        // Set both ways because a recycled holder may last have been shown at position 0.
        if (position == 0) {
            holder.leftSpaceView.setVisibility(View.VISIBLE);
        } else {
            holder.leftSpaceView.setVisibility(View.GONE);
        }

        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at click time rather than the bound one, so the year
                // stays correct after items move.
                selectedYear = years.get(holder.getAdapterPosition());
                // Shared with TradeFairListFragment, which appends this year to its page-view
                // path.
                AppConfig.TradeShowState.year = selectedYear;

                String channel = "";
                // The same mapping as TradeFairListFragment.onPageSelected: "0" gives "All", "1"
                // to "3" give string resources, anything else leaves it empty.
                switch (AppConfig.TradeShowState.tradeShowType){
                    case "0":
                        channel= "All";
                        break;
                    case "1":
                        channel = context.getResources().getString(R.string.tradeshow_channel_1);
                        break;
                    case "2":
                        channel= context.getResources().getString(R.string.tradeshow_channel_2);
                        break;
                    case "3":
                        channel= context.getResources().getString(R.string.tradeshow_channel_3);
                        break;
                }
                // With no stored language preference, the app's default language starts the path.
                String lang  = AppUtils.getPref(context,"lang_in_app",AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
                AnalyticsTracker.trackPageView(context,lang+"/\u7dda\u4e0a\u5c55\u89bd/\u4e3b\u9801/"+
                        channel+"-"+AppConfig.TradeShowState.year );

                if (null != listener) {
                    // The listener is told only after the page view has been sent.
                    listener.onYearSelected(selectedYear, true);
                }
            }
        });
    }

    /**
     * Normal chip: text in the color1 resource on a white background.
     */
    private void applyNormalStyle(View view) {
        ((TextView)view).setTextColor(ContextCompat.getColor(context, R.color.color1));
        view.setBackgroundColor(Color.WHITE);
    }

    /**
     * Selected chip: white text on the gradient rounded-rectangle drawable.
     */
    private void applySelectedStyle(View view) {
        ((TextView)view).setTextColor(Color.WHITE);
        view.setBackgroundResource(R.drawable.gradient_blue_1_4_fillet_rectangle);
    }

}
