package com.galmebex.edn.cens.app.model;

/**
 * Reply of a basic profile update (buyer/reg4.jsp).
 */
public class ProfileSaveResult {
    private String status;
    private String statusText;
    private String appId;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
