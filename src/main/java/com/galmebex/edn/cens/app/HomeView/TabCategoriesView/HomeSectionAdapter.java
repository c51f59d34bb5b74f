/*
 * Binds the home category tab's outer list, which always has five rows: new products, trade shows,
 * recommended products, industry updates and hot products, in that order. Each row holds a nested
 * RecyclerView whose adapter is built from the matching list in the BannerGroup passed to setData.
 * Until setData is called, binding does nothing, so rows stay as inflated. setData replaces the
 * shared sectionData and rebinds all five rows, and a section with an empty list collapses its row
 * to zero size. The new-products and recommended rows have a "more" link that logs a page view and
 * opens ProductsListActivity for the category.
 */
package com.galmebex.edn.cens.app.HomeView.TabCategoriesView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.Template.ProductsListActivity;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.model.BannerResponse;
import com.galmebex.edn.cens.app.cache.AppUtils;

public class HomeSectionAdapter extends RecyclerView.Adapter {

    /**
     * Null until setData runs. Once set, every list it returns is read with size() during binding,
     * so none of them may be null.
     */
    private BannerResponse.BannerGroup sectionData;
    private Context context;
    private String categoryId;
    private String categoryName;
    /**
     * Reloaded from the fontPath asset on every bind, then applied to the section titles.
     */
    private Typeface typeface;
    private final String fontPath           = "fonts/mplus-1p-heavy.ttf";
    private final String newProductsLabel   = "New Products";
    private final String hotProductsLabel   = "Hot Products";
    private final String youMayLikeLabel   = "You may like...";

