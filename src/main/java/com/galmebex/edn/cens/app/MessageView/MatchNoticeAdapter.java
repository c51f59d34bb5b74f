/*
 * Shows matched products and companies as one list of image-and-title cards. Products come first;
 * row p shows products.get(p) while p < products.size(), and otherwise companies.get(p -
 * products.size()). The first and last rows get different spacing. Tapping a card opens
 * WebViewActivity with either a product id or a company id, plus a title and an analytics origin
 * path.
 */
package com.galmebex.edn.cens.app.MessageView;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.Template.WebViewActivity;
import com.galmebex.edn.cens.app.model.MatchNotice;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.List;

public class MatchNoticeAdapter extends RecyclerView.Adapter<MatchNoticeAdapter.MatchNoticeHolder>{
    private Context context;
    private List<MatchNotice.MatchData.MatchedProduct> products;
    private List<MatchNotice.MatchData.MatchedCompany> companies;

    /**
     * Neither list may be null, since getItemCount and binding call size() on both.
     */
    public MatchNoticeAdapter(Context context, List<MatchNotice.MatchData.MatchedProduct> products, List<MatchNotice.MatchData.MatchedCompany> companies){
        this.context = context;
        this.products = products;
        this.companies = companies;
    }

    @Override
    public MatchNoticeHolder onCreateViewHolder(ViewGroup vg, int type){
        View v = View.inflate(context, R.layout.message_match_notice_product_item , null);
        return new MatchNoticeHolder(v);
    }

    @Override
    public void onBindViewHolder(final MatchNoticeHolder holder, int pos){
        // For example, with 2 products and 3 companies, rows 0 to 1 are products and row 3 shows
        // companies.get(1).
        if(pos < products.size()){  // products as first elements
            Glide.with(context).load(products.get(pos).getImageUrl()).into(holder.image);
            holder.title.setText(products.get(pos).getName());
        }else{
            // The company image is loaded from its logo url.
            Glide.with(context).load(companies.get(pos-products.size()).getLogo()).into(holder.image);
            holder.title.setText(companies.get(pos-products.size()).getCompanyName());
        }

        // set margins
        if(pos == 0){   // the first item
            holder.leftSpace.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rightSpace.getLayoutParams();
            params.setMargins(0, 0, (int) AppUtils.dpToPx(context, 1), 0);
            holder.rightSpace.setLayoutParams(params);
        }else if(pos == products.size()+companies.size()-1){   // the last item
            holder.leftSpace.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rightSpace.getLayoutParams();
            params.setMargins(0, 0, (int) AppUtils.dpToPx(context, 15), 0);
            holder.rightSpace.setLayoutParams(params);
        }else{  // normal item
            holder.leftSpace.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rightSpace.getLayoutParams();
            params.setMargins(0, 0, (int) AppUtils.dpToPx(context, 1), 0);
            holder.rightSpace.setLayoutParams(params);
        }

        // to product or company detail
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current adapter position at click time instead of the bound
                // pos, so the right item is opened even if rows shifted after binding.
                if (holder.getAdapterPosition() < products.size()){   // from products
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("prd_id", products.get(holder.getAdapterPosition()).getPrdId());
                    intent.putExtra("webview_title", context.getResources().getString(R.string.templete_product_detail));
                    intent.putExtra("firstFrom", "訊息/買家/所有訊息/");
                    context.startActivity(intent);
                }else{  // from companies
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("supId", companies.get(holder.getAdapterPosition()-products.size()).getCompanyId());
                    intent.putExtra("webview_title", context.getResources().getString(R.string.templete_company_detail));
                    intent.putExtra("firstFrom", "訊息/買家/所有訊息/");
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount(){
        return products.size()+companies.size();
    }

    public class MatchNoticeHolder extends RecyclerView.ViewHolder {
        private View leftSpace;
        private View rightSpace;
        private ImageView image;
        private TextView title;

        public MatchNoticeHolder(View v){
            super(v);
            leftSpace = v.findViewById(R.id.message_match_notice_product_item_left_space);
            rightSpace = v.findViewById(R.id.message_match_notice_product_item_right_space);
            image = (ImageView) v.findViewById(R.id.message_match_notice_product_item_image);
            title = (TextView) v.findViewById(R.id.message_match_notice_product_item_title);
        }
    }
}
