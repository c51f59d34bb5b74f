/*
 * Holds the privacy-page reply as four plain String fields with no checks; each field stays null
 * until its setter runs, and the class does not extend ApiResponse, so nothing added there reaches
 * it.
 */
package com.galmebex.edn.cens.app.model;

/**
 * Privacy page link (other/privacy.jsp).
 */
public class LicenseResponse {
    private String status;
    private String statusText;
    private String appId;
    private String privacyUrl;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }
}
