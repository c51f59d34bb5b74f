/*
 * Holds one page of news search results: the status envelope, the result count and page count as
 * Strings, and the list of NewsItem entries for that page. It is a plain mutable holder; the
 * getter hands back the stored list itself, and every field stays null until the matching setter
 * runs.
 */
package com.galmebex.edn.cens.app.model;

import java.util.ArrayList;

/**
 * One page of news search results (search/snews.jsp).
 */
public class NewsListResponse {
    private String status;
    private String statusText;
    private String appId;
    /**
     * Both counts are Strings, so a caller that pages through results must parse totalPages itself
     * and handle null or non-numeric text.
     */
    private String resultNum;
    private String totalPages;
    private ArrayList<NewsItem> newsList;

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

    public ArrayList<NewsItem> getNewsList() {
        return newsList;
    }

    public void setNewsList(ArrayList<NewsItem> newsList) {
        this.newsList = newsList;
    }

    /**
     * All five item fields are Strings, newsDate included, so ordering or formatting dates is left
     * to whoever displays the item.
     */
    public static class NewsItem {
        private String newsId;
        private String headline;
        private String image;
        private String newsDate;
        private String newsUrl;

        public void setNewsId(String newsId) {
            this.newsId = newsId;
        }

        public String getHeadline() {
            return headline;
        }

        public void setHeadline(String headline) {
            this.headline = headline;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getNewsDate() {
            return newsDate;
        }

        public void setNewsDate(String newsDate) {
            this.newsDate = newsDate;
        }

        public String getNewsUrl() {
            return newsUrl;
        }

        public void setNewsUrl(String newsUrl) {
            this.newsUrl = newsUrl;
        }
    }
}
