// Stand-in for the app's backend: one small handler per endpoint the app calls (see StandInServer's routes).
package com.galmebex.edn.cens.server;

import com.galmebex.edn.cens.server.StandInServer.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static com.galmebex.edn.cens.server.DataStore.find;
import static com.galmebex.edn.cens.server.DataStore.follow;
import static com.galmebex.edn.cens.server.DataStore.name;
import static com.galmebex.edn.cens.server.DataStore.rows;
import static com.galmebex.edn.cens.server.DataStore.strings;

/**
 * Each reply carries the envelope {status, statusText, appId} with status "OK" or "WRONG", and the
 * keys the app's api/ classes read (those read without has() are always sent). Lists page by
 * pindex, PAGE rows a page, and "psize" is the page count, which is how the app reads it.
 */
final class Endpoints {
    static final int PAGE = 6;
    private final DataStore d;

    Endpoints(DataStore d) {
        this.d = d;
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static JSONObject ok(Request r) throws JSONException {
        return reply(r, "OK", "success");
    }

    private static JSONObject wrong(Request r, String why) throws JSONException {
        return reply(r, "WRONG", why);
    }

    private static JSONObject reply(Request r, String status, String text) throws JSONException {
        return obj("status", status, "statusText", text, "appId", r.s("appId").isEmpty() ? "censapp_a" : r.s("appId"));
    }

    /** A JSON object of key, value pairs. */
    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** The named fields of a row as strings, "" where absent (also for no row). */
    private static JSONObject pick(JSONObject row, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, str(row, k));
        return o;
    }

    /** One field of a row as a string, "" where absent (also for no row). */
    private static String str(JSONObject row, String key) {
        return row == null ? "" : row.optString(key);
    }

    /** A list field of a row, empty where absent. */
    private static JSONArray arr(JSONObject row, String key) {
        JSONArray a = row.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    private static JSONArray array(Collection<?> items) {
        JSONArray a = new JSONArray();
        for (Object o : items) a.put(o);
        return a;
    }

    private static JSONArray list(JSONObject row, String key) {
        return array(strings(row == null ? null : row.optJSONArray(key)));
    }

    /** The buyer of the token the app sends as "buyId" (or "account" for the favourite calls). */
    private JSONObject buyer(Request r) {
        return d.buyerByToken(r.s("buyId").isEmpty() ? r.s("account") : r.s("buyId"));
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Puts result_num and psize (the page count) into out and returns the requested page's rows. */
    private static <T> List<T> page(List<T> all, Request r, JSONObject out) throws JSONException {
        out.put("result_num", String.valueOf(all.size())).put("psize", String.valueOf((all.size() + PAGE - 1) / PAGE));
        int from = Math.min(all.size(), (r.page() - 1) * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private static void newestFirst(List<JSONObject> rows, String key) {
        rows.sort((a, b) -> b.optString(key).compareTo(a.optString(key)));
    }

    private JSONArray categoryNames(JSONArray catIds, String lang) {
        JSONArray a = new JSONArray();
        for (String id : strings(catIds)) a.put(name(d.category(id), lang));
        return a;
    }

    private String companyName(String supId) {
        return str(d.company(supId), "name");
    }

    private static JSONObject contact(JSONObject buyer) {
        return buyer == null ? null : buyer.optJSONObject("contact");
    }

    /** The product row the product lists use (hotprd, intprd, recomprd). */
    private JSONObject p8(JSONObject p, JSONObject buyer) throws JSONException {
        String id = p.optString("prd_id"), supId = p.optString("supId");
        return obj("prd_id", id, "product_main_url", "/web/prd/" + id, "img_url", p.optString("photo"), "product_name", p.optString("name"),
                "model", p.optString("model"), "supplier_home_url", "/web/sup/" + supId, "supplier_name", companyName(supId), "isFollow", follow(buyer, "1", id));
    }

    /** True when the product lies in one of the buyer's chosen categories (industries or interests). */
    private boolean interests(JSONObject buyer, JSONObject p) {
        if (buyer == null) return false;
        List<String> ids = strings(buyer.optJSONArray("interesting"));
        ids.addAll(strings(buyer.optJSONArray("industry")));
        for (String id : ids) if (d.inCategory(p.optString("catId"), id)) return true;
        return false;
    }

    /** Recommended to the buyer: marked so in the data, or in one of the buyer's categories. */
    private boolean recommended(JSONObject buyer, JSONObject p) {
        return "Y".equals(p.optString("recom")) || interests(buyer, p);
    }

    /** The category's products (flag "hot"/"recom" set to Y, if given), newest first. */
    private List<JSONObject> productsIn(String catId, String flag) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : d.products) {
            if (d.inCategory(p.optString("catId"), catId) && (flag == null || "Y".equals(p.optString(flag)))) list.add(p);
        }
        newestFirst(list, "date");
        return list;
    }

    private JSONObject productList(Request r, List<JSONObject> all) throws JSONException {
        JSONObject out = ok(r), buyer = buyer(r);
        JSONArray data = new JSONArray();
        for (JSONObject p : page(all, r, out)) data.put(p8(p, buyer));
        return out.put("data", data);
    }

    /** Shows a supplier exhibits at, in the form prd.jsp and getvip.jsp send. */
    private JSONArray showsOf(String supId) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject e : d.exhibitions) {
            JSONObject stand = find(rows(e, "exhibitors"), "supId", supId);
            if (stand != null) a.put(obj("ed_id", e.optString("id"), "exhi_name", e.optString("name"), "exhi_startdate", e.optString("sdate"),
                    "exhi_enddate", e.optString("edate"), "country", e.optString("country"), "booth", stand.optString("booth")));
        }
        return a;
    }

    // ---- time, accounts and registration --------------------------------------------------------

    JSONObject getTime(Request r) throws JSONException {
        return ok(r).put("time", now("yyyyMMddHHmmss"));
    }

    /** data.buyId is the buyer id encrypted under data.buyIdData, the buyer's key. */
    JSONObject login(Request r) throws JSONException {
        JSONObject b = DataStore.accountByLogin(d.buyers, r.s("account"), r.s("passwd"));
        if (b == null) return wrong(r, "Incorrect account or password");
        b.put("device_id", r.s("device_id"));
        String key = b.optString("key");
        return ok(r).put("data", pick(b, "accountType", "finish", "isact").put("buyId", DataStore.encrypt(key, b.optString("buyId")))
                .put("buyIdData", key).put("contactName", str(contact(b), "name")));
    }

