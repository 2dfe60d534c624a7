package com.tt.ug.luckycat.game;

import java.io.File;

/**
 * One cached file of a resource.
 */
public class CacheItem {
    /**
     * Not checked: a null file is kept as given.
     */
    public final File cacheFile;

    public CacheItem(File cacheFile) {
        this.cacheFile = cacheFile;
    }
}
