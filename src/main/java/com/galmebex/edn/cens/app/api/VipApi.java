/*
 * Loads a supplier's VIP page data through two chained POST requests and hands it to the listener
 * as one Homepage object. getVip fetches the server time, builds an encrypted buyer id from it,
 * and posts that id with the supplier id and the current language to the VIP endpoint. The reply
 * is parsed section by section: the company and factory objects fill the detail and the shop, and
 * each array becomes a list of one of Homepage's nested types. The listener is called only after
 * the whole reply parses. A failed request, a non-OK time status or a JSON error produces no
 * callback.
 */
package com.galmebex.edn.cens.app.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galmebex.edn.cens.app.AppConfig.LanguageConfig;
import com.galmebex.edn.cens.app.model.Homepage;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipApi {
    private Context context;
    private VipListener listener;
    /**
     * Replaced by each parsed VIP reply; the listener receives this object.
     */
    private Homepage vipData;

    // Constructor: provide the external listener.
    public VipApi(Context context, VipListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * supId names the supplier whose page is loaded; isProgressVisible is passed to both requests.
     */
    public void getVip(String supId, boolean isProgressVisible) {
        // Fetch the server time first; it is needed to build the buyer id
        JSONObject data = new JSONObject();
        try {
            data.put("appId", "YOUR_APP_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The time request sends only the app id to the shared getTime endpoint.
        new JsonRequestTask(context, "https://api.trade-portal.example/v1/api/other/getTime.jsp", "POST", data, isProgressVisible, new JsonRequestTask.Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // Any status other than OK stops here, before the VIP request is sent.
                    if (!status.equals("OK")) {
                        return;
                    }

                    String time = jsonObject.getString("time");
                    // AppUtils derives the buyer id from this server time, so the id is built
                    // fresh on every call.
                    String buyId = AppUtils.getEncryptedBuyerId(context, time);
                    JSONObject jsonOutput = new JSONObject();
                    // The VIP request carries appId, buyId, supId and lang.
                    jsonOutput.put("appId", "YOUR_APP_ID");
                    jsonOutput.put("buyId", buyId);
                    jsonOutput.put("supId", supId);
                    // The language comes from LanguageConfig here, not from the lang_in_app
                    // preference that UpdatePasswordApi reads.
                    jsonOutput.put("lang",LanguageConfig.getLanguage());
                    new JsonRequestTask(context, "https://api.trade-portal.example/v1/api/vip/getvip.jsp", "POST", jsonOutput, isProgressVisible, new JsonRequestTask.Callback() {
                        @Override
                        public void onSuccess(String result) {
                            // vipData is assigned before parsing, so after a JSON error the field
                            // holds a partly filled object that is never delivered.
                            vipData = new Homepage();
                            try {
                                // access inside json data
                                final JSONObject jsonObject = new JSONObject(result);
                                // The fields cross over: status goes into code, statusText into
                                // message and appId into status. The log lines below read them
                                // back in that mapping.
                                vipData.setCode(jsonObject.getString("status"));
                                vipData.setMessage(jsonObject.getString("statusText"));
                                vipData.setStatus(jsonObject.getString("appId"));

                                // The detail is set even when company is absent, so vipData still
                                // gets a HomeDetail, with its fields unset.
                                Homepage.HomeDetail detail = new Homepage.HomeDetail();
                                vipData.setDetail(detail);
                                // access company inside json data
                                boolean isCompany = jsonObject.has("company");
                                if(isCompany) {
                                    // Once company is present, every field except website is
                                    // required; a missing one throws, and the whole reply is
                                    // dropped.
                                    JSONObject jsonCompany = jsonObject.getJSONObject("company");
                                    detail.setId(jsonCompany.getString("supId"));
                                    detail.setImageUrl(jsonCompany.getString("logo"));
                                    detail.setName(jsonCompany.getString("name"));
                                    detail.setAddress(jsonCompany.getString("address"));
                                    detail.setTelNo(jsonCompany.getString("telno"));
                                    detail.setFaxNo(jsonCompany.getString("faxno"));
                                    // The website list is created for each company even when
                                    // website is absent, which gives an empty list.
                                    ArrayList<String> website = new ArrayList<>();
                                    detail.setWebsites(website);

                                    // access websites inside json data inside a JSONArray
                                    boolean isWebsite = jsonCompany.has("website");
                                    if(isWebsite) {
                                        // Each website entry is an object, and only its url is
                                        // kept: two entries whose url values are a and b give the
                                        // list [a, b].
                                        JSONArray jsonWebsites = jsonCompany.getJSONArray("website");
                                        for (int j = 0; j < jsonWebsites.length(); j++) {
                                            JSONObject jsonWebsite = jsonWebsites.getJSONObject(j);
                                            website.add(jsonWebsite.getString("url"));
                                        }
                                    }
                                    // email, vip and isFollow are read after the websites with
                                    // getString, so they are required as well.
                                    detail.setEmail(jsonCompany.getString("email"));
                                    detail.setVip(jsonCompany.getString("vip"));
                                    detail.setIsFollow(jsonCompany.getString("isFollow"));
                                }

                                Homepage.HomeShop homeShop = new Homepage.HomeShop();
                                vipData.setShop(homeShop);
                                // access factory inside json data
                                boolean isFactory = jsonObject.has("Factory");
                                if(isFactory) {
                                    // The factory fills homeShop with the company's fields except
                                    // id, logo, vip and isFollow; all of them except website are
                                    // required.
                                    JSONObject jsonFactory = jsonObject.getJSONObject("Factory");
                                    homeShop.setName(jsonFactory.getString("name"));
                                    homeShop.setAddress(jsonFactory.getString("address"));
                                    homeShop.setTelNo(jsonFactory.getString("telno"));
                                    homeShop.setFaxNo(jsonFactory.getString("faxno"));
                                    ArrayList<String> website = new ArrayList<>();
                                    homeShop.setWebsites(website);

                                    // access websites inside json data inside a JSONArray
                                    boolean isWebsite = jsonFactory.has("website");
                                    if(isWebsite) {
                                        JSONArray jsonWebsites = jsonFactory.getJSONArray("website");
                                        for (int j = 0; j < jsonWebsites.length(); j++) {
                                            JSONObject jsonWebsite = jsonWebsites.getJSONObject(j);
                                            website.add(jsonWebsite.getString("url"));
                                        }
                                    }
                                    homeShop.setEmail(jsonFactory.getString("email"));
                                }

                                ArrayList<Homepage.HomeTag> tag = new ArrayList<>();
                                vipData.setTags(tag);
                                // access contactPerson inside json data
                                boolean isContactPerson = jsonObject.has("Contact_Person");
                                if(isContactPerson) {
                                    // Each contact becomes a HomeTag that holds only a name and a
                                    // job title.
                                    JSONArray jsonContactPeople = jsonObject.getJSONArray("Contact_Person");
                                    for (int k = 0; k < jsonContactPeople.length(); k++) {
                                        JSONObject jsonContactPerson = jsonContactPeople.getJSONObject(k);
                                        // The tag is added before its fields are set, but a
                                        // missing field aborts the whole reply, so no partial tag
                                        // is delivered.
                                        Homepage.HomeTag tagInfo = new Homepage.HomeTag();
                                        tag.add(tagInfo);
                                        tagInfo.setContactName(jsonContactPerson.getString("contactName"));
                                        tagInfo.setJobTitle(jsonContactPerson.getString("jobTitle"));
                                    }
                                }

                                // company_profile and globalpass are read without a has check, so
                                // a reply missing either one is dropped entirely.
                                vipData.setVersion(jsonObject.getString("company_profile"));

                                ArrayList<Homepage.HomeSection> section = new ArrayList<>();
                                vipData.setSections(section);
                                // access Product_Category inside json data
                                boolean isProductCategory = jsonObject.has("Product_category");
                                if(isProductCategory) {
                                    // Each category becomes a HomeSection; cat_count is kept as
                                    // the server's string and is not parsed to a number.
                                    JSONArray jsonProductCategories = jsonObject.getJSONArray("Product_category");
                                    for (int l = 0; l < jsonProductCategories.length(); l++) {
                                        JSONObject jsonProductCategory = jsonProductCategories.getJSONObject(l);
                                        Homepage.HomeSection sectionInfo = new Homepage.HomeSection();
                                        section.add(sectionInfo);
                                        sectionInfo.setCatName(jsonProductCategory.getString("cat_name"));
                                        sectionInfo.setCatId(jsonProductCategory.getString("catId"));
                                        sectionInfo.setCatCount(jsonProductCategory.getString("cat_count"));
                                    }
                                }

                                ArrayList<Homepage.HomeEvent> event = new ArrayList<>();
                                vipData.setEvents(event);
                                // access product inside json data
                                boolean isProduct = jsonObject.has("product");
                                if(isProduct) {
                                    JSONArray jsonProducts = jsonObject.getJSONArray("product");
                                    // Products become HomeEvent items; catId is stored next to
                                    // prd_id and is the same key the section entries above carry.
                                    for (int m = 0; m < jsonProducts.length(); m++) {
                                        JSONObject jsonProduct = jsonProducts.getJSONObject(m);
                                        Homepage.HomeEvent eventInfo = new Homepage.HomeEvent();
                                        event.add(eventInfo);
                                        eventInfo.setCatId(jsonProduct.getString("catId"));
                                        // prd_id is stored as productId.
                                        eventInfo.setProductId(jsonProduct.getString("prd_id"));
                                        eventInfo.setProductName(jsonProduct.getString("product_name"));
                                        eventInfo.setPhoto(jsonProduct.getString("photo"));
                                        eventInfo.setModel(jsonProduct.getString("model"));
                                        eventInfo.setIsFollow(jsonProduct.getString("isFollow"));
                                    }
                                }

                                ArrayList<Homepage.HomeTopic> topic = new ArrayList<>();
                                vipData.setTopics(topic);
                                // access company_news inside json data
                                boolean isCompanyNews = jsonObject.has("company_news");
                                if(isCompanyNews) {
                                    JSONArray jsonCompanyNews = jsonObject.getJSONArray("company_news");
                                    // News items become HomeTopic entries, and all six news fields
                                    // are required for each item.
                                    for (int n = 0; n < jsonCompanyNews.length(); n++) {
                                        JSONObject jsonCompanyNew = jsonCompanyNews.getJSONObject(n);
                                        Homepage.HomeTopic topicInfo = new Homepage.HomeTopic();
                                        topic.add(topicInfo);
                                        topicInfo.setImage(jsonCompanyNew.getString("news_img"));
                                        topicInfo.setId(jsonCompanyNew.getString("news_id"));
                                        topicInfo.setTitle(jsonCompanyNew.getString("news_title"));
                                        topicInfo.setDate(jsonCompanyNew.getString("news_date"));
                                        topicInfo.setContent(jsonCompanyNew.getString("news_content"));
                                        topicInfo.setUrl(jsonCompanyNew.getString("news_url"));
                                    }
                                }

                                ArrayList<Homepage.HomeLink> link = new ArrayList<>();
                                vipData.setLinks(link);
                                // access video inside json data
                                boolean isVideo = jsonObject.has("video");
                                if(isVideo) {
                                    // Each video gives a HomeLink with its url and its
                                    // description.
                                    JSONArray jsonVideos = jsonObject.getJSONArray("video");
                                    for (int i1 = 0; i1 < jsonVideos.length(); i1++) {
                                        JSONObject jsonVideo = jsonVideos.getJSONObject(i1);
                                        Homepage.HomeLink linkInfo = new Homepage.HomeLink();
                                        link.add(linkInfo);
                                        linkInfo.setVideoUrl(jsonVideo.getString("video_url"));
                                        linkInfo.setVideoDesc(jsonVideo.getString("video_desc"));
                                    }
                                }

                                ArrayList<Homepage.HomeList> list = new ArrayList<>();
                                vipData.setLists(list);
                                // access adv inside json data
                                boolean isAdv = jsonObject.has("adv");
                                if(isAdv) {
                                    JSONArray jsonAdvs = jsonObject.getJSONArray("adv");
                                    // Each advert gets three fresh lists that are set on the
                                    // HomeList first; the loops below then append to them.
                                    for (int i1 = 0; i1 < jsonAdvs.length(); i1++) {
                                        JSONObject jsonAdv = jsonAdvs.getJSONObject(i1);
                                        Homepage.HomeList listInfo = new Homepage.HomeList();
                                        list.add(listInfo);
                                        ArrayList<String> url = new ArrayList<>();
                                        ArrayList<String> img = new ArrayList<>();
                                        ArrayList<String> ppic = new ArrayList<>();
                                        listInfo.setAdvUrls(url);
                                        listInfo.setPpicIds(ppic);
                                        listInfo.setAdvImages(img);

                                        // access adv insides inside json data inside JSONArrays
                                        boolean isAdvUrl = jsonAdv.has("adv_url");
                                        if(isAdvUrl) {
                                            // Unlike the website arrays, adv_url, PPIC_ID and
                                            // adv_img hold plain strings read by index. An advert
                                            // with two adv_url entries, one PPIC_ID and no adv_img
                                            // gives lists of sizes 2, 1 and 0.
                                            JSONArray jsonAdvUrl = jsonAdv.getJSONArray("adv_url");
                                            for (int j1 = 0; j1 < jsonAdvUrl.length(); j1++) {
                                                String advUrl = jsonAdvUrl.getString(j1);
                                                url.add(advUrl);
                                            }
                                        }

                                        boolean isPpicId = jsonAdv.has("PPIC_ID");
                                        if(isPpicId) {
                                            JSONArray jsonPpicId = jsonAdv.getJSONArray("PPIC_ID");
                                            for (int k1 = 0; k1 < jsonPpicId.length(); k1++) {
                                                String ppicId = jsonPpicId.getString(k1);
                                                ppic.add(ppicId);
                                            }
                                        }

                                        boolean isAdvImg = jsonAdv.has("adv_img");
                                        if(isAdvImg) {
                                            JSONArray jsonAdvImg = jsonAdv.getJSONArray("adv_img");
                                            for (int l1 = 0; l1 < jsonAdvImg.length(); l1++) {
                                                String advImg = jsonAdvImg.getString(l1);
                                                img.add(advImg);
                                            }
                                        }
                                        // pub_name and pub_version are required even when all
                                        // three arrays are absent.
                                        listInfo.setPubName(jsonAdv.getString("pub_name"));
                                        listInfo.setPubVersion(jsonAdv.getString("pub_version"));
                                    }
                                }

                                ArrayList<Homepage.HomeNews> news = new ArrayList<>();
                                vipData.setNewsList(news);
                                // access exhi inside json data
                                boolean isExhi = jsonObject.has("exhi");
                                if(isExhi) {
                                    JSONArray jsonExhis = jsonObject.getJSONArray("exhi");
                                    // Exhibitions become HomeNews entries; ed_id becomes edId, and
                                    // the start and end dates stay as the server's strings.
                                    for (int i1 = 0; i1 < jsonExhis.length(); i1++) {
                                        JSONObject jsonExhi = jsonExhis.getJSONObject(i1);
                                        Homepage.HomeNews newsInfo = new Homepage.HomeNews();
                                        news.add(newsInfo);
                                        newsInfo.setEdId(jsonExhi.getString("ed_id"));
                                        newsInfo.setExhiName(jsonExhi.getString("exhi_name"));
                                        newsInfo.setStartDate(jsonExhi.getString("exhi_startdate"));
                                        newsInfo.setEndDate(jsonExhi.getString("exhi_enddate"));
                                        newsInfo.setCountry(jsonExhi.getString("country"));
                                        newsInfo.setBooth(jsonExhi.getString("booth"));
                                    }
                                }

                                // globalpass is stored in the timestamp field.
                                vipData.setTimestamp(jsonObject.getString("globalpass"));
                                // Log the parsed VIP data
                                Log.d("GetVipJson", "getVipData: " + vipData);
                                // The log labels follow the JSON keys, so getStatus is logged as
                                // appId and getCode as status.
                                Log.d("GetVipJson", "getVipData.appId: " + vipData.getStatus());
                                Log.d("GetVipJson", "getVipData.status: " + vipData.getCode());
                                Log.d("GetVipJson", "getVipData.statusText: " + vipData.getMessage());

                                Log.d("GetVipJson", "getVipData.companyProfile: " + vipData.getVersion());

                                Log.d("GetVipJson", "getVipData.globalPass: " + vipData.getTimestamp());

                                // Reached only when every required key above has parsed, so the
                                // listener never sees a half-filled object.
                                if (listener != null) {
                                    listener.onVipResult(vipData);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String error) {

                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