    JSONObject vipLogin(Request r) throws JSONException {
        JSONObject c = DataStore.accountByLogin(d.companies, r.s("account"), r.s("passwd"));
        if (c == null) return wrong(r, "Incorrect account or password");
        return ok(r).put("data", pick(c, "supId", "accountType").put("companyName", c.optString("name")).put("is_Vip", c.optString("vip")));
    }

    /** Creates a buyer (registration not finished) with a key of its own; WRONG when the e-mail is taken. */
    JSONObject reg1(Request r) throws JSONException {
        String account = r.s("account").trim();
        if (account.isEmpty() || r.s("passwd").isEmpty()) return wrong(r, "Account and password are required").put("buyId", "").put("buyIdData", "");
        if (DataStore.byAccount(d.buyers, account) != null) return wrong(r, "This e-mail is already registered").put("buyId", "").put("buyIdData", "");
        String id;
        for (int n = d.buyers.size() + 1001; find(d.buyers, "buyId", id = "B" + n) != null; n++) { }
        String key = d.newKey();
        d.buyers.add(obj("buyId", id, "account", account, "passwd", r.s("passwd"), "key", key, "accountType", "buyer", "finish", "0", "isact", "Y",
                "lang", r.lang(), "contact", obj("companyName", r.s("companyName"), "name", r.s("contactName")), "businessType", types(r),
                "industry", new JSONArray(), "interesting", new JSONArray(), "question", obj("q1", new JSONArray(), "q2", new JSONArray())));
        return ok(r).put("buyId", DataStore.encrypt(key, id)).put("buyIdData", key);
    }

    private static JSONArray types(Request r) {
        return list(r.in.optJSONObject("businessType"), "type");
    }

    /** Stores the chosen industries and interests (category ids). */
    JSONObject reg2(Request r) throws JSONException {
        JSONObject b = buyer(r), match = r.in.optJSONObject("sourceMatch");
        if (b == null) return wrong(r, "Please log in");
        for (String side : new String[]{"INDUSTRY", "INTERESTING"}) {
            Set<String> ids = new LinkedHashSet<>();
            for (String id : strings(list(match == null ? null : match.optJSONObject(side), "catId"))) {
                JSONObject c = d.category(id);
                if (c != null) ids.add(c.getString("catId"));
            }
            b.put(side.equals("INDUSTRY") ? "industry" : "interesting", array(ids));
        }
        return ok(r);
    }

    /** The full profile; it finishes the registration (login then answers finish "1"). */
    JSONObject reg3(Request r) throws JSONException {
        return saveProfile(r, false, true);
    }

    /** The business types and the rest of the profile (reg4 and reg5 alike). */
    JSONObject regTypes(Request r) throws JSONException {
        return saveProfile(r, true, false);
    }

    private JSONObject saveProfile(Request r, boolean types, boolean finish) throws JSONException {
        JSONObject b = buyer(r);
        if (b == null) return wrong(r, "Please log in");
        mergeContact(b, r.in.optJSONObject("contact"));
        if (r.in.optJSONObject("question") != null) b.put("question", r.in.getJSONObject("question"));
        if (types) b.put("businessType", types(r));
        if (finish) b.put("finish", "1");
        return ok(r);
    }

    /** Copies the sent contact fields; business cards come as base64 and are kept as files. */
    private void mergeContact(JSONObject b, JSONObject sent) throws JSONException {
        if (sent == null) return;
        if (contact(b) == null) b.put("contact", new JSONObject());
        JSONObject contact = contact(b);
        for (Iterator<String> it = sent.keys(); it.hasNext(); ) {
            String k = it.next(), v = sent.optString(k);
            if (!k.equals("bcard") && !k.equals("bcard2")) {
                contact.put(k, sent.get(k));
            } else if (v.startsWith("http") && v.contains("/files/")) {
                contact.put(k, v.substring(v.indexOf("/files/")));
            } else if (!v.isEmpty()) {
                String file = saveFile("bcard-" + b.optString("buyId") + (k.equals("bcard") ? "-1.jpg" : "-2.jpg"), v);
                if (file != null) contact.put(k, file);
            }
        }
    }

