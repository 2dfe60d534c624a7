package com.bytedance.ug.sdk.luckycat.api.view

/**
 * Hears the events of a view shown to the user ("show", "dismiss", "end"), with optional params.
 */
interface IEventListener {
    /**
     * params may be null; callers should not expect an empty map.
     */
    fun onEvent(key: String, params: Map<String, String>?)
}
