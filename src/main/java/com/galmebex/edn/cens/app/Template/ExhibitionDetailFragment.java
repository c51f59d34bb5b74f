/*
 * Shows one exhibition's details in a WebView by filling in an HTML template passed in as a
 * fragment argument. onCreateView sets up the WebView, reads the arguments and label strings, then
 * starts an ExhibitionRequest with this fragment as listener. onExhibitionLoaded copies the
 * response body into member fields and calls renderHtml, which replaces four comment markers in
 * the template with generated sections and loads the result with the asset folder as base URL.
 * Response values are HTML-escaped before insertion, and link targets are also JS-escaped. The
 * page's links call exhiOpenOuterLink, and page script reaches Java through ExhibitionJsInterface,
 * exposed as "ExhiDetail", which records an analytics page view and opens the link in an in-app
 * browser.
 */
package com.galmebex.edn.cens.app.Template;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.api.ExhibitionListener;
import com.galmebex.edn.cens.app.api.ExhibitionRequest;
import com.galmebex.edn.cens.app.model.ExhibitionResponse;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;

import java.util.List;

public class ExhibitionDetailFragment extends Fragment implements ExhibitionListener {

    private String exhibitionId = "";
    /**
     * The full HTML template text, taken from the "html_template" argument (the alias parameter of
     * newInstance); renderHtml fills its marker comments.
     */
    private String htmlTemplate = "";
    private WebView webView;
    /**
     * Stays null until onExhibitionLoaded runs; the build methods and openOuterLink dereference it
     * without a check.
     */
    private ExhibitionResponse detail;
    private ExhibitionRequest presenter;

    /**
     * Resource strings placed in front of each product's booth, contact and name values in
     * buildProductsHtml.
     */
    private String bathNoLabel;
    private String contactLabel;
    private String productNameLabel;
    /**
     * These fields are filled in onExhibitionLoaded from body getters whose names differ from the
     * field names, for example imageUrl from getSummary and startDate from getCurrency. The
     * mapping there decides what each field holds.
     */
    private String boothLocation = "";
    private String title = "";
    private String imageUrl= "";
    private String boothNumber= "";
    private List<String> tags;
    private String officialWebsite;
    private String contactInfo= "";
    private String startDate= "";
    private String endDate= "";
    private List<String> photoUrls;
    private List<ExhibitionResponse.RecordBody.RecordMedia> magazines;
    private List<ExhibitionResponse.RecordBody.RecordStats> productList;
    /**
     * The keys "exh_id" and "html_template" must match the ones readArguments reads back.
     */
    public static ExhibitionDetailFragment newInstance(String id, String alias) {
        ExhibitionDetailFragment fragment = new ExhibitionDetailFragment();
        Bundle args = new Bundle();
        args.putString("exh_id", id);
        args.putString("html_template", alias);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exhibition_detail, container, false);

        // The order matters: the WebView and the template must both exist before the request
        // starts, because the load callback renders the template straight into webView.
        initWebView(rootView);
        readArguments();
        loadExhibitionDetail();

