package com.galmebex.edn.cens.app.model;

/**
 * Reply of the advanced registration (buyer/reg3.jsp), and the status every reply that
 * carries nothing more extends.
 */
public class ApiResponse {
    /**
     * Subclasses such as ApiResponse2 inherit these three fields and getters, so renaming one
     * changes every reply that extends this class.
     */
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
