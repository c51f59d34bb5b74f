/*
 * Shows an inquiry thread with an input box for replying. When the view is created, it reads the
 * identity, inquiry id and serialized InquiryDetail from its arguments, then binds views, sets the
 * send listener and builds the list adapter, in that order because setupList needs the data and
 * views from the earlier steps. Pressing send submits the input text through ReplyApi. An OK reply
 * result appends a locally built message to the data, refreshes the list and scrolls to the end.
 * onInquiryLoaded replaces the data and rebuilds the adapter when the status is OK.
 */
package com.galmebex.edn.cens.app.MessageView;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.BaseFragment;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.api.InquiryListener;
import com.galmebex.edn.cens.app.api.ReplyApi;
import com.galmebex.edn.cens.app.api.ReplyCallback;
import com.galmebex.edn.cens.app.model.InquiryDetail;
import com.galmebex.edn.cens.app.model.MessageResponse;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InquiryAnswerFragment extends BaseFragment implements View.OnClickListener, InquiryListener, ReplyCallback {
    private RecyclerView messageList;
    private EditText inputField;
    private ImageView sendButton;

    private String identity;
    private String inquiryId;
    private InquiryDetail inquiryData;

    private InquiryAnswerAdapter adapter;

    /**
     * Puts the values under the bundle keys that readArguments reads back; the InquiryDetail is
     * stored with putSerializable, so the data survives the fragment being recreated.
     */
    public static InquiryAnswerFragment newInstance(String identity, String inquiryId, InquiryDetail inquiryData){
        InquiryAnswerFragment fragment = new InquiryAnswerFragment();
        Bundle args = new Bundle();
        args.putString("identity", identity);
        args.putString("inquiry_id", inquiryId);
        args.putSerializable("inquiry_data", inquiryData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_inquiry_answer, container, false);

        // Must run first, because setupList builds the adapter from inquiryData and identity.
        readArguments();
        bindViews(v);
        setListeners();
        setupList();
        return v;
    }

    private void readArguments(){
        identity = getArguments().getString("identity");
        inquiryId = getArguments().getString("inquiry_id");
        inquiryData = (InquiryDetail) getArguments().getSerializable("inquiry_data");
    }

    private void bindViews(View v){
        messageList = (RecyclerView) v.findViewById(R.id.message_inquiry_answer_recyclerview);
        inputField = (EditText) v.findViewById(R.id.message_inquiry_answer_input_message);
        sendButton = (ImageView) v.findViewById(R.id.message_inquiry_answer_send_message);
    }

    private void setListeners(){
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        // The input text is not cleared here, because onReplyResult reads the same field to build
        // the local copy of the message. The receiver is always the supplier's company id,
        // whichever identity is sending.
        if(v.getId() == R.id.message_inquiry_answer_send_message){
            if(isAdded()){
                AppUtils.hideKeyboard(getActivity());

                // send message to server
                String content = inputField.getText().toString();   // message content
                String receiver = inquiryData.getData().getSupplier().getCompanyId();
                new ReplyApi(getContext(), this).submitReply(inquiryId, identity, content, receiver, true);

                // track event
                String lang = AppUtils.getPref(getActivity(), "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);    // language
                String productId = inquiryData.getData().getId();
                // Event label and category are chosen by identity; identities other than "buyer"
                // and "supplier" send no event.
                if(identity.equals("buyer")) {
                    AnalyticsTracker.trackEvent(getActivity(), "商業互動 - 訊息", "傳送訊息", "買家", lang + "/訊息/討論串/" + productId);
                }else if(identity.equals("supplier")) {
                    AnalyticsTracker.trackEvent(getActivity(), "商業互動 - 訊息", "傳送訊息", "賣家", lang + "/訊息/討論串/" + productId);
                }
            }
        }
    }

    @Override
    public void onInquiryLoaded(Object data){
        // inquiryData is replaced before the status check, so a non-OK result keeps the old list
        // on screen while later sends read the new object.
        inquiryData = (InquiryDetail) data;
        if(inquiryData.getStatus().equals("OK")){
            setupList();
        }
    }

    private void setupList(){
        if(isAdded()){
            // A new adapter is created each time, replacing any previous one. Scrolling to count -
            // 1 lands on the last reply; for example, 3 replies give a count of 4 and a scroll to
            // row 3.
            messageList.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new InquiryAnswerAdapter(getContext(), inquiryData.getData(), identity);
            messageList.setAdapter(adapter);
            messageList.scrollToPosition(messageList.getAdapter().getItemCount()-1);
        }
    }

    @Override
    public void onReplyResult(Object result) {
        // Only an OK status changes the list; on any other status the input text stays in the
        // field.
        if(((MessageResponse)result).getStatus().equals("OK")){
            // compose new message object
            InquiryDetail.InquiryDetailData.DetailMessage newMessage = new InquiryDetail.InquiryDetailData.DetailMessage();
            newMessage.setContent(inputField.getText().toString());
            // The timestamp comes from the device clock in the app's own format, not from the
            // server.
            String time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
            newMessage.setTime(time);
            // Sender and receiver are the party names that the adapter compares against, so the
            // new message binds on the viewer's right side.
            if(identity.equals("buyer")) {
                newMessage.setSender(inquiryData.getData().getBuyer().getName());  // message sender
                newMessage.setReceiver(inquiryData.getData().getSupplier().getName());  // message receiver
            }else if(identity.equals("supplier")) {
                newMessage.setSender(inquiryData.getData().getSupplier().getName());  // message sender
                newMessage.setReceiver(inquiryData.getData().getBuyer().getName());  // message receiver
            }

            // output data to RecyclerView
            inquiryData.getData().getMessages().add(newMessage);    // add message to message list
            // Refreshes the adapter so its count and rows take in the appended message; the input
            // is then cleared and the list scrolled to the new last row.
            adapter.notifyDataSetChanged();    // update list
            inputField.setText("");     // clean input field
            messageList.scrollToPosition(messageList.getAdapter().getItemCount() - 1);
        }
    }
}
