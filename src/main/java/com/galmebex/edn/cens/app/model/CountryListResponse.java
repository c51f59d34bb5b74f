/*
 * Plain holder for the country list reply, three strings plus an Extras of two parallel lists,
 * with getters and setters and no logic; extras stays null until setExtras runs.
 */
package com.galmebex.edn.cens.app.model;

import java.util.ArrayList;

/**
 * Country list (other/getCountry.jsp): campaignId, title and startDate hold status, statusText and appId;
 * extras holds the country codes and names, index i of each list being the same country.
 */
public class CountryListResponse {
    private String campaignId;
    private String title;
    private String startDate;
    private Extras extras;

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public Extras getExtras() {
        return extras;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }

    /**
     * To name a country from its code, take codes.indexOf(code) and read names at that index: a
     * code at index 2 gives names.get(2), while an absent code gives -1, which get rejects with
     * IndexOutOfBoundsException.
     */
    public static class Extras {
        private ArrayList<String> codes;
        private ArrayList<String> names;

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
