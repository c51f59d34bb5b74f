/*
 * Models the buyer profile reply: a status header and a finish flag, then three parts, the contact
 * profile, the question answers and the business types. BuyerContact nests its own phone, fax and
 * address objects, BuyerQuestions holds two separate answer lists, and BuyerBusinessTypes wraps
 * one more list inside BusinessTypeList, so reaching a type means getBusinessTypes, then
 * getTypeList, then getTypes. Nothing has a constructor or default value, so each level can be
 * null and callers must check every step of those chains.
 */
package com.galmebex.edn.cens.app.model;

import java.util.ArrayList;

/**
 * Buyer profile (buyer/info.jsp); finish is "1" once the advanced registration is done.
 */
public class BuyerInfoData {
    /**
     * Repeats the three ApiResponse header fields; this class does not extend ApiResponse.
     */
    private String status;
    private String statusText;
    private String appId;
    /**
     * Text, not a boolean, so a check must compare it with "1" by equals; a missing value is null,
     * and "1".equals(finish) handles that without throwing.
     */
    private String finish;
    private BuyerContact profile;
    private BuyerQuestions questions;
    private BuyerBusinessTypes businessTypes;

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

    public String getFinish() {
        return finish;
    }

    public void setFinish(String finish) {
        this.finish = finish;
    }

    public BuyerContact getProfile() {
        return profile;
    }

    public void setProfile(BuyerContact profile) {
        this.profile = profile;
    }

    public BuyerQuestions getQuestions() {
        return questions;
    }

    public void setQuestions(BuyerQuestions questions) {
        this.questions = questions;
    }

    public BuyerBusinessTypes getBusinessTypes() {
        return businessTypes;
    }

    public void setBusinessTypes(BuyerBusinessTypes businessTypes) {
        this.businessTypes = businessTypes;
    }

    /**
     * Every contact value, including gender, employeeNum, enableYear and annualSale, is kept as
     * raw text, so numeric or choice values must be parsed or matched by the caller.
     */
    public static class BuyerContact {
        private String companyName;
        private String name;
        /**
         * Phone and fax are objects rather than strings; getTelephone or getFax returns null when
         * unset, so check it before calling getNumber.
         */
        private BuyerPhone telephone;
        private String country;
        private String website;
        private String jobTitle;
        private BuyerFax fax;
        private BuyerAddress address;
        /**
         * Front and back card images are two independent addresses; either can be set without the
         * other.
         */
        private String frontCardImageUrl;
        private String backCardImageUrl;
        private String gender;
        /**
         * email1 and secondEmail are separate fields with no link between them, and neither is
         * checked for format here.
         */
        private String email1;
        private String secondEmail;
        /**
         * Held as a string: "50" compared as text sorts before "7", so parse it before comparing.
         */
        private String employeeNum;
        private String enableYear;
        private String annualSale;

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

        public BuyerPhone getTelephone() {
            return telephone;
        }

