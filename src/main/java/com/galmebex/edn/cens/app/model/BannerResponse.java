/*
 * Models the home tab reply as a status header plus one BannerGroup, which gathers six separate
 * lists: banners, trade shows, hot products, new products, industry updates and recommended
 * products. Each list has its own nested item class, and HomeInfoRecommendedProduct reuses the
 * HomeInfoNewProduct fields by inheritance. Fields are plain Strings or ArrayLists with no
 * constructors or defaults, so anything never set stays null; a caller reading content goes
 * getData, then a list getter, then the item getters, checking for null at each step. Unlike
 * AdInfo, none of these classes is Serializable.
 */
package com.galmebex.edn.cens.app.model;

import java.util.ArrayList;

/**
 * Home tab content of one category (buyer/homeinfo.jsp).
 */
public class BannerResponse {
    /**
     * These three header fields repeat those of ApiResponse, but this class does not extend
     * ApiResponse, so it can't be handed to code that takes one.
     */
    private String status;
    private String statusText;
    private String appId;
    /**
     * Null until setData runs; getData returns this same object, so edits made through it change
     * the response.
     */
    private BannerGroup data;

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

    public BannerGroup getData() {
        return data;
    }

    public void setData(BannerGroup data) {
        this.data = data;
    }

    /**
     * Each list is independent: one can be null or empty while others hold items, so code filling
     * several sections must check each list on its own.
     */
    public static class BannerGroup {
        private ArrayList<BannerItem> banners;
        private ArrayList<HomeInfoExhibition> tradeShows;
        private ArrayList<HomeInfoHotProduct> hotProducts;
        private ArrayList<HomeInfoNewProduct> newProducts;
        private ArrayList<HomeInfoReport> industryUpdates;
        private ArrayList<HomeInfoRecommendedProduct> recommendedProducts;

        /**
         * Like every list getter here, returns the stored list itself rather than a copy, so
         * sorting or removing items through it changes this group.
         */
        public ArrayList<BannerItem> getBanners() {
            return banners;
        }

        public void setBanners(ArrayList<BannerItem> banners) {
            this.banners = banners;
        }

        public ArrayList<HomeInfoExhibition> getTradeShows() {
            return tradeShows;
        }

        public void setTradeShows(ArrayList<HomeInfoExhibition> tradeShows) {
            this.tradeShows = tradeShows;
        }

        public ArrayList<HomeInfoHotProduct> getHotProducts() {
            return hotProducts;
        }

        public void setHotProducts(ArrayList<HomeInfoHotProduct> hotProducts) {
            this.hotProducts = hotProducts;
        }

        public ArrayList<HomeInfoNewProduct> getNewProducts() {
            return newProducts;
        }

        public void setNewProducts(ArrayList<HomeInfoNewProduct> newProducts) {
            this.newProducts = newProducts;
        }

        public ArrayList<HomeInfoReport> getIndustryUpdates() {
            return industryUpdates;
        }

        public void setIndustryUpdates(ArrayList<HomeInfoReport> industryUpdates) {
            this.industryUpdates = industryUpdates;
        }

        public ArrayList<HomeInfoRecommendedProduct> getRecommendedProducts() {
            return recommendedProducts;
        }

        public void setRecommendedProducts(ArrayList<HomeInfoRecommendedProduct> recommendedProducts) {
            this.recommendedProducts = recommendedProducts;
        }

        /**
         * Every field, seq included, is a String; comparing seq values as strings puts "10" before
         * "9", so any numeric use must parse them first.
         */
        public static class BannerItem {
            private String seq;
            private String ref;
            private String adType;
            private String title;
            private String text;
            private String link;
            private String imageUrl;

            public void setSeq(String seq) {
                this.seq = seq;
            }

            public void setRef(String ref) {
                this.ref = ref;
            }

            public void setAdType(String adType) {
                this.adType = adType;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            /**
             * The link as text; nothing here checks that it is a valid URL or non-empty.
             */
            public String getLink() {
                return link;
            }

            public void setLink(String link) {
                this.link = link;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }
        }

