/*
 * Header row for agency lists: carries a title and a type, and reports itself as neither
 * selectable nor selected, both fixed at false whatever its state.
 */
package com.syvotor.data;

public class AgencyListItemHeader implements ListItem {

    // header title
    private String title;
    private ListItemType type;

    public AgencyListItemHeader(String title, ListItemType type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public ListItemType getType() {
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(ListItemType type) {
        this.type = type;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return false;
    }
}
