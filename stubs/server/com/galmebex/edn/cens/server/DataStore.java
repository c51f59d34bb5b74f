// Stand-in for the app's backend: the data behind StandInServer, loaded from stubs/server/data and kept in memory.
package com.galmebex.edn.cens.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The tables (JSON rows as the data files hold them), the buyer crypto and the lookups the endpoints
 * share. Not thread-safe by itself: StandInServer runs one request at a time against it.
 */
final class DataStore {
    final JSONObject site;
    final String categoryVersion;
    final JSONObject showTypes;
    final List<JSONObject> categories, countries, companies, products, exhibitions, news, banners, buyers, inquiries;
    /** Search counts behind search/getpopular.jsp, seeded from site.json and raised by each search. */
    final Map<String, Integer> searchCounts = new LinkedHashMap<>();
    /** Uploaded files (business cards, inquiry attachments) served under /files/NAME. */
    final Map<String, byte[]> files = new HashMap<>();
    /** Push registrations: device id -> tags. */
    final Map<String, Set<String>> pushTags = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    DataStore(File dir) throws IOException, JSONException {
        site = load(dir, "site");
        JSONObject cats = load(dir, "categories");
        categoryVersion = cats.getString("version");
        categories = rows(cats, "categories");
        countries = rows(load(dir, "countries"), "countries");
        companies = rows(load(dir, "companies"), "companies");
        products = rows(load(dir, "products"), "products");
        JSONObject shows = load(dir, "exhibitions");
        showTypes = shows.getJSONObject("types");
        exhibitions = rows(shows, "exhibitions");
        news = rows(load(dir, "news"), "news");
        banners = rows(load(dir, "banners"), "banners");
        buyers = rows(load(dir, "buyers"), "buyers");
        inquiries = rows(load(dir, "inquiries"), "inquiries");
        for (JSONObject p : rows(site, "popular")) {
            searchCounts.put(p.getString("keyword"), p.getInt("count"));
        }
    }

    private static JSONObject load(File dir, String name) throws IOException, JSONException {
        byte[] bytes = Files.readAllBytes(new File(dir, name + ".json").toPath());
        return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
    }

