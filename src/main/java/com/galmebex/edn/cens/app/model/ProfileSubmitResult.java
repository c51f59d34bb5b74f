package com.galmebex.edn.cens.app.model;

/**
 * Reply of a full profile update (buyer/reg5.jsp).
 */
public class ProfileSubmitResult {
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