    /** Stores base64 data (plain or URL-safe, wrapped or not) under a name; null when it is not base64. */
    private String saveFile(String fileName, String base64) {
        try {
            byte[] bytes = Base64.getDecoder().decode(base64.replaceAll("\\s", "").replace('-', '+').replace('_', '/'));
            String safe = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            d.files.put(safe, bytes);
            return "/files/" + safe;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    JSONObject info(Request r) throws JSONException {
        JSONObject b = buyer(r), stored = contact(b);
        if (b == null) return wrong(r, "Please log in").put("finish", "");
        JSONObject c = pick(stored, "companyName", "name", "country", "website", "jobTitle", "bcard", "bcard2", "sex",
                "second_email", "employee_num", "enable_year", "annual_sale").put("email1", b.optString("account"));
        String[][] parts = {{"telephone", "country", "area", "number"}, {"fax", "country", "area", "number"},
                {"address", "company_zip", "company_city", "company_address"}};
        for (String[] part : parts) {
            JSONObject in = stored == null ? null : stored.optJSONObject(part[0]);
            if (in != null) c.put(part[0], pick(in, Arrays.copyOfRange(part, 1, part.length)));
        }
        JSONObject q = b.optJSONObject("question");
        return ok(r).put("finish", b.optString("finish")).put("contact", c).put("question", obj("q1", list(q, "q1"), "q2", list(q, "q2")))
                .put("businessType", obj("type", list(b, "businessType")));
    }

    /** Without a buyer (a visitor) the choices are empty. */
    JSONObject profile(Request r) throws JSONException {
        JSONObject b = buyer(r);
        if (b == null) return wrong(r, "Please log in").put("businessType", obj("type", new JSONArray()))
                .put("sourceMatch", obj("INDUSTRY", new JSONArray(), "INTERESTING", new JSONArray()));
        String lang = r.in.optString("lang", b.optString("lang", "en"));
        JSONObject match = new JSONObject();
        for (String side : new String[]{"INDUSTRY", "INTERESTING"}) {
            JSONArray cats = new JSONArray();
            for (String id : strings(b.optJSONArray(side.equals("INDUSTRY") ? "industry" : "interesting"))) {
                JSONObject c = d.category(id);
                if (c != null) cats.put(obj("catId", id, "name", name(c, lang), "cat_code", c.optString("cat_code")));
            }
            match.put(side, cats);
        }
        return ok(r).put("businessType", obj("type", list(b, "businessType"))).put("sourceMatch", match);
    }

    /** Issues a reset key for the buyer account; the stand-in "mails" it to stdout. */
    JSONObject forgot(Request r) throws JSONException {
        JSONObject b = DataStore.byAccount(d.buyers, r.s("account"));
        if (b == null) return wrong(r, "No account with this e-mail");
        String key = d.newKey().substring(0, 8);
        b.put("resetKey", key);
        System.out.println("stand-in server: password reset key for " + b.optString("account") + ": " + key);
        return ok(r);
    }

    JSONObject buyerPassword(Request r) throws JSONException {
        return changePassword(r, buyer(r));
    }

    JSONObject vipPassword(Request r) throws JSONException {
        return changePassword(r, d.company(r.s("supId")));
    }

    /** forgotPwdKey is the key forgot.jsp mailed, or the current password (the app sends that). */
    private JSONObject changePassword(Request r, JSONObject account) throws JSONException {
        if (account == null) return wrong(r, "Please log in");
        String key = r.s("forgotPwdKey"), pw = r.s("newPasswd");
        if (!key.equals(account.optString("passwd")) && !key.equals(account.optString("resetKey", "\0"))) return wrong(r, "The password or key is not correct");
        if (pw.isEmpty()) return wrong(r, "The new password is empty");
        account.put("passwd", pw).remove("resetKey");
        return ok(r);
    }

    // ---- categories, countries, banners, misc --------------------------------------------------

    /** The level-1 categories, as three parallel lists. */
    JSONObject getCategory(Request r) throws JSONException {
        JSONArray ids = new JSONArray(), codes = new JSONArray(), names = new JSONArray();
        for (JSONObject c : d.categories) {
            if (!"1".equals(c.optString("type"))) continue;
            ids.put(c.optString("catId"));
            codes.put(c.optString("cat_code"));
            names.put(name(c, r.lang()));
        }
        return ok(r).put("data", obj("catId", ids, "cat_code", codes, "cat_name", names));
    }

    /** "N" when the app already holds this version, else the version and every row. */
    JSONObject getCateAll(Request r) throws JSONException {
        JSONObject out = ok(r).put("version", d.categoryVersion);
        if (d.categoryVersion.equals(r.s("version"))) return out.put("version_update_status", "N");
        JSONArray data = new JSONArray();
        for (JSONObject c : d.categories) {
            data.put(pick(c, "catId", "cat_code", "c_name", "e_name", "g_name", "upper_id", "type").put("create_date", "2024-01-01").put("update_date", "2024-01-01"));
        }
        return out.put("version_update_status", "Y").put("data", data);
    }

    JSONObject getCountry(Request r) throws JSONException {
        JSONArray codes = new JSONArray(), names = new JSONArray();
        for (JSONObject c : d.countries) {
            codes.put(c.optString("opt_code"));
            names.put(name(c, r.lang()));
        }
        return ok(r).put("data", obj("opt_code", codes, "country_name", names));
    }

    JSONObject privacy(Request r) throws JSONException {
        return ok(r).put("privacy_url", d.site.optString("privacy_url") + "/" + r.lang());
    }

    JSONObject contactUs(Request r) throws JSONException {
        if (!r.s("email").contains("@") || r.s("msg").trim().isEmpty()) return wrong(r, "E-mail and message are required");
        return ok(r);
    }

    private boolean bannerFor(JSONObject b, String position, String catId) {
        return b.optString("position").equals(position) && ("0".equals(b.optString("catId")) || d.inCategory(b.optString("catId"), catId));
    }

    /** Banners of the slot (Position) for the category; with censads (a keyword) also matching products. */
    JSONObject banner(Request r) throws JSONException {
        JSONArray items = new JSONArray(), products = new JSONArray();
        for (JSONObject b : d.banners) {
            if (bannerFor(b, r.s("Position"), r.s("catId"))) items.put(pick(b, "adid", "adtype", "adtitle", "adtext", "adlink", "adimage"));
        }
        String keyword = r.s("censads").trim();
        for (JSONObject p : keyword.isEmpty() ? new ArrayList<JSONObject>() : productsIn(r.s("catId"), null)) {
            if (products.length() < 4 && d.productMatches(p, keyword)) {
                products.put(pick(p, "prd_id", "supId").put("product_name", p.optString("name")).put("companyName", companyName(p.optString("supId"))));
            }
        }
        return ok(r).put("data", obj("items", items, "products", products));
    }

    // ---- home and products ------------------------------------------------------------------------

    /** A category tab of the home screen: banners, shows, hot/new/recommended products and news. */
    JSONObject homeInfo(Request r) throws JSONException {
        JSONObject buyer = buyer(r);
        String cat = r.s("catId"), today = now("yyyy-MM-dd");
        JSONArray banners = new JSONArray(), shows = new JSONArray(), hot = new JSONArray(), fresh = new JSONArray(), reports = new JSONArray(), recom = new JSONArray();
        for (JSONObject b : d.banners) {
            if (bannerFor(b, "home", cat)) banners.put(obj("seq", String.valueOf(banners.length() + 1), "ref", b.optString("adid"), "adtype", b.optString("adtype"),
                    "title", b.optString("adtitle"), "text", b.optString("adtext"), "link", b.optString("adlink"), "image", b.optString("adimage")));
        }
        // Coming shows, soonest first; when none is left, the latest past ones.
        List<JSONObject> upcoming = new ArrayList<>(), past = new ArrayList<>();
        for (JSONObject e : d.exhibitions) {
            if (d.inAnyCategory(e.optJSONArray("cats"), cat)) (e.optString("edate").compareTo(today) >= 0 ? upcoming : past).add(e);
        }
        upcoming.sort((a, b) -> a.optString("sdate").compareTo(b.optString("sdate")));
        newestFirst(past, "sdate");
        for (JSONObject e : (upcoming.isEmpty() ? past : upcoming)) {
            if (shows.length() < 5) shows.put(pick(e, "id", "country", "sdate", "edate").put("exh_id", e.optString("id")).put("exh_name", e.optString("name"))
                    .put("exh_url", "/web/exh/" + e.optString("id")).put("exh_date", e.optString("sdate") + " ~ " + e.optString("edate")).put("exh_image", e.optString("logo")));
        }
        for (JSONObject p : productsIn(cat, null)) {
            JSONObject row = pick(p, "name", "photo", "model").put("id", p.optString("prd_id")).put("link", "/web/prd/" + p.optString("prd_id"))
                    .put("companyName", companyName(p.optString("supId")));
            if ("Y".equals(p.optString("hot")) && hot.length() < 6) hot.put(new JSONObject(row.toString()));
            row.put("isFollow", follow(buyer, "1", p.optString("prd_id")));
            if (fresh.length() < 6) fresh.put(row);
            if (recommended(buyer, p) && recom.length() < 6) recom.put(row);
        }
        List<JSONObject> news = new ArrayList<>();
        for (JSONObject n : d.news) if (d.inAnyCategory(n.optJSONArray("cats"), cat)) news.add(n);
        newestFirst(news, "date");
        for (JSONObject n : news) {
            JSONArray cats = new JSONArray();
            for (String id : strings(n.optJSONArray("cats"))) cats.put(obj("id", id, "name", name(d.category(id), r.lang())));
            reports.put(obj("id", n.optString("news_id"), "image", new JSONArray().put(n.optString("pic")), "title", n.optString("headline"),
                    "category", cats, "date", n.optString("date"), "news_url", "/web/news/" + n.optString("news_id")));
        }
        return ok(r).put("data", obj("banner", banners, "exhibitions", shows, "hot_products", hot, "new_products", fresh,
                "reports", reports, "Recommended_Products", recom));
    }

    /** intprd.jsp: the category's products, newest first. */
    JSONObject newProducts(Request r) throws JSONException {
        return productList(r, productsIn(r.s("catId"), null));
    }

    JSONObject hotProducts(Request r) throws JSONException {
        return productList(r, productsIn(r.s("catId"), "hot"));
    }

    /** The category's products that are recommended or lie in the buyer's chosen categories. */
    JSONObject recommendedProducts(Request r) throws JSONException {
        JSONObject buyer = buyer(r);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : productsIn(r.s("catId"), null)) if (recommended(buyer, p)) list.add(p);
        return productList(r, list);
    }

    /** A product with its supplier, the supplier's shows and up to four related products (same supplier or level-2 category). */
    JSONObject product(Request r) throws JSONException {
        JSONObject p = d.product(r.s("prd_id")), buyer = buyer(r);
        if (p == null) return wrong(r, "No such product");
        JSONObject data = pick(p, "prd_id", "name", "detail", "model", "country", "material", "color", "minimumOrder", "deliveryLeadTime",
                "deliveryFOBPort", "paymentCondition").put("picture_url", p.optString("photo")).put("download", list(p, "download"))
                .put("isFollow", follow(buyer, "1", p.optString("prd_id"))).put("exhi", showsOf(p.optString("supId")));
        JSONObject c = d.company(p.optString("supId"));
        if (c != null) data.put("company", pick(c, "name", "logo", "telno", "vip").put("id", c.optString("supId")).put("isFollow", follow(buyer, "2", c.optString("supId"))));
        JSONArray related = new JSONArray();
        String code = str(d.category(p.optString("catId")), "cat_code");
        for (JSONObject o : d.products) {
            boolean near = o.optString("supId").equals(p.optString("supId")) || (code.length() >= 3 && d.inCategory(o.optString("catId"), code.substring(0, 3)));
            if (o != p && near && related.length() < 4) related.put(pick(o, "prd_id", "name", "model").put("picture_url", o.optString("photo"))
                    .put("isFollow", follow(buyer, "1", o.optString("prd_id"))));
        }
        return ok(r).put("data", data.put("rel_product", related));
    }

    /** A supplier's home page: company, factory, people, products by category, news, shows. */
    JSONObject getVip(Request r) throws JSONException {
        JSONObject c = d.company(r.s("supId")), buyer = buyer(r);
        if (c == null) return wrong(r, "No such supplier").put("company_profile", "").put("globalpass", "");
        JSONObject out = ok(r).put("company", pick(c, "supId", "logo", "name", "address", "telno", "faxno", "email", "vip")
                .put("website", websites(c.optJSONArray("website"))).put("isFollow", follow(buyer, "2", c.optString("supId"))));
        JSONObject f = c.optJSONObject("factory");
        // Sent also without a factory (fields ""): the company page reads the factory fields unconditionally.
        out.put("Factory", pick(f, "name", "address", "telno", "faxno", "email").put("website", websites(f == null ? null : f.optJSONArray("website"))));
        Map<String, Integer> perCategory = new LinkedHashMap<>();
        JSONArray products = new JSONArray(), news = new JSONArray(), cats = new JSONArray();
        for (JSONObject p : d.products) {
            if (!p.optString("supId").equals(c.optString("supId"))) continue;
            Integer n = perCategory.get(p.optString("catId"));
            perCategory.put(p.optString("catId"), n == null ? 1 : n + 1);
            products.put(pick(p, "catId", "prd_id", "photo", "model").put("product_name", p.optString("name")).put("isFollow", follow(buyer, "1", p.optString("prd_id"))));
        }
        for (Map.Entry<String, Integer> e : perCategory.entrySet()) {
            cats.put(obj("cat_name", name(d.category(e.getKey()), r.lang()), "catId", e.getKey(), "cat_count", String.valueOf(e.getValue())));
        }
        for (JSONObject n : d.news) {
            if (n.optString("supId").equals(c.optString("supId"))) news.put(obj("news_img", n.optString("pic"), "news_id", n.optString("news_id"),
                    "news_title", n.optString("headline"), "news_date", n.optString("date"), "news_content", n.optString("content"), "news_url", "/web/news/" + n.optString("news_id")));
        }
        return out.put("Contact_Person", arr(c, "contacts")).put("company_profile", c.optString("profile"))
                .put("Product_category", cats).put("product", products).put("company_news", news)
                .put("video", arr(c, "video"))
                .put("exhi", showsOf(c.optString("supId"))).put("globalpass", c.optString("global_url"));
    }

    private static JSONArray websites(JSONArray urls) throws JSONException {
        JSONArray a = new JSONArray();
        for (String u : strings(urls)) a.put(obj("url", u));
        return a;
    }

    // ---- trade shows ----------------------------------------------------------------------------

    /** Shows of the category (catId), channel (SHOW, "0" all) and year ("" all); showyears lists the years there are. */
    JSONObject exhList(Request r) throws JSONException {
        String cat = r.s("catId"), type = r.s("SHOW"), year = r.s("year");
        List<JSONObject> shows = new ArrayList<>();
        Set<String> years = new TreeSet<>();
        for (JSONObject e : d.exhibitions) {
            if (!d.inAnyCategory(e.optJSONArray("cats"), cat) || !(type.isEmpty() || type.equals("0") || type.equals(e.optString("type")))) continue;
            years.add(e.optString("sdate").substring(0, 4));
            if (year.isEmpty() || year.equals("0") || e.optString("sdate").startsWith(year)) shows.add(e);
        }
        shows.sort((a, b) -> a.optString("sdate").compareTo(b.optString("sdate")));
        JSONObject out = ok(r);
        JSONArray data = new JSONArray();
        for (JSONObject e : page(shows, r, out)) {
            data.put(pick(e, "id", "name", "logo", "country", "sdate", "edate", "booth").put("category", categoryNames(e.optJSONArray("cats"), r.lang()))
                    .put("picture", list(e, "photos")));
        }
        return out.put("data", data).put("showyears", array(years));
    }

    /** A show with the products its exhibitors bring. */
    JSONObject exh(Request r) throws JSONException {
        JSONObject e = find(d.exhibitions, "id", r.s("ed_id"));
        if (e == null) return wrong(r, "No such trade show");
        JSONArray info = new JSONArray();
        for (JSONObject stand : rows(e, "exhibitors")) {
            for (JSONObject p : d.products) {
                if (p.optString("supId").equals(stand.optString("supId"))) info.put(obj("bathno", stand.optString("booth"), "companyName", companyName(p.optString("supId")),
                        "product_name", p.optString("name"), "product_pic", p.optString("photo"), "product_desc", p.optString("detail")));
            }
        }
        return ok(r).put("data", pick(e, "name", "logo", "website", "centerName", "country", "address", "sdate", "edate", "booth", "description")
                .put("ed_id", e.optString("id")).put("category", categoryNames(e.optJSONArray("cats"), r.lang()))
                .put("type", obj("id", e.optString("type"), "name", d.showTypes.optString(e.optString("type"))))
                .put("product_info", info).put("photos", list(e, "photos"))
                .put("EMagazines", arr(e, "magazines")));
    }

    // ---- favourites -----------------------------------------------------------------------------

    /** type "1" product id, "2" supplier id, "3" a keyword. */
    JSONObject insFavorite(Request r) throws JSONException {
        JSONObject b = buyer(r);
        String type = r.s("type"), key = r.s("keyword").trim();
        if (b == null) return wrong(r, "Please log in");
        boolean known = "1".equals(type) ? d.product(key) != null : "2".equals(type) ? d.company(key) != null : "3".equals(type) && !key.isEmpty();
        if (!known) return wrong(r, "Nothing to follow");
        if ("0".equals(follow(b, type, key))) DataStore.favorites(b, type).put(key);
        return ok(r);
    }

    JSONObject delFavorite(Request r) throws JSONException {
        JSONObject b = buyer(r);
        if (b == null) return wrong(r, "Please log in");
        JSONArray fav = DataStore.favorites(b, r.s("followtype"));
        if (fav == null) return wrong(r, "Unknown follow type");
        for (int i = fav.length() - 1; i >= 0; i--) if (fav.optString(i).equalsIgnoreCase(r.s("keyword").trim())) fav.remove(i);
        return ok(r);
    }

    /** The follow counts; ProCateCount is the number of chosen interest categories. */
    JSONObject getFavorite(Request r) throws JSONException {
        JSONObject b = buyer(r);
        if (b == null) return wrong(r, "Please log in");
        return ok(r).put("data", obj("ProductCount", String.valueOf(DataStore.favorites(b, "1").length()),
                "KeywordCount", String.valueOf(DataStore.favorites(b, "3").length()), "SupplerCount", String.valueOf(DataStore.favorites(b, "2").length()),
                "ProCateCount", String.valueOf(strings(b.optJSONArray("interesting")).size())));
    }

    /** The followed products, suppliers and keywords; followtype picks one list ("" all). */
    JSONObject getFavoriteDetail(Request r) throws JSONException {
        JSONObject b = buyer(r);
        if (b == null) return wrong(r, "Please log in");
        String type = r.s("followtype");
        JSONObject out = ok(r);
        JSONArray products = new JSONArray(), suppliers = new JSONArray();
        for (String id : strings(DataStore.favorites(b, "1"))) {
            JSONObject p = d.product(id);
            if (p != null) products.put(pick(p, "prd_id", "name", "model").put("prd_img", p.optString("photo")).put("companyName", companyName(p.optString("supId")))
                    .put("cat_name", name(d.category(p.optString("catId")), r.lang())).put("isFollow", "1"));
        }
        for (String id : strings(DataStore.favorites(b, "2"))) {
            JSONObject c = d.company(id);
            if (c != null) suppliers.put(obj("companyId", id, "companyName", c.optString("name"), "logo", c.optString("logo"), "isFollow", "1"));
        }
        if (type.isEmpty() || type.equals("1")) out.put("product", products);
        if (type.isEmpty() || type.equals("2")) out.put("supplier", suppliers);
        if (type.isEmpty() || type.equals("3")) out.put("keyword", DataStore.favorites(b, "3"));
        return out;
    }

    /** Products in the buyer's chosen categories (else the recommended ones) not yet followed, and their suppliers. */
    JSONObject getRecom(Request r) throws JSONException {
        JSONObject b = buyer(r);
        if (b == null) return wrong(r, "Please log in");
        boolean chosen = false;
        for (JSONObject p : d.products) chosen |= interests(b, p);
        JSONArray products = new JSONArray(), suppliers = new JSONArray();
        Set<String> supIds = new LinkedHashSet<>();
        for (JSONObject p : productsIn("", null)) {
            if ((chosen ? !interests(b, p) : !"Y".equals(p.optString("recom"))) || "1".equals(follow(b, "1", p.optString("prd_id"))) || products.length() >= 6) continue;
            products.put(pick(p, "prd_id", "name", "photo"));
            if ("0".equals(follow(b, "2", p.optString("supId")))) supIds.add(p.optString("supId"));
        }
        for (String id : supIds) suppliers.put(obj("companyId", id, "companyName", companyName(id), "logo", str(d.company(id), "logo")));
        return ok(r).put("data", obj("product", products, "supplier", suppliers))
                .put("create_date", now("yyyy-MM-dd")).put("qty", String.valueOf(products.length() + suppliers.length()));
    }

    // ---- inquiries ------------------------------------------------------------------------------

    private JSONObject supplierOf(JSONObject q) throws JSONException {
        JSONObject c = d.company(q.optString("supId"));
        return obj("companyId", q.optString("supId"), "companyName", str(c, "name"), "photo", str(c, "logo"));
    }

    private static String lastTime(JSONObject q) {
        List<JSONObject> replies = rows(q, "replies");
        return replies.isEmpty() ? q.optString("cTime") : replies.get(replies.size() - 1).optString("rTime");
    }

    /** The list row of an inquiry; side ("buyer"/"supplier") says whose read flag is "isRead". */
    private JSONObject inquiryRow(JSONObject q, String side) throws JSONException {
        JSONArray products = new JSONArray();
        for (String id : strings(q.optJSONArray("products"))) {
            JSONObject p = d.product(id);
            if (p != null) products.put(pick(p, "prd_id", "name", "photo"));
        }
        return pick(q, "inquiryId", "subject", "content", "cTime", "inq_type", "hedge").put("rTime", lastTime(q)).put("isRead", q.optString(side + "Read"))
                .put("replyCount", String.valueOf(rows(q, "replies").size())).put("buyerisRead", q.optString("buyerRead"))
                .put("supplierisRead", q.optString("supplierRead")).put("product", products).put("supplier", supplierOf(q));
    }

    private JSONObject inquiryList(Request r, String side, String ownerKey, String owner) throws JSONException {
        String keyword = r.s("keyword").trim(), type = r.s("inq_type");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject q : d.inquiries) {
            if (!q.optString(ownerKey).equals(owner) || !(type.isEmpty() || type.equals(q.optString("inq_type")))) continue;
            if (keyword.isEmpty() || DataStore.contains(q.optString("subject") + " " + q.optString("content"), keyword)) found.add(q);
        }
        found.sort((a, b) -> lastTime(b).compareTo(lastTime(a)));
        JSONObject out = ok(r);
        JSONArray data = new JSONArray();
        for (JSONObject q : page(found, r, out)) data.put(inquiryRow(q, side));
        return out.put("data", data);
    }

