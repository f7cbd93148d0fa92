/*
 * Single-method callback that hands an implementer a stop tag to act on.
 */
package com.syvotor.adapters;

public interface LoadReportRatingClicker {
    void loadReportRating(String stop_tag);
}
