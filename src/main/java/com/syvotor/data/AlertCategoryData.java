/*
 * Names one category of alerts and holds its AlertData list, which is null until set and returned
 * as the same list object.
 */
package com.syvotor.data;

import java.util.List;

public class AlertCategoryData {

    private String Name;

    private List<AlertData> Alerts;

    public AlertCategoryData() {
    }

    public String getName() {
        return Name;
    }

    public List<AlertData> getAlerts() {
        return Alerts;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setAlerts(List<AlertData> alerts) {
        Alerts = alerts;
    }
}
