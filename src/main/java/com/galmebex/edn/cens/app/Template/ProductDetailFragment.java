/*
 * Shows one product's details by fetching product data, building HTML fragments from it, splicing
 * them into an HTML template string and loading the result into a WebView. The page's JavaScript
 * calls back into Java through JsBridge, registered as PrdDetail. onCreateView prepares the
 * WebView and reads the arguments, and each onResume starts a fetch. Its callback onProductLoaded
 * copies the data into fields, updates the host activity's header and renders the page. Bridge
 * methods check the stored user identity before opening inquiries, other pages or downloads, or
 * before sending follow and unfollow requests. The follow callbacks update the fields and call
 * page functions that swap the icons without re-rendering.
 */
package com.galmebex.edn.cens.app.Template;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galmebex.edn.cens.app.MessageView.InquiryToActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.api.DelFavoriteCallback;
import com.galmebex.edn.cens.app.api.DelFavoriteListener;
import com.galmebex.edn.cens.app.api.DelFavoriteRequest;
import com.galmebex.edn.cens.app.api.FavoriteInsertLoader;
import com.galmebex.edn.cens.app.api.FavoriteListener;
import com.galmebex.edn.cens.app.api.FavoriteResultListener;
import com.galmebex.edn.cens.app.api.ProductCallback;
import com.galmebex.edn.cens.app.api.ProductRequest;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.DelFavoriteResponse;
import com.galmebex.edn.cens.app.model.FollowResponse;
import com.galmebex.edn.cens.app.model.ProductData;
import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;

import java.util.List;

/**
 * ProductRequest reports to onProductLoaded. The company follow and unfollow requests report to
 * onFollowResult and onDelFavorite. Product-level follow requests use the separate callback fields
 * addFollowCallback and cancelFollowCallback, so the two kinds of result never share a handler.
 */
public class ProductDetailFragment extends android.support.v4.app.Fragment implements FavoriteListener, ProductCallback, DelFavoriteListener {
    private final String followIdPrefix = "add2RelatedRrdFollow";

    /**
     * readArguments overwrites both values. htmlTemplate stays the raw page with its placeholder
     * comments and is never modified, so replaceProductFragment can pass it unchanged to the
     * fragment for a related product.
     */
    private String prdId = "", htmlTemplate = "";
    /**
     * When true, the bridge's navigation methods do nothing: replaceProductFragment,
     * openCompanyWebView, openExhiWebView and downloadFile. replaceProductFragment always creates
     * the next fragment with false.
     */
    private boolean stopLinkOthers = false;
    /**
     * These are localized labels loaded in readArguments and written into the HTML without
     * escaping, unlike the product values.
     */
    private String modelName, materialName, color, optionThreeName, optionFourName, optionSixName, fobPortName;
    /**
     * The position of each item in this list is the index i written into the generated onclick
     * handlers. sendChagnePrdFollowStatus and both product follow callbacks use that index to read
     * and update the flag, so the list must keep its order between rendering and the callbacks.
     */
    private List<ProductData.ProductDetail.RelatedProduct> relatedProductss;
    private List<ProductData.ProductDetail.ExhibitInfo> exhibitsInfo;
    private List<String> downloadFileUrl;
    private WebView webView;
    private ProductRequest loader;

    /**
     * These values are copied from the last loaded product and read by the HTML builders.
     * headerVisible comes from the detail's follow flag and drives updateHeader. Any value other
     * than "1", including the initial empty string, means not following.
     */
    private String headerVisible = "", productImageUrl = "", specsDescription = "", productTitle = "", modelValue = "", materialValue = "",
            colorValue = "", optionThreeValue = "", optionFourValue = "", fobPortValue = "", optionSixValue = "";

    private String companyLogoUrl = "", companyName = "";
    /**
     * This is the company's raw follow flag. Only "1" counts as followed.
     */
    private String followFlag = "0";
    /**
     * This flag decides whether a tap on the company icon follows or unfollows. onProductLoaded
     * sets it, and the company follow callbacks flip it. buildCompanyInquiry also reads it to pick
     * the initial icon.
     */
    private boolean isCompanyFollow = false;
    private ProductData productData;
    /**
     * This id is written into the company follow handler, used as the target of inquiry2Company
     * and passed as an extra by openCompanyWebView.
     */
    private String supId = "";


