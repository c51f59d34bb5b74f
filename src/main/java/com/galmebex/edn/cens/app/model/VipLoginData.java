/*
 * Wraps the supplier login reply: the status fields sit on the outer bean and the account details
 * in a nested VipAccount held by data, which stays null until setData is called.
 */
package com.galmebex.edn.cens.app.model;

/**
 * Supplier login reply (vip/login.jsp).
 */
public class VipLoginData {
    private String status;
    private String statusText;
    private String appId;
    private VipAccount data;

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

    public VipAccount getData() {
        return data;
    }

    public void setData(VipAccount data) {
        this.data = data;
    }

    /**
     * Account details are written through setters, but only supId has a getter, so the other three
     * fields cannot be read back through this class.
     */
    public static class VipAccount {
        private String supId;
        private String accountType;
        private String companyName;
        private String isVip;

        public String getSupId() {
            return supId;
        }

        public void setSupId(String supId) {
            this.supId = supId;
        }

        public void setAccountType(String accountType) {
            this.accountType = accountType;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public void setIsVip(String isVip) {
            this.isVip = isVip;
        }
    }
}
