/*
 * Holds the buyer's recommendation reply: the status envelope, the creation date and quantity as
 * raw Strings, and a MatchData that splits the matches into a product list and a supplier list.
 * Each level is a plain mutable holder whose getters return the stored references directly, so a
 * caller that edits a returned list edits the list this object holds. No field is parsed or
 * validated, and any part may be null when it was never set.
 */
package com.galmebex.edn.cens.app.model;

import java.util.ArrayList;

/**
 * Recommended products and suppliers for the buyer (buyer/getrecom.jsp).
 */
public class MatchNotice {
    private String status;
    private String statusText;
    private String appId;
    private MatchData matches;
    /**
     * Kept as the raw String received; nothing here parses it into a date, so format checks fall
     * to the caller.
     */
    private String createDate;
    /**
     * A count stored as a String, so a caller needing a number must parse it and handle a null or
     * non-numeric value.
     */
    private String qty;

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

    public MatchData getMatches() {
        return matches;
    }

    public void setMatches(MatchData matches) {
        this.matches = matches;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    /**
     * Both lists start null, not empty, so a caller iterating products or suppliers must guard
     * against null as well as an empty list.
     */
    public static class MatchData {
        private ArrayList<MatchedProduct> products;
        private ArrayList<MatchedCompany> suppliers;

        public ArrayList<MatchedProduct> getProducts() {
            return products;
        }

        public void setProducts(ArrayList<MatchedProduct> products) {
            this.products = products;
        }

        public ArrayList<MatchedCompany> getSuppliers() {
            return suppliers;
        }

        public void setSuppliers(ArrayList<MatchedCompany> suppliers) {
            this.suppliers = suppliers;
        }

        public static class MatchedProduct {
            private String prdId;
            private String name;
            private String imageUrl;

            public String getPrdId() {
                return prdId;
            }

            public void setPrdId(String prdId) {
                this.prdId = prdId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }
        }

        /**
         * Mirrors MatchedProduct for suppliers, with logo in place of imageUrl; the two item types
         * share no base class.
         */
        public static class MatchedCompany {
            private String companyId;
            private String companyName;
            private String logo;

            public String getCompanyId() {
                return companyId;
            }

            public void setCompanyId(String companyId) {
                this.companyId = companyId;
            }

            public String getCompanyName() {
                return companyName;
            }

            public void setCompanyName(String companyName) {
                this.companyName = companyName;
            }

            public String getLogo() {
                return logo;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }
        }
    }
}
