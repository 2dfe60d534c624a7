package com.bytedance.ug.sdk.luckycat.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/**
 * The SDK's record of the app's activity stack: an activity is pushed when it is created and
 * removed when it is destroyed; the top of the stack is the current activity.
 */
object ActivityStackUtils {
    /**
     * Activities created before init are never recorded.
     */
    private val activityStack = ArrayList<Activity>()

    @JvmStatic
    fun init(context: Context) {
        // The application context must be an Application, else this cast throws.
        val application = context.applicationContext as Application
        // Each call registers another callback, which pushes every created activity one more time.
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activityStack.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Removes the activity wherever it sits, since activities need not be destroyed in
                // stack order.
                activityStack.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    /** The most recently created activity that is not yet destroyed, or null. */
    @JvmStatic
    fun getCurrentActivity(): Activity? = activityStack.lastOrNull()
}
