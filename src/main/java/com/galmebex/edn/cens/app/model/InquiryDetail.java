/*
 * Holds one inquiry reply as a graph of mutable records. A header of status strings sits above one
 * InquiryDetailData, which carries the inquiry text, its messages, products, related questions,
 * and the buyer and supplier records. Every class here implements Serializable, and every field is
 * a String, an ArrayList, or one of these classes, so the whole graph can go through Java
 * serialization in one writeObject call. None of them declares a serialVersionUID, so the JVM
 * derives one from each class shape; changing fields makes earlier serialized data fail to read
 * back with InvalidClassException.
 */
package com.galmebex.edn.cens.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One inquiry with its messages (buyer/inq.jsp).
 */
public class InquiryDetail implements Serializable {
    private String status;
    private String statusText;
    private String appId;
    /**
     * Null until setData runs, so readers check it before going on to getMessages or getBuyer.
     */
    private InquiryDetailData data;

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

    public InquiryDetailData getData() {
        return data;
    }

    public void setData(InquiryDetailData data) {
        this.data = data;
    }

    /**
     * Being static, it needs no enclosing InquiryDetail and can be built as new
     * InquiryDetail.InquiryDetailData(). Its own nested classes are static for the same reason.
     */
    public static class InquiryDetailData implements Serializable {
        private String id;
        private String title;
        private String content;
        /**
         * country and addressCountry are two independent strings. Nothing here copies one into the
         * other or checks that they agree.
         */
        private String country;
        private String addressCountry;
        private String email;
        /**
         * Held as text, so it must be parsed before any sum or comparison. A null or non-numeric
         * value makes parsers such as Integer.parseInt throw NumberFormatException.
         */
        private String amount;
        private String hedge;
        private ArrayList<RelationQuestion> relationQuestions;
        /**
         * Kept as the string given, with no date parsing or format check here.
         */
        private String time;
        /**
         * Kept in the order the list was built. No sorting by time happens in this class, so any
         * timeline order comes from the code that fills it.
         */
        private ArrayList<DetailMessage> messages;
        private String attach;
        /**
         * Separate from BuyerInfo.bcards: setting one leaves the other untouched, so code that
         * shows these strings must choose which list to read.
         */
        private ArrayList<String> bcards;
        private ArrayList<DetailProduct> products;
        private BuyerInfo buyer;
        private SupplierInfo supplier;

        public String getId() {
            return id;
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

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getAddressCountry() {
            return addressCountry;
        }

        public void setAddressCountry(String addressCountry) {
            this.addressCountry = addressCountry;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setHedge(String hedge) {
            this.hedge = hedge;
        }

        public ArrayList<RelationQuestion> getRelationQuestions() {
            return relationQuestions;
        }

        public void setRelationQuestions(ArrayList<RelationQuestion> relationQuestions) {
            this.relationQuestions = relationQuestions;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public ArrayList<DetailMessage> getMessages() {
            return messages;
        }

        public void setMessages(ArrayList<DetailMessage> messages) {
            this.messages = messages;
        }

        public String getAttach() {
            return attach;
        }

        public void setAttach(String attach) {
            this.attach = attach;
        }

        public void setBcards(ArrayList<String> bcards) {
            this.bcards = bcards;
        }

        public ArrayList<DetailProduct> getProducts() {
            return products;
        }

        public void setProducts(ArrayList<DetailProduct> products) {
            this.products = products;
        }

        public BuyerInfo getBuyer() {
            return buyer;
        }

        public void setBuyer(BuyerInfo buyer) {
            this.buyer = buyer;
        }

        public SupplierInfo getSupplier() {
            return supplier;
        }

        public void setSupplier(SupplierInfo supplier) {
            this.supplier = supplier;
        }

        /**
         * Holds an id and a name per entry, and equals is not overridden. Two entries with the
         * same id are still distinct objects in a list or set.
         */
        public static class RelationQuestion implements Serializable {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * Records sender and receiver strings alongside senderId, buyId and supId, all kept as
         * given. Nothing in the class works out which side sent a message from these ids, so a
         * reader must compare the strings itself.
         */
        public static class DetailMessage implements Serializable {
            private String content;
            private String sender;
            private String receiver;
            /**
             * Kept as text. Comparing two such values orders them by characters, not by date.
             */
            private String time;
            private String snid;
            private String senderId;
            private String buyId;
            private String supId;

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getSender() {
                return sender;
            }

            public void setSender(String sender) {
                this.sender = sender;
            }

            public void setReceiver(String receiver) {
                this.receiver = receiver;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public void setSnid(String snid) {
                this.snid = snid;
            }

            public void setSenderId(String senderId) {
                this.senderId = senderId;
            }

            public void setBuyId(String buyId) {
                this.buyId = buyId;
            }

            public void setSupId(String supId) {
                this.supId = supId;
            }
        }

        /**
         * Its companyName is held per product and is separate from SupplierInfo.name. Nothing
         * keeps the two in step.
         */
        public static class DetailProduct implements Serializable {
            private String id;
            private String productName;
            private String companyName;
            private String imageUrl;
            private String modelName;

            public void setId(String id) {
                this.id = id;
            }

            public String getProductName() {
                return productName;
            }

            public void setProductName(String productName) {
                this.productName = productName;
            }

            public String getCompanyName() {
                return companyName;
            }

            public void setCompanyName(String companyName) {
                this.companyName = companyName;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public String getModelName() {
                return modelName;
            }

            public void setModelName(String modelName) {
                this.modelName = modelName;
            }
        }

        /**
         * Its email is a separate field from InquiryDetailData.email. The two are set
         * independently and never synchronised.
         */
        public static class BuyerInfo implements Serializable {
            private String buyId;
            private String companyName;
            private String name;
            private ArrayList<String> bcards;
            private String email;

            public void setBuyId(String buyId) {
                this.buyId = buyId;
            }

            public String getCompanyName() {
                return companyName;
            }

            public void setCompanyName(String companyName) {
                this.companyName = companyName;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public ArrayList<String> getBcards() {
                return bcards;
            }

            public void setBcards(ArrayList<String> bcards) {
                this.bcards = bcards;
            }

            public String getEmail() {
                return email;
            }

            public void setEmail(String email) {
                this.email = email;
            }
        }

        /**
         * Three strings with no checks. A null companyId is stored like any other value, so
         * callers that use it as a key must check it first.
         */
        public static class SupplierInfo implements Serializable {
            private String companyId;
            private String name;
            private String imageUrl;

            public String getCompanyId() {
                return companyId;
            }

            public void setCompanyId(String companyId) {
                this.companyId = companyId;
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
        }
    }
}
