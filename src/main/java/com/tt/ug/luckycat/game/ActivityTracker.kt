package com.tt.ug.luckycat.game

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.bytedance.ug.sdk.luckycat.utils.ActivityStackUtils
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Whether the app is in the foreground, and the listeners waiting on the activities. The activity
 * stack itself is kept by ActivityStackUtils: the current activity is its top.
 */
object ActivityTracker : Application.ActivityLifecycleCallbacks {

    /** Runs once, on the first activity resumed after the SDK is registered. */
    fun interface LifeCycleListener {
        fun onActivityReady()
    }

    interface AppStateListener {
        fun onAppBackground()
        fun onAppForeground()
    }

    private var application: Application? = null
    private var registered = false
    /**
     * Counts activities that are started and not yet stopped; a count above zero means the app is
     * in the foreground.
     */
    private var startedCount = 0
    private val listeners = CopyOnWriteArrayList<LifeCycleListener>()
    private val appStateListeners = CopyOnWriteArrayList<AppStateListener>()

    @JvmStatic
    fun getInstance() = this

    val currentActivity: Activity?
        get() = ActivityStackUtils.getCurrentActivity()

    /** Starts tracking the application's activities; later calls do nothing. */
    fun init(context: Application) {
        // Later calls return here, so callbacks are registered at most once.
        if (application != null) {
            return
        }
        application = context
        // Activities already started before this call are not counted; the guard in
        // onActivityStopped keeps the count from going below zero.
        context.registerActivityLifecycleCallbacks(this)
    }

    /** The SDK is ready (the device id is known): waiting listeners run from now on. */
    fun register(application: Application) {
        init(application)
        registered = true
        // If an activity is already in the foreground, waiting listeners run now instead of
        // waiting for the next resume.
        if (startedCount > 0) {
            notifyListeners()
        }
    }

    /** Drops every listener, with the pages they may hold. */
    fun release() {
        // Lifecycle callbacks stay registered and registered stays true; only the listeners are
        // dropped.
        listeners.clear()
        appStateListeners.clear()
    }

    fun addListener(listener: LifeCycleListener) {
        listeners.add(listener)
    }

    fun addAppStateListener(listener: AppStateListener) {
        appStateListeners.add(listener)
    }

    fun removeAppStateListener(listener: AppStateListener) {
        appStateListeners.remove(listener)
    }

    private fun notifyListeners() {
        for (listener in listeners) {
            // Each listener is removed before it is called, so it runs once. One added while
            // listeners are notified waits for the next resume.
            listeners.remove(listener)
            listener.onActivityReady()
        }
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        if (startedCount == 1) {
            appStateListeners.forEach { it.onAppForeground() }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (registered) {
            notifyListeners()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedCount > 0 && --startedCount == 0) {
            appStateListeners.forEach { it.onAppBackground() }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
