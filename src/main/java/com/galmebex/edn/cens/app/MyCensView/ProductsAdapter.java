/*
 * Shows the followed products in a RecyclerView. Each row can open the product page, switch the
 * product's follow state, or start an inquiry. onBindViewHolder fills each row from the products
 * list and sets up three click handlers. A tap on the follow icon goes to follow() or unfollow(),
 * whose replies reach applyFollow() or applyUnfollow(). These change the product's isFollow flag,
 * redraw the rows and adjust followingCount. followingCount starts at the list size and is
 * reported to the CountListener when one was given. The inquiry handler checks the stored
 * identity, registration and buyer preferences before it opens the inquiry screen or shows an
 * alert.
 */
package com.galmebex.edn.cens.app.MyCensView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmebex.edn.cens.app.MessageView.InquiryToActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.Template.WebViewActivity;
import com.galmebex.edn.cens.app.api.DelFavoriteListener;
import com.galmebex.edn.cens.app.api.DelFavoriteRequest;
import com.galmebex.edn.cens.app.api.FavoriteInsertLoader;
import com.galmebex.edn.cens.app.api.FavoriteListener;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.DelFavoriteResponse;
import com.galmebex.edn.cens.app.model.FollowResponse;
import com.galmebex.edn.cens.app.model.FavoriteDetailResponse;

