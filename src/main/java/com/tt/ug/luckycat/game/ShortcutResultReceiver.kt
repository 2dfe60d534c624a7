package com.tt.ug.luckycat.game

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.bytedance.ug.sdk.luckycat.utils.eventbus.LuckycatEventBus

/**
 * Hears ShortcutHelper's "com.bytedance.action.CREATE_SHORTCUT", sent once the launcher has pinned
 * the shortcut, and answers createPageShortcut through a TokenStateEvent: refreshing tells whether
 * the shortcut is now there.
 */
class ShortcutResultReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val event = TokenStateEvent()
        // The intent's extras are not read; refreshing reflects whether the shortcut exists when
        // the broadcast arrives.
        event.refreshing = ShortcutHelper.isShortcutExist(context, ShortcutHelper.SHORTCUT_ID)
        LuckycatEventBus.getInstance().sendEvent(event)
    }
}
