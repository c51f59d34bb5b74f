/*
 * Plain three-string bean for the unfollow reply; status is the one field whose name matches its
 * content, and all three are returned exactly as set, null until then.
 */
package com.galmebex.edn.cens.app.model;

/**
 * Unfollow reply (buyer/delfavorite.jsp): eventType and timestamp hold statusText and appId.
 */
public class DelFavoriteResponse {
    private String status;
    private String eventType;
    private String timestamp;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
