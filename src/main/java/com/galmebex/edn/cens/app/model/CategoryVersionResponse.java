/*
 * Plain holder for the version check reply: status, text and version are strings, updateStatus can
 * only be set, and data is a list of Object, so a reader must check and cast each element.
 */
package com.galmebex.edn.cens.app.model;

import java.util.ArrayList;

/**
 * Category table version check (other/getcateall.jsp).
 */
public class CategoryVersionResponse {
    private String status;
    private String statusText;
    private String version;
    private String updateStatus;
    /**
     * Element types are not fixed here; test each with instanceof before casting.
     */
    private ArrayList<Object> data;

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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUpdateStatus(String updateStatus) {
        this.updateStatus = updateStatus;
    }

    public ArrayList<Object> getData() {
        return data;
    }

    public void setData(ArrayList<Object> data) {
        this.data = data;
    }
}
