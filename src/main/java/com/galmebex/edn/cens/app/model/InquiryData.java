/*
 * Serves only as a container for Inquiry, the inquiry row that list replies such as
 * InquiryListData hold. An Inquiry carries header strings, a list of InquiryProduct entries and
 * one InquirySupplier. Both of these types are nested inside Inquiry itself, so their full names
 * are InquiryData.Inquiry.InquiryProduct and InquiryData.Inquiry.InquirySupplier. Every field is a
 * plain mutable value, null until its setter runs, and lists are stored and returned by reference.
 */
package com.galmebex.edn.cens.app.model;

import java.util.ArrayList;

/**
 * Holder of the inquiry row shared by the buyer and supplier inquiry lists.
 */
public class InquiryData {

    /**
     * Static at each nesting level, so an Inquiry and its nested types can be created without any
     * enclosing instance, as new InquiryData.Inquiry().
     */
    public static class Inquiry {
        private String inquiryId;
        private String subject;
        private String content;
        /**
         * Under the JavaBeans naming rule, getCTime and setCTime name a property called CTime,
         * because a name whose first two letters are capitals keeps its case. A bean-based mapper
         * therefore sees CTime, while a field-based one sees cTime. The same applies to setRTime
         * and rTime.
         */
        private String cTime;
        private String rTime;
        /**
         * isRead, buyerIsRead and supplierIsRead are three separate strings. Setting one never
         * updates the others.
         */
        private String isRead;
        private String inqType;
        /**
         * A count held as text, so any arithmetic on it needs parsing first.
         */
        private String replyCount;
        private String buyerIsRead;
        private String supplierIsRead;
        private String hedge;
        private String status;
        private ArrayList<InquiryProduct> productList;
        /**
         * One supplier object per inquiry, against a list of products. It is null until
         * setSupplier runs, so readers check it before calling getCompanyName.
         */
        private InquirySupplier supplier;

        public String getInquiryId() {
            return inquiryId;
        }

        public void setInquiryId(String inquiryId) {
            this.inquiryId = inquiryId;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCTime() {
            return cTime;
        }

        public void setCTime(String cTime) {
            this.cTime = cTime;
        }

        public void setRTime(String rTime) {
            this.rTime = rTime;
        }

        public String getIsRead() {
            return isRead;
        }

        public void setIsRead(String isRead) {
            this.isRead = isRead;
        }

        public void setInqType(String inqType) {
            this.inqType = inqType;
        }

        public void setReplyCount(String replyCount) {
            this.replyCount = replyCount;
        }

        public void setBuyerIsRead(String buyerIsRead) {
            this.buyerIsRead = buyerIsRead;
        }

        public void setSupplierIsRead(String supplierIsRead) {
            this.supplierIsRead = supplierIsRead;
        }

        public void setHedge(String hedge) {
            this.hedge = hedge;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public ArrayList<InquiryProduct> getProductList() {
            return productList;
        }

        public void setProductList(ArrayList<InquiryProduct> productList) {
            this.productList = productList;
        }

        public InquirySupplier getSupplier() {
            return supplier;
        }

        public void setSupplier(InquirySupplier supplier) {
            this.supplier = supplier;
        }

        public static class InquiryProduct {
            private String prdId;
            private String name;
            private String photo;

            public void setPrdId(String prdId) {
                this.prdId = prdId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getPhoto() {
                return photo;
            }

            public void setPhoto(String photo) {
                this.photo = photo;
            }
        }

        public static class InquirySupplier {
            private String companyId;
            private String companyName;
            private String photo;

            public void setCompanyId(String companyId) {
                this.companyId = companyId;
            }

            public String getCompanyName() {
                return companyName;
            }

            public void setCompanyName(String companyName) {
                this.companyName = companyName;
            }

            public String getPhoto() {
                return photo;
            }

            public void setPhoto(String photo) {
                this.photo = photo;
            }
        }
    }
}
