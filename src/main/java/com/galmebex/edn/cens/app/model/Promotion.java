package com.galmebex.edn.cens.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Followed items (buyer/getfavorite_detail.jsp): promoId, promoTitle and promoDesc hold status, statusText and
 * appId; infos are the products, coupons the suppliers and tags the keywords.
 */
public class Promotion {
    private String promoId;
    private String promoTitle;
    private String promoDesc;
    /**
     * Per the class comment, infos holds the followed products and coupons the followed suppliers.
     * The element field names do not reflect that.
     */
    private ArrayList<PromotionInfo> infos;
    private ArrayList<PromotionCoupon> coupons;
    /**
     * Keywords as plain strings. Duplicates and empty strings are kept as given.
     */
    private ArrayList<String> tags;

    public String getPromoId() {
        return promoId;
    }

    public void setPromoId(String promoId) {
        this.promoId = promoId;
    }

    public String getPromoTitle() {
        return promoTitle;
    }

    public void setPromoTitle(String promoTitle) {
        this.promoTitle = promoTitle;
    }

    public String getPromoDesc() {
        return promoDesc;
    }

    public void setPromoDesc(String promoDesc) {
        this.promoDesc = promoDesc;
    }

    public ArrayList<PromotionInfo> getInfos() {
        return infos;
    }

    public void setInfos(ArrayList<PromotionInfo> infos) {
        this.infos = infos;
    }

    public ArrayList<PromotionCoupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(ArrayList<PromotionCoupon> coupons) {
        this.coupons = coupons;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    /**
     * Serializable, but the enclosing Promotion is not, so only the entries can be written with
     * Java serialization.
     */
    public static class PromotionInfo implements Serializable {
        private String infoId;
        private String infoName;
        private String infoDetail;
        private String startDate;
        private String endDate;
        private String status;
        /**
         * priority is text. Comparing two values as strings puts "10" before "9", so parse it
         * before ordering.
         */
        private String priority;

        public String getInfoId() {
            return infoId;
        }

        public void setInfoId(String infoId) {
            this.infoId = infoId;
        }

        public String getInfoName() {
            return infoName;
        }

        public void setInfoName(String infoName) {
            this.infoName = infoName;
        }

        public String getInfoDetail() {
            return infoDetail;
        }

        public void setInfoDetail(String infoDetail) {
            this.infoDetail = infoDetail;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getPriority() {
            return priority;
        }

        public void setPriority(String priority) {
            this.priority = priority;
        }
    }

    public static class PromotionCoupon implements Serializable {
        private String couponId;
        private String couponCode;
        private String couponValue;
        /**
         * Expiry stays a string, and no date format is checked here.
         */
        private String couponExpiry;

        public String getCouponId() {
            return couponId;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public String getCouponCode() {
            return couponCode;
        }

        public void setCouponCode(String couponCode) {
            this.couponCode = couponCode;
        }

        public String getCouponValue() {
            return couponValue;
        }

        public void setCouponValue(String couponValue) {
            this.couponValue = couponValue;
        }

        public String getCouponExpiry() {
            return couponExpiry;
        }

        public void setCouponExpiry(String couponExpiry) {
            this.couponExpiry = couponExpiry;
        }
    }
}
