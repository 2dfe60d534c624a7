/*
 * Enumerates two page kinds: plain H5 and pre-rendered pages.
 */
package com.tt.ug.luckycat.game;

public enum PageType {
    H5, PRE_RENDER
}
