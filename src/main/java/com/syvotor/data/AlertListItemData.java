/*
 * Holds one alert's message, time, link and status as strings. The constructor fixes them and
 * getters read them back. There are no setters, so the values never change after construction.
 */
package com.syvotor.data;

/**
 * One alert listed under an AlertListItemHeader.
 */
public class AlertListItemData {

    private String message;
    private String time;
    private String link;
    private String status;

    public AlertListItemData(String message, String time, String link, String status) {
        this.message = message;
        this.time = time;
        this.link = link;
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public String getLink() {
        return link;
    }

    public String getStatus() {
        return status;
    }
}
