package com.tt.ug.luckycat.game;

/**
 * Picks the cached files that ResourceManager.findCache returns.
 */
public interface CacheFileFilter {
    /**
     * True keeps the item in the result.
     */
    boolean accept(CacheItem item);
}
