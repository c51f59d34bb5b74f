/*
 * Fills the horizontal hot-products strip inside the home section list. Each item shows the
 * product image (or a placeholder when the URL is empty), name, model and company. Its spacing
 * depends on whether it is first, last or in between. A click logs a page view and opens
 * WebViewActivity for that product's id, with the product-detail title and a fixed firstFrom
 * value.
 */
package com.galmebex.edn.cens.app.HomeView.TabCategoriesView;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.Template.WebViewActivity;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.model.BannerResponse;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.List;

public class HotProductsAdapter extends RecyclerView.Adapter<HotProductsAdapter.HotProductViewHolder> {

    private Context context;
    /**
     * This is the caller's list, held by reference. Positions and the count are read from it live.
     */
    private List<BannerResponse.BannerGroup.HomeInfoHotProduct> products;

    /**
     * The list is kept by reference and must not be null, since getItemCount() and every bind read it
     * directly.
     */
    public HotProductsAdapter(Context context, List<BannerResponse.BannerGroup.HomeInfoHotProduct> data) {
        this.context = context;
        this.products = data;
    }

    @Override
    public HotProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with the adapter's context and no parent.
        View view = View.inflate(context, R.layout.home_hot_products_item, null);

        return new HotProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HotProductViewHolder holder, int position) {
        // getImageUrl() must not be null, because equals is called on it. An empty string selects
        // the placeholder resource instead of a Glide load.
        if (products.get(position).getImageUrl().equals("")){
            holder.image.setImageResource(R.mipmap.img_product_placeholder);
        }else{
            Glide.with(context)
                    .load(products.get(position).getImageUrl())
                    .into(holder.image);
        }

        holder.title.setText(products.get(position).getName());
        holder.model.setText(products.get(position).getModel());
        holder.company.setText(products.get(position).getCompanyName());
        // Every branch sets the left spacer's visibility and the right margin, so a recycled
        // holder never keeps an earlier position's spacing. With three items: position 0 shows the
        // left spacer with a 1dp margin, 1 gets 1dp, and 2 gets 15dp. A one-item list takes only
        // the first branch, so its single item ends with 1dp, not 15dp.
        if (position == 0){
            holder.leftSpace.setVisibility(View.VISIBLE);
            // This cast requires rightSpace to sit directly inside a LinearLayout in the item
            // layout.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.rightSpace.getLayoutParams();
            param.setMargins(0, 0, (int)AppUtils.dpToPx(context, 1f), 0);
            holder.rightSpace.setLayoutParams(param);
        }else if(position == products.size()-1){
            holder.leftSpace.setVisibility(View.GONE);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.rightSpace.getLayoutParams();
            param.setMargins(0, 0, (int)AppUtils.dpToPx(context, 15f), 0);
            holder.rightSpace.setLayoutParams(param);
        }else{
            holder.leftSpace.setVisibility(View.GONE);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.rightSpace.getLayoutParams();
            param.setMargins(0, 0, (int)AppUtils.dpToPx(context, 1f), 0);
            holder.rightSpace.setLayoutParams(param);
        }

        // The listener reads getAdapterPosition() at click time rather than the bound position, so
        // it follows later moves in the list. The holder is final so the anonymous class can use
        // it.
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("prd_id", products.get(holder.getAdapterPosition()).getId());
                intent.putExtra("webview_title", context.getResources().getString(R.string.templete_product_detail));

                String languageCode = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
                String productId    = products.get(holder.getAdapterPosition()).getId();
                // The tracked path joins the language code, fixed labels, TRACKING_PLATFORM and the
                // product id. For example, language "en" and id "123" give "en/廣告/首頁 - 熱門產品/" +
                // TRACKING_PLATFORM + "/123".
                AnalyticsTracker.trackPageView(context, languageCode+"/廣告/首頁 - 熱門產品/"+ AppConfig.TRACKING_PLATFORM +"/"+productId);
                // The firstFrom extra is the same literal for every product. The product id
                // travels separately in "prd_id".
                intent.putExtra("firstFrom", "產品-熱門產品/公司ID-公司名稱/產品ID-產品名稱/");

                context.startActivity(intent);
            }
        });
    }

    public class HotProductViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView  title;
        private TextView  model;
        private TextView  company;
        private View leftSpace;
        private View rightSpace;

        public HotProductViewHolder(View itemView) {
            super(itemView);

            leftSpace   = itemView.findViewById(R.id.home_hot_products_item_prod_left_space);
            rightSpace  = itemView.findViewById(R.id.home_hot_products_item_prod_right_space);
            image       = (ImageView) itemView.findViewById(R.id.home_hot_products_item_img);
            title       = (TextView) itemView.findViewById(R.id.home_hot_products_item_title);
            model       = (TextView) itemView.findViewById(R.id.home_hot_products_item_model);
            company     = (TextView) itemView.findViewById(R.id.home_hot_products_item_company);
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the list's current size. If the list changes, the caller has to notify
        // the adapter.
        return products.size();
    }
}
