/*
 * Fetches a buyer profile through two chained POST requests. The first asks the server for its
 * time. Only when that reply's status is OK are the time and the context passed to
 * AppUtils.getEncryptedBuyerId, and the result is sent as buyId in a second request. The second
 * reply is parsed into a BuyerInfoData tree of contact, phone, fax, address, question lists and
 * business types, then stored in buyerInfoData and handed to the BuyerInfoListener. Both requests
 * run on AsyncTask's thread pool, and the second starts only from the first one's success
 * callback, so their order is fixed.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.BuyerInfoData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyerInfoLoader {
    private Context context;
    private BuyerInfoListener listener;
    /**
     * Holds the profile from the latest second-step reply; it is replaced at the start of each
     * such reply, before parsing.
     */
    private BuyerInfoData buyerInfoData;

    public BuyerInfoLoader(Context context, BuyerInfoListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * showProgress applies only to the time request; the profile request always passes true.
     */
    public void loadBuyerInfo(boolean showProgress) {
        // 建立 JSONObject
        JSONObject jsonObject = new JSONObject();
        try {
            // The time request carries only appId.
            jsonObject.put("appId", "YOUR_APP_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 建立 request 1
        new JsonRequestTask(context, "https://www.tradeportal.example/v1/api/other/getTime.jsp", "POST", jsonObject, showProgress,
                new JsonRequestTask.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        // 处理request 1的响应
                        try {
                            // 解析JSON响应
                            JSONObject jsonResponse = new JSONObject(response);

                            // 获取各个字段的值
                            String status = jsonResponse.getString("status");
                            // The comparison is exact and case-sensitive; any other status, such
                            // as ok or ERROR, stops here with no second request and no callback.
                            if (!status.equals("OK")) {
                                return;
                            }

                            JSONObject jsonObject2 = new JSONObject();
                            jsonObject2.put("appId", "YOUR_APP_ID");
                            // A reply without a time key throws here, and the outer catch swallows
                            // it, so no profile request is made.
                            String time = jsonResponse.getString("time");
                            // BuyerInfoLoader.this reaches the outer instance's context from
                            // inside the anonymous callback; the buyer id is derived from the time
                            // in this very reply, so it is computed again on every load.
                            String buyIdNew = AppUtils.getEncryptedBuyerId(BuyerInfoLoader.this.context, time);
                            jsonObject2.put("buyId", buyIdNew);

                            // 建立 request 2
                            new JsonRequestTask(context, "https://www.tradeportal.example/v1/api/buyer/info.jsp", "POST", jsonObject2, true,
                                    new JsonRequestTask.Callback() {
                                        @Override
                                        public void onSuccess(String response) {
                                            // 处理request 2的响应
                                            buyerInfoData = new BuyerInfoData();
                                            try {
                                                // 解析JSON
                                                JSONObject jsonResponse = new JSONObject(response);
                                                // status, statusText, appId and finish are all
                                                // required; if any one is missing, parsing aborts
                                                // and the listener is not called.
                                                buyerInfoData.setStatus(jsonResponse.getString("status"));
                                                buyerInfoData.setStatusText(jsonResponse.getString("statusText"));
                                                buyerInfoData.setAppId(jsonResponse.getString("appId"));
                                                buyerInfoData.setFinish(jsonResponse.getString("finish"));

                                                // Each nested object is created and attached before
                                                // its JSON is checked, so absent sections leave
                                                // empty objects attached rather than null.
                                                BuyerInfoData.BuyerContact contact = new BuyerInfoData.BuyerContact();
                                                buyerInfoData.setProfile(contact);
                                                if (jsonResponse.has("contact")) {
                                                    JSONObject contactObj = jsonResponse.getJSONObject("contact");
                                                    // Within contact, companyName, name, country,
                                                    // website and jobTitle are required, as are the
                                                    // fields from bcard through annual_sale, while
                                                    // telephone, fax and address are optional.
                                                    contact.setCompanyName(contactObj.getString("companyName"));
                                                    contact.setName(contactObj.getString("name"));
                                                    BuyerInfoData.BuyerContact.BuyerPhone telephone = new BuyerInfoData.BuyerContact.BuyerPhone();
                                                    contact.setTelephone(telephone);
                                                    if(contactObj.has("telephone")){
                                                        // When telephone is present, its country, area and
                                                        // number are all required; the same holds for fax
                                                        // below.
                                                        JSONObject telObj = contactObj.getJSONObject("telephone");
                                                        telephone.setCountry(telObj.getString("country"));
                                                        telephone.setArea(telObj.getString("area"));
                                                        telephone.setNumber(telObj.getString("number"));
                                                    }

                                                    contact.setCountry(contactObj.getString("country"));
                                                    contact.setWebsite(contactObj.getString("website"));
                                                    contact.setJobTitle(contactObj.getString("jobTitle"));
                                                    BuyerInfoData.BuyerContact.BuyerFax fax = new BuyerInfoData.BuyerContact.BuyerFax();
                                                    contact.setFax(fax);
                                                    if(contactObj.has("fax")){
                                                        JSONObject faxObj = contactObj.getJSONObject("fax");
                                                        fax.setCountry(faxObj.getString("country"));
                                                        fax.setArea(faxObj.getString("area"));
                                                        fax.setNumber(faxObj.getString("number"));
                                                    }
                                                    BuyerInfoData.BuyerContact.BuyerAddress address = new BuyerInfoData.BuyerContact.BuyerAddress();
                                                    contact.setAddress(address);
                                                    if (contactObj.has("address")){
                                                        JSONObject addObj = contactObj.getJSONObject("address");
                                                        // Address keys use underscores: company_zip,
                                                        // company_city and company_address.
                                                        address.setCompanyZip(addObj.getString("company_zip"));
                                                        address.setCompanyCity(addObj.getString("company_city"));
                                                        address.setCompanyAddress(addObj.getString("company_address"));
                                                    }
                                                    // bcard and bcard2 become the front and back card
                                                    // image URLs, and sex becomes gender.
                                                    contact.setFrontCardImageUrl(contactObj.getString("bcard"));
                                                    contact.setBackCardImageUrl(contactObj.getString("bcard2"));
                                                    contact.setGender(contactObj.getString("sex"));
                                                    contact.setEmail1(contactObj.getString("email1"));
                                                    contact.setSecondEmail(contactObj.getString("second_email"));
                                                    contact.setEmployeeNum(contactObj.getString("employee_num"));
                                                    contact.setEnableYear(contactObj.getString("enable_year"));
                                                    contact.setAnnualSale(contactObj.getString("annual_sale"));
                                                }

                                                BuyerInfoData.BuyerQuestions question = new BuyerInfoData.BuyerQuestions();
                                                buyerInfoData.setQuestions(question);
                                                if (jsonResponse.has("question")) {
                                                    JSONObject questionObj = jsonResponse.getJSONObject("question");
                                                    // 在这里解析question对象中的内容
                                                     JSONArray q1Array = questionObj.getJSONArray("q1");
                                                     BuyerInfoData.BuyerQuestions.BuyerQuestionList1 buyerQuestionList1 = new BuyerInfoData.BuyerQuestions.BuyerQuestionList1();
                                                    question.setQuestionList1(buyerQuestionList1);
                                                    ArrayList<String> items1 = new ArrayList<>();
                                                    buyerQuestionList1.setItems(items1);
                                                     for (int index = 0; index < q1Array.length(); index++) {
                                                         String q1Value = q1Array.getString(index);
                                                         items1.add(q1Value);
                                                     }
                                                     JSONArray q2Array = questionObj.getJSONArray("q2");
                                                    BuyerInfoData.BuyerQuestions.BuyerQuestionList2 buyerQuestionList2 = new BuyerInfoData.BuyerQuestions.BuyerQuestionList2();
                                                    question.setQuestionList2(buyerQuestionList2);
                                                    ArrayList<String> items2 = new ArrayList<>();
                                                    buyerQuestionList2.setItems(items2);
                                                     for (int index = 0; index < q2Array.length(); index++) {
                                                         String q2Value = q2Array.getString(index);
                                                         items2.add(q2Value);
                                                     }
                                                }

                                                BuyerInfoData.BuyerBusinessTypes busTypes = new BuyerInfoData.BuyerBusinessTypes();
                                                buyerInfoData.setBusinessTypes(busTypes);
                                                if (jsonResponse.has("businessType")) {
                                                    JSONObject businessTypeObj = jsonResponse.getJSONObject("businessType");
                                                    // 在这里解析businessType对象中的内容
                                                    JSONArray typeArray = businessTypeObj.getJSONArray("type");
                                                    BuyerInfoData.BuyerBusinessTypes.BusinessTypeList businessTypeList = new BuyerInfoData.BuyerBusinessTypes.BusinessTypeList();
                                                    busTypes.setTypeList(businessTypeList);
                                                    ArrayList<String> types = new ArrayList<>();
                                                    businessTypeList.setTypes(types);
                                                    for (int index = 0; index < typeArray.length(); index++) {
                                                         String typeValue = typeArray.getString(index);
                                                        types.add(typeValue);
                                                     }
                                                }

                                                // 顯示 infoData 的内容
                                                Log.d("GetInfoData", "infoData: " + buyerInfoData );
                                                Log.d("infoData", "Finish :" + buyerInfoData.getFinish());
                                                Log.d("GetInfoData", "infoData.appId: " + buyerInfoData.getAppId());
                                                Log.d("GetInfoData", "infoData.status: " + buyerInfoData.getStatus());
                                                Log.d("GetInfoData", "infoData.statusText: " + buyerInfoData.getStatusText());
                                                Log.d("GetInfoData", "infoData.contact: " + buyerInfoData.getProfile());
                                                // Delivery happens only after the whole reply has
                                                // parsed without a JSONException.
                                                if (listener != null) {
                                                    listener.onLoaded(buyerInfoData);
                                                }

                                            } catch (JSONException e) {
                                                // Parse errors in the profile reply are only
                                                // printed; buyerInfoData then holds a partly filled
                                                // object that is never delivered.
                                                e.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onFailure(String error) {
                                        }
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } catch (JSONException e) {
                            // Catches failures while reading the time reply or building the second
                            // body; in either case no profile request is sent.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(String error) {
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
