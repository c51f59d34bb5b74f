/*
 * Holds one trade show reply as a tree of plain beans: three status strings on the top class, then
 * a RecordBody with the show's text, times, place, money figures, a RecordOwner and lists of
 * RecordStats and RecordMedia. Nothing here parses, copies or checks; each setter stores its
 * argument and each getter returns it, so lists are shared with their setter's caller and any
 * unset field or nested object is null. Some values, such as title, endTime, reviews and the owner
 * id, have setters only.
 */
package com.galmebex.edn.cens.app.model;

import java.util.ArrayList;

/**
 * One trade show (exh/exh.jsp): id, name and description hold status, statusText and appId.
 */
public class ExhibitionResponse {
    private String id;
    private String name;
    private String description;
    /**
     * Null until setBody runs, so chained reads like getBody().getLocation() need a null check
     * first.
     */
    private RecordBody body;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public RecordBody getBody() {
        return body;
    }

    public void setBody(RecordBody body) {
        this.body = body;
    }

    /**
     * Main content of the show; every scalar is a string in the reply's own format, and each list
     * can be null or empty independently of the others.
     */
    public static class RecordBody {
        private String title;
        private String subtitle;
        private String summary;
        /**
         * Tags and categories are plain string lists, kept as the same reference passed to their
         * setters.
         */
        private ArrayList<String> tags;
        private RecordOwner owner;
        /**
         * Start and end time stay as text; comparing or sorting shows by them needs parsing first.
         */
        private String startTime;
        private String endTime;
        private String location;
        /**
         * price, currency, discount and rating are separate strings, so any shown amount is
         * assembled by the caller; as text "9.5" compares greater than "10", so numeric order
         * needs parsing.
         */
        private String price;
        private String currency;
        private String discount;
        private String rating;
        private String reviews;
        /**
         * Each RecordStats entry bundles a booth number, a contact and a product's name, image URL
         * and description, all strings.
         */
        private ArrayList<RecordStats> stats;
        private ArrayList<String> categories;
        /**
         * Each RecordMedia entry pairs an image URL with a title, caption, description and a from
         * and to date kept as text.
         */
        private ArrayList<RecordMedia> media;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public ArrayList<String> getTags() {
            return tags;
        }

        public void setTags(ArrayList<String> tags) {
            this.tags = tags;
        }

        public RecordOwner getOwner() {
            return owner;
        }

        public void setOwner(RecordOwner owner) {
            this.owner = owner;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        public String getRating() {
            return rating;
        }

        public void setRating(String rating) {
            this.rating = rating;
        }

        public void setReviews(String reviews) {
            this.reviews = reviews;
        }

        public ArrayList<RecordStats> getStats() {
            return stats;
        }

        public void setStats(ArrayList<RecordStats> stats) {
            this.stats = stats;
        }

        public ArrayList<String> getCategories() {
            return categories;
        }

        public void setCategories(ArrayList<String> categories) {
            this.categories = categories;
        }

        public ArrayList<RecordMedia> getMedia() {
            return media;
        }

        public void setMedia(ArrayList<RecordMedia> media) {
            this.media = media;
        }

        /**
         * Only the name has a getter, so id can be written but not read back through this class.
         */
        public static class RecordOwner {
            private String id;
            private String name;

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * One entry of the stats list; no field is required, so any getter may return null.
         */
        public static class RecordStats {
            private String boothNo;
            private String contact;
            private String productName;
            private String imageUrl;
            private String description;

            public String getBoothNo() {
                return boothNo;
            }

            public void setBoothNo(String boothNo) {
                this.boothNo = boothNo;
            }

            public String getContact() {
                return contact;
            }

            public void setContact(String contact) {
                this.contact = contact;
            }

            public String getProductName() {
                return productName;
            }

            public void setProductName(String productName) {
                this.productName = productName;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }
        }

        /**
         * dateFrom and dateTo are independent strings, so nothing here ensures both are present or
         * that the range is in order.
         */
        public static class RecordMedia {
            private String imageUrl;
            private String title;
            private String dateFrom;
            private String dateTo;
            private String description;
            private String caption;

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

            public String getDateFrom() {
                return dateFrom;
            }

            public void setDateFrom(String dateFrom) {
                this.dateFrom = dateFrom;
            }

            public String getDateTo() {
                return dateTo;
            }

            public void setDateTo(String dateTo) {
                this.dateTo = dateTo;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getCaption() {
                return caption;
            }

            public void setCaption(String caption) {
                this.caption = caption;
            }
        }
    }
}
