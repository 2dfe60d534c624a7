package com.tt.ug.luckycat.game

/**
 * Lifecycle of a game page's web content, moving from NONE through loading to ready or error, and
 * finally GONE.
 */
enum class PageLoadStatus {
    STATUS_NONE, // 初始状态
    STATUS_PAGE_LOADING, // 正在加载web
    STATUS_PAGE_READY, // web加载完毕
    STATUS_PAGE_ERROR, // web加载失败
    STATUS_GONE, // 清理
}
