/*
 * Holds one supplier page as plain mutable state: each field is written only by its setter and
 * read back unchanged by its getter, with no checks, defaults or copies, so anything never set
 * reads as null. The page is a tree of static nested records: one HomeDetail, one HomeShop, and
 * seven lists of tags, sections, events, topics, links, list blocks and news entries. No setter
 * depends on another, so they can be filled in any order. Counts, flags and dates all stay
 * strings, so any arithmetic, comparison or date logic belongs to the code that reads them.
 */
package com.galmebex.edn.cens.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Supplier page (vip/getvip.jsp): code, message and status hold status, statusText and appId;
 * version is the company profile and timestamp the globalpass link.
 */
public class Homepage {
    /**
     * code, message and status are independent strings with no link between them. Setting one
     * never fills or clears another, and a null here only means the setter was never called.
     */
    private String code;
    private String message;
    private String status;
    /**
     * A single object, not a list, and null until setDetail runs, so readers must check it before
     * calling getName or the other accessors.
     */
    private HomeDetail detail;
    /**
     * Kept apart from detail even though both carry name, address, phone, fax, websites and email.
     * The two are never kept in step, so an edit to one leaves the other as it was.
     */
    private HomeShop shop;
    /**
     * Each HomeTag entry pairs a contact name with a job title. A null list and an empty list are
     * different states, and nothing here turns null into empty, so callers must handle both.
     */
    private ArrayList<HomeTag> tags;
    private String version;
    /**
     * HomeSection entries and HomeEvent entries each carry a catId, but nothing in this class
     * joins them. Grouping events under their sections by catId is left to the reader.
     */
    private ArrayList<HomeSection> sections;
    private ArrayList<HomeEvent> events;
    private ArrayList<HomeTopic> topics;
    private ArrayList<HomeLink> links;
    /**
     * Each HomeList entry holds three string lists of its own, so this field nests strings two
     * list levels deep.
     */
    private ArrayList<HomeList> lists;
    private ArrayList<HomeNews> newsList;
    private String timestamp;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public HomeDetail getDetail() {
        return detail;
    }

    public void setDetail(HomeDetail detail) {
        this.detail = detail;
    }

    public HomeShop getShop() {
        return shop;
    }

    public void setShop(HomeShop shop) {
        this.shop = shop;
    }

    /**
     * Returns the stored list itself, not a copy. A caller that sorts, adds to or removes from it
     * changes the page, and so does any later change made through the reference handed to setTags.
     */
    public ArrayList<HomeTag> getTags() {
        return tags;
    }

    public void setTags(ArrayList<HomeTag> tags) {
        this.tags = tags;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public ArrayList<HomeSection> getSections() {
        return sections;
    }

    public void setSections(ArrayList<HomeSection> sections) {
        this.sections = sections;
    }

    public ArrayList<HomeEvent> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<HomeEvent> events) {
        this.events = events;
    }

    public ArrayList<HomeTopic> getTopics() {
        return topics;
    }

    public void setTopics(ArrayList<HomeTopic> topics) {
        this.topics = topics;
    }

    public ArrayList<HomeLink> getLinks() {
        return links;
    }

    public void setLinks(ArrayList<HomeLink> links) {
        this.links = links;
    }

    public ArrayList<HomeList> getLists() {
        return lists;
    }

    public void setLists(ArrayList<HomeList> lists) {
        this.lists = lists;
    }

    public ArrayList<HomeNews> getNewsList() {
        return newsList;
    }

