/*
 * Shows an inquiry thread as a single RecyclerView list. Row 0 is the original inquiry, shown with
 * a card for its first product, or for the supplier when it has no products. Rows 1 to n are the
 * replies, each read from the messages list at one less than its row index. getItemViewType and
 * getItemCount together set up this offset, and onBindViewHolder undoes it. Which side a bubble
 * sits on depends on the viewer: in the first row a buyer sees the inquiry on the right and a
 * supplier sees it on the left. A reply goes on the right only when its sender matches the
 * viewer's own display name.
 */
package com.galmebex.edn.cens.app.MessageView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.model.InquiryDetail;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.List;

public class InquiryAnswerAdapter extends RecyclerView.Adapter{
    private Context context;
    /**
     * Source of the first row: its time, content, product list and supplier.
     */
    private InquiryDetail.InquiryDetailData inquiry;
    /**
     * Taken from the inquiry once in the constructor and read by index on every bind, so row pos
     * shows messages.get(pos - 1).
     */
    private List<InquiryDetail.InquiryDetailData.DetailMessage> messages;
    private String ownRole;   // current account role, used to diff left side and right side message
    /**
     * Compared against the literals "buyer" and "supplier" when binding the first row; any other
     * value leaves that row's views as inflated.
     */
    private String viewerRole;

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; row 0 alone
     * gets TYPE_FIRST.
     */
    private final int TYPE_FIRST = 0;
    private final int TYPE_NORMAL = 1;

