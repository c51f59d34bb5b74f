/*
 * Carries the buyer login reply: the outer object holds the status envelope and wraps the
 * logged-in user's fields in the nested LoginUser under data. It is a plain mutable holder with no
 * validation, so a caller reads status first and then data, which stays null whenever no user was
 * set.
 */
package com.galmebex.edn.cens.app.model;

/**
 * Buyer login reply (auth/login.jsp).
 */
public class LoginData {
    private String status;
    private String statusText;
    private String appId;
    /**
     * Null until setData runs, so a caller must check it before reading any of the user's fields.
     */
    private LoginUser data;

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

    public LoginUser getData() {
        return data;
    }

    public void setData(LoginUser data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be built without an outer LoginData; all six fields are Strings,
     * including accountType and isact, and none is parsed or checked here.
     */
    public static class LoginUser {
        private String buyId;
        private String buyIdData;
        private String accountType;
        private String registrationStatus;
        private String contactName;
        private String isact;

        public String getBuyId() {
            return buyId;
        }

        public void setBuyId(String buyId) {
            this.buyId = buyId;
        }

        public String getBuyIdData() {
            return buyIdData;
        }

        public void setBuyIdData(String buyIdData) {
            this.buyIdData = buyIdData;
        }

        public void setAccountType(String accountType) {
            this.accountType = accountType;
        }

        public String getRegistrationStatus() {
            return registrationStatus;
        }

        public void setRegistrationStatus(String registrationStatus) {
            this.registrationStatus = registrationStatus;
        }

        public void setContactName(String contactName) {
            this.contactName = contactName;
        }

        public void setIsact(String isact) {
            this.isact = isact;
        }
    }
}
