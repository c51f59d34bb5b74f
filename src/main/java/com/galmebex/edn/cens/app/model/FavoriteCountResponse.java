/*
 * Holds the favourite-count reply as three status strings plus a FavoriteCounts with four counts;
 * it reaches listeners through FavoriteCountListener.onFavoriteLoaded typed as Object, so
 * receivers cast it back to this class before reading. Nothing is parsed or checked here.
 */
package com.galmebex.edn.cens.app.model;

/**
 * Favourite counts (buyer/getfavorite.jsp): bannerId, bannerTitle and bannerImage hold status, statusText and appId.
 */
public class FavoriteCountResponse {
    private String bannerId;
    private String bannerTitle;
    private String bannerImage;
    /**
     * Null until setSlots runs; check it before reading any count.
     */
    private FavoriteCounts slots;

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public void setBannerTitle(String bannerTitle) {
        this.bannerTitle = bannerTitle;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public FavoriteCounts getSlots() {
        return slots;
    }

    public void setSlots(FavoriteCounts slots) {
        this.slots = slots;
    }

    /**
     * All four counts are strings, so totals need parsing: productCount "3" plus companyCount "2"
     * joined with + gives "32", while Integer.parseInt on each gives 5; a null or blank count
     * makes parseInt throw NumberFormatException.
     */
    public static class FavoriteCounts {
        private String productCount;
        private String keywordCount;
        private String companyCount;
        private String categoryCount;

        public String getProductCount() {
            return productCount;
        }

        public void setProductCount(String productCount) {
            this.productCount = productCount;
        }

        public String getKeywordCount() {
            return keywordCount;
        }

        public void setKeywordCount(String keywordCount) {
            this.keywordCount = keywordCount;
        }

        public String getCompanyCount() {
            return companyCount;
        }

        public void setCompanyCount(String companyCount) {
            this.companyCount = companyCount;
        }

        public String getCategoryCount() {
            return categoryCount;
        }

        public void setCategoryCount(String categoryCount) {
            this.categoryCount = categoryCount;
        }
    }
}
