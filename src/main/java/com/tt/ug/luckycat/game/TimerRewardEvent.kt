/*
 * Event bus payload carrying a reward amount and duration, both 0 until set.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.utils.eventbus.LuckycatEvent

class TimerRewardEvent : LuckycatEvent() {
    var rewardAmount = 0
    var rewardDuration = 0
}
