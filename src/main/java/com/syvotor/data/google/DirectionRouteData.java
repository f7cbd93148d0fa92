/*
 * Holds a route as a list of legs plus its two-corner bounds.
 */
package com.syvotor.data.google;

import java.util.List;

public class DirectionRouteData {

    private List<DirectionLegData> legs;
    private DirectionBoundData bounds;
}
