/*
 * Holds the new-message reply: the status envelope plus two independent String flags, one for the
 * buyer side and one for the supplier side, with no checking.
 */
package com.galmebex.edn.cens.app.model;

/**
 * New-message flags (vip/getinqread.jsp); "Y" means unread messages.
 */
public class ReadStatusData {
    private String status;
    private String statusText;
    private String appId;
    /**
     * Plain Strings rather than booleans; nothing here maps them to true or false, so a caller
     * compares the text itself and decides how to treat null.
     */
    private String buyerUpdated;
    private String supplierUpdated;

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

    public String getBuyerUpdated() {
        return buyerUpdated;
    }

    public void setBuyerUpdated(String buyerUpdated) {
        this.buyerUpdated = buyerUpdated;
    }

    public String getSupplierUpdated() {
        return supplierUpdated;
    }

    public void setSupplierUpdated(String supplierUpdated) {
        this.supplierUpdated = supplierUpdated;
    }
}
