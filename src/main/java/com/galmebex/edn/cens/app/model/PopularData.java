/*
 * Holds the popular-keyword reply: the status envelope plus a list of PopularItem entries, each
 * pairing a keyword with its follow state. Like the other reply holders it does no checking, and
 * the list is null until set.
 */
package com.galmebex.edn.cens.app.model;

import java.util.ArrayList;

/**
 * Popular keywords (search/getpopular.jsp).
 */
public class PopularData {
    private String status;
    private String statusText;
    private String appId;
    private ArrayList<PopularItem> censadwords;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public ArrayList<PopularItem> getCensadwords() {
        return censadwords;
    }

    public void setCensadwords(ArrayList<PopularItem> censadwords) {
        this.censadwords = censadwords;
    }

    public static class PopularItem {
        private String keyword;
        /**
         * Kept as a String; this class gives it no fixed set of values, so comparisons belong to
         * the caller.
         */
        private String followStatus;

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public String getFollowStatus() {
            return followStatus;
        }

        public void setFollowStatus(String followStatus) {
            this.followStatus = followStatus;
        }
    }
}