    JSONObject buyerInqList(Request r) throws JSONException {
        JSONObject b = buyer(r);
        if (b == null) return wrong(r, "Please log in").put("result_num", "0").put("psize", "0");
        return inquiryList(r, "buyer", "buyId", b.optString("buyId"));
    }

    JSONObject vipInqList(Request r) throws JSONException {
        if (d.company(r.s("supId")) == null) return wrong(r, "Please log in").put("result_num", "0").put("psize", "0");
        return inquiryList(r, "supplier", "supId", r.s("supId"));
    }

    /** One thread with its replies (buyer/inq.jsp serves both sides). */
    JSONObject inquiry(Request r) throws JSONException {
        JSONObject q = find(d.inquiries, "inquiryId", r.s("inquiryId"));
        if (q == null) return wrong(r, "No such inquiry");
        JSONObject contact = contact(find(d.buyers, "buyId", q.optString("buyId")));
        JSONArray cards = new JSONArray(), replies = new JSONArray(), products = new JSONArray();
        for (String k : new String[]{"bcard", "bcard2"}) if (contact != null && !contact.optString(k).isEmpty()) cards.put(contact.optString(k));
        for (JSONObject m : rows(q, "replies")) replies.put(new JSONObject(m.toString()).put("buyId", q.optString("buyId")).put("supId", q.optString("supId")));
        for (String id : strings(q.optJSONArray("products"))) {
            JSONObject p = d.product(id);
            if (p != null) products.put(pick(p, "name", "photo", "model").put("id", id).put("companyName", companyName(p.optString("supId"))));
        }
        JSONObject buyer = pick(q, "companyName", "contactName").put("buyId", q.optString("buyId"))
                .put("bcard", cards).put("email", q.optString("email"));
        JSONObject country = find(d.countries, "opt_code", q.optString("address_country")); // the form sends a code
        return ok(r).put("data", pick(q, "inquiryId", "subject", "content", "country", "address_country", "email", "amount", "hedge", "cTime", "attach")
                .put("address_country", country == null ? q.optString("address_country") : name(country, r.lang()))
                .put("relationQuestion", arr(q, "relationQuestion"))
                .put("reply", replies).put("bcard", cards).put("product", products).put("buyer", buyer).put("supplier", supplierOf(q)));
    }

