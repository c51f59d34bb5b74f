/*
 * Plain holder for the suggestion reply: three strings and one list of strings, each returned
 * exactly as stored, with no filtering, copying or parsing, and null until its setter runs.
 */
package com.galmebex.edn.cens.app.model;

import java.util.ArrayList;

/**
 * Search suggestions (search/getkey.jsp): userName, userEmail and message hold status, statusText and appId.
 */
public class KeywordSuggestions {
    private String userName;
    private String userEmail;
    private String message;
    /**
     * The only list; its getter returns the same reference, so a reader's changes also change this
     * object.
     */
    private ArrayList<String> attachments;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<String> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<String> attachments) {
        this.attachments = attachments;
    }
}