import java.util.List;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ProductViewHolder> {
    private List<FavoriteDetailResponse.FollowedProduct> products;
    private Context context;
    /**
     * This is the count passed to the listener. The constructor sets it to the list size, so every
     * product counts as followed at the start, whatever its flag. Example: with 6 products, one OK
     * unfollow reply gives 5.
     */
    private int followingCount = -1;
    private CountListener listener;

    /**
     * This records the row whose follow icon was tapped last.
     */
    private int selectedPosition = -1;

    public ProductsAdapter(Context context, List<FavoriteDetailResponse.FollowedProduct> products, CountListener listener) {
        this.context = context;
        this.products = products;
        this.listener = listener;

        // The list must not be null, because size() is called on it here.
        followingCount = products.size();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View convertView = View.inflate(context, R.layout.products_list_item, null);

        return new ProductViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, final int position) {
        // An empty image value shows the placeholder, and any other string is loaded by Glide. A
        // null value throws, because equals is called on it.
        if (products.get(position).getInfoDetail().equals("")) {
            holder.imageView.setImageResource(R.mipmap.img_product_placeholder);
        } else {
            Glide.with(context).load(products.get(position).getInfoDetail()).into(holder.imageView);
        }

        holder.titleText.setText(products.get(position).getInfoName());
        holder.modelText.setText(products.get(position).getStatus());

        // An isFollow of "1" marks the product as followed. Any other value shows the add-follow
        // button.
        if (products.get(position).getIsFollow().equals("1")) {
            holder.followIcon.setImageResource(R.mipmap.btn_following);
        } else {
            holder.followIcon.setImageResource(R.mipmap.btn_add_follow);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                // The position is read when the click happens, through getAdapterPosition, so a
                // row that moved since binding opens the product it shows now.
                intent.putExtra("prd_id", products.get(holder.getAdapterPosition()).getInfoId());
                intent.putExtra("webview_title", context.getResources().getString(R.string.templete_product_detail));
                context.startActivity(intent);
            }
        });

        holder.followIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns -1 while the row is being removed or rebound, and the
                // check below ignores the tap.
                selectedPosition = holder.getAdapterPosition();

                if (selectedPosition > -1) {
                    // The current flag picks the request: "1" leads to unfollow, and any other
                    // value leads to follow.
                    if (products.get(selectedPosition).getIsFollow().equals("1")) {
                        unfollow(products.get(selectedPosition));
                    } else {
                        follow(products.get(selectedPosition));
                    }
                }
            }
        });

        holder.inquiryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The identity defaults to "visitor". Buyers need a registration_status of "1",
                // and visitors get the login alert. Suppliers need a buy_id or a buy_account and
                // then a registration_status of "1". Any other identity value does nothing.
                if (AppUtils.getPref(context, "identity",
                        "visitor").equals("buyer")) {
                    if (AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                        startInquiry(holder.getAdapterPosition());
                    } else {
                        new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                .setTitle(R.string.alert)
                                .setMessage(context.getString(R.string.inquiry_not_advmember))
                                .setPositiveButton(R.string.ok, null).show();
                    }
                } else if (AppUtils.getPref(context, "identity",
                        "visitor").equals("visitor")) {
                    new AlertDialog.Builder(context, R.style.CensThemeDialog)
                            .setTitle(R.string.alert)
                            .setMessage(context.getString(R.string.not_login))
                            .setPositiveButton(R.string.ok, null).show();
                } else if (AppUtils.getPref(context, "identity",
                        "visitor").equals("supplier")) {
                    // The supplier alert appears only when both buy_id and buy_account are empty.
                    if (AppUtils.getPref(context, "buy_id", "").equals("") &&
                            AppUtils.getPref(context, "buy_account", "").equals("")) {
                        new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                .setTitle(R.string.alert)
                                .setMessage(context.getString(R.string.Supplier_inquiry_alert))
                                .setPositiveButton(R.string.ok, null).show();
                    } else {
                        if (AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                            startInquiry(holder.getAdapterPosition());
                        } else {
                            new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                    .setTitle(R.string.alert)
                                    .setMessage(context.getString(R.string.inquiry_not_advmember))
                                    .setPositiveButton(R.string.ok, null).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the inquiry screen with the type "product" and the product's info id as
     * product_company_id.
     */
    private void startInquiry(int position) {
        Intent intent = new Intent(context, InquiryToActivity.class);
        intent.putExtra("inquiry_type", "product");
        intent.putExtra("product_company_id", products.get(position).getInfoId());
        intent.putExtra("from", "My CENS/買家/我追蹤的產品");
        context.startActivity(intent);
    }

    /**
     * The callback keeps the product object, so the reply updates that entry even if the rows have
     * moved since the tap.
     */
    private void unfollow(final FavoriteDetailResponse.FollowedProduct product) {
        DelFavoriteRequest delFavoriteRequest = new DelFavoriteRequest(context, new DelFavoriteListener() {
            @Override
            public void onDelFavorite(Object object) {
                applyUnfollow(object, product);
            }
        });
        // The code and flag match the insert in follow(), so both requests address the same kind
        // of entry for the same id.
        delFavoriteRequest.delFavorite("1", product.getInfoId(), true);
    }

    private void follow(final FavoriteDetailResponse.FollowedProduct product) {
        FavoriteInsertLoader favoriteInsertLoader = new FavoriteInsertLoader(context, new FavoriteListener() {
            @Override
            public void onFollowResult(Object object) {
                applyFollow(object, product);
            }
        });
        favoriteInsertLoader.insertFavorite("1", product.getInfoId(), true);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Holds the five row views, which are looked up once for each inflated layout.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleText;
        private TextView modelText;
        private TextView inquiryText;
        private ImageView followIcon;

        public ProductViewHolder(View convertView) {
            super(convertView);
            imageView = (ImageView) convertView.findViewById(R.id.products_list_item_image);
            titleText = (TextView) convertView.findViewById(R.id.products_list_item_title);
            modelText = (TextView) convertView.findViewById(R.id.products_list_item_model_content);
            inquiryText = (TextView) convertView.findViewById(R.id.products_list_item_inquiry);
            followIcon = (ImageView) convertView.findViewById(R.id.products_list_item_following);
        }
    }

    /**
     * The reply is cast to DelFavoriteResponse, and another type throws ClassCastException. Only
     * an "OK" status lowers the count, sets the flag to "0" and redraws. Any other status changes
     * nothing and does not notify the listener.
     */
    private void applyUnfollow(Object object, FavoriteDetailResponse.FollowedProduct product) {
        DelFavoriteResponse adTracker = (DelFavoriteResponse) object;

        if (adTracker.getStatus().equals("OK")) {
            // Example: a count of 3 and an OK reply give 2, which is reported after the redraw.
            followingCount--;
            product.setIsFollow("0");
            notifyDataSetChanged();

            if (listener != null) {
                listener.onCountChanged(followingCount);
            }
        }
    }

    /**
     * On "OK" this raises the count, sets the flag to "1" and redraws, so the icon changes to
     * following. Any other status leaves the product and the count unchanged.
     */
    private void applyFollow(Object object, FavoriteDetailResponse.FollowedProduct product) {
        FollowResponse response = (FollowResponse) object;

        if (response.getStatus().equals("OK")) {
            followingCount++;
            product.setIsFollow("1");
            notifyDataSetChanged();

            if (listener != null) {
                listener.onCountChanged(followingCount);
            }
        }
    }
}
