/*
 * Loads one inquiry's full detail with a single POST to a caller-supplied URL and builds an
 * InquiryDetail tree from the reply. Unlike the loaders that fetch the server time first, the body
 * here carries only appId and inquiryId. When a data object exists, the callback fills the
 * top-level status fields and then the inquiry fields, related questions, reply messages, business
 * cards, products, buyer and supplier, before calling the listener on the main thread. A reply
 * without data, or with any required key missing, never reaches the listener.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.edn.cens.app.model.InquiryDetail;
import com.galmebex.edn.cens.app.model.InquiryDetail.InquiryDetailData;
import com.galmebex.edn.cens.app.model.InquiryDetail.InquiryDetailData.BuyerInfo;
import com.galmebex.edn.cens.app.model.InquiryDetail.InquiryDetailData.DetailMessage;
import com.galmebex.edn.cens.app.model.InquiryDetail.InquiryDetailData.DetailProduct;
import com.galmebex.edn.cens.app.model.InquiryDetail.InquiryDetailData.RelationQuestion;
import com.galmebex.edn.cens.app.model.InquiryDetail.InquiryDetailData.SupplierInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InquiryLoader {
    private Context context;
    private InquiryListener listener;
    private InquiryDetail inquiryData;

    public InquiryLoader(Context context, InquiryListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * url is used as given here; JsonRequestTask resolves it through AppConfig.getServerUrl before
     * connecting.
     */
    public void loadInquiry(String url, String inquiryId, boolean showProgress) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("appId", "YOUR_APP_ID");
            jsonData.put("inquiryId", inquiryId);
            Log.d("GetInqJson", "11123 : " + inquiryId);
        } catch (JSONException ec) {
            ec.printStackTrace();
        }

        JsonRequestTask jsonRequestTask = new JsonRequestTask(context, url, "POST", jsonData, showProgress, new JsonRequestTask.Callback() {
            @Override
            public void onSuccess(String result) {
                Log.d("GetInqJson", "GetInqJson onSuccess: " + result);
                // Each reply replaces the previous InquiryDetail, and the listener receives this
                // new object.
                inquiryData = new InquiryDetail();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    inquiryData.setStatus(jsonObject.getString("status"));
                    inquiryData.setStatusText(jsonObject.getString("statusText"));
                    // These three keys are required even when data is absent; a missing one throws
                    // before anything else is parsed.
                    inquiryData.setAppId(jsonObject.getString("appId"));

                    InquiryDetailData data = new InquiryDetailData();
                    inquiryData.setData(data);

                    // Without data the status fields are set but the listener is never called, so
                    // callers hear nothing about such a reply.
                    if (jsonObject.has("data")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        // Every getString here is required: one absent key throws, abandoning the
                        // whole detail rather than leaving a field empty.
                        data.setId(dataObject.getString("inquiryId"));
                        data.setTitle(dataObject.getString("subject")); // 主旨
                        data.setContent(dataObject.getString("content")); // 內容
                        data.setCountry(dataObject.getString("country"));
                        data.setAddressCountry(dataObject.getString("address_country"));
                        data.setEmail(dataObject.getString("email")); //email
                        data.setAmount(dataObject.getString("amount"));
                        data.setHedge(dataObject.getString("hedge"));
                        ArrayList<RelationQuestion> relationQuestionArray = new ArrayList<>();
                        // Each list is attached empty before its optional array is read, so a
                        // missing array gives an empty list, not null.
                        data.setRelationQuestions(relationQuestionArray);
                        if (dataObject.has("relationQuestion")) {
                            JSONArray relationQuestionArrayData = dataObject.getJSONArray("relationQuestion");

                            for (int i = 0; i < relationQuestionArrayData.length(); i++) {
                                JSONObject relationQuestionDataObject = relationQuestionArrayData.getJSONObject(i);

                                RelationQuestion relationQuestion = new RelationQuestion();
                                relationQuestion.setId(relationQuestionDataObject.getString("id"));
                                relationQuestion.setName(relationQuestionDataObject.getString("name"));

                                relationQuestionArray.add(relationQuestion);
                            }
                        }

                        data.setTime(dataObject.getString("cTime"));
                        ArrayList<DetailMessage> messageArray = new ArrayList<>();
                        data.setMessages(messageArray);
                        if (dataObject.has("reply")) {
                            JSONArray replyArrayData = dataObject.getJSONArray("reply");

                            for (int i = 0; i < replyArrayData.length(); i++) {
                                JSONObject messageDataObject = replyArrayData.getJSONObject(i);

                                DetailMessage message = new DetailMessage();
                                message.setContent(messageDataObject.getString("content"));
                                // JSON keys are case-sensitive, so SENDER, RECEIVER and SNID must
                                // arrive in uppercase exactly as spelled here.
                                message.setSender(messageDataObject.getString("SENDER"));
                                message.setReceiver(messageDataObject.getString("RECEIVER"));
                                message.setTime(messageDataObject.getString("rTime"));
                                message.setSnid(messageDataObject.getString("SNID"));
                                message.setSenderId(messageDataObject.getString("senderId"));
                                message.setBuyId(messageDataObject.getString("buyId"));
                                message.setSupId(messageDataObject.getString("supId"));

                                messageArray.add(message);
                            }
                        }

                        // attach is required too; if it is missing, parsing stops after the lists
                        // above were already filled and nothing is delivered.
                        data.setAttach(dataObject.getString("attach"));

                        ArrayList<String> bcardArray = new ArrayList<>();
                        data.setBcards(bcardArray);
                        if (dataObject.has("bcard")) {
                            JSONArray bcardJsonArray = dataObject.getJSONArray("bcard");

                            for (int i = 0; i < bcardJsonArray.length(); i++) {
                                // Business cards are kept as plain strings, one per array element;
                                // a two-element bcard array gives a list of size two.
                                bcardArray.add(bcardJsonArray.getString(i));
                            }
                        }

                        ArrayList<DetailProduct> productArray = new ArrayList<>();
                        data.setProducts(productArray);
                        if (dataObject.has("product")) {
                            JSONArray productJsonArray = dataObject.getJSONArray("product");

                            for (int i = 0; i < productJsonArray.length(); i++) {
                                JSONObject productDataObject = productJsonArray.getJSONObject(i);

                                DetailProduct product = new DetailProduct();
                                product.setId(productDataObject.getString("id"));
                                product.setProductName(productDataObject.getString("name"));
                                product.setCompanyName(productDataObject.getString("companyName"));
                                // The JSON names photo and model map to imageUrl and modelName on
                                // the product.
                                product.setImageUrl(productDataObject.getString("photo"));
                                product.setModelName(productDataObject.getString("model"));

                                productArray.add(product);
                            }
                        }

                        BuyerInfo buyerInfo = new BuyerInfo();
                        // The buyer object is attached even when the reply has no buyer, leaving
                        // its fields unset.
                        data.setBuyer(buyerInfo);
                        if (dataObject.has("buyer")) {
                            JSONObject buyerDataObject = dataObject.getJSONObject("buyer");

                            buyerInfo.setBuyId(buyerDataObject.getString("buyId"));
                            buyerInfo.setCompanyName(buyerDataObject.getString("companyName"));
                            // contactName from the reply becomes the buyer's name.
                            buyerInfo.setName(buyerDataObject.getString("contactName"));
                            ArrayList<String> bcardDataArray = new ArrayList<>();
                            buyerInfo.setBcards(bcardDataArray);

                            if (buyerDataObject.has("bcard")) {
                                JSONArray bcardJsonDataArray = buyerDataObject.getJSONArray("bcard");

                                for (int j = 0; j < bcardJsonDataArray.length(); j++) {
                                    bcardDataArray.add(bcardJsonDataArray.getString(j));
                                }
                            }

                            buyerInfo.setEmail(buyerDataObject.getString("email"));
                        }

                        SupplierInfo supplierInfo = new SupplierInfo();
                        // Like the buyer, the supplier object is always attached; companyName
                        // becomes its name and photo its image URL.
                        data.setSupplier(supplierInfo);
                        if (dataObject.has("supplier")) {
                            JSONObject supplierDataObject = dataObject.getJSONObject("supplier");

                            supplierInfo.setCompanyId(supplierDataObject.getString("companyId"));
                            supplierInfo.setName(supplierDataObject.getString("companyName"));
                            supplierInfo.setImageUrl(supplierDataObject.getString("photo"));
                        }

                        Log.d("GetInqJson", "inqData: " + String.valueOf(inquiryData));

                        Log.d("GetInqJson", "inqData.appId: " + inquiryData.getAppId());

                        Log.d("GetInqJson", "inqData.status: " + inquiryData.getStatus());

                        Log.d("GetInqJson", "inqData.statusText: " + inquiryData.getStatusText());

                        Log.d("GetInqJson", "inqData.data: " + inquiryData.getData());

                        for (int ii = 0; ii < inquiryData.getData().getBuyer().getBcards().size(); ii++) {
                            Log.d("GetInqJson", "bbbbbccccc" + inquiryData.getData().getBuyer().getBcards().get(ii));
                        }

                        if (listener != null) {
                            // Runs on the main thread, since JsonRequestTask delivers results from
                            // onPostExecute.
                            listener.onInquiryLoaded(inquiryData);
                        }
                    }
                } catch (JSONException e) {
                    // Any JSONException lands here, including one from a result that is not a JSON
                    // object, such as a bare status code, and the listener is skipped.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {

            }
        });

        jsonRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
}
