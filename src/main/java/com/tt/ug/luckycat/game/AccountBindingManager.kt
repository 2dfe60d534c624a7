/*
 * Tracks whether a binding check for the current account is in progress and tells registered
 * TaskListener objects when it begins and ends. onAccountRefresh drives the state: a new positive
 * uid resets the flags, sends onBegin to every listener and starts a query keyed by that uid.
 * BindFinishHandler handles the answer by clearing loggedIn and sending onEnd. A logout or invalid
 * account resets everything and sends onEnd at once.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.utils.Logger

object AccountBindingManager {
    private const val TAG = "AccountBindingManager"
    // 是否已绑定
    // 如果为true，证明通过绑定信息已经收到绑定成功的回调。
    private var binding = false
    // 是否在登录过程中
    // 如果为true，证明没有收到绑定回调，但是账号刷新后触发。
    // 如果为false，证明账号已经退出或绑定查询已结束。
    private var loggedIn = false
    // 上一次登录的user id，目前用于避免登录的重复执行
    private var lastUserId: Long = 0
    // 监听列表
    private val listeners = ArrayList<TaskListener>()

    /**
     * Drops answers for an account that is no longer current: dispatch forwards only when the key
     * equals lastUserId now, so a reply keyed "42" is ignored after a switch to uid 57, or after
     * logout has reset lastUserId to 0.
     */
    private class KeyedResultCallback(val cb: (isBound: Boolean)->Unit) {
        fun dispatch(isBound: Boolean, key: String) {
            if (key == lastUserId.toString())
                cb(isBound)
        }
    }

    private object BindFinishHandler {
        fun onBindFinish(isBound: Boolean) {
            binding = isBound

            loggedIn = false
            Logger.d(TAG, "onAccountRefresh binding finish, notify onBindEnd")
            for (listener in listeners) {
                listener.onEnd()
            }
        }
    }

    /**
     * 账号刷新：已登录且账号变化时通知开始并查询绑定状态，未登录时通知结束
     */
    fun onAccountRefresh(isValid: Boolean) {
        if (isValid && LuckyCatConfigManager.getInstance().uid > 0) {
            // A repeated refresh with the same uid does nothing, so listeners do not get a second
            // onBegin and no second query starts.
            if (lastUserId != LuckyCatConfigManager.getInstance().uid) {
                lastUserId = LuckyCatConfigManager.getInstance().uid

                binding = false
                loggedIn = true
                Logger.d(TAG, "onAccountRefresh login, notify onBindStart")
                for (listener in listeners) {
                    listener.onBegin()
                }

                // 查询是否已经绑定
                queryStatus(BindFinishHandler::onBindFinish)
            }
        } else {
            // Resetting to 0 means logging back in as the same user counts as a change and queries
            // again.
            lastUserId = 0

            loggedIn = false
            binding = false
            Logger.d(TAG, "onAccountRefresh not login, notify onBindEnd")
            for (listener in listeners) {
                listener.onEnd()
            }
        }
    }

    /**
     * 注册监听，并立即回调当前的绑定状态
     */
    fun addListener(listener: TaskListener) {
        // Replays the current phase to the new listener before it joins the list, so it does not
        // have to wait for the next transition.
        if (loggedIn) {
            // 等待绑定
            listener.onBegin()
        } else {
            // 已完成登录/登出流程
            listener.onEnd()
        }
        listeners.add(listener)
    }

    fun removeListener(listener: TaskListener) {
        listeners.remove(listener)
    }

    private fun queryStatus(cb: (isBound: Boolean)->Unit) {
        // The key is taken from lastUserId at call time, and KeyedResultCallback compares it with
        // lastUserId again when the answer arrives.
        CallbackBinder.bindCallback(lastUserId.toString(), KeyedResultCallback(cb)::dispatch)
    }
}
