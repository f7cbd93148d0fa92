/*
 * Header row in an alert list that carries a title, a type and the alert rows grouped under it. It
 * reports itself as neither selectable nor selected.
 */
package com.syvotor.data;

import java.util.ArrayList;

public class AlertListItemHeader implements ListItem {

    // header title
    private String title;
    private ListItemType type;
    /**
     * Stored directly from the constructor or setter with no copy, so later changes to the
     * caller's list show up here.
     */
    private ArrayList<AlertListItemData> alertItemList;

    public AlertListItemHeader(String title, ListItemType type, ArrayList<AlertListItemData> alertItemList) {
        this.title = title;
        this.type = type;
        this.alertItemList = alertItemList;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public ListItemType getType() {
        return type;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(ListItemType type) {
        this.type = type;
    }

    public ArrayList<AlertListItemData> getAlertItemList() {
        return alertItemList;
    }

    public void setAlertItemList(ArrayList<AlertListItemData> alertItemList) {
        this.alertItemList = alertItemList;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