    public void setNewsList(ArrayList<HomeNews> newsList) {
        this.newsList = newsList;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Being static, it keeps no reference to an enclosing Homepage and can be created alone as new
     * Homepage.HomeDetail(), which reflection-based mappers need. The same holds for every nested
     * class in this file.
     */
    public static class HomeDetail {
        private String id;
        private String imageUrl;
        private String name;
        private String address;
        private String telNo;
        private String faxNo;
        /**
         * Holds several sites in the order given. An empty list and null are separate states that
         * readers must each handle.
         */
        private ArrayList<String> websites;
        private String email;
        private String vip;
        /**
         * A string, not a boolean, so a follow check compares text rather than testing a flag.
         */
        private String isFollow;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getTelNo() {
            return telNo;
        }

        public void setTelNo(String telNo) {
            this.telNo = telNo;
        }

        public String getFaxNo() {
            return faxNo;
        }

        public void setFaxNo(String faxNo) {
            this.faxNo = faxNo;
        }

        public ArrayList<String> getWebsites() {
            return websites;
        }

        public void setWebsites(ArrayList<String> websites) {
            this.websites = websites;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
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
     * Has the contact fields of HomeDetail but no id, image, vip or follow flag. The two types
     * share no parent, so code handling both must treat them apart.
     */
    public static class HomeShop {
        private String name;
        private String address;
        private String telNo;
        private String faxNo;
        private ArrayList<String> websites;
        private String email;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getTelNo() {
            return telNo;
        }

        public void setTelNo(String telNo) {
            this.telNo = telNo;
        }

        public String getFaxNo() {
            return faxNo;
        }

        public void setFaxNo(String faxNo) {
            this.faxNo = faxNo;
        }

        public ArrayList<String> getWebsites() {
            return websites;
        }

        public void setWebsites(ArrayList<String> websites) {
            this.websites = websites;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    /**
     * Two free-text strings with no id, and equals is not overridden. Two tags with the same name
     * and title are therefore still distinct objects, and list lookups such as contains compare
     * them by identity.
     */
    public static class HomeTag {
        private String contactName;
        private String jobTitle;

        public String getContactName() {
            return contactName;
        }

        public void setContactName(String contactName) {
            this.contactName = contactName;
        }

        public String getJobTitle() {
            return jobTitle;
        }

        public void setJobTitle(String jobTitle) {
            this.jobTitle = jobTitle;
        }
    }

    public static class HomeSection {
        private String catName;
        private String catId;
        /**
         * A count held as text, so it must be parsed before use as a number. For example,
         * Integer.parseInt("12") gives 12, while null or non-numeric text makes it throw
         * NumberFormatException.
         */
        private String catCount;

        public String getCatName() {
            return catName;
        }

        public void setCatName(String catName) {
            this.catName = catName;
        }

        public String getCatId() {
            return catId;
        }

        public void setCatId(String catId) {
            this.catId = catId;
        }

        public String getCatCount() {
            return catCount;
        }

        public void setCatCount(String catCount) {
            this.catCount = catCount;
        }
    }

    /**
     * The only class in this file that implements Serializable. A single HomeEvent, made of six
     * strings, can go through Java serialization on its own, while a whole Homepage cannot. With
     * no serialVersionUID declared, the JVM derives one from the class shape, so adding, removing
     * or retyping a field makes earlier serialized HomeEvent data fail to read back.
     */
    public static class HomeEvent implements Serializable {
        private String catId;
        private String productId;
        private String productName;
        private String photo;
        private String model;
        /**
         * Held apart from HomeDetail.isFollow. Setting one never changes the other, so the two can
         * disagree.
         */
        private String isFollow;

        public String getCatId() {
            return catId;
        }

        public void setCatId(String catId) {
            this.catId = catId;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getIsFollow() {
            return isFollow;
        }

        public void setIsFollow(String isFollow) {
            this.isFollow = isFollow;
        }
    }

    public static class HomeTopic {
        private String image;
        private String id;
        private String title;
        /**
         * Kept as the raw string given, with no parsing or format check. Ordering topics by it
         * compares characters, not dates.
         */
        private String date;
        private String content;
        private String url;

        public void setImage(String image) {
            this.image = image;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Two strings with no checks. A URL with no description, or a description with no URL, is
     * stored just the same.
     */
    public static class HomeLink {
        private String videoUrl;
        private String videoDesc;

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public String getVideoDesc() {
            return videoDesc;
        }

        public void setVideoDesc(String videoDesc) {
            this.videoDesc = videoDesc;
        }
    }

    /**
     * advUrls, ppicIds and advImages are three separate lists, and nothing here keeps their
     * lengths equal or ties their entries by index. Code that pairs advUrls.get(i) with
     * advImages.get(i) must check each size first, or it risks an IndexOutOfBoundsException.
     */
    public static class HomeList {
        private ArrayList<String> advUrls;
        private ArrayList<String> ppicIds;
        private ArrayList<String> advImages;
        private String pubName;
        private String pubVersion;

        public ArrayList<String> getAdvUrls() {
            return advUrls;
        }

        public void setAdvUrls(ArrayList<String> advUrls) {
            this.advUrls = advUrls;
        }

        public ArrayList<String> getPpicIds() {
            return ppicIds;
        }

        public void setPpicIds(ArrayList<String> ppicIds) {
            this.ppicIds = ppicIds;
        }

        public ArrayList<String> getAdvImages() {
            return advImages;
        }

        public void setAdvImages(ArrayList<String> advImages) {
            this.advImages = advImages;
        }

        public String getPubName() {
            return pubName;
        }

        public void setPubName(String pubName) {
            this.pubName = pubName;
        }

        public String getPubVersion() {
            return pubVersion;
        }

        public void setPubVersion(String pubVersion) {
            this.pubVersion = pubVersion;
        }
    }

    public static class HomeNews {
        private String edId;
        private String exhiName;
        /**
         * startDate and endDate are stored as given, with no check that either parses as a date or
         * that the start comes before the end.
         */
        private String startDate;
        private String endDate;
        private String country;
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

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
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
}
