/*
 * Holds the buyer profile choices: the status envelope wraps BusinessTypeData, a plain list of
 * business type Strings, and SourceMatchData, which carries industry, interest and sub-category
 * lists. Every class in the tree implements Serializable and is static nested, so an instance can
 * be written with Java serialization without pulling in an enclosing object. None of them declares
 * serialVersionUID, so the JVM derives one from the class shape and adding or removing a field
 * makes earlier serialized copies unreadable.
 */
package com.galmebex.edn.cens.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Buyer business types and category choices (buyer/profile.jsp), also filled by the registration screens.
 */
public class ProfileData implements Serializable {
    /**
     * The envelope fields are declared here, not inherited from ApiResponse, and are serialized
     * with the rest.
     */
    private String status;
    private String statusText;
    private String appId;
    private BusinessTypeData businessType;
    private SourceMatchData sourceMatch;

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

    public BusinessTypeData getBusinessType() {
        return businessType;
    }

    public void setBusinessType(BusinessTypeData businessType) {
        this.businessType = businessType;
    }

    public SourceMatchData getSourceMatch() {
        return sourceMatch;
    }

    public void setSourceMatch(SourceMatchData sourceMatch) {
        this.sourceMatch = sourceMatch;
    }

    public static class BusinessTypeData implements Serializable {
        /**
         * Declared as ArrayList rather than List, so the setter takes only an ArrayList, which is
         * itself serializable.
         */
        private ArrayList<String> types;

        public ArrayList<String> getTypes() {
            return types;
        }

        public void setTypes(ArrayList<String> types) {
            this.types = types;
        }
    }

    public static class SourceMatchData implements Serializable {
        /**
         * Java serialization needs every object reachable from these fields to be Serializable;
         * the nested types are, and the list objects passed in must be implementations that are
         * too.
         */
        private List<IndustryCategory> industryList;
        private List<InterestingCategory> interestingList;
        private List<SubCategory> subCategories;

        public List<IndustryCategory> getIndustryList() {
            return industryList;
        }

        public void setIndustryList(List<IndustryCategory> industryList) {
            this.industryList = industryList;
        }

        public List<InterestingCategory> getInterestingList() {
            return interestingList;
        }

        public void setInterestingList(List<InterestingCategory> interestingList) {
            this.interestingList = interestingList;
        }

        /**
         * The getters return the stored lists, so a screen that toggles entries or adds to a list
         * changes this object directly.
         */
        public List<SubCategory> getSubCategories() {
            return subCategories;
        }

        public void setSubCategories(List<SubCategory> subCategories) {
            this.subCategories = subCategories;
        }

        public static class IndustryCategory implements Serializable {
            private String cateId;
            private String name;
            private String code;
            /**
             * A primitive int, so it reads 0 rather than null when never set; nothing here keeps
             * it in step with how many sub-categories are marked selected.
             */
            private int selectedCount;

            public String getCateId() {
                return cateId;
            }

            public void setCateId(String cateId) {
                this.cateId = cateId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public int getSelectedCount() {
                return selectedCount;
            }

            public void setSelectedCount(int selectedCount) {
                this.selectedCount = selectedCount;
            }
        }

        /**
         * Same three fields as IndustryCategory but without a count; the two are separate classes,
         * so one cannot stand in for the other.
         */
        public static class InterestingCategory implements Serializable {
            private String cateId;
            private String name;
            private String code;

            public String getCateId() {
                return cateId;
            }

            public void setCateId(String cateId) {
                this.cateId = cateId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }
        }

        public static class SubCategory implements Serializable {
            private String cateId;
            private String name;
            private String code;
            /**
             * Primitive booleans default to false, so a sub-category is unselected and disabled
             * until a setter says otherwise.
             */
            private boolean selected;
            private boolean enabled;

            public void setCateId(String cateId) {
                this.cateId = cateId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }

            public boolean isEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }
        }
    }
}
