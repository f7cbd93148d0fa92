package com.syvotor;

/**
 * A page shown as a tab of MainActivity. The tab shows the title and switches between the two
 * icons as it is selected and unselected.
 */
public interface CustomNavFragment {

    String getTitle();

    int getDrawableSelected();

    int getDrawableUnselected();

    /**
     * Returns true when the page handled the back press itself; false lets MainActivity run the
     * default back handling.
     */
    default boolean onBackPressedCustom() {
        return false;
    }
}
