/*
 * Lists a party's inquiries, with a single placeholder row when the list is empty. Tapping an
 * inquiry sets deletePending and asks InquiryStatusLoader to send the "del" action together with
 * the row position. The loader reports back through onLoaded with that same position. On an OK
 * response with the flag set, it opens InquiryAnswerActivity for that inquiry, marks the item as
 * status "1" and read, and refreshes the list. Each row gets a colored stripe that cycles every
 * three positions.
 */
package com.galmebex.edn.cens.app.MessageView;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.api.InquiryStatusListener;
import com.galmebex.edn.cens.app.api.InquiryStatusLoader;
import com.galmebex.edn.cens.app.model.InquiryData;
import com.galmebex.edn.cens.app.model.InquiryStatusResponse;

import java.util.List;

public class MessageBuyerSupplierAdapter extends RecyclerView.Adapter<MessageBuyerSupplierAdapter.BuyerSupplierHolder> implements InquiryStatusListener{
    private Context context;
    private List<? extends InquiryData.Inquiry> items;
    private String identity;
    private final String emptyText = "";
    private boolean deletePending = false;   // if this flag is true, the inquiry status will modify to "delete" status and then open inquiry answer page if the response is OK

    private final String addAction = "add";
    /**
     * Action value sent to the status API when an inquiry is tapped.
     */
    private final String deleteAction = "del";
    /**
     * Status written onto an item locally after a successful status update.
     */
    private final String defaultStatus = "1";

    public MessageBuyerSupplierAdapter(Context context, String identity, List<? extends InquiryData.Inquiry> datas){
        this.context = context;
        this.identity = identity;
        this.items = datas;
    }

    @Override
    public BuyerSupplierHolder onCreateViewHolder(ViewGroup viewGroup, int pos){
        View v = View.inflate(context, R.layout.message_buyer_supplier_item , null);
        return new BuyerSupplierHolder(v);
    }

    @Override
    public void onBindViewHolder(final BuyerSupplierHolder holder, int pos) {
        // An empty list still reports one row (see getItemCount), so the else branch below binds
        // that single placeholder at pos 0.
        if(items.size() > 0) {
            // bind data
            holder.title.setText(items.get(pos).getSubject());
            holder.content.setText(items.get(pos).getContent());
            holder.date.setText(items.get(pos).getCTime());
            holder.dateLayout.setVisibility(View.VISIBLE);

            // bind image
            if(items.get(pos).getProductList().size() > 0)
                Glide.with(context).load(items.get(pos).getProductList().get(0).getPhoto()).into(holder.image);
            else
                Glide.with(context).load(items.get(pos).getSupplier().getPhoto()).into(holder.image);

            // bind unread dot
            if (items.get(pos).getIsRead().equals("N"))
                holder.unreadDot.setVisibility(View.VISIBLE);
            else
                holder.unreadDot.setVisibility(View.INVISIBLE);

            //修改 API status
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletePending = true;
                    int pos = holder.getAdapterPosition();
                    updateStatus(items.get(pos).getInquiryId(), deleteAction, pos);
                }
            });
        } else {
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.H1));
            holder.title.setText(context.getString(R.string.oops));
            holder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.H2));
            holder.content.setText(context.getString(R.string.oops_message_null));
            holder.image.setImageResource(R.mipmap.img_nomessage);
            holder.unreadDot.setVisibility(View.GONE);
            holder.dateLayout.setVisibility(View.GONE);
        }

        // bind color space
        switch(pos % 3){
            case 0:
                holder.colorSpace.setBackgroundResource(R.drawable.trade_shows_gradient_light_green);
                break;
            case 1:
                holder.colorSpace.setBackgroundResource(R.drawable.trade_shows_gradient_light_pink);
                break;
            case 2:
                holder.colorSpace.setBackgroundResource(R.drawable.trade_shows_gradient_dark_blue);
                break;
        }
    }

    private void updateStatus(String inquiryId, String status, int pos){
        // The identity, inquiry id, action and position all go to InquiryStatusLoader, which calls
        // back onLoaded on this adapter.
        new InquiryStatusLoader(context, this).loadInquiryStatus(identity, inquiryId, status, pos, true);    // update inquiry status API
    }

    @Override
    public int getItemCount() {
        if(items.size() == 0)
            return 1;
        else
            return items.size();
    }

    @Override
    public void onLoaded(Object data, int pos) {
        // The refresh at the end runs whatever the status, and the inquiry page opens only for an
        // OK response that follows a tap.
        if(((InquiryStatusResponse)data).getStatus().equals("OK")){
            if(deletePending) {
                // The flag is cleared right after opening, so a later OK callback with no new tap
                // does not open the page again. Setting read to "Y" hides the unread dot on the
                // refresh below.
                openInquiryAnswer(pos);     // if response is OK, open inquiry answer page
                deletePending = false;
                items.get(pos).setStatus(defaultStatus);
                items.get(pos).setIsRead("Y");
            }
        }
        notifyDataSetChanged();
    }

    private void openInquiryAnswer(int pos){
        Intent intent = new Intent(context, InquiryAnswerActivity.class);
        intent.putExtra("identity", identity);
        intent.putExtra("inquiry_id", items.get(pos).getInquiryId());

        // Same product-or-supplier fallback as the row image, giving the next screen a name to
        // show.
        if(items.get(pos).getProductList().size() > 0)
            intent.putExtra("product_company_name", items.get(pos).getProductList().get(0).getName());
        else
            intent.putExtra("product_company_name", items.get(pos).getSupplier().getCompanyName());
        context.startActivity(intent);
    }

    public class BuyerSupplierHolder extends RecyclerView.ViewHolder {
        private View colorSpace;
        private View unreadDot;
        private ImageView image;
        private TextView title;
        private TextView content;
        private TextView date;
        private LinearLayout dateLayout;

        public BuyerSupplierHolder(View view){
            super(view);
            colorSpace = view.findViewById(R.id.message_buyer_supplier_item_color_space);
            unreadDot = view.findViewById(R.id.message_buyer_supplier_item_unread_dot);
            image = (ImageView) view.findViewById(R.id.message_buyer_supplier_item_img);
            title = (TextView) view.findViewById(R.id.message_buyer_supplier_item_title);
            content = (TextView) view.findViewById(R.id.message_buyer_supplier_item_content);
            date = (TextView) view.findViewById(R.id.message_buyer_supplier_item_date);
            dateLayout = (LinearLayout) view.findViewById(R.id.message_buyer_supplier_item_date_layout);
        }
    }
}
