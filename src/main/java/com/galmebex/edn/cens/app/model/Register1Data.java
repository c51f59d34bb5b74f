/*
 * Holds the five string fields of the first registration step's reply as a mutable bean. Each
 * field is read and written only through its plain getter and setter. Nothing is validated or
 * converted, and a field stays null until its setter is called.
 */
package com.galmebex.edn.cens.app.model;

/**
 * Reply of the first registration step (buyer/reg1.jsp).
 */
public class Register1Data {
    private String status;
    private String statusText;
    private String appId;
    private String buyId;
    private String buyIdData;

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
}
