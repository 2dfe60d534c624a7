package com.bytedance.ug.sdk.luckycat.utils.eventbus

/** Base of the events sent through [LuckycatEventBus]. */
open class LuckycatEvent
