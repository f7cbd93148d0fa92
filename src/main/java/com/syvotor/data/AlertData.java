/*
 * Holds one alert: id, message, time, link, status, a text color for the status, and the route and
 * stop it concerns, plus a list of image strings. Every field starts null, and every value is kept
 * as an unparsed string.
 */
package com.syvotor.data;

import java.util.ArrayList;

public class AlertData {

    private String ID;
    private String Message;
    /**
     * Time is plain text with no parsing, so its format is whatever the setter received.
     */
    private String Time;
    private String Link;
    private String Status;
    /**
     * The color stays a string here; turning it into a color value is left to the code that reads
     * it.
     */
    private String StatusTextColor;
    private String RouteTag;
    private String StopTitle;
    private String StopTag;
    /**
     * Returned as the same list object, so a caller that changes it changes this alert's images;
     * it is null if never set.
     */
    private ArrayList<String> Images;

    public AlertData() {
    }

    public String getID() {
        return ID;
    }

    public String getLink() {
        return Link;
    }

    public String getMessage() {
        return Message;
    }

    public String getStatus() {
        return Status;
    }

    public String getStatusTextColor() {
        return StatusTextColor;
    }

    public String getTime() {
        return Time;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setLink(String link) {
        Link = link;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setStatusTextColor(String statusTextColor) {
        StatusTextColor = statusTextColor;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getRouteTag() {
        return RouteTag;
    }

    public void setRouteTag(String routeTag) {
        RouteTag = routeTag;
    }

    public ArrayList<String> getImages() {
        return Images;
    }

    public void setImages(ArrayList<String> images) {
        Images = images;
    }

    public String getStopTag() {
        return StopTag;
    }

    public void setStopTag(String stopTag) {
        StopTag = stopTag;
    }

    public String getStopTitle() {
        return StopTitle;
    }

    public void setStopTitle(String stopTitle) {
        StopTitle = stopTitle;
    }
}