    /**
     * categoryId is put into the "more" Intents and passed to TradeShowAdapter and
     * IndustryUpdatesAdapter. categoryName only reaches IndustryUpdatesAdapter.
     */
    public HomeSectionAdapter(Context context, String categoryId, String categoryName) {
        this.context = context;
        this.categoryId = categoryId;
        this.categoryName = categoryName;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType and matches the position. Types 1 and 3 inflate the
        // same layout and look up the same RecyclerView id, but they build different holder
        // classes so that binding can tell the two rows apart.
        switch (viewType){
            case 0:
                View view = View.inflate(parent.getContext(), R.layout.home_new_products_view, null);
                return new NewProductsHolder(view);

            case 1:
                View view2 = View.inflate(parent.getContext(), R.layout.home_trade_news_view, null);
                return new TradeNewsHolder(view2);

            case 2:
                View view3 = View.inflate(parent.getContext(), R.layout.home_you_may_like_view, null);
                return new YouMayLikeHolder(view3);

            case 3:
                View view4 = View.inflate(parent.getContext(), R.layout.home_trade_news_view, null);
                return new TradeNewsListHolder(view4);

            case 4:
                View view5 = View.inflate(parent.getContext(), R.layout.home_hot_products_view, null);
                return new HotProductsSectionHolder(view5);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Before data arrives, the rows keep their inflated content. Passing null to setData later
        // also leaves each row showing whatever it was last bound with.
        if (sectionData == null){
            return;
        }

        // An empty section below hides its row; a row bound again starts shown, at the size a
        // fresh row gets from the list's LinearLayoutManager.
        holder.itemView.setVisibility(View.VISIBLE);
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The typeface is rebuilt on each bind, whatever the row type, even for rows that collapse
        // or have no title.
        typeface = Typeface.createFromAsset(context.getAssets(), fontPath);

        if (holder instanceof NewProductsHolder){
            // The list must be non-empty here, not just non-null, because the header image below
            // reads element 0.
            if(sectionData.getNewProducts().size() > 0){
                // A new layout manager and a new adapter are set on every bind, so the nested list
                // always reflects the current sectionData and no stale inner adapter is kept.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ProductListAdapter productListAdapter = new ProductListAdapter(context, sectionData.getNewProducts());

                NewProductsHolder newProductsHolder = ((NewProductsHolder)holder);
                newProductsHolder.recyclerView.setLayoutManager(linearLayoutManager);
                newProductsHolder.recyclerView.setAdapter(productListAdapter);

                // The first new product's image is then loaded, blurred by BlurTransformation with
                // radius 88, into the section's header image.
                newProductsHolder.title.setTypeface(typeface);

                //圖片
                Glide.with(context)
                        .load(sectionData.getNewProducts().get(0).getImageUrl())
                        .bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(context, 88))
                        .into(newProductsHolder.image);

                // Setting the listener on each bind replaces the previous one, so the click always
                // uses the current categoryId.
                newProductsHolder.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ProductsListActivity.class);
                        // This list-type string is the literal "New Products". The recommended row
                        // passes "You may like..." the same way.
                        intent.putExtra("products_list_type", "New Products");
                        intent.putExtra("category_id", categoryId);

                        String languageCode = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
                        // The tracked path is the language code, the section label and
                        // TRACKING_PLATFORM. For example, "en" gives "en/最新產品/主頁/" + TRACKING_PLATFORM.
                        AnalyticsTracker.trackPageView(context, languageCode+"/最新產品/主頁/"+ AppConfig.TRACKING_PLATFORM);

                        // The page view is logged before the activity starts. The Intent carries
                        // only the list type and the category id, not the products themselves.
                        context.startActivity(intent);

                    }
                });
            }else{
                // Hiding the row alone is not enough. Zero-size layout params are also applied so
                // that the collapsed row takes no height in the outer list.
                holder.itemView.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0,0));
            }

        }else if (holder instanceof TradeNewsHolder){
            // The trade-show row has no title, image or "more" link to bind. It only gets a
            // vertical inner list.
            if(sectionData.getTradeShows().size() > 0){
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                TradeShowAdapter tradeShowAdapter = new TradeShowAdapter(context, sectionData.getTradeShows(), categoryId);

                TradeNewsHolder tradeNewsHolder = ((TradeNewsHolder)holder);
                tradeNewsHolder.recyclerView.setLayoutManager(linearLayoutManager);
                tradeNewsHolder.recyclerView.setAdapter(tradeShowAdapter);
            }else{
                holder.itemView.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0,0));
            }
        }else if (holder instanceof YouMayLikeHolder){
            // This row follows the new-products steps: grid, blurred header from element 0, heavy
            // title font and a "more" link. Only the list type and the tracked label differ.
            if(sectionData.getRecommendedProducts().size() > 0){
                // Recommended products are shown as a two-column grid; the holder adds its 2dp
                // spacing decoration once.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                YouMayLikeAdapter youMayLikeAdapter = new YouMayLikeAdapter(context, sectionData.getRecommendedProducts());

                YouMayLikeHolder youMayLikeHolder = ((YouMayLikeHolder)holder);
                youMayLikeHolder.recyclerView.setLayoutManager(gridLayoutManager);
                youMayLikeHolder.recyclerView.setAdapter(youMayLikeAdapter);

                //圖片
                Glide.with(context)
                        .load(sectionData.getRecommendedProducts().get(0).getImageUrl())
                        .bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(context, 88))
                        .into(youMayLikeHolder.image);

                youMayLikeHolder.title.setTypeface(typeface);
                youMayLikeHolder.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ProductsListActivity.class);
                        intent.putExtra("products_list_type", "You may like...");
                        intent.putExtra("category_id", categoryId);

                        String languageCode = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
                        // With "en", the tracked path is "en/推薦產品/主頁/" + TRACKING_PLATFORM.
                        AnalyticsTracker.trackPageView(context, languageCode+"/推薦產品/主頁/"+ AppConfig.TRACKING_PLATFORM);

                        context.startActivity(intent);
                    }
                });
            }else{
                holder.itemView.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0,0));
            }
        }else if(holder instanceof TradeNewsListHolder){
            // Industry updates are the only section whose adapter also receives categoryName.
            if(sectionData.getIndustryUpdates().size() > 0){
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                IndustryUpdatesAdapter industryAdapter = new IndustryUpdatesAdapter(context, categoryId, categoryName, sectionData.getIndustryUpdates());

                TradeNewsListHolder tradeNewsListHolder = ((TradeNewsListHolder)holder);
                tradeNewsListHolder.recyclerView.setLayoutManager(linearLayoutManager);
                tradeNewsListHolder.recyclerView.setAdapter(industryAdapter);
            }else{
                holder.itemView.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0,0));
            }
        }else if(holder instanceof HotProductsSectionHolder){
            // The hot-products row has a header image and a title, but no "more" link, because its
            // holder has no such view.
            if(sectionData.getHotProducts().size() > 0){
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                HotProductsAdapter hotProductsAdapter = new HotProductsAdapter(context, sectionData.getHotProducts());

                HotProductsSectionHolder hotProductsSectionHolder = ((HotProductsSectionHolder)holder);
                hotProductsSectionHolder.recyclerView.setLayoutManager(linearLayoutManager);
                hotProductsSectionHolder.recyclerView.setAdapter(hotProductsAdapter);

                //圖片
                Glide.with(context)
                        .load(sectionData.getHotProducts().get(0).getImageUrl())
                        .bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(context, 88))
                        .into(hotProductsSectionHolder.image);

                hotProductsSectionHolder.title.setTypeface(typeface);
            }else{
                holder.itemView.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0,0));
            }
        }
    }

    /**
     * The view type equals the position for 0 to 4, so each section keeps its own holder type.
     * Positions beyond that fall back to the default type, which onCreateViewHolder does not
     * handle.
     */
    @Override
    public int getItemViewType(int position) {
        switch (position){
            case 0: return 0;
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 4;
        }

        return super.getItemViewType(position);
    }

    /**
     * This method is package-private, so it is called from within this package. It swaps the data
     * and redraws all five rows at once, with no per-row change tracking.
     */
    void setData(BannerResponse.BannerGroup data){
        this.sectionData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count is fixed at five even before data is set, so positions 0 to 4 exist from the
        // start and map one-to-one onto the five view types.
        return 5;
    }


    /**
     * The holders are inner, non-static classes. This is what lets YouMayLikeHolder read the
     * adapter's context when converting dp to pixels.
     */
    class NewProductsHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private TextView title;
        private TextView more;
        private ImageView image;

        public NewProductsHolder(View itemView) {
            super(itemView);

            title       = (TextView) itemView.findViewById(R.id.home_new_products_title);
            image       = (ImageView) itemView.findViewById(R.id.home_new_products_imageview);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.home_new_products_recyclerview);

            more = (TextView) itemView.findViewById(R.id.home_new_products_more);
        }
    }

    /**
     * This holder is structurally the same as TradeNewsListHolder. The separate class exists only
     * so the instanceof checks send row 1 to trade shows and row 3 to industry updates.
     */
    class TradeNewsHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;

        public TradeNewsHolder(View itemView) {
            super(itemView);

            recyclerView = (RecyclerView) itemView.findViewById(R.id.home_trade_news_recyclerview);
        }
    }
    class YouMayLikeHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private TextView title;
        private TextView more;
        private ImageView image;

        public YouMayLikeHolder(View itemView) {
            super(itemView);

            title       = (TextView) itemView.findViewById(R.id.home_you_may_like_title);
            image       = (ImageView) itemView.findViewById(R.id.home_you_may_like_imageview);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.home_you_may_like_recyclerview);
            // Because this runs in the constructor, each holder gets the decoration once, however
            // many times it is rebound.
            recyclerView.addItemDecoration(new SpacingItemDecoration(1, (int)AppUtils.dpToPx(context, 2f), true));

            more = (TextView) itemView.findViewById(R.id.home_you_may_like_more);
        }
    }

    class TradeNewsListHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;

        public TradeNewsListHolder(View itemView) {
            super(itemView);

            recyclerView = (RecyclerView) itemView.findViewById(R.id.home_trade_news_recyclerview);
        }
    }

    /**
     * This holder has no "more" view, matching the missing link in the hot-products bind branch.
     */
    class HotProductsSectionHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private TextView title;
        private ImageView image;

        public HotProductsSectionHolder(View itemView) {
            super(itemView);

            title       = (TextView) itemView.findViewById(R.id.home_hot_products_title);
            image       = (ImageView) itemView.findViewById(R.id.home_hot_products_imageview);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.home_hot_products_recyclerview);
        }
    }
}