        return rootView;
    }

    private void initWebView(View rootView) {
        webView = (WebView) rootView.findViewById(R.id.fragment_webview);
        webView.setSelected(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        // JavaScript is needed for the onclick handlers in the generated links; file-URL cross
        // access stays disabled.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // The interface object keeps the context current at creation time, and page script reaches
        // it under the name "ExhiDetail".
        webView.addJavascriptInterface(new ExhibitionJsInterface(getContext()), "ExhiDetail");
    }

    private void readArguments() {
        exhibitionId = getArguments().getString("exh_id");
        htmlTemplate = getArguments().getString("html_template");
        // The labels are resolved once here and later concatenated into the HTML without escaping,
        // unlike the response values.
        bathNoLabel = getResources().getString(R.string.bathno);
        contactLabel = getResources().getString(R.string.contact_4);
        productNameLabel = getResources().getString(R.string.product_name);
    }

    private void loadExhibitionDetail() {
        // Skips the request if the fragment is not attached, since getContext would then be null.
        if (!isAdded()) {
            return;
        }

        presenter = new ExhibitionRequest(getContext(), this);
        presenter.fetchExhibition(exhibitionId, true);
    }

    @Override
    public void onExhibitionLoaded(Object object) {
        detail = (ExhibitionResponse) object;
        title = detail.getBody().getSubtitle();
        boothLocation = detail.getBody().getPrice();
        imageUrl = detail.getBody().getSummary();
        boothNumber = detail.getBody().getRating();
        tags=detail.getBody().getTags();
        officialWebsite=detail.getBody().getStartTime();
        contactInfo=detail.getBody().getLocation();
        startDate=detail.getBody().getCurrency();
        endDate=detail.getBody().getDiscount();
        photoUrls=detail.getBody().getCategories();
        magazines=detail.getBody().getMedia();
        productList=detail.getBody().getStats() ;
        photoUrls=detail.getBody().getCategories();
        renderHtml();
    }

    private void renderHtml() {

        // String.replace substitutes every occurrence of a marker. A marker missing from the
        // template drops its section, and a section built as "" simply removes its marker.
        String html = htmlTemplate
                .replace("<!--Trade Show-->", buildHeaderHtml())
                .replace("<!--E-Magazines-->", buildMagazinesHtml())
                .replace("<!--Trade Show Product Info-->", buildProductsHtml())
                .replace("<!--Trade Show Photos-->", buildPhotosHtml());

        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }
    /**
     * String.valueOf turns null into the text "null" instead of throwing, so missing values render
     * as that word.
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }
    /**
     * For text placed inside a quoted JS string within an onclick attribute. Backslashes are
     * escaped first so the escapes added after them are not doubled. Example: a'b becomes a\'b and
     * then a\&#39;b after htmlEncode. The browser decodes the entity back to a\'b, which
     * JavaScript reads as the string a'b.
     */
    private static String escapeJsArgument(Object value) {
        String s = String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\r", "\\r")
                .replace("\n", "\\n");
        return TextUtils.htmlEncode(s);
    }
    private CharSequence buildHeaderHtml(){
        // A relative asset path, used when the response gives an empty image URL.
        String alternImageUrl="img/img_product_placeholder.png";
        if(!imageUrl.equals("")){
            alternImageUrl=imageUrl;
        }
        String sb = "<div class=\"tradeshowhead\">" +
                "<div class=\"overhidden\">" +
                "<div class=\"tradeimgbox\">" +
                "<img src=\""+escapeHtml(alternImageUrl)+"\" alt=\"Trade Show Img\">" +
                "</div>" +
                "<div class=\"title\">" +
                "<h2>"+escapeHtml(title)+"</h2>" +
                "</div>" +
                "</div>" +
                "<div>" +
                "<ul>" +
                "<li class=\"disblock\">"+
                "<li class=\"disinline\">" +
                "<span class=\"width16\"><img src=\"img/icon_clock.svg\" alt=\"Date Icon\"></span>" +
                "<span class=\"lipsiztxt\">"+
                escapeHtml(startDate)+"-"+escapeHtml(endDate)
                +"</span>"+
                "</li>"+
                "</li>"+
                "<li class=\"disblock\">" +
                "<li class=\"disinlineflex disflex\">" +
                "<span class=\"width16\"><img src=\"img/icon_target.svg\" alt=\"Target Icon\"></span>" +
                "<span class=\"lipsiztxt\">"+escapeHtml(boothLocation)+"</span>" +
                "</li>"+
                "</li>"+
                "<li class=\"disblock marginleft16\">" +
                "<p class=\"lipsiztxt\">CENS Booth："+escapeHtml(boothNumber)+"</p>" +
                "</li>"+
                "<li class=\"disblock marginleft16\">" +
                "<p class=\"lipsiztxt bluetext\"><a href=\"#\" onclick=\"javascript:exhiOpenOuterLink('"+escapeJsArgument(officialWebsite)+"')\">Official Website</a></p>"+
                "</li>"+
                "<li class=\"disblock marginleft16\">";
        // Tags are read again from detail rather than from the tags field; each tag becomes a
        // button with no link target.
        StringBuffer sbufStrabHtml=new StringBuffer();
        sbufStrabHtml.append(sb);
        for(int i = 0; i < detail.getBody().getTags().size(); i++) {
            sbufStrabHtml.append("<a href=\"#\"><button class=\"showtag\">"+escapeHtml(detail.getBody().getTags().get(i))+"</button></a>");
        }
        sbufStrabHtml.append("</li>" +
                             "</ul>"+
                             "</div>" +
                             "</div>");
        return sbufStrabHtml.toString();
    }
    private CharSequence buildMagazinesHtml(){
        // With no media the section is "" and its marker disappears from the page. The loop is
        // bounded by getMedia().size() but reads the magazines field, and both come from the same
        // body.
        if (detail.getBody().getMedia().size() > 0) {
            StringBuffer sbufStrabHtml=new StringBuffer();
            sbufStrabHtml.append("\t<div class=\"emagazines marginbottom8\">"+
                                 "<div class=\"margintop16 marginbottom6\">"+
                                    "<h2>CENS E-Magazines</h2>"+
                                    "</div>"+
                                 "<div class=\"emagazinescontent\">");
            for(int i=0;i<detail.getBody().getMedia().size();i++){
                String imgUrl="img/img_product_placeholder.png";
                if(!magazines.get(i).getImageUrl().equals("")){
                    imgUrl=magazines.get(i).getImageUrl();
                }
                String sb=                         "<div class=\"magazinesbox\">" +
                        "<div class=\"magazinesimg\">" +
                        "<img src=\""+escapeHtml(imgUrl)+"\" alt=\"Emagazines Photo\">" +
                        "</div>"+
                        "<div class=\"magazinestext\">"+
                        "<p>"+escapeHtml(magazines.get(i).getTitle())+"</p>"+
                        "<p><img src=\"img/icon_clock.svg\" alt=\"Date Icon\">"+escapeHtml(magazines.get(i).getDateFrom())+"-"+escapeHtml(magazines.get(i).getDateTo())+"Edition</p>"+
                        "<p><span class=\"JQellipsis2 defdeepgraytxt\">"+escapeHtml(magazines.get(i).getDescription())+"</span>"+
                        "<div><a class=\"esiztxt\" href=\"#\" onclick=\"javascript:exhiOpenOuterLink('"+escapeJsArgument(magazines.get(i).getCaption())+"')\">View Book</a></div>"+
                        "</p>"+
                        "</div>"+
                        "</div>";
                sbufStrabHtml.append(sb);
                // The separator goes only between entries: with three magazines it follows items 0
                // and 1, never the last one.
                if (detail.getBody().getMedia().size() - 1 != i) {
                    sbufStrabHtml.append("<hr/>");
                }
            }
            sbufStrabHtml.append("</div>"+
                                 "</div>");
            return sbufStrabHtml.toString();
        }
        return "";
    }
    private CharSequence buildProductsHtml(){
        // Each product adds three labelled spans, a description and an image, followed by <hr/>,
        // including after the last product. An empty list returns "".
        if(productList.size()>0) {
            StringBuffer sb = new StringBuffer();
            sb.append("<div class=\"tradeshowproduct marginbottom8\">" +
                    "<div class=\"margintop24 marginbottom6\"><h2>Trade Show Product Info</h2></div>" +
                    "<ul class=\"productspecul paddingbottom8\">");
            for (int i = 0; i < productList.size(); i++) {
                String imgUrl = "img/img_product_placeholder.png";
                if (!productList.get(i).getImageUrl().equals("")) {
                    imgUrl = productList.get(i).getImageUrl();
                }
                sb.append("<li>" +
                        "<span class=\"spanli defpsiztxt defdeepgraytxt\">" + bathNoLabel + escapeHtml(productList.get(i).getBoothNo()) + "</span>" +
                        "</li>" +
                        "<li>" +
                        "<span class=\"spanli defpsiztxt defdeepgraytxt\">" + contactLabel + escapeHtml(productList.get(i).getContact()) + "</span>" +
                        "</li>" +
                        "<li>" +
                        "<span class=\"spanli defpsiztxt defdeepgraytxt\">" + productNameLabel + escapeHtml(productList.get(i).getProductName()) + "</span>" +
                        "</li>" +
                        "</ul>" +
                        "<p class=\"marginbottom24\">" + escapeHtml(productList.get(i).getDescription()) + "</p>" +
                        "<img class=\"showimg\" src=\"" + escapeHtml(imgUrl) + "\" alt=\"Trade Show Product Photo\">" +
                        "</div>"
                        + "<hr/>"
                );
            }
            return sb.toString();
        }
        return "";
    }
    private CharSequence buildPhotosHtml(){
        // Each category string is used as an image URL, one img per entry; an empty list returns
        // "".
        if(photoUrls.size()>0){
            StringBuffer sb=new StringBuffer();
            sb.append("<div class=\"showphoto marginbottom8\">" +
                    "<div class=\"margintop24 marginbottom6\"><h2>Trade Show Photos</h2></div>");
            for(int i=0;i<photoUrls.size();i++){
                sb.append("<img class=\"showimg\"  src=\""+escapeHtml(photoUrls.get(i))+"\" alt=\"Trade Show Photo\">");
            }
            sb.append("</div>");
            return sb.toString();
        }
        return "";
    }
    private class ExhibitionJsInterface {

        private Context context;
        private boolean opened = false;

        public ExhibitionJsInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void toastMessage(String message) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        /**
         * 開啟 InApp Browser
         */
        @JavascriptInterface
        public void openOuterLink(String message) {
            // Returns if the fragment has been detached before the page link is clicked.
            if (!isAdded()) {
                return;
            }

            InAppBrowserActivity.BrowserParams options =
                    new InAppBrowserActivity.BrowserParams();
            options.setShareEnabled(false);

            // A URL equal to any media caption is labelled as an e-magazine, and anything else as
            // the official website. So if the official website URL also appears as a caption, it
            // is counted as a magazine.
            String clickLabelName = null;
            // Falls back to AppConfig.LanguageConfig.DEFAULT_LANGUAGE when no language preference
            // is stored.
            String lang_in_app = AppUtils.getPref(context,"lang_in_app",AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
            // Requires the response body to have a non-null owner.
            String supplier = detail.getBody().getOwner().getName();
            String reportYear = detail.getBody().getCurrency();
            String exhiName = detail.getBody().getSubtitle();
            for(int i=0;i<detail.getBody().getMedia().size();i++){
                if(message.equals(detail.getBody().getMedia().get(i).getCaption())){
                    clickLabelName="CENS_E-Magazines";
                    break;
                }
            }
            if(clickLabelName==null){
                clickLabelName="Official_Website";
            }
            switch (clickLabelName){
                case "CENS_E-Magazines":
                    Log.d("JavaScriptInterface","雜誌");
                    // The page path takes the form lang/線上展覽/電子雜誌/supplier-reportYear/exhiName,
                    // where reportYear is the same getCurrency value that the header shows as its
                    // start date.
                    AnalyticsTracker.trackPageView(context,lang_in_app+"/線上展覽/電子雜誌/"+supplier+"-"+reportYear+"/"+exhiName);
                    break;
                case "Official_Website":
                    Log.d("JavaScriptInterface","官網");
                    AnalyticsTracker.trackPageView(context,lang_in_app+"/線上展覽/官網/"+supplier+"-"+reportYear+"/"+exhiName);
                    break;
                // Never reached, because clickLabelName is always set to one of the two cases
                // above.
                default:
                    break;
            }
            // The URL from the page opens in the in-app browser with sharing turned off.
            InAppBrowserActivity.start(
                    context, message, InAppBrowserActivity.defaultColor, options);
        }
    }
}
