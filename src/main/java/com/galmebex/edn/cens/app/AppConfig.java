package com.galmebex.edn.cens.app;

/**
 * App-wide settings and the state the screens share while the app runs.
 */
public class AppConfig {

    /** Platform tag at the end of the analytics page paths. */
    public static final String TRACKING_PLATFORM = "Android";

    /** Name of the home category tab last shown, used in analytics page paths. */
    public static String selectedCategory = "";

    /**
     * These statics live only as long as the app process. Nothing here saves them, so a restarted
     * process starts again from these initial values.
     */
    private static int currentTab = 0;
    private static int searchState = 0;
    private static String registerPhase = "";
    private static String settingPhase = "";
    private static boolean step1Done = false;
    private static boolean loginActive = false;
    private static boolean active = false;
    private static String selectedKeys = "";
    private static boolean interactionMode = false;
    private static boolean categoryEdited = false;
    private static int secondSelection = -1;
    private static boolean resetSecondSelection = false;

    /**
     * Points a server URL at the host named by the system property {@code cens.server}
     * (for example {@code http://127.0.0.1:8080}): its scheme and host(:port) replace the URL's,
     * the path and query stay. Unset, the URL is returned as written.
     */
    public static String getServerUrl(String url) {
        // The property is read on every call, so setting it takes effect at the next URL built,
        // with no restart.
        String server = System.getProperty("cens.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int hostStart = url.indexOf("://");
        // The path search starts after "://". With no scheme it starts at index 0, so "/a/b.jsp"
        // is kept whole as the path.
        int pathStart = url.indexOf('/', hostStart < 0 ? 0 : hostStart + 3);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    public static int getCurrentTab() {
        return currentTab;
    }

    public static void setCurrentTab(int tab) {
        currentTab = tab;
    }

    /** The search result tab last shown (0 products, 1 companies, 2 news); SearchActivity resets it. */
    public static int getSearchState() {
        return searchState;
    }

    public static void setSearchState(int state) {
        searchState = state;
    }

    /** Buyer registration phase: "step1", "step2", "step3", then "finish". */
    public static String getRegisterPhase() {
        return registerPhase;
    }

    public static void setRegisterPhase(String phase) {
        registerPhase = phase;
    }

    public static String getSettingPhase() {
        return settingPhase;
    }

    public static void setStep1Done(boolean done) {
        step1Done = done;
    }

    public static void setLoginActive(boolean isActive) {
        loginActive = isActive;
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }

    /** Category keys the visitor picked, joined into one string. */
    public static String getSelectedKeys() {
        return selectedKeys;
    }

    public static void setSelectedKeys(String keys) {
        selectedKeys = keys;
    }

    public static boolean isInteractionMode() {
        return interactionMode;
    }

    public static void setInteractionMode(boolean enable) {
        interactionMode = enable;
    }

    public static void setCategoryEdited(boolean edited) {
        categoryEdited = edited;
    }

    /** Remembered level-2 category row, -1 for none. */
    public static int getSecondSelection() {
        return secondSelection;
    }

    public static void setSecondSelection(int index) {
        secondSelection = index;
    }

    public static boolean isResetSecondSelection() {
        return resetSecondSelection;
    }

    public static void setResetSecondSelection(boolean reset) {
        resetSecondSelection = reset;
    }

    /**
     * The app language: codes "zh" (traditional Chinese), "gb" (simplified Chinese) and "en".
     * The chosen code is stored in pref "lang_in_app"; DEFAULT_LANGUAGE stands in while none is.
     */
    public static class LanguageConfig {
        public static final String DEFAULT_LANGUAGE = "zh";

        /** Display name of the current language. */
        public static String languageName = "繁體中文";

        /**
         * The code and languageName are set by separate calls. Change both together, or the
         * display name and the "lang" sent can disagree.
         */
        private static String languageCode = DEFAULT_LANGUAGE;

        /** Code of the current language, sent to the server as "lang". */
        public static String getLanguage() {
            return languageCode;
        }

        public static void setLanguageCode(String code) {
            languageCode = code;
        }

        public static void setLanguageName(String name) {
            languageName = name;
        }
    }

    /** The trade show list's current type tab, year and category, shared with its adapters. */
    public static class TradeShowState {
        public static String tradeShowType = "0";
        public static String year = "";
        public static String categoryId = "0";
    }
}