    /** archive_type "del" clears the side's unread mark (the app sends it when a row is opened), "add" sets it again. */
    JSONObject inqChangeStatus(Request r, String side) throws JSONException {
        JSONObject q = find(d.inquiries, "inquiryId", r.s("inquiryId"));
        if (q == null) return wrong(r, "No such inquiry");
        String action = r.s("archive_type");
        if (!action.equals("del") && !action.equals("add")) return wrong(r, "Unknown archive_type");
        q.put(side + "Read", action.equals("del") ? "Y" : "N");
        return ok(r);
    }

    /** "Y" when the buyer (token) or the supplier (supId) has an unread thread. */
    JSONObject getInqRead(Request r) throws JSONException {
        JSONObject b = buyer(r);
        String buyerNew = "N", supplierNew = "N";
        for (JSONObject q : d.inquiries) {
            if (b != null && q.optString("buyId").equals(b.optString("buyId")) && "N".equals(q.optString("buyerRead"))) buyerNew = "Y";
            if (!r.s("supId").isEmpty() && q.optString("supId").equals(r.s("supId")) && "N".equals(q.optString("supplierRead"))) supplierNew = "Y";
        }
        return ok(r).put("buyerUpdated", buyerNew).put("supplierUpdated", supplierNew);
    }

    /** Adds a message to the thread, from the buyer (token) or the supplier (supId); the other side gets it unread. */
    JSONObject reply(Request r) throws JSONException {
        JSONObject q = find(d.inquiries, "inquiryId", r.s("inquiryId"));
        if (q == null) return wrong(r, "No such inquiry");
        boolean fromBuyer = !"supplier".equals(r.s("identity"));
        JSONObject b = find(d.buyers, "buyId", q.optString("buyId")), c = d.company(q.optString("supId"));
        JSONObject sender = fromBuyer ? buyer(r) : d.company(r.s("supId"));
        if (sender == null || sender != (fromBuyer ? b : c)) return wrong(r, "Not your inquiry");
        if (r.s("content").trim().isEmpty()) return wrong(r, "The message is empty");
        String buyerName = q.optString("contactName"), supplierName = companyName(q.optString("supId"));
        if (q.optJSONArray("replies") == null) q.put("replies", new JSONArray());
        JSONArray replies = q.getJSONArray("replies");
        replies.put(obj("SNID", String.valueOf(replies.length() + 1), "content", r.s("content"), "SENDER", fromBuyer ? buyerName : supplierName,
                "RECEIVER", fromBuyer ? supplierName : buyerName, "rTime", now("yyyy-MM-dd HH:mm"), "senderId", q.optString(fromBuyer ? "buyId" : "supId")));
        q.put("buyerRead", fromBuyer ? "Y" : "N").put("supplierRead", fromBuyer ? "N" : "Y");
        return ok(r);
    }

