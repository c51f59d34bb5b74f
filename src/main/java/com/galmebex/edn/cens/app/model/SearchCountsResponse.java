/*
 * Carries a search's result counts, a follow flag and the shared status fields as plain strings.
 * They are set one by one through setters and read back through matching getters, and no field is
 * parsed or checked here.
 */
package com.galmebex.edn.cens.app.model;

/**
 * Result counts of a search (search/getnum.jsp).
 */
public class SearchCountsResponse {
    private String status;
    private String statusText;
    private String appId;
    /**
     * The counts stay strings, so a caller wanting a number must parse them itself and handle
     * null, since an unset field is null.
     */
    private String prdNum;
    private String supNum;
    private String newsNum;
    private String isFollow;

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

    public String getPrdNum() {
        return prdNum;
    }

    public void setPrdNum(String prdNum) {
        this.prdNum = prdNum;
    }

    public String getSupNum() {
        return supNum;
    }

    public void setSupNum(String supNum) {
        this.supNum = supNum;
    }

    public String getNewsNum() {
        return newsNum;
    }

    public void setNewsNum(String newsNum) {
        this.newsNum = newsNum;
    }

    public String getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(String isFollow) {
        this.isFollow = isFollow;
    }
}
