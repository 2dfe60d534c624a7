/*
 * Contract for handlers of custom-scheme URIs and message URLs from a web page, with resume, pause
 * and destroy hooks.
 */
package com.tt.ug.luckycat.game;

import android.net.Uri;

public interface UriMessageListener {

    /**
     * 有没有实现该协议的处理，true可以处理，false不可以处理
     */
    boolean canHandleUri(Uri uri);

    void handleUri(Uri uri);

    void handleMessageUrl(String url);

    void reportLocalEvent(String url);

    void onResume();

    void onPause();

    void onDestroy();
}
