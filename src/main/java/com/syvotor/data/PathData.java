package com.syvotor.data;

import java.util.List;

/**
 * One path of a NextBus route config: its points in order and the tags of the path.
 */
public class PathData {

    private List<PointData> path;
    private List<String> tags;

    public void setPath(List<PointData> path) {
        this.path = path;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