    /** A new thread from the buyer (buyer.buyId is the token) to supId, or to the supplier of the first product. */
    JSONObject newInquiry(Request r) throws JSONException {
        JSONObject from = r.in.optJSONObject("buyer");
        JSONObject b = d.buyerByToken(from == null ? "" : from.optString("buyId"));
        if (b == null) return wrong(r, "Please log in");
        List<String> products = strings(r.in.optJSONArray("product"));
        String supId = r.s("supId");
        if (supId.isEmpty() && !products.isEmpty()) supId = str(d.product(products.get(0)), "supId");
        if (d.company(supId) == null) return wrong(r, "No such supplier");
        if (r.s("content").trim().isEmpty()) return wrong(r, "The message is empty");
        String id;
        for (int n = d.inquiries.size() + 1001; find(d.inquiries, "inquiryId", id = "Q" + n) != null; n++) { }
        String attach = r.s("attach_data").isEmpty() ? null
                : saveFile("attach-" + id + "-" + (r.s("attach_fname").isEmpty() ? "image.jpg" : r.s("attach_fname")), r.s("attach_data"));
        JSONArray questions = new JSONArray();
        Object asked = r.in.opt("relationQuestion");
        List<String> names = asked instanceof JSONArray ? strings((JSONArray) asked) : new ArrayList<String>();
        if (asked instanceof String) for (String s : ((String) asked).split(",")) if (!s.trim().isEmpty()) names.add(s.trim());
        // The app posts the ticked questions' 0-based positions ("0,2,"); question ids are 1-based.
        for (String s : names) questions.put(obj("id", String.valueOf(s.matches("\\d+") ? Integer.parseInt(s) + 1 : questions.length() + 1), "name", s));
        String email = from.optString("email");
        d.inquiries.add(pick(r.in, "subject", "content", "country", "amount").put("inquiryId", id).put("buyId", b.optString("buyId")).put("supId", supId)
                .put("products", array(products)).put("inq_type", products.isEmpty() ? "2" : "1").put("address_country", from.optString("country"))
                .put("email", email.isEmpty() ? b.optString("account") : email).put("companyName", from.optString("companyName"))
                .put("contactName", from.optString("contactName")).put("sex", from.optString("sex")).put("hedge", "0").put("relationQuestion", questions)
                .put("cTime", now("yyyy-MM-dd HH:mm")).put("attach", attach == null ? "" : attach)
                .put("buyerRead", "Y").put("supplierRead", "N").put("replies", new JSONArray()));
        return ok(r).put("inquiryId", id);
    }

