package com.tt.ug.luckycat.game;

/**
 * Stage durations (ms) of one page load, reported by EventReporter.reportPageLoadDuration.
 */
public class PageLoadTiming {
    public long clientLoadUrlDuration;
    public long feLoadUrlDuration;
    public long loadTemplateDuration;
    public long loadResourceDuration;
    public long preLoadUrlDuration;
    public long pageLoadDuration;
    public boolean isOccurError;
}
