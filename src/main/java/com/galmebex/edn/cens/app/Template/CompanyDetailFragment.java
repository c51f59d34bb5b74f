/*
 * Shows one company's detail page in a WebView, built by filling an HTML template handed in as a
 * fragment argument. onCreateView reads the arguments and asks VipApi for the company by its
 * supId. The result comes back through onVipResult, which copies the Homepage model into fields
 * and then calls loadHtml. loadHtml swaps each marker comment in the template for markup made by
 * one of the build methods. Taps in the page reach the inner JavaScriptBridge, registered as
 * "CompDetail", which opens exhibitions, product lists, outside links, ads and e-mail, and records
 * analytics page views.
 */
package com.galmebex.edn.cens.app.Template;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.analytics.AnalyticsTracker;
import com.galmebex.edn.cens.app.api.VipApi;
import com.galmebex.edn.cens.app.api.VipListener;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.Homepage;
import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Push-style host coupling: follow state and the product list screen are only passed on when the
 * host activity is a WebViewActivity; under any other host those steps return early.
 */
public class CompanyDetailFragment extends Fragment implements VipListener {

    /**
     * Set once in initWebView; loadHtml writes the filled template into it.
     */
    private WebView webView;

    /**
     * Holds the request object whose callback is this fragment's onVipResult.
     */
    private VipApi presenter;

    /**
     * These lists stay null until onVipResult assigns them, so every build method and bridge call
     * that reads them must run after the first result.
     */
    private List<Homepage.HomeSection> categoryList;
    private ArrayList<Homepage.HomeEvent> productList;
    private List<Homepage.HomeNews> exhibitionList;
    private List<Homepage.HomeTopic> newsList;
    private List<Homepage.HomeLink> videoList;
    private List<Homepage.HomeList> adList;
    private List<Homepage.HomeTag> contactList;
    private List<String> websiteList;

    /**
     * The last model received; the bridge methods read its detail for analytics, so they assume a
     * result has already arrived.
     */
    private Homepage companyInfo;

    /**
     * Starts as the supId argument and is then overwritten by the detail id from the result.
     */
    private String companyId = "";
    /**
     * Raw template from the arguments; it must contain the marker comments that loadHtml replaces,
     * or those sections are silently left out.
     */
    private String htmlTemplate = "";
    private String langCode;
    private String companyCode;
    private String companyShortName;

    // Title
    private String titleVisibleFlag = "0";

    // Logo
    private String logoUrl = "";
    /**
     * Used for the heading in the logo and contact blocks, and passed on to
     * CompanyProductsFragment.
     */
    private String companyName = "";

    // Information
    private String labelFactoryBranch;
    /**
     * Labels filled from string resources in readArguments; buildContactHtml inserts them as they
     * are, without escaping.
     */
    private String labelContactPerson;

    private String labelAddress;
    private String address = "";

    private String labelTelephone;
    private String telephone = "";

    private String labelFax;
    private String fax = "";

    private String labelEmail;
    private String email = "";

    private String labelGlobal;
    private String globalUrl = "";

    private String labelWebsite;

    // Secondary data
    private String secondaryName = "";
    /**
     * The secondary block in buildContactHtml is only drawn when these secondary strings and
     * secondaryName are all non-empty.
     */
    private String secondaryAddress = "";
    private String secondaryTelephone = "";
    private String secondaryFax = "";
    private String secondaryEmail = "";
    private List<String> secondaryWebsiteList;

    // Content
    private String profileText = "";

    /**
     * Stores the company id under "supId" and the template under "html_template"; readArguments
     * reads both back, so a fragment made another way has no arguments to read.
     */
    public static CompanyDetailFragment newInstance(String id, String template) {
        CompanyDetailFragment fragment = new CompanyDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("supId", id);
        bundle.putString("html_template", template);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Sets up the page before any data exists; the content appears later, when onVipResult fires.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_detail, container, false);
        // Order matters: the WebView and its bridge exist before any result can call loadHtml, and
        // readArguments must set companyId before initPresenter sends the request. The first
        // updateTitleVisibility runs with the default "0", so the host shows not-following until
        // the result arrives.
        initWebView(view);
        readArguments();
        initPresenter();
        updateTitleVisibility();

