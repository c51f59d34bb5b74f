/*
 * Holds the followed-items reply: three status strings and three lists, each list shared with the
 * caller of its setter and null until set. The nested FollowedProduct and FollowedCompany are
 * static and Serializable on their own, so a single entry can be serialized, for example into an
 * Intent extra, without the enclosing response, which does not implement Serializable. Each entry
 * carries its isFollow flag as text.
 */
package com.galmebex.edn.cens.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Followed items (buyer/getfavorite_detail.jsp): promoId, promoTitle and promoDesc hold status, statusText and
 * appId; infos are the products, coupons the suppliers and tags the keywords.
 */
public class FavoriteDetailResponse {
    private String promoId;
    private String promoTitle;
    private String promoDesc;
    /**
     * Products, suppliers and keywords arrive as three independent lists; their sizes are
     * unrelated and any of them can be empty or null.
     */
    private ArrayList<FollowedProduct> infos;
    private ArrayList<FollowedCompany> coupons;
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

    public ArrayList<FollowedProduct> getInfos() {
        return infos;
    }

    public void setInfos(ArrayList<FollowedProduct> infos) {
        this.infos = infos;
    }

    public ArrayList<FollowedCompany> getCoupons() {
        return coupons;
    }

    public void setCoupons(ArrayList<FollowedCompany> coupons) {
        this.coupons = coupons;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    /**
     * Static nested, so serializing an entry writes only its own string fields and never pulls in
     * an outer FavoriteDetailResponse.
     */
    public static class FollowedProduct implements Serializable {
        private String infoId;
        private String infoName;
        private String infoDetail;
        /**
         * startDate and endDate can be set but have no getters, so the dates cannot be read back
         * through this class.
         */
        private String startDate;
        private String endDate;
        private String status;
        /**
         * A follow flag kept as text; compare it with equals, since == on strings tests identity
         * and can be false for equal text.
         */
        private String isFollow;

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

        public String getIsFollow() {
            return isFollow;
        }

        public void setIsFollow(String isFollow) {
            this.isFollow = isFollow;
        }
    }

    /**
     * Supplier entry; its isFollow is a separate string from the product one and is compared by
     * the same equals rule.
     */
    public static class FollowedCompany implements Serializable {
        private String couponId;
        private String couponCode;
        private String couponValue;
        private String isFollow;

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

        public String getIsFollow() {
            return isFollow;
        }

        public void setIsFollow(String isFollow) {
            this.isFollow = isFollow;
        }
    }
}
