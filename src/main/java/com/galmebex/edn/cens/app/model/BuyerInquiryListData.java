/*
 * Plain data holder for a page of buyer inquiries: every value is stored as the string or list
 * handed to its setter and returned unchanged by its getter, with no parsing, copying or checking,
 * so the inquiries list is shared with whoever set it and each field stays null until its setter
 * runs.
 */
package com.galmebex.edn.cens.app.model;

import java.util.ArrayList;

/**
 * One page of the buyer inquiry list (buyer/inqlist.jsp); totalPages is the reply's psize.
 */
public class BuyerInquiryListData {
    private String status;
    private String statusText;
    private String appId;
    private String resultNum;
    /**
     * Text, not a number, so parse it before comparing it with a page index.
     */
    private String totalPages;
    private ArrayList<InquiryData.Inquiry> inquiries;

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

    public void setResultNum(String resultNum) {
        this.resultNum = resultNum;
    }

    public String getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(String totalPages) {
        this.totalPages = totalPages;
    }

    public ArrayList<InquiryData.Inquiry> getInquiries() {
        return inquiries;
    }

    public void setInquiries(ArrayList<InquiryData.Inquiry> inquiries) {
        this.inquiries = inquiries;
    }
}