    /**
     * ownRole holds a display name, not a role. "buyer" picks the buyer's name, and every other
     * value picks the supplier's name. viewerRole must not be null because equals is called on it.
     */
    public InquiryAnswerAdapter(Context context, InquiryDetail.InquiryDetailData inquiry, String viewerRole){
        this.context = context;
        this.inquiry = inquiry;
        this.messages = inquiry.getMessages();
        this.viewerRole = viewerRole;
        ownRole = viewerRole.equals("buyer") ? inquiry.getBuyer().getName() : inquiry.getSupplier().getName();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int type){
        switch (type){
            case TYPE_FIRST:
                View v1 = View.inflate(context, R.layout.inquiry_answer_first_item_layout, null);
                return new FirstItemHolder(v1);
            case TYPE_NORMAL:
                View v2 = View.inflate(context, R.layout.inquiry_answer_normal_item_layout, null);
                return new NormalItemHolder(v2);
            default:
                return null;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos){
        if(holder instanceof FirstItemHolder){  // bind the first item
            if(viewerRole.equals("buyer")){
                // A page view is recorded on every bind of row 0, so it is recorded again each
                // time that row is rebound. The path is built from the in-app language preference,
                // falling back to the default language, plus the inquiry id.
                String lang = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);     // language
                String productId = inquiry.getId();
                AnalyticsTracker.trackPageView(context, lang + "/訊息/買家/討論串/" + productId);

                /** bind left side **/
                ((FirstItemHolder) holder).leftLayout.setVisibility(View.GONE);
                ((FirstItemHolder) holder).leftTime.setVisibility(View.GONE);
                ((FirstItemHolder) holder).leftContent.setVisibility(View.GONE);
                /** bind right side **/
                ((FirstItemHolder) holder).rightLayout.setVisibility(View.VISIBLE);
                ((FirstItemHolder) holder).rightTime.setText(inquiry.getTime());        // set message time
                ((FirstItemHolder) holder).rightContent.setText(inquiry.getContent());        // set message content

                // With products, the card shows the first product's name, company, model and
                // image. Without products, only the name and image are filled from the supplier,
                // and the company and model text views keep whatever text they had.
                if(inquiry.getProducts().size() > 0){
                    ((FirstItemHolder) holder).rightProductCompanyName.setText(inquiry.getProducts().get(0).getProductName());
                    ((FirstItemHolder) holder).rightCompanyName.setText(inquiry.getProducts().get(0).getCompanyName());
                    ((FirstItemHolder) holder).rightProductModelName.setText(inquiry.getProducts().get(0).getModelName());
                    Glide.with(context).load(inquiry.getProducts().get(0).getImageUrl()).into(((FirstItemHolder) holder).rightProductCompanyPic);
                }else {
                    ((FirstItemHolder) holder).rightProductCompanyName.setText(inquiry.getSupplier().getName());
                    Glide.with(context).load(inquiry.getSupplier().getImageUrl()).into(((FirstItemHolder) holder).rightProductCompanyPic);
                }
            }else if(viewerRole.equals("supplier")){
                String lang = AppUtils.getPref(context, "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);     // language
                String productId = inquiry.getId();
                AnalyticsTracker.trackPageView(context, lang + "/訊息/賣家/討論串/" + productId);

                /** bind right side **/
                ((FirstItemHolder) holder).rightLayout.setVisibility(View.GONE);
                ((FirstItemHolder) holder).rightTime.setVisibility(View.GONE);
                ((FirstItemHolder) holder).rightContent.setVisibility(View.GONE);
                /** bind left side **/
                ((FirstItemHolder) holder).leftLayout.setVisibility(View.VISIBLE);
                ((FirstItemHolder) holder).leftTime.setText(inquiry.getTime());        // set message time
                ((FirstItemHolder) holder).leftContent.setText(inquiry.getContent());        // set message content

                // Same card logic as the buyer branch, applied to the left-side views.
                if(inquiry.getProducts().size() > 0){
                    ((FirstItemHolder) holder).leftProductCompanyName.setText(inquiry.getProducts().get(0).getProductName());
                    ((FirstItemHolder) holder).leftCompanyName.setText(inquiry.getProducts().get(0).getCompanyName());
                    ((FirstItemHolder) holder).leftProductModelName.setText(inquiry.getProducts().get(0).getModelName());
                    Glide.with(context).load(inquiry.getProducts().get(0).getImageUrl()).into(((FirstItemHolder) holder).leftProductCompanyPic);
                }else {
                    ((FirstItemHolder) holder).leftProductCompanyName.setText(inquiry.getSupplier().getName());
                    Glide.with(context).load(inquiry.getSupplier().getImageUrl()).into(((FirstItemHolder) holder).leftProductCompanyPic);
                }
            }
        }
        else if(holder instanceof NormalItemHolder) {   // bind normal item
            // Row index minus one gives the message index, for example row 3 shows
            // messages.get(2). The sender is compared with ownRole, the viewer's own name, so the
            // viewer's own messages go on the right and the other party's go on the left.
            if (messages.get(pos-1).getSender().equals(ownRole)){   // diff left side and right side message
                // bind right side
                ((NormalItemHolder) holder).leftLayout.setVisibility(View.GONE);
                ((NormalItemHolder) holder).rightLayout.setVisibility(View.VISIBLE);
                ((NormalItemHolder) holder).rightTime.setText(messages.get(pos - 1).getTime());
                ((NormalItemHolder) holder).rightContent.setText(messages.get(pos - 1).getContent());

                // space at bottom of the last message
                if (pos - 1 == messages.size() - 1)
                    ((NormalItemHolder) holder).rightBottomSpace.setVisibility(View.VISIBLE);
            } else {
                // bind left side
                ((NormalItemHolder) holder).rightLayout.setVisibility(View.GONE);
                ((NormalItemHolder) holder).leftLayout.setVisibility(View.VISIBLE);
                ((NormalItemHolder) holder).leftTime.setText(messages.get(pos - 1).getTime());
                ((NormalItemHolder) holder).leftContent.setText(messages.get(pos - 1).getContent());

                // space at bottom of the last message
                if (pos - 1 == messages.size() - 1)
                    ((NormalItemHolder) holder).leftBottomSpace.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount(){
        // With no replies the count is still 1, so the original inquiry is always shown.
        return messages.size()+1;   // add 1 to contain inquiry content
    }

    @Override
    public int getItemViewType(int pos){
        // Only row 0 holds the inquiry itself; every later row is a reply.
        if(pos == 0)
            return TYPE_FIRST;
        else
            return TYPE_NORMAL;
    }

    /**
     * Both sides live in one layout, and onBindViewHolder hides the side that does not apply to
     * the viewer.
     */
    class FirstItemHolder extends RecyclerView.ViewHolder{
        private RelativeLayout leftLayout;
        private TextView leftTime;
        private TextView leftContent;
        private ImageView leftProductCompanyPic;
        private TextView leftProductCompanyName;
        private TextView leftProductModelName;
        private TextView leftCompanyName;

        private RelativeLayout rightLayout;
        private TextView rightTime;
        private TextView rightContent;
        private ImageView rightProductCompanyPic;
        private TextView rightProductCompanyName;
        private TextView rightProductModelName;
        private TextView rightCompanyName;

        /**
         * View lookups are done once here so that binding only sets text, visibility and images.
         */
        public FirstItemHolder(View v){
            super(v);

            // left side views
            leftLayout = (RelativeLayout) v.findViewById(R.id.inquiry_answer_first_item_left_side_layout);
            leftTime = (TextView) v.findViewById(R.id.inquiry_answer_first_item_left_side_time);
            leftContent = (TextView) v.findViewById(R.id.inquiry_answer_first_item_left_side_message_content);
            leftProductCompanyPic = (ImageView) v.findViewById(R.id.inquiry_answer_first_item_left_side_message_content_product_company_pic);
            leftProductCompanyName = (TextView) v.findViewById(R.id.inquiry_answer_first_item_left_side_message_content_product_company_name);
            leftProductModelName = (TextView) v.findViewById(R.id.inquiry_answer_first_item_left_side_message_content_product_model_name);
            leftCompanyName = (TextView) v.findViewById(R.id.inquiry_answer_first_item_left_side_message_content_company_name);

            // right side views
            rightLayout = (RelativeLayout) v.findViewById(R.id.inquiry_answer_first_item_right_side_layout);
            rightTime = (TextView) v.findViewById(R.id.inquiry_answer_first_item_right_side_time);
            rightContent = (TextView) v.findViewById(R.id.inquiry_answer_first_item_right_side_message_content);
            rightProductCompanyPic = (ImageView) v.findViewById(R.id.inquiry_answer_first_item_right_side_message_content_product_company_pic);
            rightProductCompanyName = (TextView) v.findViewById(R.id.inquiry_answer_first_item_right_side_message_content_product_company_name);
            rightProductModelName = (TextView) v.findViewById(R.id.inquiry_answer_first_item_right_side_message_content_product_model_name);
            rightCompanyName = (TextView) v.findViewById(R.id.inquiry_answer_first_item_right_side_message_content_company_name);
        }
    }

    /**
     * Holds a left and a right bubble for one reply. Only one side is visible after binding, and
     * each side has a bottom spacer that is shown for the last message.
     */
    class NormalItemHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rightLayout;
        private TextView rightTime;
        private TextView rightContent;
        private View rightBottomSpace;

        private RelativeLayout leftLayout;
        private ImageView leftHeadIcon;
        private TextView leftTime;
        private TextView leftContent;
        private View leftBottomSpace;

        public NormalItemHolder(View v){
            super(v);
            rightLayout = (RelativeLayout) v.findViewById(R.id.inquiry_answer_item_right_side_layout);
            rightTime = (TextView) v.findViewById(R.id.inquiry_answer_item_right_side_time);
            rightContent = (TextView) v.findViewById(R.id.inquiry_answer_item_right_side_message_content);
            rightBottomSpace = v.findViewById(R.id.inquiry_answer_right_side_item_bottom_space);

            leftLayout = (RelativeLayout) v.findViewById(R.id.inquiry_answer_item_left_side_layout);
            leftHeadIcon = (ImageView) v.findViewById(R.id.inquiry_answer_item_left_side_head_icon);
            leftTime = (TextView) v.findViewById(R.id.inquiry_answer_item_left_side_time);
            leftContent = (TextView) v.findViewById(R.id.inquiry_answer_item_left_side_message_content);
            leftBottomSpace = v.findViewById(R.id.inquiry_answer_left_side_item_bottom_space);
        }
    }
}
