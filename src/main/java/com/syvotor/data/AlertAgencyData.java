/*
 * Groups alerts for one agency: its tag and title, a list of categories that each hold their
 * alerts, and a notSupported flag that is false until set.
 */
package com.syvotor.data;

import java.util.List;

public class AlertAgencyData {

    private String AgencyTag;
    private String AgencyTitle;
    /**
     * Defaults to false, so an agency counts as supported unless this is set.
     */
    private boolean notSupported;

    /**
     * Stored and returned as given, without a copy; it stays null until setCategory is called.
     */
    private List<AlertCategoryData> Category;

    public AlertAgencyData() {
    }

    public String getAgencyTag() {
        return AgencyTag;
    }

    public String getAgencyTitle() {
        return AgencyTitle;
    }

    public List<AlertCategoryData> getCategory() {
        return Category;
    }

    public void setAgencyTag(String agencyTag) {
        AgencyTag = agencyTag;
    }

    public void setAgencyTitle(String agencyTitle) {
        AgencyTitle = agencyTitle;
    }

    public void setCategory(List<AlertCategoryData> category) {
        Category = category;
    }


    public boolean isNotSupported() {
        return notSupported;
    }

    public void setNotSupported(boolean notSupported) {
        this.notSupported = notSupported;
    }
}