        /**
         * Dates arrive as three separate Strings (exhDate, startTime, edate) with no parsing here,
         * so their format is whatever the reply holds and any date math must parse them first.
         */
        public static class HomeInfoExhibition {
            private String id;
            private String exhId;
            private String exhName;
            private String exhUrl;
            private String exhDate;
            private String imageUrl;
            private String country;
            private String startTime;
            private String edate;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setExhId(String exhId) {
                this.exhId = exhId;
            }

            public String getExhName() {
                return exhName;
            }

            public void setExhName(String exhName) {
                this.exhName = exhName;
            }

            public void setExhUrl(String exhUrl) {
                this.exhUrl = exhUrl;
            }

            public void setExhDate(String exhDate) {
                this.exhDate = exhDate;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public String getCountry() {
                return country;
            }

            public void setCountry(String country) {
                this.country = country;
            }

            /**
             * Raw text; compare or sort it only after parsing, as string order need not match date
             * order.
             */
            public String getStartTime() {
                return startTime;
            }

            public void setStartTime(String startTime) {
                this.startTime = startTime;
            }

            public String getEdate() {
                return edate;
            }

            public void setEdate(String edate) {
                this.edate = edate;
            }
        }

        /**
         * Hot and new product rows share id, name, imageUrl, link, companyName and model, yet
         * HomeInfoHotProduct does not extend HomeInfoNewProduct, so a hot product cannot be used
         * where a new one is expected and a field added to one class does not appear on the other.
         */
        public static class HomeInfoHotProduct {
            private String id;
            private String name;
            private String imageUrl;
            private String link;
            private String companyName;
            private String model;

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

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public void setLink(String link) {
                this.link = link;
            }

            public String getCompanyName() {
                return companyName;
            }

            public void setCompanyName(String companyName) {
                this.companyName = companyName;
            }

            public String getModel() {
                return model;
            }

            public void setModel(String model) {
                this.model = model;
            }
        }

        /**
         * Base of HomeInfoRecommendedProduct: any field or accessor added here also appears on
         * recommended products.
         */
        public static class HomeInfoNewProduct {
            private String id;
            private String name;
            private String imageUrl;
            private String link;
            private String companyName;
            private String model;
            /**
             * Kept as text, not a boolean; code reading it must compare it with the exact string
             * the reply sends.
             */
            private String followStatus;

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

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public void setLink(String link) {
                this.link = link;
            }

            public String getCompanyName() {
                return companyName;
            }

            public void setCompanyName(String companyName) {
                this.companyName = companyName;
            }

            public String getModel() {
                return model;
            }

            public void setModel(String model) {
                this.model = model;
            }

            /**
             * Returns the raw string, or null when its setter never ran.
             */
            public String getFollowStatus() {
                return followStatus;
            }

            public void setFollowStatus(String followStatus) {
                this.followStatus = followStatus;
            }
        }

        /**
         * A news entry with a list of image addresses and a list of categories; images can be null
         * or empty, so a caller showing one picture must check the list size before calling
         * get(0).
         */
        public static class HomeInfoReport {
            private String id;
            private ArrayList<String> images;
            private String title;
            private ArrayList<HomeInfoReportCategory> categories;
            private String date;
            private String newsUrl;

            public void setId(String id) {
                this.id = id;
            }

            public ArrayList<String> getImages() {
                return images;
            }

            public void setImages(ArrayList<String> images) {
                this.images = images;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setCategories(ArrayList<HomeInfoReportCategory> categories) {
                this.categories = categories;
            }

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public String getNewsUrl() {
                return newsUrl;
            }

            public void setNewsUrl(String newsUrl) {
                this.newsUrl = newsUrl;
            }

            /**
             * A category tag on a report, an id and a name, nested inside HomeInfoReport so it is
             * named through that class.
             */
            public static class HomeInfoReportCategory {
                private String id;
                private String name;

                public void setId(String id) {
                    this.id = id;
                }

                public void setName(String name) {
                    this.name = name;
                }
            }
        }

        /**
         * Inherits every field and accessor of HomeInfoNewProduct, so an instance passes wherever
         * a HomeInfoNewProduct is expected, while BannerGroup still keeps recommended products in
         * their own typed list.
         */
        public static class HomeInfoRecommendedProduct extends HomeInfoNewProduct {
            // The same product row as a new product, listed under "You may like".
        }
    }
}
