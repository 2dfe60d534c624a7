package com.tt.ug.luckycat.game;

/**
 * One version's download: code is 0 or one of the ResourceDownloader errors, duration in ms.
 */
public class DownloadResult {
    public final ResourceEntity entity;
    public final int code;
    public final long duration;

    public DownloadResult(ResourceEntity entity, int code, long duration) {
        this.entity = entity;
        this.code = code;
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "DownloadResult{code=" + code + ", duration=" + duration + ", entity=" + entity + '}';
    }
}
