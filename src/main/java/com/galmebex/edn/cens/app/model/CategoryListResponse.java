/*
 * Holds the top-level category reply as three strings plus a CategoryLists of parallel id, code
 * and name lists, with plain getters and setters and no logic. Both classes implement
 * Serializable, so the whole object can be written with Java serialization, for instance as an
 * Intent extra.
 */
package com.galmebex.edn.cens.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Top-level categories (other/getcategory.jsp): galleryId, galleryTitle and galleryDesc hold status, statusText
 * and appId; index i of the ids, codes and names lists is the same category.
 */
public class CategoryListResponse implements Serializable {
    private String galleryId;
    private String galleryTitle;
    private String galleryDesc;
    private CategoryLists categories;

    public String getGalleryId() {
        return galleryId;
    }

    public void setGalleryId(String galleryId) {
        this.galleryId = galleryId;
    }

    public String getGalleryTitle() {
        return galleryTitle;
    }

    public void setGalleryTitle(String galleryTitle) {
        this.galleryTitle = galleryTitle;
    }

    public String getGalleryDesc() {
        return galleryDesc;
    }

    public void setGalleryDesc(String galleryDesc) {
        this.galleryDesc = galleryDesc;
    }

    public CategoryLists getCategories() {
        return categories;
    }

    public void setCategories(CategoryLists categories) {
        this.categories = categories;
    }

    /**
     * Must stay Serializable: serializing the outer response also writes this field, and a
     * non-serializable type here would make that fail with NotSerializableException.
     */
    public static class CategoryLists implements Serializable {
        /**
         * The three lists are set one by one, so their equal lengths depend on whoever fills them;
         * reading names.get(i) for an i found in ids relies on that.
         */
        private ArrayList<String> ids;
        private ArrayList<String> codes;
        private ArrayList<String> names;

        public ArrayList<String> getIds() {
            return ids;
        }

        public void setIds(ArrayList<String> ids) {
            this.ids = ids;
        }

        public ArrayList<String> getCodes() {
            return codes;
        }

        public void setCodes(ArrayList<String> codes) {
            this.codes = codes;
        }

        public ArrayList<String> getNames() {
            return names;
        }

        public void setNames(ArrayList<String> names) {
            this.names = names;
        }
    }
}