    static List<JSONObject> rows(JSONObject o, String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) list.add(a.optJSONObject(i));
        return list;
    }

    static List<String> strings(JSONArray a) {
        List<String> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) list.add(a.optString(i));
        return list;
    }

    static JSONObject find(List<JSONObject> table, String key, String value) {
        for (JSONObject o : table) if (o.optString(key).equals(value)) return o;
        return null;
    }

    static boolean contains(String text, String keyword) {
        return text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    // ---- categories -------------------------------------------------------------------------

    /** A category by its id or its code: the app sends either under "catId". */
    JSONObject category(String idOrCode) {
        JSONObject c = find(categories, "catId", idOrCode);
        return c != null ? c : find(categories, "cat_code", idOrCode);
    }

    /** True when category catId lies under the requested one; "" and "0" mean every category. */
    boolean inCategory(String catId, String requested) {
        if (requested.isEmpty() || requested.equals("0")) return true;
        JSONObject want = category(requested), have = category(catId);
        return want != null && have != null && have.optString("cat_code").startsWith(want.optString("cat_code"));
    }

    boolean inAnyCategory(JSONArray catIds, String requested) {
        for (String id : strings(catIds)) if (inCategory(id, requested)) return true;
        return requested.isEmpty() || requested.equals("0");
    }

    /** The row's name in the app's language: zh traditional, gb simplified, else English. */
    static String name(JSONObject row, String lang) {
        String key = "zh".equals(lang) ? "c_name" : "gb".equals(lang) ? "g_name" : "e_name";
        return row == null ? "" : row.optString(key, row.optString("e_name"));
    }

    // ---- accounts and the buyer token -------------------------------------------------------

    JSONObject company(String supId) {
        return find(companies, "supId", supId);
    }

    JSONObject product(String prdId) {
        return find(products, "prd_id", prdId);
    }

    /** The row whose account (an e-mail, any case) it is. */
    static JSONObject byAccount(List<JSONObject> table, String account) {
        for (JSONObject o : table) if (o.optString("account").equalsIgnoreCase(account.trim())) return o;
        return null;
    }

    static JSONObject accountByLogin(List<JSONObject> table, String account, String passwd) {
        JSONObject o = byAccount(table, account);
        return o != null && o.optString("passwd").equals(passwd) ? o : null;
    }

    /** The buyer whose key decrypts the token to "BUYID@time", as cache.AppUtils.getEncryptedBuyerId builds it. */
    JSONObject buyerByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (JSONObject b : buyers) {
            String plain = decrypt(b.optString("key"), token);
            if (plain != null && plain.startsWith(b.optString("buyId") + "@")) return b;
        }
        return null;
    }

    String newKey() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    /** Hex of AES under the key, with the transformation cache.CryptoUtil uses ("AES"). */
    static String encrypt(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            StringBuilder sb = new StringBuilder();
            for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or null when the hex is not a cipher text under this key. */
    static String decrypt(String key, String hex) {
        try {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- favourites ---------------------------------------------------------------------------

    /** The favourite list for a follow type: "1" products, "2" suppliers, "3" keywords. */
    static JSONArray favorites(JSONObject buyer, String type) throws JSONException {
        String kind = "1".equals(type) ? "product" : "2".equals(type) ? "supplier" : "3".equals(type) ? "keyword" : null;
        if (buyer == null || kind == null) return null;
        JSONObject fav = buyer.optJSONObject("favorites");
        if (fav == null) buyer.put("favorites", fav = new JSONObject());
        if (fav.optJSONArray(kind) == null) fav.put(kind, new JSONArray());
        return fav.getJSONArray(kind);
    }

    /** "1" when the buyer follows it, else "0" (also for no buyer). */
    static String follow(JSONObject buyer, String type, String id) throws JSONException {
        JSONArray fav = favorites(buyer, type);
        if (fav == null) return "0";
        for (String s : strings(fav)) if (s.equalsIgnoreCase(id)) return "1";
        return "0";
    }

    // ---- search -------------------------------------------------------------------------------

    boolean productMatches(JSONObject p, String keyword) {
        if (keyword.trim().isEmpty()) return true;
        JSONObject c = company(p.optString("supId"));
        return contains(p.optString("name") + " " + p.optString("model") + " " + p.optString("detail")
                + " " + name(category(p.optString("catId")), "en") + " " + (c == null ? "" : c.optString("name")), keyword.trim());
    }

    boolean companyMatches(JSONObject c, String keyword) {
        if (keyword.trim().isEmpty()) return true;
        if (contains(c.optString("name") + " " + c.optString("profile"), keyword.trim())) return true;
        for (JSONObject p : products) if (p.optString("supId").equals(c.optString("supId")) && productMatches(p, keyword)) return true;
        return false;
    }

    boolean newsMatches(JSONObject n, String keyword) {
        return contains(n.optString("headline") + " " + n.optString("content"), keyword.trim());
    }

    void countSearch(String keyword) {
        String k = keyword.trim();
        if (k.isEmpty()) return;
        for (String known : searchCounts.keySet()) {
            if (known.equalsIgnoreCase(k)) k = known;
        }
        Integer n = searchCounts.get(k);
        searchCounts.put(k, n == null ? 1 : n + 1);
    }

    /** Every name a keyword can complete to: products, models, suppliers, categories, known searches. */
    Set<String> words() {
        Set<String> all = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (JSONObject p : products) { all.add(p.optString("name")); all.add(p.optString("model")); }
        for (JSONObject c : companies) all.add(c.optString("name"));
        for (JSONObject c : categories) all.add(c.optString("e_name"));
        all.addAll(searchCounts.keySet());
        return all;
    }
}
