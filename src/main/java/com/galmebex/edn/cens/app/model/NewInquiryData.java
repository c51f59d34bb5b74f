package com.galmebex.edn.cens.app.model;

/**
 * Reply of a new inquiry (buyer/newinq.jsp).
 */
public class NewInquiryData {
    private String status;
    private String statusText;
    private String appId;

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
}