        public void setTelephone(BuyerPhone telephone) {
            this.telephone = telephone;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getWebsite() {
            return website;
        }

        public void setWebsite(String website) {
            this.website = website;
        }

        public String getJobTitle() {
            return jobTitle;
        }

        public void setJobTitle(String jobTitle) {
            this.jobTitle = jobTitle;
        }

        public BuyerFax getFax() {
            return fax;
        }

        public void setFax(BuyerFax fax) {
            this.fax = fax;
        }

        public BuyerAddress getAddress() {
            return address;
        }

        public void setAddress(BuyerAddress address) {
            this.address = address;
        }

        public String getFrontCardImageUrl() {
            return frontCardImageUrl;
        }

        public void setFrontCardImageUrl(String frontCardImageUrl) {
            this.frontCardImageUrl = frontCardImageUrl;
        }

        public String getBackCardImageUrl() {
            return backCardImageUrl;
        }

        public void setBackCardImageUrl(String backCardImageUrl) {
            this.backCardImageUrl = backCardImageUrl;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getEmail1() {
            return email1;
        }

        public void setEmail1(String email1) {
            this.email1 = email1;
        }

        public String getSecondEmail() {
            return secondEmail;
        }

        public void setSecondEmail(String secondEmail) {
            this.secondEmail = secondEmail;
        }

        public String getEmployeeNum() {
            return employeeNum;
        }

        public void setEmployeeNum(String employeeNum) {
            this.employeeNum = employeeNum;
        }

        public String getEnableYear() {
            return enableYear;
        }

        public void setEnableYear(String enableYear) {
            this.enableYear = enableYear;
        }

        public String getAnnualSale() {
            return annualSale;
        }

        public void setAnnualSale(String annualSale) {
            this.annualSale = annualSale;
        }

        /**
         * BuyerFax extends this class, so any field or accessor added here also appears on the
         * fax.
         */
        public static class BuyerPhone {
            private String country;
            private String area;
            private String number;

            public void setCountry(String country) {
                this.country = country;
            }

            public void setArea(String area) {
                this.area = area;
            }

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }
        }

        public static class BuyerFax extends BuyerPhone {
            // Country, area and number, as a phone.
        }

        /**
         * Zip, city and street address are separate strings; building one display line means
         * joining them and skipping any that are null.
         */
        public static class BuyerAddress {
            private String companyZip;
            private String companyCity;
            private String companyAddress;

            public String getCompanyZip() {
                return companyZip;
            }

            public void setCompanyZip(String companyZip) {
                this.companyZip = companyZip;
            }

            public String getCompanyCity() {
                return companyCity;
            }

            public void setCompanyCity(String companyCity) {
                this.companyCity = companyCity;
            }

            public String getCompanyAddress() {
                return companyAddress;
            }

            public void setCompanyAddress(String companyAddress) {
                this.companyAddress = companyAddress;
            }
        }
    }

    /**
     * The two answer lists sit in separate wrappers of identical shape, so each must be
     * null-checked on its own; a set questionList1 says nothing about questionList2.
     */
    public static class BuyerQuestions {
        private BuyerQuestionList1 questionList1;
        private BuyerQuestionList2 questionList2;

        public BuyerQuestionList1 getQuestionList1() {
            return questionList1;
        }

        public void setQuestionList1(BuyerQuestionList1 questionList1) {
            this.questionList1 = questionList1;
        }

        public BuyerQuestionList2 getQuestionList2() {
            return questionList2;
        }

        public void setQuestionList2(BuyerQuestionList2 questionList2) {
            this.questionList2 = questionList2;
        }

        public static class BuyerQuestionList1 {
            private ArrayList<String> items;

            /**
             * Returns the stored list itself, so changes made through it alter this object.
             */
            public ArrayList<String> getItems() {
                return items;
            }

            public void setItems(ArrayList<String> items) {
                this.items = items;
            }
        }

        public static class BuyerQuestionList2 {
            private ArrayList<String> items;

            /**
             * Same contract as the first list's getItems: the stored list, null until set.
             */
            public ArrayList<String> getItems() {
                return items;
            }

            public void setItems(ArrayList<String> items) {
                this.items = items;
            }
        }
    }

    /**
     * getTypeList returns the stored wrapper, so calling setTypes on it changes what this object
     * reports.
     */
    public static class BuyerBusinessTypes {
        private BusinessTypeList typeList;

        public BusinessTypeList getTypeList() {
            return typeList;
        }

        public void setTypeList(BusinessTypeList typeList) {
            this.typeList = typeList;
        }

        /**
         * The one list in this file named types rather than items; its elements are plain strings
         * with no id paired to them.
         */
        public static class BusinessTypeList {
            private ArrayList<String> types;

            /**
             * The business types as plain strings in the order they were set; the stored list is
             * returned, not a copy.
             */
            public ArrayList<String> getTypes() {
                return types;
            }

            public void setTypes(ArrayList<String> types) {
                this.types = types;
            }
        }
    }
}
