/*
 * Holds a banner ad reply as a tree of plain value objects: AdInfo carries the reply fields and
 * one AdContent, which holds a list of AdItem entries and a list of AdDetail entries. Every class
 * in the tree implements Serializable, and every field is a String, a nested class of this tree or
 * an ArrayList of them, so the whole reply can pass through Java serialization in one piece. No
 * class declares a constructor, so every field stays null until its setter runs.
 */
package com.galmebex.edn.cens.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Banner ads (other/banner.jsp): title, description and imageUrl hold status, statusText and appId.
 */
public class AdInfo implements Serializable {
    private String title;
    private String description;
    private String imageUrl;
    /**
     * Null until setContent is called, so readers must check it before calling getItems.
     */
    private AdContent content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public AdContent getContent() {
        return content;
    }

    public void setContent(AdContent content) {
        this.content = content;
    }

    /**
     * Must stay Serializable, as must AdItem and AdDetail, or serializing an AdInfo whose content
     * is set throws NotSerializableException.
     */
    public static class AdContent implements Serializable {
        private ArrayList<AdItem> items;
        private ArrayList<AdDetail> details;

        /**
         * Returns the stored list itself, not a copy, so changes a caller makes through it show up
         * in this object.
         */
        public ArrayList<AdItem> getItems() {
            return items;
        }

        public void setItems(ArrayList<AdItem> items) {
            this.items = items;
        }

        public void setDetails(ArrayList<AdDetail> details) {
            this.details = details;
        }

        /**
         * One ad entry; every value, link and image address included, is kept as raw text with no
         * checks.
         */
        public static class AdItem implements Serializable {
            private String adId;
            private String adName;
            private String adTitle;
            private String adDesc;
            private String adLink;
            private String adImage;

            public String getAdId() {
                return adId;
            }

            public void setAdId(String adId) {
                this.adId = adId;
            }

            public String getAdName() {
                return adName;
            }

            public void setAdName(String adName) {
                this.adName = adName;
            }

            public void setAdTitle(String adTitle) {
                this.adTitle = adTitle;
            }

            public void setAdDesc(String adDesc) {
                this.adDesc = adDesc;
            }

            public String getAdLink() {
                return adLink;
            }

            public void setAdLink(String adLink) {
                this.adLink = adLink;
            }

            public String getAdImage() {
                return adImage;
            }

            public void setAdImage(String adImage) {
                this.adImage = adImage;
            }
        }

        /**
         * A key, value, label and type, all text, each null until its setter runs.
         */
        public static class AdDetail implements Serializable {
            private String key;
            private String value;
            private String label;
            private String type;

            public void setKey(String key) {
                this.key = key;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public void setType(String type) {
                this.type = type;
            }
        }
    }
}