    /**
     * The factory stores the values in an argument Bundle under the keys that readArguments reads
     * back. Fragments built any other way have no arguments.
     */
    public static ProductDetailFragment newInstance(String prdId, String htmlTemplate, boolean stopLinkOthers) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putString("prd_id", prdId);
        args.putString("html_template", htmlTemplate);
        args.putBoolean("is_stop_link_others", stopLinkOthers);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_detail, container, false);
        // The bridge is attached here, before any page is loaded, so PrdDetail already exists when
        // the rendered HTML's handlers run.
        initWebView(view);
        // The fragment is attached at this point, which getResources needs for the label lookups.
        readArguments();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The product is fetched again on every resume. Returning to the fragment therefore
        // re-renders the page from server values and discards any icon changes made only in the
        // page.
        loadProduct();
    }

    private void initWebView(View view) {
        webView = (WebView) view.findViewById(R.id.fragment_webview);
        webView.setSelected(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        // JavaScript is required because every interaction in the generated HTML is an onclick
        // handler that calls a template function or PrdDetail.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // The name "PrdDetail" must match the prefix used in the onclick attributes built by
        // buildCompanyInquiry and buildRelatedProducts. The bridge keeps the context it receives
        // here.
        webView.addJavascriptInterface(new JsBridge(getContext()), "PrdDetail");
        webView.setWebChromeClient(new WebChromeClient());
    }

    private void readArguments() {
        // getArguments() is null unless the fragment came from newInstance, and this line would
        // then throw.
        prdId = getArguments().getString("prd_id");
        htmlTemplate = getArguments().getString("html_template");
        stopLinkOthers = getArguments().getBoolean("is_stop_link_others");
        modelName = getResources().getString(R.string.model);
        materialName = getResources().getString(R.string.material);
        color = getResources().getString(R.string.color);
        optionThreeName = getResources().getString(R.string.inq_opt_3);
        optionFourName = getResources().getString(R.string.inq_opt_4);
        fobPortName = getResources().getString(R.string.delivery_fob_port);
        optionSixName = getResources().getString(R.string.inq_opt_6);
    }

    private void loadProduct() {
        // The fetch is skipped when the fragment is detached, because getContext() would then have
        // no context to give the request.
        if (isAdded()) {

            // A new request is built for each load, and its result arrives in onProductLoaded
            // through this fragment's ProductCallback.
            loader = new ProductRequest(getContext(), this);
            loader.fetchProduct(prdId, true);

        }
    }


    @Override
    public void onProductLoaded(Object data) {
        // The cast assumes ProductRequest always delivers ProductData. getDetail() and
        // getCompany() must be non-null, otherwise the lines below throw.
        productData = (ProductData) data;

        // This flag comes from the product detail's own follow flag, while the company follow
        // state below comes from getCompany().
        headerVisible = productData.getDetail().getIsFollow();
        productImageUrl = productData.getDetail().getPictureUrl();
        specsDescription = productData.getDetail().getDetail();
        productTitle = productData.getDetail().getName();
        modelValue = productData.getDetail().getModel();
        materialValue = productData.getDetail().getMaterial();
        colorValue = productData.getDetail().getColor();
        optionThreeValue = productData.getDetail().getMinimumOrder();
        optionFourValue = productData.getDetail().getDeliveryLeadTime();
        fobPortValue = productData.getDetail().getDeliveryFobPort();
        optionSixValue = productData.getDetail().getPaymentCondition();
        relatedProductss = productData.getDetail().getRelatedProducts();
        exhibitsInfo = productData.getDetail().getExhibits();
        downloadFileUrl = productData.getDetail().getDownload();
        companyName = productData.getDetail().getCompany().getName();
        companyLogoUrl = productData.getDetail().getCompany().getLogo();
        supId = productData.getDetail().getCompany().getId();
        followFlag = productData.getDetail().getCompany().getIsFollow();
        // A null flag would throw here. For example, "1" sets true, while "0" or "" sets false.
        if (followFlag.equals("1")) {
            isCompanyFollow = true;
        } else {
            isCompanyFollow = false;
        }

        // The header is updated before rendering. Every field the builders read must be set above
        // this point.
        updateHeader();
        renderPage();
    }

    @Override
    public void onFollowResult(Object data) {
        // The response object is not inspected, so any result marks the company as followed. This
        // differs from the product callbacks, which check for status "OK".
        isCompanyFollow = true;
        // change2CompAddFollow must be defined by the template's script. It changes the icon in
        // place, so no re-render is needed.
        evaluateScript("javascript:change2CompAddFollow()");
    }

    @Override
    public void onDelFavorite(Object data) {
        // As with following, any delete result flips the state, and the next tap on the icon sends
        // a follow request.
        isCompanyFollow = false;
        evaluateScript("javascript:change2CompCancelFollow()");
    }

    private void updateHeader() {
        // The header changes only when the fragment is attached and hosted by WebViewActivity. For
        // example, "1" calls setFollowing(true), and any other value calls setFollowing(false).
        if (isAdded()) {
            if (getActivity() instanceof WebViewActivity) {
                if (headerVisible.equals("1")) {
                    ((WebViewActivity) getActivity()).setFollowing(true);
                } else {
                    ((WebViewActivity) getActivity()).setFollowing(false);
                }
            }
        }
    }

    private void renderPage() {
        // Every builder runs on each render, even when its placeholder is missing from the
        // template, in which case its output is simply dropped. String.replace swaps every copy of
        // a placeholder. The builders dereference the lists set in onProductLoaded, so this must
        // not run before a product has loaded.
        String html = htmlTemplate
                .replace("<!--product_image_url-->", buildProductImage())
                .replace("<!--Product inquiry-->", buildProductInquiry())
                .replace("<!--Company inquiry-->", buildCompanyInquiry())
                .replace("<!--Spec/descript-->", buildSpecs())
                .replace("<!--Related Products-->", buildRelatedProducts())
                .replace("<!--Show Calendar-->", buildExhibitions())
                .replace("<!--Download Files-->", buildDownloads());
        // The asset base URL makes relative paths such as img/follow.svg or img/icon_clock.svg
        // load from the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }


    private String buildProductImage() {
        // An empty URL falls back to the bundled placeholder image. The value is escaped because
        // it sits inside a double-quoted src attribute.
        return "<img class=\"imgsetting\"  src=\"" + escapeHtml(!productImageUrl.equals("") ? productImageUrl : "img/img_product_placeholder.png") + "\" alt=\"product photp\">";
    }

    private static String escapeHtml(Object value) {
        // String.valueOf turns null into the text "null", so a missing value appears on the page
        // as that word instead of throwing. htmlEncode escapes &, <, >, and both quote characters.
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    // Quotes a value for a single-quoted JavaScript string inside an HTML attribute.
    private static String escapeJsArg(Object value) {
        // JavaScript escaping is applied first and HTML encoding last, because the browser decodes
        // the attribute before the script parser reads it. For example, O'Neil becomes O\'Neil and
        // then O\&#39;Neil, so the script finally sees 'O\'Neil'.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003c"); break;
                case '>': sb.append("\\u003e"); break;
                // U+2028 and U+2029 end a line in older JavaScript string literals, so they are
                // written as escape sequences to keep the literal on one line.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return TextUtils.htmlEncode(sb.toString());
    }

    /**
     * This method builds the title and six label/value rows: model, material, color, the two
     * option rows, the FOB port and the last option row. Labels come from resources unescaped, and
     * every product value is escaped.
     */
    private String buildProductInquiry() {
        StringBuilder htmlTemplate = new StringBuilder();
        htmlTemplate.append("<div class=\"productinquery\">")
                .append("<h2>").append(escapeHtml(productTitle)).append("</h2>\n")
                .append("\t\t<ul class=\"productspecul paddingbottom8\">\n")
                .append("\t\t\t<li><span class=\"spanli defpsiztxt defdeepgraytxt boldtxt\">").append(modelName).append("</span>\n")
                .append("\t\t\t\t<span class=\"spanli defpsiztxt defdeepgraytxt\">").append(escapeHtml(modelValue)).append("</span></li>\n")
                .append("\t\t\t<li>\n")
                .append("\t\t\t\t<span class=\"spanli defpsiztxt defdeepgraytxt boldtxt\">").append(materialName).append("</span> \n")
                .append("\t\t\t\t<span class=\"spanli defpsiztxt defdeepgraytxt\">").append(escapeHtml(materialValue)).append("</span></li>\n")
                .append("\t\t\t<li>\n")
                .append("\t\t\t\t<span class=\"spanli defpsiztxt defdeepgraytxt boldtxt\">").append(color).append("</span>\n")
                .append("\t\t\t\t<span class=\"spanli defpsiztxt defdeepgraytxt\">").append(escapeHtml(colorValue)).append("</span></li>\n")
                .append("\t\t\t<li>\n")
                .append("\t\t\t\t<span class=\"spanli defpsiztxt defdeepgraytxt boldtxt\">").append(optionThreeName).append("</span>\n")
                .append("\t\t\t\t<span class=\"spanli defpsiztxt defdeepgraytxt\">").append(escapeHtml(optionThreeValue)).append("</span></li>\n")
                .append("\t\t\t<li>\n")
                .append("\t\t\t\t<span class=\"spanli defpsiztxt defdeepgraytxt boldtxt\">").append(optionFourName).append("</span>\n")
                .append("\t\t\t\t<span class=\"spanli defpsiztxt defdeepgraytxt\">").append(escapeHtml(optionFourValue)).append("</span></li>\n")
                .append("\t\t\t<li>\n")
                .append("\t\t\t\t<span class=\"spanli defpsiztxt defdeepgraytxt boldtxt\">").append(fobPortName).append("</span>\n")
                .append("\t\t\t\t<span class=\"spanli defpsiztxt defdeepgraytxt\">").append(escapeHtml(fobPortValue)).append("</span></li>\n")
                .append("\t\t\t<li>\n")
                .append("\t\t\t\t<span class=\"spanli defpsiztxt defdeepgraytxt boldtxt\">").append(optionSixName).append("</span>\n")
                .append("\t\t\t\t<span class=\"spanli defpsiztxt defdeepgraytxt\">").append(escapeHtml(optionSixValue)).append("</span></li>\n")
                .append("\t\t</ul>");
        return htmlTemplate.toString();
    }

    private CharSequence buildCompanyInquiry() {
        StringBuilder htmlTemplate = new StringBuilder();
        // True selects follow.svg and false selects following.svg. buildRelatedProducts uses the
        // same mapping for a flag of "1".
        String imgSource = isCompanyFollow ? "img/follow.svg" : "img/following.svg";
        // The logo falls back to the placeholder when empty. The logo and the inquiry button call
        // the template functions prdOpenCompanyWebView and prdInquiry2Company. The icon's span
        // calls PrdDetail.sendChagneCompFollowStatus directly with the JS-escaped supId. The img
        // id add2CompFollow is what the page's change2Comp functions swap.
        htmlTemplate.append("<div class=\"cominquiry\"><a href=\"#\" onclick=\"javascript:prdOpenCompanyWebView()\"><div class=\"logoco\"><img src=\"" + escapeHtml(!companyLogoUrl.equals("") ? companyLogoUrl : "img/img_product_placeholder.png") + "\" alt=\"Company Logo\"></div>")
                .append("<div class=\"title marginbottom16\"><h2>" + escapeHtml(companyName) + "</h2></div>")
                .append("</a>")
                .append("<div class=\"btnright cf\">")
                .append("<a href=\"#\" onclick=\"javascript:prdInquiry2Company()\"><button class=\"btnstyle\" type=\"button\">inquiry</button></a>")
                .append("<span class=\"add2Followbox\" class=\"group keyword\"  onclick=\"PrdDetail.sendChagneCompFollowStatus('" + escapeJsArg(supId) + "')\">")
                .append("\n\t\t\t\t<img class=\"add2Followimg\" id=\"add2CompFollow\" src=\"" + imgSource + "\">")
                .append("</span></div>")
                .append("</div></div>");
        return htmlTemplate.toString();
    }


    private CharSequence buildSpecs() {
        // The description is HTML-escaped, so any markup in it shows as literal text inside the
        // span, and its line breaks collapse as ordinary HTML whitespace.
        String htmlTemplate = "<div class=\"content\"><div class=\"description margintop16 marginbottom8\"><h2>Specifications / Descriptions</h2>" +
                "<ul class=\"specul\"><li><span class=\"spanli psiztxt\">" + escapeHtml(specsDescription) + "</span></li></div>";
        return htmlTemplate;
    }

    private CharSequence buildRelatedProducts() {
        // An empty list returns "", so the placeholder is removed and no section appears. A null
        // list would throw.
        if (relatedProductss.size() > 0) {
            StringBuffer htmlTemplate = new StringBuffer();
            String imgSource = "";
            htmlTemplate.append("\t<!--Related Products start-->\n")
                    .append("\t<div class=\"relatedproducts marginbottom8\">\n")
                    .append("\t\t<div class=\"marginright16 marginleft16 margintop16\"><h2>Related Products</h2></div>\n")
                    .append("\t\t<div class=\"relatedproductcontent\">\t\t\n");
            for (int i = 0; i < relatedProductss.size(); i++) {

                // Only a flag of "1" shows follow.svg. A null flag would throw.
                imgSource = relatedProductss.get(i).getFollowFlag().equals("1") ? "img/follow.svg" : "img/following.svg";
                String productId = relatedProductss.get(i).getProductId();
                // The element id is the prefix plus the list index, so the third product gets
                // add2RelatedRrdFollow2. This id travels through the bridge and the request into
                // change2PrdAddFollow or change2PrdCancelFollow, which use it to find the icon to
                // swap.
                String addid = "add2RelatedRrdFollow" + i;
                // Each card has three handlers: the image and text area calls
                // prdReplacePrdFragment with the product id, the button calls prdInquiry2Product,
                // and the icon span calls the bridge with the product id, the index and the
                // element id.
                htmlTemplate.append("\t\t\t<div class=\"relatedproductsbox disflex curpointer\" >\n")
                        .append("\t\t\t\t<div class=\"marginzboxsiz\" >\n")
                        .append("\t\t\t\t\t<div onclick=\"javascript:prdReplacePrdFragment('" + escapeJsArg(relatedProductss.get(i).getProductId()) + "')\">\n")
                        .append("\t\t\t\t\t\t<span class=\"margintop12\">\n")
                        .append("\t\t\t\t\t\t\t<div class=\"imgbox\">\n")
                        .append("\t\t\t\t\t\t\t\t<img class=\"relatprodsimg\"  src=\"img/img_productsbg.jpg\" alt=\"Products Photo\"><!-- 這張是墊底的白背景圖定要保留才不會造成卡片瀑布流 -->\n")
                        .append("\t\t\t\t\t\t\t\t<img class=\"mineimg\" src=\"" + escapeHtml(relatedProductss.get(i).getPictureUrl()) + "\" alt=\"\">\n")
                        .append("\t\t\t\t\t\t\t</div>\n")
                        .append("\t\t\t\t\t\t</span>\n")
                        .append("\t\t\t\t\t\t<div class=\"paddingtlr8\">\n")
                        .append("\t\t\t\t\t\t\t<h3 class=\"psiztxt boldtxt height42\">" + escapeHtml(relatedProductss.get(i).getName()) + "</h3>\n")
                        .append("\t\t\t\t\t\t\t<h6 class=\"deepgraytxt\">" + modelName + escapeHtml(relatedProductss.get(i).getModel()) + "</h6>\n")
                        .append("\t\t\t\t\t\t</div>\n")
                        .append("\t\t\t\t\t</div>\t\n")
                        .append("\t\t\t\t\t<div class=\"btnright cf\">\n")
                        .append("\t\t\t\t\t\t<a href=\"#\" onclick=\"javascript:prdInquiry2Product('" + escapeJsArg(relatedProductss.get(i).getProductId()) + "')\">\n")
                        .append("\t\t\t\t\t\t\t<button class=\"btnstyle\" type=\"button\">Inquery</button>\n")
                        .append("\t\t\t\t\t\t</a>\n")
                        .append("\t\t\t\t\t\t<span class=\"cancelFollowbox\" class=\"group keyword\" onclick=\"PrdDetail.sendChagnePrdFollowStatus('" + escapeJsArg(productId) + "'," + i + ",'" + addid + "')\">\n")
                        .append("\t\t\t\t\t\t\t\t<img class=\"add2Followimg\" id=\"" + addid + "\" src=\"" + imgSource + "\"> \n")
                        .append("\t\t\t\t\t\t</span>\n")
                        .append("\t\t\t\t\t</div>\t\t\n")
                        .append("\t\t\t\t</div>\n")
                        .append("\t\t\t</div>\n");
            }
            // These two lines close the content container and the section wrapper opened before
            // the loop.
            htmlTemplate.append("\t\t</div>\t\t\n")
                    .append("\t</div>\t");
            return htmlTemplate.toString();
        } else {
            return "";
        }
    }

    private CharSequence buildExhibitions() {
        // An empty list yields "" and removes the section.
        if (exhibitsInfo.size() > 0) {
            StringBuffer sbhtmlTemplate = new StringBuffer();
            sbhtmlTemplate.append("<section class=\"showcalender margintop12 marginbottom8\"><div class=\"margintop16 marginbottom6\"><h2>Show Calender</h2></div><div class=\"showcalenderbox\">\n");
            for (int i = 0; i < exhibitsInfo.size(); i++) {
                // Even indexes get the extra background class, so rows 0, 2 and 4 are shaded and
                // rows 1 and 3 are not. Each row calls prdOpenExhiWebView with the exhibition's
                // JS-escaped id. The dates and other text are HTML-escaped.
                sbhtmlTemplate.append("<div class=\"" + (i % 2 == 0 ? "showcalendertext showcalendertextbg" : "showcalendertext") + "\" onclick=\"javascript:prdOpenExhiWebView(" +
                        "'" + escapeJsArg(exhibitsInfo.get(i).getEdId()) + "')\"><p class=\"shownamepsiztxt\">" + escapeHtml(exhibitsInfo.get(i).getExhiName()) + "</p>" +
                        "<p class=\"showpsiztxt\"><img src=\"img/icon_clock.svg\" alt=\"Date Icon\">" + escapeHtml(exhibitsInfo.get(i).getExhiStartDate()) + "-" + escapeHtml(exhibitsInfo.get(i).getExhiEndDate()) + "</p>" +
                        "<p class=\"showpsiztxt\"><img src=\"img/icon_target.svg\" alt=\"Target Icon\">" + escapeHtml(exhibitsInfo.get(i).getCountry()) + "</p>" +
                        "<p class=\"showpsiztxt\">CENS Booth：" + escapeHtml(exhibitsInfo.get(i).getBooth()) + "</p></div>");
            }
            String htmlTemplate = sbhtmlTemplate.append("</div></section>").toString();
            return htmlTemplate;
        } else {
            return "";
        }

    }

    private CharSequence buildDownloads() {
        // An empty list yields "" and removes the section. Every link has the same fixed caption,
        // and only the URL passed to prdDownloadFile differs.
        if (downloadFileUrl.size() > 0) {
            StringBuffer htmlTemplate = new StringBuffer();
            htmlTemplate.append("<section class=\"downloadfile marginright16 marginleft16 margintop16\">")
                    .append("<div><h2>Download Files</h2></div>")
                    .append("<ul class=\"downlist\">");
            for (int i = 0; i < downloadFileUrl.size(); i++) {
                htmlTemplate.append("<li class=\"downlipsiztxt\"><a href=\"#\" onclick=\"javascript:prdDownloadFile('" + escapeJsArg(downloadFileUrl.get(i)) + "')\">download the file01</a></li>");
            }
            htmlTemplate.append("</ul>").append("</section>");
            return htmlTemplate.toString();
        } else {
            return "";
        }
    }

    // Exposed to the page's JavaScript as "PrdDetail".
    private class JsBridge {
        /**
         * This is the context from getContext() at the time initWebView ran. It is used to read
         * preferences, build dialogs and start activities.
         */
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void inquiry2Company() {
            // This is the gate shared by all four user-action methods. The identity preference
            // defaults to "visitor". A buyer with registration_status "1" proceeds, and any other
            // buyer sees the inquiry_not_advmember alert. A visitor sees not_login. A supplier is
            // handled below. Any other identity value does nothing at all.
            if (AppUtils.getPref(context, "identity", "visitor").equals("buyer")) {
                if (AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                    // The company inquiry targets the supId field from the last load, not a value
                    // passed from the page.
                    startInquiry("company", supId);
                } else {
                    new AlertDialog.Builder(context, R.style.CensThemeDialog)
                            .setTitle(R.string.alert)
                            .setMessage(context.getString(R.string.inquiry_not_advmember))
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            } else if (AppUtils.getPref(context, "identity", "visitor").equals("visitor")) {
                new AlertDialog.Builder(context, R.style.CensThemeDialog)
                        .setTitle(R.string.alert)
                        .setMessage(context.getString(R.string.not_login))
                        .setPositiveButton(R.string.ok, null)
                        .show();
            } else if (AppUtils.getPref(context, "identity", "visitor").equals("supplier")) {
                // A supplier is treated like a buyer when either buy_id or buy_account is
                // non-empty, and must then also have registration_status "1". A supplier with
                // neither value sees Supplier_inquiry_alert.
                if (!AppUtils.getPref(context, "buy_id", "").equals("") || !AppUtils.getPref(context, "buy_account", "").equals("")) {
                    if (AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                        startInquiry("company", supId);
                    } else {
                        new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                .setTitle(R.string.alert)
                                .setMessage(context.getString(R.string.inquiry_not_advmember))
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                } else {
                    new AlertDialog.Builder(context, R.style.CensThemeDialog)
                            .setTitle(R.string.alert)
                            .setMessage(context.getString(R.string.Supplier_inquiry_alert))
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            }


        }

        @JavascriptInterface
        public void inquiry2Product(String tempId) {
            if (AppUtils.getPref(context, "identity", "visitor").equals("buyer")) {
                if (AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                    startInquiry("product", tempId);
                } else {
                    new AlertDialog.Builder(context, R.style.CensThemeDialog)
                            .setTitle(R.string.alert)
                            .setMessage(context.getString(R.string.inquiry_not_advmember))
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            } else if (AppUtils.getPref(context, "identity", "visitor").equals("visitor")) {
                new AlertDialog.Builder(context, R.style.CensThemeDialog)
                        .setTitle(R.string.alert)
                        .setMessage(context.getString(R.string.not_login))
                        .setPositiveButton(R.string.ok, null)
                        .show();
            } else if (AppUtils.getPref(context, "identity", "visitor").equals("supplier")) {
                if (!AppUtils.getPref(context, "buy_id", "").equals("") || !AppUtils.getPref(context, "buy_account", "").equals("")) {
                    if (AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                        startInquiry("product", tempId);
                    } else {
                        new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                .setTitle(R.string.alert)
                                .setMessage(context.getString(R.string.inquiry_not_advmember))
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                } else{
                    new AlertDialog.Builder(context, R.style.CensThemeDialog)
                            .setTitle(R.string.alert)
                            .setMessage(context.getString(R.string.Supplier_inquiry_alert))
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            }

        }

        @JavascriptInterface
        public void sendChagneCompFollowStatus(String supplierId) {
            // After the identity gate, isCompanyFollow decides the direction. The stored state,
            // not the icon shown in the page, picks between unfollowCompany and followCompany.
            // supplierId is the value written into the handler at render time.
            if (AppUtils.getPref(context, "identity", "visitor").equals("buyer")) {
                if (AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                    if (isCompanyFollow) {
                        unfollowCompany(supplierId);
                    } else {
                        followCompany(supplierId);
                    }
                } else {
                    new AlertDialog.Builder(context, R.style.CensThemeDialog)
                            .setTitle(R.string.alert)
                            .setMessage(context.getString(R.string.inquiry_not_advmember))
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            } else if (AppUtils.getPref(context, "identity", "visitor").equals("visitor")) {
                new AlertDialog.Builder(context, R.style.CensThemeDialog)
                        .setTitle(R.string.alert)
                        .setMessage(context.getString(R.string.not_login))
                        .setPositiveButton(R.string.ok, null)
                        .show();
            } else if (AppUtils.getPref(context, "identity", "visitor").equals("supplier")) {
                if (!AppUtils.getPref(context, "buy_id", "").equals("") || !AppUtils.getPref(context, "buy_account", "").equals("")) {
                    if (AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                        if (isCompanyFollow) {
                            unfollowCompany(supplierId);
                        } else {
                            followCompany(supplierId);
                        }
                    } else {
                        new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                .setTitle(R.string.alert)
                                .setMessage(context.getString(R.string.inquiry_not_advmember))
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                } else {
                    new AlertDialog.Builder(context, R.style.CensThemeDialog)
                            .setTitle(R.string.alert)
                            .setMessage(context.getString(R.string.Supplier_inquiry_alert))
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            }
        }

        @JavascriptInterface
        public void sendChagnePrdFollowStatus(String productId, int i, String id) {
            // The index i comes from the rendered handler and points into relatedProductss. The
            // flag is read at tap time, so a flag of "1" triggers unfollowProduct and anything
            // else triggers followProduct. An index outside the list throws.
            if (AppUtils.getPref(context, "identity", "visitor").equals("buyer")) {
                if (AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                    if (relatedProductss.get(i).getFollowFlag().equals("1")) {
                        unfollowProduct(productId, i, id);
                    } else {
                        followProduct(productId, i, id);
                    }
                } else {
                    new AlertDialog.Builder(context, R.style.CensThemeDialog)
                            .setTitle(R.string.alert)
                            .setMessage(context.getString(R.string.inquiry_not_advmember))
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            } else if (AppUtils.getPref(context, "identity", "visitor").equals("visitor")) {
                new AlertDialog.Builder(context, R.style.CensThemeDialog)
                        .setTitle(R.string.alert)
                        .setMessage(context.getString(R.string.not_login))
                        .setPositiveButton(R.string.ok, null)
                        .show();
            } else if (AppUtils.getPref(context, "identity", "visitor").equals("supplier")) {
                if (!AppUtils.getPref(context, "buy_id", "").equals("") || !AppUtils.getPref(context, "buy_account", "").equals("")) {
                    if (AppUtils.getPref(context, "registration_status", "0").equals("1")) {
                        if (relatedProductss.get(i).getFollowFlag().equals("1")) {
                            unfollowProduct(productId, i, id);
                        } else {
                            followProduct(productId, i, id);
                        }
                    } else {
                        new AlertDialog.Builder(context, R.style.CensThemeDialog)
                                .setTitle(R.string.alert)
                                .setMessage(context.getString(R.string.inquiry_not_advmember))
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                } else {
                    new AlertDialog.Builder(context, R.style.CensThemeDialog)
                            .setTitle(R.string.alert)
                            .setMessage(context.getString(R.string.Supplier_inquiry_alert))
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            }
        }

        @JavascriptInterface
        public void replaceProductFragment(String tempProductId) {
            // The related product opens in a new fragment only inside WebViewActivity and when
            // linking is allowed. The id is pushed to the activity's history first. The new
            // fragment reuses the same template and always allows links.
            if (isAdded() && getActivity() instanceof WebViewActivity && !stopLinkOthers) {
                ((WebViewActivity) getActivity()).pushHistory(tempProductId);
                ProductDetailFragment fragment = ProductDetailFragment.newInstance(tempProductId, htmlTemplate, false);
                ((WebViewActivity) getActivity()).showFragment(fragment);
            }

        }

        @JavascriptInterface
        public void openCompanyWebView() {
            // A new WebViewActivity is started with the current supId and the company-detail
            // title.
            if (isAdded() && !stopLinkOthers) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("supId", supId);
                intent.putExtra("webview_title", context.getResources().getString(R.string.templete_company_detail));
                context.startActivity(intent);
            }
        }

        @JavascriptInterface
        public void openExhiWebView(String m_edid) {
            // The exhibition id from the row's handler is passed as the ed_id extra, along with
            // the exhibition-detail title.
            if (isAdded() && !stopLinkOthers) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("ed_id", m_edid);
                intent.putExtra("webview_title", context.getResources().getString(R.string.templete_exhibition_detail));
                context.startActivity(intent);
            }
        }

        @JavascriptInterface
        public void downloadFile(String fileUrl) {
            // The file URL opens in InAppBrowserActivity with the default color and sharing turned
            // off.
            if (isAdded() && !stopLinkOthers) {
                InAppBrowserActivity.BrowserParams opnt = new InAppBrowserActivity.BrowserParams();
                opnt.setShareEnabled(false);
                InAppBrowserActivity.start(context, fileUrl, InAppBrowserActivity.defaultColor, opnt);
            }

        }

        /**
         * The prdId parameter shadows the field. It holds a company id when inquiryType is
         * "company" and a product id when it is "product", and it is sent as product_company_id.
         */
        private void startInquiry(String inquiryType, String prdId) {
            if (isAdded()) {
                Intent intent = new Intent(context, InquiryToActivity.class);
                intent.putExtra("inquiry_type", inquiryType);
                intent.putExtra("product_company_id", prdId);
                // The from extra is a fixed source tag for InquiryToActivity.
                intent.putExtra("from", "最新產品-主頁");
                context.startActivity(intent);
            }
        }
    }

    private void evaluateScript(String script) {
        // The result value is ignored. The leading "javascript:" in the callers' scripts is parsed
        // as a JavaScript label, so the function call after it still runs.
        webView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    /**
     * Favorite type "2" is used for companies here and type "1" for products below. The result
     * arrives in onFollowResult.
     */
    private void followCompany(String supId) {
        if (isAdded()) {

            FavoriteInsertLoader loader = new FavoriteInsertLoader(getContext(), this);
            loader.insertFavorite("2", supId, true);
        }
    }

    /**
     * The result arrives in onDelFavorite, which marks the company as not followed.
     */
    private void unfollowCompany(String supId) {
        if (isAdded()) {

            DelFavoriteRequest loader = new DelFavoriteRequest(getContext(), this);
            loader.delFavorite("2", supId, true);
        }
    }

    /**
     * The index and the element id go into the request so the callback knows which list item and
     * which icon to update.
     */
    private void followProduct(String prdId, int index, String followId) {
        if (isAdded()) {
            FavoriteInsertLoader loader = new FavoriteInsertLoader(getContext(), addFollowCallback);
            loader.insertFavorite("1", prdId, index, followId, true);
        }
    }

    /**
     * Only a status of "OK" changes anything. The page icon is swapped first, then the flag is set
     * to "1" so the next tap sends an unfollow request. Any other status leaves both the page and
     * the list unchanged.
     */
    private FavoriteResultListener addFollowCallback = new FavoriteResultListener() {
        @Override
        public void onFavoriteResult(Object data, int index, String followId) {
            if (((FollowResponse) data).getStatus().equals("OK")) {
                evaluateScript("javascript:change2PrdAddFollow('" + followId + "')");
                relatedProductss.get(index).setFollowFlag("1");
            }
        }
    };

    /**
     * This mirrors followProduct, with delFavoriteWithCallback passing the index and element id
     * through to cancelFollowCallback.
     */
    private void unfollowProduct(String prdId, int index, String followId) {
        if (isAdded()) {
            DelFavoriteRequest loader = new DelFavoriteRequest(getContext(), cancelFollowCallback);
            loader.delFavoriteWithCallback("1", prdId, index, followId, true);
        }
    }

    private DelFavoriteCallback cancelFollowCallback = new DelFavoriteCallback() {
        @Override
        public void onDelFavoriteDone(Object data, int index, String followId) {
            // On "OK", the icon is swapped and the flag is reset to "0", so the next tap sends a
            // follow request. Any other status changes nothing.
            if (((DelFavoriteResponse) data).getStatus().equals("OK")) {
                evaluateScript("javascript:change2PrdCancelFollow('" + followId + "')");
                relatedProductss.get(index).setFollowFlag("0");
            }
        }
    };

    /**
     * This records the header state as "1" or "0" only. Nothing is redrawn here, and the next
     * onProductLoaded overwrites the value from server data before updateHeader reads it.
     */
    void setFollowState(boolean isVisible) {
        if (isVisible) {
            headerVisible = "1";
        } else {
            headerVisible = "0";
        }
    }
}
