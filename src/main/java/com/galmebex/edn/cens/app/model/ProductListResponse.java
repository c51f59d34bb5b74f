/*
 * Holds one page of product search results grouped by supplier: the envelope and counts sit at the
 * top, pages lists one ProductGroup per supplier, and each group holds its own list of
 * ProductDetail items, while categoryList carries the category entries that came with the search.
 * A caller reaches a product by walking pages, then a group's products, and each list is null
 * until set. No field is parsed or validated, and getters hand back the stored lists themselves.
 */
package com.galmebex.edn.cens.app.model;

import java.util.ArrayList;

/**
 * One page of product search results (search/sprd.jsp), grouped by supplier.
 */
public class ProductListResponse {
    private String status;
    private String statusText;
    private String appId;
    /**
     * Both counts are Strings; a caller must parse totalPages before comparing it to a page
     * number, and handle null or non-numeric text.
     */
    private String resultNum;
    private String totalPages;
    /**
     * A single follow flag for the whole reply, separate from each item's followStatus.
     */
    private String isFollow;
    /**
     * Despite its name this holds supplier groups for the current page, not a list of pages.
     */
    private ArrayList<ProductGroup> pages;
    private ArrayList<CategoryItem> categoryList;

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

    public void setIsFollow(String isFollow) {
        this.isFollow = isFollow;
    }

    public ArrayList<ProductGroup> getPages() {
        return pages;
    }

    public void setPages(ArrayList<ProductGroup> pages) {
        this.pages = pages;
    }

    public void setCategoryList(ArrayList<CategoryItem> categoryList) {
        this.categoryList = categoryList;
    }

    /**
     * Supplier-level fields sit beside the group's own product list; all are Strings and none is
     * checked here.
     */
    public static class ProductGroup {
        private String supId;
        private String companyName;
        private String orderValue;
        private String advPage;
        private String globalpass;
        private String video;
        private String isVip;
        private ArrayList<ProductDetail> products;

        public void setSupId(String supId) {
            this.supId = supId;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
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

        public ArrayList<ProductDetail> getProducts() {
            return products;
        }

        public void setProducts(ArrayList<ProductDetail> products) {
            this.products = products;
        }

        /**
         * Distinct from ProductData.ProductDetail despite the shared simple name; code importing
         * both must qualify one of them, and the fields differ, for example productId and title
         * here against prdId and name there.
         */
        public static class ProductDetail {
            private String productId;
            private String imageUrl;
            private String title;
            private String prodNum;
            private String detail;
            /**
             * Counts such as prodNum and supMatchnum are kept as text like the rest of the item.
             */
            private String supMatchnum;
            private String needPwd;
            private String followStatus;

            public String getProductId() {
                return productId;
            }

            public void setProductId(String productId) {
                this.productId = productId;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setProdNum(String prodNum) {
                this.prodNum = prodNum;
            }

            public String getDetail() {
                return detail;
            }

            public void setDetail(String detail) {
                this.detail = detail;
            }

            public void setSupMatchnum(String supMatchnum) {
                this.supMatchnum = supMatchnum;
            }

            public void setNeedPwd(String needPwd) {
                this.needPwd = needPwd;
            }

            public String getFollowStatus() {
                return followStatus;
            }

            public void setFollowStatus(String followStatus) {
                this.followStatus = followStatus;
            }
        }
    }

    /**
     * Each entry holds just a name and a code as Strings; nothing ties an entry to the product
     * groups above.
     */
    public static class CategoryItem {
        private String name;
        private String code;

        public void setName(String name) {
            this.name = name;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
