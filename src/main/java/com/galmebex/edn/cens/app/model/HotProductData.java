/*
 * Serves only as a container for ProductItem, the product row that product list replies hold; the
 * outer class has no fields or methods of its own. Each ProductItem is mutable: its setters store
 * strings as given and its getters return them unchanged, null until set.
 */
package com.galmebex.edn.cens.app.model;

/**
 * Holder of the product row shared by the product lists.
 */
public class HotProductData {

    /**
     * Being static, it can be created without a HotProductData instance, as new
     * HotProductData.ProductItem(). HotProductResponse stores its rows as an ArrayList of this
     * type.
     */
    public static class ProductItem {
        private String id;
        private String productMainUrl;
        private String imageUrl;
        private String name;
        private String model;
        private String supplierHomeUrl;
        private String company;
        /**
         * A string, not a boolean, so a follow check compares text.
         */
        private String followStatus;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setProductMainUrl(String productMainUrl) {
            this.productMainUrl = productMainUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setSupplierHomeUrl(String supplierHomeUrl) {
            this.supplierHomeUrl = supplierHomeUrl;
        }

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public String getFollowStatus() {
            return followStatus;
        }

        public void setFollowStatus(String followStatus) {
            this.followStatus = followStatus;
        }
    }
}
