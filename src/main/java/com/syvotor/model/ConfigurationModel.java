/*
 * Gson-mapped configuration response carrying a feed version, an SID, and an upgrade prompt made
 * of a must-upgrade flag, a message and a URL. Each field is bound by @SerializedName to the JSON
 * key of the same capitalised name, and setters allow the model to be filled by hand as well.
 */
package com.syvotor.model;

import com.google.gson.annotations.SerializedName;

public class ConfigurationModel {

    @SerializedName("FeedVersion")
    private String FeedVersion;

    /**
     * Primitive boolean, so a response without MustUpgradeApp reads as false rather than null.
     */
    @SerializedName("MustUpgradeApp")
    private boolean MustUpgradeApp;

    @SerializedName("SID")
    private String SID;

    /**
     * The message and URL are plain strings and stay null when the response leaves them out.
     */
    @SerializedName("UpgradeAppMessage")
    private String UpgradeAppMessage;

    @SerializedName("UpgradeAppUrl")
    private String UpgradeAppUrl;

    public String getFeedVersion() {
        return FeedVersion;
    }

    public boolean isMustUpgradeApp() {
        return MustUpgradeApp;
    }

    public String getSID() {
        return SID;
    }

    public String getUpgradeAppMessage() {
        return UpgradeAppMessage;
    }

    public String getUpgradeAppUrl() {
        return UpgradeAppUrl;
    }

    public void setFeedVersion(String feedVersion) {
        FeedVersion = feedVersion;
    }

    public void setMustUpgradeApp(boolean mustUpgradeApp) {
        MustUpgradeApp = mustUpgradeApp;
    }

    public void setSID(String SID) {
        this.SID = SID;
    }

    public void setUpgradeAppMessage(String upgradeAppMessage) {
        UpgradeAppMessage = upgradeAppMessage;
    }

    public void setUpgradeAppUrl(String upgradeAppUrl) {
        UpgradeAppUrl = upgradeAppUrl;
    }
}
