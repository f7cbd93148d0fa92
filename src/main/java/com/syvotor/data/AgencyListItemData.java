/*
 * List row for one agency: a ListItem carrying title, tag, row type and a selected flag, all of
 * which can be changed after construction.
 */
package com.syvotor.data;

public class AgencyListItemData implements ListItem {

    private String title;
    private String tag;
    private ListItemType type;
    private boolean selected;

    public AgencyListItemData(String title, String tag, ListItemType type, boolean selected) {
        this.title = title;
        this.tag = tag;
        this.type = type;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public ListItemType getType() {
        return type;
    }

    /**
     * Returns the stored flag, which setSelected may change at any time; isSelectable stays true
     * regardless of it.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(ListItemType type) {
        this.type = type;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    /**
     * Agency rows are always selectable, whereas AgencyListItemHeader returns false.
     */
    @Override
    public boolean isSelectable() {
        return true;
    }
}
