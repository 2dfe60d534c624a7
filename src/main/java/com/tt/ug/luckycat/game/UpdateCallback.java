package com.tt.ug.luckycat.game;

/**
 * Progress of ResourceManager.update. Every call comes on a background thread; onQueryFinish comes
 * last, once the downloads that the query started have ended.
 */
public interface UpdateCallback {

    /**
     * Post to the main thread before touching views from these calls.
     */
    void onQueryFinish(QueryResult result);

    void onDownloadStart(ResourceEntity entity);

    void onDownloadFinish(DownloadResult result);
}
