/*
 * Shows the followed companies in a RecyclerView. Each row can open the company page, switch the
 * company's follow state, or start an inquiry. onBindViewHolder fills each row from the companies
 * list and sets up three click handlers. A tap on the follow icon goes to follow() or unfollow(),
 * which send a request; when the reply arrives, applyFollow() or applyUnfollow() changes that
 * company's isFollow flag, redraws the rows and adjusts followingCount. followingCount starts at
 * the list size and is passed to the CountListener when one was given. The inquiry handler checks
 * the stored identity, registration and buyer preferences before it opens the inquiry screen or
 * shows an alert.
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

public class CompaniesAdapter extends RecyclerView.Adapter<CompaniesAdapter.CompanyViewHolder> {
    private List<FavoriteDetailResponse.FollowedCompany> companies;
    private Context context;
    /**
     * This is the count passed to the listener. The constructor sets it to the list size, so every
     * entry counts as followed at the start, whatever its isFollow value. Example: with 4
     * companies, an OK unfollow reply gives 3 and a later OK follow reply gives 4.
     */
    private int followingCount = -1;
    /**
     * This may be null, and every count update checks it before calling it.
     */
    private CountListener listener;

    /**
     * This is the row whose follow icon was tapped last. Each reply updates its own company.
     */
    private int selectedPosition = -1;

    public CompaniesAdapter(Context context, List<FavoriteDetailResponse.FollowedCompany> companies, CountListener listener) {
        this.context = context;
        this.companies = companies;
        this.listener = listener;

        // The list must not be null, because size() is called on it here.
        followingCount = companies.size();
    }

    @Override
    public CompanyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View convertView = View.inflate(context, R.layout.companies_list_item, null);

        return new CompanyViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final CompanyViewHolder holder, final int position) {
        // An empty image value shows the placeholder, and any other string goes to Glide as the
        // image source. A null value throws here, because equals is called on it.
        if (companies.get(position).getCouponValue().equals("")) {
            holder.imageView.setImageResource(R.mipmap.img_product_placeholder);
        } else {
            Glide.with(context).load(companies.get(position).getCouponValue()).into(holder.imageView);
        }

        holder.nameText.setText(companies.get(position).getCouponCode());

        // Only "1" shows the following icon. Any other value, including the "0" set by
        // applyUnfollow, shows the add-follow icon.
        if (companies.get(position).getIsFollow().equals("1")) {
            holder.followIcon.setImageResource(R.mipmap.btn_following);
        } else {
            holder.followIcon.setImageResource(R.mipmap.btn_add_follow);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                // The position is read when the click happens, through getAdapterPosition, so a
                // row that moved since binding still opens the company it shows now.
                intent.putExtra("supId", companies.get(holder.getAdapterPosition()).getCouponId());
                intent.putExtra("webview_title", context.getResources().getString(R.string.templete_company_detail));
                context.startActivity(intent);
            }
        });

        holder.followIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns -1 (NO_POSITION) while the row is being removed or
                // rebound, and the check below then ignores the tap.
                selectedPosition = holder.getAdapterPosition();

                if (selectedPosition > -1) {
                    // The current flag picks the request: a company marked "1" is unfollowed, and
                    // any other company is followed.
                    if (companies.get(selectedPosition).getIsFollow().equals("1")) {
                        unfollow(companies.get(selectedPosition));
                    } else {
                        follow(companies.get(selectedPosition));
                    }
                }
            }
        });

        holder.inquiryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The identity defaults to "visitor" when it is not set. Buyers need a
                // registration_status of "1", and visitors only get the login alert. Suppliers
                // first need a buy_id or a buy_account, then a registration_status of "1". Any
                // other identity value does nothing.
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
                    // If either one is present, the code moves on to the registration check.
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
     * Opens the inquiry screen for the company at the given position, with its coupon id sent as
     * product_company_id.
     */
    private void startInquiry(int position) {
        Intent intent = new Intent(context, InquiryToActivity.class);
        intent.putExtra("inquiry_type", "company");
        intent.putExtra("product_company_id", companies.get(position).getCouponId());
        intent.putExtra("from", "My CENS/買家/我追蹤的產品");
        context.startActivity(intent);
    }

    /**
     * The reply callback keeps the company object itself, not a row index, so the reply updates
     * that entry even if the rows have moved since the tap.
     */
    private void unfollow(final FavoriteDetailResponse.FollowedCompany company) {
        DelFavoriteRequest delFavoriteRequest = new DelFavoriteRequest(context, new DelFavoriteListener() {
            @Override
            public void onDelFavorite(Object object) {
                applyUnfollow(object, company);
            }
        });
        // The code and flag match the insert in follow(), so both requests address the same kind
        // of entry for the same id.
        delFavoriteRequest.delFavorite("2", company.getCouponId(), true);
    }

    private void follow(final FavoriteDetailResponse.FollowedCompany company) {
        FavoriteInsertLoader favoriteInsertLoader = new FavoriteInsertLoader(context, new FavoriteListener() {
            @Override
            public void onFollowResult(Object object) {
                applyFollow(object, company);
            }
        });
        favoriteInsertLoader.insertFavorite("2", company.getCouponId(), true);
    }

    @Override
    public int getItemCount() {
        return companies.size();
    }

    /**
     * Holds the four row views, which are looked up once for each inflated layout so that binding
     * does not search the view tree again.
     */
    public class CompanyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nameText;
        private TextView inquiryText;
        private ImageView followIcon;

        public CompanyViewHolder(View convertView) {
            super(convertView);
            imageView = (ImageView) convertView.findViewById(R.id.companies_list_item_image);
            nameText = (TextView) convertView.findViewById(R.id.companies_list_item_company_name);
            inquiryText = (TextView) convertView.findViewById(R.id.companies_list_item_inquiry);
            followIcon = (ImageView) convertView.findViewById(R.id.companies_list_item_following);
        }
    }

    private void applyUnfollow(Object object, FavoriteDetailResponse.FollowedCompany company) {
        // The flag change and count update run only on "OK".
        DelFavoriteResponse tracker = (DelFavoriteResponse) object;
        if (tracker.getStatus().equals("OK")) {
            company.setIsFollow("0");
            notifyDataSetChanged();

            // Example: a count of 5 and an OK reply give 4, and that value goes to onCountChanged.
            followingCount--;
            if (listener != null) {
                listener.onCountChanged(followingCount);
            }
        }
    }

    /**
     * This works like applyUnfollow in reverse. On "OK" it sets the flag to "1", redraws the rows
     * and raises the count by one before reporting it. Any other status leaves the flag and the
     * count unchanged.
     */
    private void applyFollow(Object object, FavoriteDetailResponse.FollowedCompany company) {
        FollowResponse followResponse = (FollowResponse) object;
        if (followResponse.getStatus().equals("OK")) {
            company.setIsFollow("1");
            notifyDataSetChanged();
            followingCount++;
            if (listener != null) {
                listener.onCountChanged(followingCount);
            }
        }
    }
}
