/*
 * One report tally: a count that never goes below zero and a last-report value held as a long.
 */
package com.syvotor.model;

public class ReportDataModel {

    private int Count;

    private long LastReport;

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        // Negative counts are clamped to 0, e.g. setCount(-3) stores 0 while setCount(5) stores 5.
        Count=Math.max(count,0);
    }

    public long getLastReport() {
        return LastReport;
    }

    public void setLastReport(long lastReport) {
        LastReport = lastReport;
    }
}
