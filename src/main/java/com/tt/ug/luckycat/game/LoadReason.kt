package com.tt.ug.luckycat.game

/**
 * Why a page loads its url: pre-rendered in the background, opened from the task tab, opened as a
 * new page, or loaded again from the retry button. [reason] is the name that logs and stats carry.
 */
enum class LoadReason(val reason: String) {
    PRE_LOAD("pre_load"),
    TAB_CLICK("tab_click"),
    NEW_PAGE("new_page"),
    MANUAL_RETRY("manual_retry"),
}
