/*
 * Models one supplier search page as a status header, two paging counts and a list of CompanyItem
 * entries, each carrying its own list of SupplierProduct entries. All values are text, counts and
 * flags included, so a caller paging through results parses totalPages and resultNum itself and
 * compares flags such as following or isVip as strings. Nothing has a constructor, so every field
 * is null until set.
 */
package com.galmebex.edn.cens.app.model;

import java.util.ArrayList;

/**
 * One page of supplier search results (search/ssup.jsp).
 */
public class CompanyListResponse {
    private String status;
    private String statusText;
    private String appId;
    /**
     * resultNum and totalPages are strings: Integer.parseInt turns "12" into 12 but throws
     * NumberFormatException on null or empty, so callers must guard the parse.
     */
    private String resultNum;
    private String totalPages;
    /**
     * The page's entries; getCompanies returns the stored list, so edits through it change this
     * response.
     */
    private ArrayList<CompanyItem> companies;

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

    public String getResultNum() {
        return resultNum;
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

    public ArrayList<CompanyItem> getCompanies() {
        return companies;
    }

    public void setCompanies(ArrayList<CompanyItem> companies) {
        this.companies = companies;
    }

    /**
     * Each CompanyItem owns its own productList, so one supplier's products never mix with
     * another's.
     */
    public static class CompanyItem {
        private String supId;
        private String companyName;
        private String keyword;
        private String orderValue;
        private String advPage;
        private String globalpass;
        private String video;
        private String isVip;
        private String following;
        private String imageUrl;
        private ArrayList<SupplierProduct> productList;

        public String getSupId() {
            return supId;
        }

        public void setSupId(String supId) {
            this.supId = supId;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public void setOrderValue(String orderValue) {
            this.orderValue = orderValue;
        }

        public void setAdvPage(String advPage) {
            this.advPage = advPage;
        }

        public void setGlobalpass(String globalpass) {
            this.globalpass = globalpass;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public void setIsVip(String isVip) {
            this.isVip = isVip;
        }

        /**
         * Text, not a boolean; compare it with the reply's exact value rather than treating it as
         * true or false.
         */
        public String getFollowing() {
            return following;
        }

        public void setFollowing(String following) {
            this.following = following;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setProductList(ArrayList<SupplierProduct> productList) {
            this.productList = productList;
        }

        /**
         * A product preview under a supplier; prdId, prdImg and needPwd are all text, so needPwd
         * must be matched as a string.
         */
        public static class SupplierProduct {
            private String prdId;
            private String prdImg;
            private String needPwd;

            public void setPrdId(String prdId) {
                this.prdId = prdId;
            }

            public void setPrdImg(String prdImg) {
                this.prdImg = prdImg;
            }

            public void setNeedPwd(String needPwd) {
                this.needPwd = needPwd;
            }
        }
    }
}
