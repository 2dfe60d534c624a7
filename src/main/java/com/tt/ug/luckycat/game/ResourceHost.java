package com.tt.ug.luckycat.game;

import java.io.OutputStream;

/**
 * What the app hands the resource layer: the server's base url, a GET that returns the body (empty
 * on failure), a download into a stream, and logging.
 */
public interface ResourceHost {

    String getBaseUrl();

    String request(String url);

    /**
     * @return true only when the whole body has been written into outputStream
     */
    boolean download(String url, OutputStream outputStream);

    /**
     * level takes android.util.Log constants, as ResourceManager's Log.WARN shows.
     */
    void log(int level, String msg, Throwable throwable);
}