        return view;
    }

    /**
     * Callback from VipApi. The object is cast straight to Homepage, so any other type throws
     * ClassCastException. It fills the primary fields from getDetail(), the secondary fields from
     * getShop() and the section lists from the top-level getters, then refreshes the follow state
     * and redraws the page.
     */
    @Override
    public void onVipResult(Object object) {
        companyInfo = (Homepage) object;

        // Language code comes from the saved preference, falling back to the configured default.
        // With "en", id "C1" and name "Foo", the tracked path below is "en/公司/C1 - Foo".
        langCode = AppUtils.getPref(getActivity(), "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
        companyCode = companyInfo.getDetail().getId();
        companyShortName = companyInfo.getDetail().getName();

        AnalyticsTracker.trackPageView(getActivity(), langCode + "/公司/" + companyCode + " - " + companyShortName);

        // Header data
        companyId = companyInfo.getDetail().getId(); // supId
        // Must not be null, because updateTitleVisibility calls equals on it.
        titleVisibleFlag = companyInfo.getDetail().getIsFollow();
        logoUrl = companyInfo.getDetail().getImageUrl();
        companyName = companyInfo.getDetail().getName(); //company name
        address = companyInfo.getDetail().getAddress();
        telephone = companyInfo.getDetail().getTelNo();
        fax = companyInfo.getDetail().getFaxNo();
        email = companyInfo.getDetail().getEmail();

        // Company Profile
        profileText = companyInfo.getVersion();

        // Websites
        websiteList = companyInfo.getDetail().getWebsites();

        // Secondary data
        secondaryName = companyInfo.getShop().getName();
        secondaryAddress = companyInfo.getShop().getAddress();
        secondaryTelephone = companyInfo.getShop().getTelNo();
        secondaryFax = companyInfo.getShop().getFaxNo();
        secondaryEmail = companyInfo.getShop().getEmail();
        secondaryWebsiteList = companyInfo.getShop().getWebsites();

        // Global
        globalUrl = companyInfo.getTimestamp();

        // Product
        productList = companyInfo.getEvents();

        // Product Categories
        categoryList = companyInfo.getSections();

        // Company News
        newsList = companyInfo.getTopics();

        // Company Video
        videoList = companyInfo.getLinks();

        // Advertisement Pages In CENS Publications
        adList = companyInfo.getLists();

        // Show Calendar
        exhibitionList = companyInfo.getNewsList();

        //Company contact
        contactList = companyInfo.getTags();

        // Both calls need every field above, so they come last.
        updateTitleVisibility();
        loadHtml();
    }

    /**
     * Turning on JavaScript is what makes the onclick handlers in the generated markup run at all.
     */
    private void initWebView(View view) {
        webView = (WebView) view.findViewById(R.id.fragment_webview);
        webView.setSelected(false);
        // File URLs may not reach other origins or other files, even though the page itself is
        // loaded with a file asset base.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link loads inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        // setMixedContentMode only exists from API 21, hence the version check; the setting lets
        // the page load plain-http resources whatever its own origin is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Every @JavascriptInterface method of the bridge becomes callable from page script as
        // CompDetail.<method>.
        webView.addJavascriptInterface(new JavaScriptBridge(getContext()), "CompDetail");
    }

    /**
     * getArguments() must not be null, so the fragment has to come from newInstance. The labels
     * are loaded here once and reused when buildContactHtml runs.
     */
    private void readArguments() {
        companyId = getArguments().getString("supId");
        htmlTemplate = getArguments().getString("html_template");

        labelFactoryBranch = getResources().getString(R.string.factory_branch_info);
        labelContactPerson = getResources().getString(R.string.contact_person);
        labelAddress = getResources().getString(R.string.address);
        labelTelephone = getResources().getString(R.string.telephone);
        labelFax = getResources().getString(R.string.fax);
        labelEmail = getResources().getString(R.string.email);
        labelWebsite = getResources().getString(R.string.website);
        labelGlobal = getResources().getString(R.string.global_pass);
    }

    private void initPresenter() {
        // Skips the request when the fragment is not attached, since both the Context and the
        // callback need a live fragment.
        if (!isAdded()) return;

        presenter = new VipApi(getContext(), this);
        // The result is delivered to onVipResult, because this fragment was passed in as the
        // listener.
        presenter.getVip(companyId, true);
    }

    /**
     * Does nothing unless the fragment is attached to a WebViewActivity. The flag "1" turns
     * following on; any other value, including the default "0", turns it off.
     */
    private void updateTitleVisibility() {
        if (!isAdded() || !(getActivity() instanceof WebViewActivity)) return;

        if (titleVisibleFlag.equals("1")) {
            ((WebViewActivity) getActivity()).setFollowing(true);
        } else {
            ((WebViewActivity) getActivity()).setFollowing(false);
        }
    }

    /**
     * Each String.replace swaps every occurrence of its marker for the fragment built from the
     * current fields. An empty list builds "", so its section disappears. The Main
     * Products/Service marker always gets the empty placeholder block.
     */
    private void loadHtml() {
        // Body
        String html = htmlTemplate.replace("<!--Company inquiry-->", buildLogoHtml());
        html = html.replace("<!--Product Categories-->", buildCategoryHtml());
        html = html.replace("<!--Company Profile-->", buildProfileHtml());
        html = html.replace("<!--Main Products/Service-->", buildPlaceholderHtml());
        html = html.replace("<!--Company News-->", buildNewsHtml());
        html = html.replace("<!--Show Calendar-->", buildExhibitionHtml());
        html = html.replace("<!--Company Video-->", buildVideoHtml());
        html = html.replace("<!--Advertisement-->", buildAdHtml());
        html = html.replace("<!--Company Contact-->", buildContactHtml());

        // With the asset base URL, relative paths such as img/icon_clock.svg resolve to files
        // under the app's assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    /**
     * Entity-encodes a value for HTML text or attributes. Because of String.valueOf, a null prints
     * as the text "null" rather than throwing.
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    private static String escapeJs(Object value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Covers control characters, backslash, both quote kinds, the HTML specials < > & and
            // the two line separators U+2028 and U+2029, which would otherwise end the string
            // literal.
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c == 0x2028 || c == 0x2029) {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Blocks script schemes in href and src values and entity-encodes everything else.
     */
    private static String escapeUrl(Object value) {
        String url = String.valueOf(value);
        // The scheme check runs on a copy with every character from 0x00 to 0x20 removed and the
        // text lower-cased, so " JavaScript:x" is seen as "javascript:x" and gives "". The
        // original text, not this copy, is what gets encoded and returned.
        String scheme = url.replaceAll("[\\x00-\\x20]", "").toLowerCase(Locale.ROOT);
        if (scheme.startsWith("javascript:") || scheme.startsWith("vbscript:")) {
            return "";
        }
        return escapeHtml(url);
    }

    /**
     * An empty logoUrl falls back to the bundled placeholder image; logoUrl must not be null,
     * since equals is called on it.
     */
    private CharSequence buildLogoHtml() {
        StringBuffer sb = new StringBuffer();

        sb.append("<div class=\"cominquery\"><div class=\"logoco\">\n" +
                "\t\t<img src=\"" + ((!logoUrl.equals("")) ? escapeUrl(logoUrl) : "img/img_product_placeholder.png") + "\" alt=\"Company Logo\">\n" +
                "\t\t</div>\n" +
                "\t\t<div class=\"title marginbottom16\">\n" +
                "\t\t\t<h2>" + escapeHtml(companyName) + "</h2>\n" +
                "\t\t</div></div>");

        return sb.toString();
    }

    private CharSequence buildExhibitionHtml() {

        // Empty list gives "", so the Show Calendar heading is left out too.
        if(exhibitionList.size() > 0) {

            StringBuffer sb = new StringBuffer();

            sb.append("<section class=\"showcalender margintop12 marginbottom24\"><div class=\"margintop16 marginbottom12\"><h2>Show Calender</h2></div><div class=\"showcalenderbox\">");

            for (int i = 0; i < exhibitionList.size(); i++) {
                // Rows alternate style: even indices (0, 2, …) get the extra showcalendertextbg
                // class, odd ones do not. The exhibition id goes to the click handler through
                // escapeJs, and the visible fields go through escapeHtml.
                sb.append("<div class=\"" + ((i % 2 == 0)?("showcalendertext showcalendertextbg"):("showcalendertext")) +"\" onclick=\"javascript:compOpenExhiWebView('"+ escapeJs(exhibitionList.get(i).getEdId()) +"')\"><p class=\"shownamepsiztxt\">" + escapeHtml(exhibitionList.get(i).getExhiName()) + "</p><p class=\"showpsiztxt\"><img src=\"img/icon_clock.svg\" alt=\"Date Icon\">" +
                        escapeHtml(exhibitionList.get(i).getStartDate()) + "-" + escapeHtml(exhibitionList.get(i).getEndDate()) + "</p><p class=\"showpsiztxt\"><img src=\"img/icon_target.svg\" alt=\"Target Icon\">" + escapeHtml(exhibitionList.get(i).getCountry()) + "</p><p class=\"showpsiztxt\">" + escapeHtml(exhibitionList.get(i).getBooth()) + "</p></div>");
            }

            sb.append("</div></section>");
            return sb.toString();
        }
        else {
            return "";
        }
    }

    /**
     * One link per category, showing "name(count)". The click handler gets the category id, count
     * and name, each escaped for JavaScript.
     */
    private CharSequence buildCategoryHtml() {

        if(categoryList.size() > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append("<section class=\"categroy marginright16 marginleft16\"><div class=\"margintop16 marginbottom8\"><h2>Product Categories</h2></div>");

            for (int i = 0; i < categoryList.size(); i++) {
                Log.d("CompanyDetailFragment",  categoryList.get(i).getCatCount());
                Log.d("CompanyDetailFragment",  categoryList.get(i).getCatName());
                // Each category value is escaped twice over: escapeJs for the handler arguments
                // and escapeHtml for the visible label.
                sb.append("<a href=\"#\" onclick=\"javascript:compOpenCompPrdsList('" + escapeJs(categoryList.get(i).getCatId()) + "', '" + escapeJs(categoryList.get(i).getCatCount()) + "', '" + escapeJs(categoryList.get(i).getCatName()) + "')\">" +  escapeHtml(categoryList.get(i).getCatName()) + "("  +  escapeHtml(categoryList.get(i).getCatCount()) + ") </a>");
            }

            sb.append("</section>");
            return sb.toString();
        }
        else {
            return "";
        }


    }

    /**
     * Always emitted, even when profileText is empty.
     */
    private CharSequence buildProfileHtml() {
        return "<div class=\"comprofile marginbottom8\"><div  class=\"margintop16 marginbottom6\"><h2>Company Profile</h2></div><p>" + escapeHtml(profileText) + "</p></div>";
    }

    /**
     * Fills the Main Products/Service marker with an empty heading and paragraph.
     */
    private String buildPlaceholderHtml() {
        return "<div class=\"comprofile marginbottom8\"><div class=\"margintop16 marginbottom6\"><h2></h2></div><p></p></div>";
    }

    /**
     * Each news item shows title, date and content, plus a "more" link that hands the item's URL
     * to the outer-link handler.
     */
    private CharSequence buildNewsHtml() {
        if (newsList.size() > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append("<div class=\"comprofile marginbottom8\"><div  class=\"margintop16 marginbottom6\"><h2>Company News</h2></div>");

            for (int i = 0; i < newsList.size(); i++) {
                sb.append("<p>" + escapeHtml(newsList.get(i).getTitle()) + "</p><p class=\"margintopbottom10\"><img " +
                        "src=\"img/icon_clock.svg\" alt=\"Date Icon\"><span>" + escapeHtml(newsList.get(i).getDate()) + "</span></p><p class=\"defdeepgraytxt\">" +
                        "<span class=\"JQellipsis\">" + escapeHtml(newsList.get(i).getContent()) + "</span><span class=\"fullstory\"><a href=\"#\" " +
                        "onclick=\"javascript:compOpenOuterLink('" + escapeJs(newsList.get(i).getUrl()) + "')\">more</a></span></p></div>");
            }

            return sb.toString();
        } else {
            return "";
        }

    }


    /**
     * Embeds each video URL in an iframe. escapeUrl turns a script-scheme URL into an empty src,
     * and the description is shown below the frame.
     */
    private CharSequence buildVideoHtml() {
        if (videoList.size() > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append("<section class=\"marginbottom24\">\n" +
                    "\t\t<div class=\"marginright16 marginleft16\"><h2>\n" +
                    "\t\t\tCompany Video</h2></div>\n");

            for(int i = 0; i < videoList.size(); i++) {
                sb.append("\t\t<div class=\"video-container marginright16 marginleft16 margintop12\">\n" +
                        "\t\t\t<iframe src=\"" + escapeUrl(videoList.get(i).getVideoUrl()) + "\" frameborder=\"0\" allow=\"autoplay; " +
                        "encrypted-media\" allowfullscreen></iframe>\n" +
                        "\t\t</div>\n" +
                        "\t\t<!-- Video Description start -->\n" +
                        "\t\t<p class=\"margintop16 marginright16 marginleft16\">" + escapeHtml(videoList.get(i).getVideoDesc()) + "</p>\t\n" +
                        "\t\t<!-- Video Description end -->\n");

            }

            sb.append("\t</section>\t");
            return sb.toString();

        } else {
            return "";
        }

    }

    /**
     * Builds one box per image of each ad list entry, so an entry with three images gives three
     * boxes that repeat its publication name and version.
     */
    private CharSequence buildAdHtml() {

        if (adList.size() > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append("\t<section class=\"marginbottom24\">\n" +
                    "\t\t<div class=\"margintop24 marginright16 marginleft16\"><h2>\n" +
                    "\t\tAdvertisement Pages In CENS Publications</h2></div>\n" +
                    "\t\t\t<div class=\"relatedproductcontent margintop4\">\t\t\n");

            for (int i = 0; i < adList.size(); i++) {


                // The inner loop is bounded by getAdvImages(), but getAdvUrls() and getPpicIds() are read
                // at the same index j. Those two lists must therefore be at least as long as
                // getAdvImages(), or the read throws IndexOutOfBoundsException.
                for(int j = 0; j < adList.get(i).getAdvImages().size(); j++) {

                    Log.d("CompanyDetailFragment",  adList.get(i).getPpicIds().get(j));
                    Log.d("CompanyDetailFragment", "getAdv_url" + adList.get(i).getAdvUrls().get(j));
                    // The click handler receives the ad URL and picture id at the same index j;
                    // openADLink logs and tracks that id.
                    sb.append("\t\t\t\t<div class=\"advertisementbox disflex\">\n" +
                            "\t\t\t\t\t<a href=\"#\"  onclick=\"javascript:compOpenADLink('" + escapeJs(adList.get(i).getAdvUrls().get(j)) + "', '" + escapeJs(adList.get(i).getPpicIds().get(j)) + "')\">\n" +
                            "\t\t\t\t\t\t<div class=\"advertboxsize\">\n" +
                            "\t\t\t\t\t\t\t\t<span class=\"margintop12\">\n" +
                            "\t\t\t\t\t\t\t\t\t<div class=\"imgbox\">\n" +
                            "\t\t\t\t\t\t\t\t\t\t<img class=\"advertisimg\"  src=\"img/img_advertisebg.jpg\" alt=\"Products Photo\">\n" +
                            "\t\t\t\t\t\t\t\t\t\t<img class=\"mineimg\" src=\"" + escapeUrl(adList.get(i).getAdvImages().get(j)) + "\" alt=\"Advertisement Photo\">\n" +
                            "\t\t\t\t\t\t\t\t\t</div>\n" +
                            "\t\t\t\t\t\t\t\t</span>\n" +
                            "\t\t\t\t\t\t\t<div class=\"paddingtlr8\">\n" +
                            "\t\t\t\t\t\t\t\t<p class=\"psiztxt boldtxt height42\">" + escapeHtml(adList.get(i).getPubName()) + "</p>\n" +
                            "\t\t\t\t\t\t\t\t<p class=\"deepgraytxt marginbottom8\">" + escapeHtml(adList.get(i).getPubVersion()) + "</p>\n" +
                            "\t\t\t\t\t\t\t</div>\n" +
                            "\t\t\t\t\t\t</div>\n" +
                            "\t\t\t\t\t</a>\t\t\t\n" +
                            "\t\t\t\t</div>\n");
                }
            }

            sb.append("\t\t</div>\n" +
                    "\t</section>\n");

            return sb.toString();
        } else {
            return "";
        }

    }

    /**
     * The primary block is always written, with address, telephone, fax, e-mail, global link and
     * websites. The factory/branch block and the contact-person block are added only when their
     * data is present.
     */
    private CharSequence buildContactHtml() {
        String content = "";
        String insertContent = "";
        StringBuffer ContentBuffer = new StringBuffer();

        // The primary e-mail and global URL are shown as text and also passed, escaped for
        // JavaScript, to their click handlers.
        content += ("\t<section class=\"companycontact paddingtop16\">\n" +
                "\t\t<div class=\"margintop8 marginbottom8 marginright16 marginleft16\"><h2>" + escapeHtml(companyName) + "</h2></div>\n" +
                "\t\t<ul class=\"companycontactui marginright16 marginleft16\">\n" +
                "\t\t\t<li class=\"disflex\">\n" +
                "\t\t\t\t<div class=\"defdeepgraytxt width136 boldtxt\">"+ labelAddress +"</div>\n" +
                "\t\t\t\t<ul>\n" +
                "\t\t\t\t\t<li><div class=\"defdeepgraytxt\">" + escapeHtml(address) + "</div></li>\n" +
                "\t\t\t\t</ul>\n" +
                "\t\t\t</li>\n" +
                "\n" +
                "\t\t\t<li class=\"disflex\">\n" +
                "\t\t\t\t<span class=\"defdeepgraytxt width136 boldtxt\">" + labelTelephone + "</span>\n" +
                "\t\t\t\t<ul>\n" +
                "\t\t\t\t\t<li><span class=\"defdeepgraytxt\">"+ escapeHtml(telephone) +"</span></li>\n" +
                "\t\t\t\t</ul>\n" +
                "\t\t\t</li>\n" +
                "\t\t\t<li class=\"disflex\">\n" +
                "\t\t\t\t<span class=\"defdeepgraytxt width136 boldtxt\">" + labelFax + "</span>\n" +
                "\t\t\t\t<ul>\n" +
                "\t\t\t\t\t<li><span class=\"defdeepgraytxt\">" + escapeHtml(fax) + "</span></li>\n" +
                "\t\t\t\t</ul>\n" +
                "\t\t\t</li>\n" +
                "\t\t\t<li class=\"disflex\">\n" +
                "\t\t\t\t<span class=\"defdeepgraytxt width136 boldtxt\">" + labelEmail + "</span>\n" +
                "\t\t\t\t<ul>\n" +
                "\t\t\t\t\t<li><span class=\"defdeepgraytxt\"><a href=\"#\" onclick = \"javascript:compOpenEmailLink('" + escapeJs(email) + "')\">" + escapeHtml(email) + "</a></span></li>\n" +
                "\t\t\t\t</ul>\n" +
                "\t\t\t</li>\n" +
                "<li class=\"disflex\">\n" +
                "\t\t\t\t<span class=\"defdeepgraytxt width136 boldtxt\">" + labelGlobal + "</span>\n" +
                "\t\t\t\t<ul>\n" +
                "\t\t\t\t\n" +
                "\t\t\t\t<li><span class=\"defdeepgraytxt\"><a href=\"#\" onclick=\"javascript:globalOpenGlobalLink('" + escapeJs(globalUrl) + "')\">" + escapeHtml(globalUrl) + "</a></span>\n" +
                "\t\t\t\t\t</li>\t\t\t\t\n" +
                "\t\t\t\t</ul>\n" +
                "\t\t\t</li>" +
                "\t\t\t<li class=\"disflex\">\n" +
                "\t\t\t\t<span class=\"defdeepgraytxt width136 boldtxt\">" + labelWebsite + "</span>\n" +
                "\t\t\t\t<ul>\n");

        ContentBuffer.append(content);

        // websiteList must not be null; an empty list leaves the website row with no entries.
        for(int i = 0; i < websiteList.size(); i++){
            insertContent = "";
            insertContent += "<li><span class=\"defdeepgraytxt\"><a href=\"#\" onclick=\"javascript:compOpenOuterLink('" + escapeJs(websiteList.get(i)) + "')\">" + escapeHtml(websiteList.get(i)) + "</a></span></li>";
            ContentBuffer.append(insertContent);
        }

        insertContent = "";
        insertContent = ("\t\t\t\t</ul>\n" +
                "\t\t\t</li>\n" +
                "\t\t</ul>\n");
        ContentBuffer.append(insertContent);


        // All five secondary strings must be non-empty for this block; if even one of them is
        // empty, the whole branch section, websites included, is skipped.
        if (!secondaryEmail.equals("") && !secondaryFax.equals("") &&
                !secondaryTelephone.equals("") && !secondaryAddress
                .equals("") && !secondaryName.equals("")) {

            ContentBuffer.append("\t\t<hr class=\"marginTop24 marginBottom24 marginright16 marginleft16\">\t\n" +
                    "\t\t<div class=\"margintop16 marginbottom8 marginright16 marginleft16\"><p class=\"boldtxt marginbottom12\">" + labelFactoryBranch + "</p><h2 class=\"margintop8 marginbottom8\">" + escapeHtml(secondaryName) + "</h2></div>\n" +
                    "\t\t<ul class=\"companycontactui marginright16 marginleft16\">\n");
            if (secondaryAddress != "") ContentBuffer.append("\t\t\t<li class=\"disflex\">\n" +
                    "\t\t\t\t<div class=\"defdeepgraytxt width136 boldtxt\">"+ labelAddress +"</div>\n" +
                    "\t\t\t\t<ul>\n" +
                    "\t\t\t\t\t<li><div class=\"defdeepgraytxt\">" + escapeHtml(secondaryAddress) + "</div></li>\n" +
                    "\t\t\t\t</ul>\n" +
                    "\t\t\t</li>\n" +
                    "\n");


            if (secondaryTelephone != "") ContentBuffer.append("\t\t\t<li class=\"disflex\">\n" +
                    "\t\t\t\t<span class=\"defdeepgraytxt width136 boldtxt\">" + labelTelephone + "</span>\n" +
                    "\t\t\t\t<ul>\n" +
                    "\t\t\t\t\t<li><span class=\"defdeepgraytxt\">" + escapeHtml(secondaryTelephone) + "</span></li>\n" +
                    "\t\t\t\t</ul>\n" +
                    "\t\t\t</li>\n");


            if (secondaryFax != "") ContentBuffer.append("\t\t\t<li class=\"disflex\">\n" +
                    "\t\t\t\t<span class=\"defdeepgraytxt width136 boldtxt\">" + labelFax + "</span>\n" +
                    "\t\t\t\t<ul>\n" +
                    "\t\t\t\t\t<li><span class=\"defdeepgraytxt\">" + escapeHtml(secondaryFax) + "</span></li>\n" +
                    "\t\t\t\t</ul>\n" +
                    "\t\t\t</li>\n");


            if (secondaryEmail != "") ContentBuffer.append("\t\t\t<li class=\"disflex\">\n" +
                    "\t\t\t\t<span class=\"defdeepgraytxt width136 boldtxt\">" + labelEmail + "</span>\n" +
                    "\t\t\t\t<ul>\n" +
                    "\t\t\t\t\t<li><span class=\"defdeepgraytxt\"><a href=\"" + escapeUrl(secondaryEmail) + "\">" + escapeHtml(secondaryEmail) + "</a></span></li>\n" +
                    "\t\t\t\t</ul>\n" +
                    "\t\t\t</li>\n");


            // Opens the secondary website row only when there are entries, and closes the row and
            // the list afterwards.
            if (secondaryWebsiteList.size() > 0) {

                ContentBuffer.append("\t\t\t<li class=\"disflex\">\n" +
                        "\t\t\t\t<span class=\"defdeepgraytxt width136 boldtxt\">" + labelWebsite + "</span>\n" +
                        "\t\t\t\t<ul>\n");

               for(int i = 0; i < secondaryWebsiteList.size(); i++){
                   insertContent = "";
                   insertContent += "<li><span class=\"defdeepgraytxt\"><a href=\"#\" onclick=\"javascript:compOpenOuterLink('" + escapeJs(secondaryWebsiteList.get(i)) + "')\">" + escapeHtml(secondaryWebsiteList.get(i)) + "</a></span></li>";
                    ContentBuffer.append(insertContent);
               }

               insertContent = "";
               insertContent = ("\t\t\t\t</ul>\n" +
                        "\t\t\t</li>\n" +
                        "\t\t</ul>\n");
                ContentBuffer.append(insertContent);

            }
        }

        // With no contacts, neither the separator nor the contact-person list is written.
        if (contactList.size() > 0) {

            ContentBuffer.append("\t\t<hr class=\"marginTop24 marginBottom24 marginright16 marginleft16\">\t\n" +
                    "\t\t<div class=\"margintop16 marginbottom8 marginright16 marginleft16\"><p class=\"boldtxt\">" + labelContactPerson + "</p></div>\n" +
                    "\t\t<ul class=\"companycontactui marginright16 marginleft16\">\n" +
                    "\t\t\t<li class=\"\">\n" +
                    "\t\t\t\t<ul>\n");

            // Each contact is shown as "name (job title)", with both parts HTML-escaped.
            for(int i = 0; i < contactList.size(); i++){
                insertContent = "";
                insertContent += "<li><span class=\"defdeepgraytxt\">" + escapeHtml(contactList.get(i).getContactName()) + " (" + escapeHtml(contactList.get(i).getJobTitle()) + ")</span></li>\n";
                ContentBuffer.append(insertContent);
            }

            insertContent = "";
            insertContent = ("\t\t\t\t</ul>\n" +
                    "\t\t\t</li>\n" +
                    "\t\t</ul>\n" +
                    "\t</section>\n");
            ContentBuffer.append(insertContent);

        }


            // StringBuffer is converted once at the end; the intermediate strings only collect
            // pieces before they are appended.
            return ContentBuffer.toString();

    }

    /**
     * Holds the Context captured when the WebView was set up and calls back into the outer
     * fragment's state and lifecycle checks.
     */
    private class JavaScriptBridge {
        private Context context;

        public JavaScriptBridge(Context c) {
            context = c;
        }

        /**
         * Starts WebViewActivity with the exhibition id under "ed_id" and a title from resources,
         * but only while the fragment is attached.
         */
        @JavascriptInterface
        public void openExhiWebView(String eid) {
            if (!isAdded()) return;

            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("ed_id", eid);
            intent.putExtra("webview_title", context.getResources().getString(R.string.templete_exhibition_detail));

            context.startActivity(intent);
        }

        /**
         * Requires an attached fragment inside a WebViewActivity. It re-reads the language and
         * company fields for analytics, adding num to the tracked path. It then keeps only the
         * products whose catId equals the first argument.
         */
        @JavascriptInterface
        public void openCompPrdsList(String name, String code,String num) {
            if (!isAdded() || !(getActivity() instanceof WebViewActivity)) return;

            ArrayList<Homepage.HomeEvent> filteredEvents = new ArrayList<>();

            langCode = AppUtils.getPref(getActivity(), "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
            companyCode = companyInfo.getDetail().getId();
            companyShortName = companyInfo.getDetail().getName();

            AnalyticsTracker.trackPageView(getActivity(), langCode + "/公司/產品分類" + companyCode + " - " + companyShortName + "/" + num);

            // Filter events by catId
            for (int i=0; i<productList.size(); i++ ) {
                // Example: events with catIds "A", "B", "A" and an argument of "A" keep two
                // events, so the count handed on is "2".
                if (name.equals(productList.get(i).getCatId())) {
                    filteredEvents.add(productList.get(i));
                }
            }

            // Receives the company name, the logo URL, the match count as a string and the
            // filtered events, and is shown by the host activity.
            CompanyProductsFragment productListFragment = CompanyProductsFragment
                    .newInstance(companyName, logoUrl, String.valueOf(filteredEvents.size()), filteredEvents);
            ((WebViewActivity) getActivity()).showFragment(productListFragment);
        }

        /**
         * Opens the URL in the in-app browser with sharing turned off, but only while the fragment
         * is attached.
         */
        @JavascriptInterface
        public void openOuterLink(String url) {
            if (!isAdded()) return;

            InAppBrowserActivity.BrowserParams browserOptions = new InAppBrowserActivity.BrowserParams();
            browserOptions.setShareEnabled(false);
            InAppBrowserActivity.start(context, url, InAppBrowserActivity.defaultColor, browserOptions);
        }

        /**
         * Records a page view whose path ends with the company id. It then opens the URL in the
         * in-app browser with sharing off, if the fragment is still attached.
         */
        @JavascriptInterface
        public void openGlobalLink(String url) {

            langCode = AppUtils.getPref(getActivity(), "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
            companyCode = companyInfo.getDetail().getId();
            companyShortName = companyInfo.getDetail().getName();

            AnalyticsTracker.trackPageView(getActivity(), langCode + "/公司/全球多語通" + companyCode + " - " + companyShortName + "/" + companyCode);

            if (!isAdded()) return;

            InAppBrowserActivity.BrowserParams browserOptions = new InAppBrowserActivity.BrowserParams();
            browserOptions.setShareEnabled(false);
            InAppBrowserActivity.start(context, url, InAppBrowserActivity.defaultColor, browserOptions);
        }

        /**
         * Logs and tracks the picture id as the last part of the page-view path, then opens the ad
         * URL in the in-app browser with sharing off.
         */
        @JavascriptInterface
        public void openADLink(String url, String id) {
            Log.d("JavaScriptInterface", "PPICID_:" + id);
            langCode = AppUtils.getPref(getActivity(), "lang_in_app", AppConfig.LanguageConfig.DEFAULT_LANGUAGE);
            companyCode = companyInfo.getDetail().getId();
            companyShortName = companyInfo.getDetail().getName();

            AnalyticsTracker.trackPageView(getActivity(), langCode + "/公司/型錄/" + companyCode + " - " + companyShortName + "/" + id);

            if (!isAdded()) return;

            InAppBrowserActivity.BrowserParams browserOptions = new InAppBrowserActivity.BrowserParams();
            browserOptions.setShareEnabled(false);
            InAppBrowserActivity.start(context, url, InAppBrowserActivity.defaultColor, browserOptions);
        }

        /**
         * Hands the address to an e-mail app, and only while the fragment is attached.
         */
        @JavascriptInterface
        public void openEmailLink(String eml) {
            Log.d("JavaScriptInterface", "是否點擊了EML : " + eml);
            if (!isAdded()) return;

            Uri uri = Uri.parse("mailto:" + eml);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            startActivity(intent);
        }
    }

}