    // ---- search ---------------------------------------------------------------------------------

    /** Up to ten names containing the typed text, those starting with it first. */
    JSONObject getKey(Request r) throws JSONException {
        String k = r.s("keyword").trim().toLowerCase();
        List<String> starts = new ArrayList<>(), inside = new ArrayList<>();
        for (String w : k.isEmpty() ? new TreeSet<String>() : d.words()) {
            if (w.toLowerCase().startsWith(k)) starts.add(w);
            else if (w.toLowerCase().contains(k)) inside.add(w);
        }
        starts.addAll(inside);
        return ok(r).put("keyrelate", array(starts.subList(0, Math.min(10, starts.size()))));
    }

    /** The ten most searched keywords. */
    JSONObject getPopular(Request r) throws JSONException {
        JSONObject b = buyer(r);
        List<Map.Entry<String, Integer>> counts = new ArrayList<>(d.searchCounts.entrySet());
        counts.sort((x, y) -> y.getValue() - x.getValue());
        JSONArray words = new JSONArray();
        for (Map.Entry<String, Integer> e : counts.subList(0, Math.min(10, counts.size()))) {
            words.put(obj("keyword", e.getKey(), "isFollow", follow(b, "3", e.getKey())));
        }
        return ok(r).put("censadwords", words);
    }

    /** Counts for the result tabs; each call counts as one search of the keyword. */
    JSONObject getNum(Request r) throws JSONException {
        String k = r.s("keyword");
        d.countSearch(k);
        int prd = 0, sup = 0, news = 0;
        for (JSONObject p : d.products) if (d.productMatches(p, k)) prd++;
        for (JSONObject c : d.companies) if (d.companyMatches(c, k)) sup++;
        for (JSONObject n : d.news) if (d.newsMatches(n, k)) news++;
        return ok(r).put("prd_num", String.valueOf(prd)).put("sup_num", String.valueOf(sup)).put("news_num", String.valueOf(news))
                .put("isFollow", follow(buyer(r), "3", k.trim()));
    }

    private static JSONObject supplierRow(JSONObject c, int rank) throws JSONException {
        JSONArray video = c.optJSONArray("video");
        return pick(c, "supId", "globalpass").put("companyName", c.optString("name")).put("order_value", String.valueOf(rank)).put("adv_page", "N")
                .put("video", video != null && video.length() > 0 ? video.getJSONObject(0).optString("video_url") : "").put("is_Vip", c.optString("vip"));
    }

