/*
 * Holds one page of the trade-show list: three status strings, a result count, a page total, the
 * page's TradeShow items and a list of year tags, all set and read through plain accessors with no
 * parsing. Each TradeShow is itself a plain bean of strings and string lists. Nothing checks that
 * items agrees with the count or the page total.
 */
package com.galmebex.edn.cens.app.model;

import java.util.ArrayList;

/**
 * One page of trade shows (exh/exhlist.jsp): id, name and icon hold status, statusText and appId,
 * description the result count and tags the show years.
 */
public class TradeShowListResponse {
    private String id;
    private String name;
    private String icon;
    /**
     * Can be set but has no getter, so the count is not readable through this class.
     */
    private String description;
    /**
     * Text, so parse before arithmetic or comparison: as strings "10" sorts before "9", and a loop
     * over pages needs Integer.parseInt plus a guard for null.
     */
    private String totalPages;
    private ArrayList<TradeShow> items;
    /**
     * Years kept as strings; for four-digit values text order equals numeric order, so sorting
     * them as strings keeps them in sequence.
     */
    private ArrayList<String> tags;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(String totalPages) {
        this.totalPages = totalPages;
    }

    public ArrayList<TradeShow> getItems() {
        return items;
    }

    public void setItems(ArrayList<TradeShow> items) {
        this.items = items;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    /**
     * One show on the page; price and stock are strings, options and variants are lists, and
     * variants can only be set.
     */
    public static class TradeShow {
        private String itemId;
        private String itemName;
        private String itemIcon;
        private ArrayList<String> options;
        private String price;
        private String stock;
        private String brand;
        private String size;
        private ArrayList<String> variants;

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public String getItemIcon() {
            return itemIcon;
        }

        public void setItemIcon(String itemIcon) {
            this.itemIcon = itemIcon;
        }

        public ArrayList<String> getOptions() {
            return options;
        }

        public void setOptions(ArrayList<String> options) {
            this.options = options;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getStock() {
            return stock;
        }

        public void setStock(String stock) {
            this.stock = stock;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setVariants(ArrayList<String> variants) {
            this.variants = variants;
        }
    }
}
