/*
 * Describes one direction of a route: tag, title, name, branch, a useForUI flag and an ordered
 * list of stop strings. Everything is set in the constructor and can be replaced later, with no
 * checks.
 */
package com.syvotor.data;

import java.util.List;

public class DirectionData {

    private String dirTag;
    private String dirTitle;
    private String dirName;
    private String branch;
    /**
     * The flag is only stored; nothing in this class filters or chooses by it.
     */
    private boolean useForUI;
    /**
     * Kept as the same list the caller passed, so its order and contents are the caller's.
     */
    private List<String> stops;

    public DirectionData(String dirTag, String dirTitle, String dirName, String branch, boolean useForUI, List<String> stops) {
        this.dirTag = dirTag;
        this.dirTitle = dirTitle;
        this.dirName = dirName;
        this.branch = branch;
        this.useForUI = useForUI;
        this.stops = stops;
    }

    public String getDirTag() {
        return dirTag;
    }

    public String getDirTitle() {
        return dirTitle;
    }

    public String getDirName() {
        return dirName;
    }

    public String getBranch() {
        return branch;
    }

    public boolean isUseForUI() {
        return useForUI;
    }

    public List<String> getStops() {
        return stops;
    }

    public void setDirTag(String dirTag) {
        this.dirTag = dirTag;
    }

    public void setDirTitle(String dirTitle) {
        this.dirTitle = dirTitle;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setUseForUI(boolean useForUI) {
        this.useForUI = useForUI;
    }

    public void setStops(List<String> stops) {
        this.stops = stops;
    }
}