    /** Matching products grouped by supplier (a page is PAGE suppliers), with the categories they fall in. WRONG when nothing matches. */
    JSONObject searchProducts(Request r) throws JSONException {
        JSONObject b = buyer(r);
        List<String> wanted = strings(r.in.optJSONArray("category"));
        Map<String, List<JSONObject>> bySupplier = new LinkedHashMap<>();
        Map<String, String> cats = new LinkedHashMap<>();
        int found = 0;
        for (JSONObject p : d.products) {
            boolean inCats = wanted.isEmpty();
            for (String c : wanted) inCats |= d.inCategory(p.optString("catId"), c);
            if (!inCats || !d.productMatches(p, r.s("keyword"))) continue;
            found++;
            if (!bySupplier.containsKey(p.optString("supId"))) bySupplier.put(p.optString("supId"), new ArrayList<JSONObject>());
            bySupplier.get(p.optString("supId")).add(p);
            JSONObject level2 = d.category(str(d.category(p.optString("catId")), "upper_id"));
            if (level2 != null) cats.put(level2.optString("cat_code"), name(level2, r.lang()));
        }
        String isFollow = follow(b, "3", r.s("keyword").trim());
        if (found == 0) return wrong(r, "No matching products").put("result_num", "0").put("psize", "0").put("isFollow", isFollow);
        JSONObject out = ok(r).put("isFollow", isFollow);
        List<String> supIds = new ArrayList<>(bySupplier.keySet());
        JSONArray data = new JSONArray(), categories = new JSONArray();
        for (String supId : page(supIds, r, out)) {
            JSONArray items = new JSONArray();
            int total = 0;
            for (JSONObject p : d.products) if (p.optString("supId").equals(supId)) total++;
            for (JSONObject p : bySupplier.get(supId)) {
                items.put(pick(p, "prd_id", "name").put("detail", p.optString("model")).put("prd_img", p.optString("photo")).put("prod_num", String.valueOf(total))
                        .put("sup_matchnum", String.valueOf(bySupplier.get(supId).size())).put("need_pwd", "N").put("isFollow", follow(b, "1", p.optString("prd_id"))));
            }
            data.put(supplierRow(d.company(supId), supIds.indexOf(supId) + 1).put("product", items));
        }
        for (Map.Entry<String, String> e : cats.entrySet()) categories.put(obj("name", e.getValue(), "code", e.getKey()));
        return out.put("result_num", String.valueOf(found)).put("data", data).put("category", categories);
    }

    /** Suppliers whose name, profile or products match, with up to three of those products. */
    JSONObject searchSuppliers(Request r) throws JSONException {
        JSONObject b = buyer(r);
        String keyword = r.s("keyword");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : d.companies) if (d.companyMatches(c, keyword)) found.add(c);
        JSONObject out = ok(r);
        JSONArray data = new JSONArray();
        for (JSONObject c : page(found, r, out)) {
            JSONArray items = new JSONArray();
            boolean byName = DataStore.contains(c.optString("name") + " " + c.optString("profile"), keyword.trim());
            for (JSONObject p : d.products) {
                if (p.optString("supId").equals(c.optString("supId")) && (byName || d.productMatches(p, keyword)) && items.length() < 3) {
                    items.put(obj("prd_id", p.optString("prd_id"), "prd_img", p.optString("photo"), "need_pwd", "N"));
                }
            }
            data.put(supplierRow(c, found.indexOf(c) + 1).put("keyword", c.optString("profile")).put("isFollow", follow(b, "2", c.optString("supId")))
                    .put("logo", c.optString("logo")).put("product", items));
        }
        return out.put("data", data);
    }

    JSONObject searchNews(Request r) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject n : d.news) if (d.newsMatches(n, r.s("keyword"))) found.add(n);
        newestFirst(found, "date");
        JSONObject out = ok(r);
        JSONArray data = new JSONArray();
        for (JSONObject n : page(found, r, out)) {
            data.put(obj("news_id", n.optString("news_id"), "headline", n.optString("headline"), "news_pic", n.optString("pic"),
                    "news_date", n.optString("date"), "news_url", "/web/news/" + n.optString("news_id")));
        }
        return out.put("data", data);
    }

    // ---- push (GET with query parameters) -------------------------------------------------------

    JSONObject pushRegister(Request r) throws JSONException {
        String device = r.s("deviceid"), tag = r.s("tag");
        if (device.isEmpty() || tag.isEmpty() || r.s("register_id").isEmpty()) return wrong(r, "deviceid, register_id and tag are required");
        if (!d.pushTags.containsKey(device)) d.pushTags.put(device, new TreeSet<String>());
        d.pushTags.get(device).add(tag);
        return ok(r).put("tags", array(d.pushTags.get(device)));
    }

    JSONObject pushUnregister(Request r) throws JSONException {
        Set<String> tags = d.pushTags.get(r.s("deviceid"));
        if (tags == null || !tags.remove(r.s("tag"))) return wrong(r, "Not subscribed");
        return ok(r).put("tags", array(tags));
    }

    // ---- pages the replies link to (/web/KIND/ID) ------------------------------------------------

    String webPage(String path) {
        String[] part = path.split("/", 2);
        String id = part.length > 1 ? part[1] : "", title = "Not found", text = "";
        JSONObject o;
        if (part[0].equals("prd") && (o = d.product(id)) != null) {
            title = o.optString("name");
            text = o.optString("detail") + " (" + companyName(o.optString("supId")) + ")";
        } else if (part[0].equals("sup") && (o = d.company(id)) != null) {
            title = o.optString("name");
            text = o.optString("profile");
        } else if (part[0].equals("news") && (o = find(d.news, "news_id", id)) != null) {
            title = o.optString("headline");
            text = o.optString("content");
        } else if (part[0].equals("exh") && (o = find(d.exhibitions, "id", id)) != null) {
            title = o.optString("name");
            text = o.optString("sdate") + " ~ " + o.optString("edate") + ", " + o.optString("centerName") + ". " + o.optString("description");
        } else if (part[0].equals("privacy")) {
            title = "Privacy";
            text = d.site.optString("privacy_text");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h1>" + html(title)
                + "</h1><p>" + html(text) + "</p></body></html>";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
