/*
 * Holds the reply for a single product: the status envelope wraps one ProductDetail, which in turn
 * nests the seller's CompanyInfo, the exhibitions the product appears at and a list of related
 * products. Every level is a plain mutable holder with no validation, and getters return the
 * stored objects and lists themselves rather than copies. A caller walks from getDetail to the
 * nested parts and must guard each step, since any nested object or list is null when it was never
 * set.
 */
package com.galmebex.edn.cens.app.model;

import java.util.List;

/**
 * One product (prd/prd.jsp).
 */
public class ProductData {
    /**
     * status, statusText and appId are declared here rather than inherited from ApiResponse, so
     * changes to that base class do not reach this reply.
     */
    private String status;
    private String statusText;
    private String appId;
    /**
     * Note the name clash: ProductData.getDetail returns this ProductDetail object, while
     * ProductDetail.getDetail returns the product's description String.
     */
    private ProductDetail detail;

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

    public ProductDetail getDetail() {
        return detail;
    }

    public void setDetail(ProductDetail detail) {
        this.detail = detail;
    }

    /**
     * Static nested, so it can be created on its own; all scalar fields are Strings, including
     * minimumOrder and deliveryLeadTime, so any numeric use needs parsing by the caller.
     */
    public static class ProductDetail {
        private String prdId;
        private String name;
        /**
         * A single String, so this model holds one picture per product, unlike download, which
         * holds a list.
         */
        private String pictureUrl;
        private String detail;
        private String model;
        private String country;
        private String material;
        private String color;
        private String minimumOrder;
        private String deliveryLeadTime;
        private String deliveryFobPort;
        private String paymentCondition;
        /**
         * A list of plain Strings with nothing else attached to each entry; null when never set.
         */
        private List<String> download;
        /**
         * The product's own follow flag, separate from the company-level isFollow in CompanyInfo;
         * the two are set independently and can differ.
         */
        private String isFollow;
        private CompanyInfo company;
        /**
         * Exhibits and relatedProducts are typed by the List interface, so whatever list
         * implementation the setter receives is kept as is.
         */
        private List<ExhibitInfo> exhibits;
        private List<RelatedProduct> relatedProducts;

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

        public String getPictureUrl() {
            return pictureUrl;
        }

        public void setPictureUrl(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getMaterial() {
            return material;
        }

        public void setMaterial(String material) {
            this.material = material;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getMinimumOrder() {
            return minimumOrder;
        }

        public void setMinimumOrder(String minimumOrder) {
            this.minimumOrder = minimumOrder;
        }

        public String getDeliveryLeadTime() {
            return deliveryLeadTime;
        }

        public void setDeliveryLeadTime(String deliveryLeadTime) {
            this.deliveryLeadTime = deliveryLeadTime;
        }

        public String getDeliveryFobPort() {
            return deliveryFobPort;
        }

        public void setDeliveryFobPort(String deliveryFobPort) {
            this.deliveryFobPort = deliveryFobPort;
        }

        public String getPaymentCondition() {
            return paymentCondition;
        }

        public void setPaymentCondition(String paymentCondition) {
            this.paymentCondition = paymentCondition;
        }

        public List<String> getDownload() {
            return download;
        }

        public void setDownload(List<String> download) {
            this.download = download;
        }

        public String getIsFollow() {
            return isFollow;
        }

        public void setIsFollow(String isFollow) {
            this.isFollow = isFollow;
        }

        public CompanyInfo getCompany() {
            return company;
        }

        public void setCompany(CompanyInfo company) {
            this.company = company;
        }

        public List<ExhibitInfo> getExhibits() {
            return exhibits;
        }

        public void setExhibits(List<ExhibitInfo> exhibits) {
            this.exhibits = exhibits;
        }

        public List<RelatedProduct> getRelatedProducts() {
            return relatedProducts;
        }

        public void setRelatedProducts(List<RelatedProduct> relatedProducts) {
            this.relatedProducts = relatedProducts;
        }

        /**
         * Seller summary nested in the product; id is a String like every other field here, so
         * matching it against other company ids is a string comparison.
         */
        public static class CompanyInfo {
            private String id;
            private String name;
            private String logo;
            private String telno;
            private String vip;
            /**
             * Follow flag for the company, stored apart from the product-level isFollow of
             * ProductDetail.
             */
            private String isFollow;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getLogo() {
                return logo;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }

            public void setTelno(String telno) {
                this.telno = telno;
            }

            public void setVip(String vip) {
                this.vip = vip;
            }

            public String getIsFollow() {
                return isFollow;
            }

            public void setIsFollow(String isFollow) {
                this.isFollow = isFollow;
            }
        }

        /**
         * One exhibition entry; start and end dates are raw Strings, so checking that the end is
         * not before the start, or sorting by date, is left to the caller.
         */
        public static class ExhibitInfo {
            private String edId;
            private String exhiName;
            private String exhiStartDate;
            private String exhiEndDate;
            private String country;
            /**
             * booth and country are free Strings with no format enforced here.
             */
            private String booth;

            public String getEdId() {
                return edId;
            }

            public void setEdId(String edId) {
                this.edId = edId;
            }

            public String getExhiName() {
                return exhiName;
            }

            public void setExhiName(String exhiName) {
                this.exhiName = exhiName;
            }

            public String getExhiStartDate() {
                return exhiStartDate;
            }

            public void setExhiStartDate(String exhiStartDate) {
                this.exhiStartDate = exhiStartDate;
            }

            public String getExhiEndDate() {
                return exhiEndDate;
            }

            public void setExhiEndDate(String exhiEndDate) {
                this.exhiEndDate = exhiEndDate;
            }

            public String getCountry() {
                return country;
            }

            public void setCountry(String country) {
                this.country = country;
            }

            public String getBooth() {
                return booth;
            }

            public void setBooth(String booth) {
                this.booth = booth;
            }
        }

        /**
         * Related products use productId and followFlag where ProductDetail uses prdId and
         * isFollow, so code copying between the two types must map those names by hand.
         */
        public static class RelatedProduct {
            private String productId;
            private String name;
            private String pictureUrl;
            private String model;
            private String followFlag;

            public String getProductId() {
                return productId;
            }

            public void setProductId(String productId) {
                this.productId = productId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getPictureUrl() {
                return pictureUrl;
            }

            public void setPictureUrl(String pictureUrl) {
                this.pictureUrl = pictureUrl;
            }

            public String getModel() {
                return model;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public String getFollowFlag() {
                return followFlag;
            }

            public void setFollowFlag(String followFlag) {
                this.followFlag = followFlag;
            }
        }
    }
}
