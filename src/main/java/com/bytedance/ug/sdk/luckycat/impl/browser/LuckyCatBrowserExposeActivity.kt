/*
 * Hosts the browser screen used for exposed views. start() builds an intent from a URI, parks the
 * given listener in a companion field and launches the activity. onCreate hands the new activity
 * to that listener once and clears it before the base setup runs. The activity then reports "show"
 * and "dismiss" through mEventListener, lets the fragment proxy take back presses, and keeps a
 * lazily built id-to-view cache.
 */
package com.bytedance.ug.sdk.luckycat.impl.browser

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.bytedance.ug.sdk.luckycat.api.view.IEventListener
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import com.bytedance.ug.sdk.luckycat.api.view.IViewExposedListener
import com.bytedance.ug.sdk.luckycat.utils.Logger
import com.tt.ug.luckycat.game.BrowserIntentParser
import com.tt.ug.luckycat.game.LuckyCatSdk
import com.tt.ug.luckycat.game.SettingsManager

class LuckyCatBrowserExposeActivity : LuckyCatBrowserActivity(), IExposeView {

    private var viewCache: HashMap<Int, View?>? = null

    override var mEventListener: IEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so the finish check below uses the SDK state at entry.
        val isReady = LuckyCatSdk.getInstance().isReady
        exposeListener?.onExpose(this)
        // Cleared so a later creation not launched through start() does not notify the same
        // listener again.
        exposeListener = null
        super.onCreate(savedInstanceState)
        if (isReady.not()) {
            // When the SDK is not ready the activity is finished once the listener above has been
            // notified and super.onCreate has run, so dismiss is reported and show is not.
            Logger.e(TAG, "LuckyCatBrowserExposeActivity finish condition: $isReady")
            closeActivity()
            return
        }
        mEventListener?.onEvent("show", null)
    }

    override fun finish() {
        // Dismiss is reported before the base finish, and the stay duration only after it.
        mEventListener?.onEvent("dismiss", null)
        super.finish()
        fragmentProxy?.reportStayDuration()
    }

    override fun onBackPressed() {
        Logger.i(TAG, "onBackBtnClick")
        // A press is consumed only when the setting is on and the proxy returns true; a null proxy
        // falls through to the default.
        if (SettingsManager.instance.isWebCloseEnabled && fragmentProxy?.interceptBackPress() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super<LuckyCatBrowserActivity>.onResume()
        Logger.d(TAG, "onCreate")
    }

    override fun registerListener() {
        super<IExposeView>.registerListener()
    }

    override fun registerListener(eventListener: IEventListener) {
        super<IExposeView>.registerListener(eventListener)
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(id)
        // A missing view is stored as null, so the same id is looked up again on every call.
        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    companion object {

        const val TAG = "LuckyCatBrowserExposeActivity"

        // Handed over by start() and consumed once in onCreate
        private var exposeListener: IViewExposedListener? = null

        @JvmStatic
        fun start(context: Context, realUri: Uri, listener: IViewExposedListener?) {
            val intent = Intent(context, LuckyCatBrowserExposeActivity::class.java)
            intent.data = realUri
            // A non-Activity context has no task of its own, so Android needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            BrowserIntentParser.applyUriParams(intent, realUri)
            // The field is static, so a second start() before the first onCreate replaces the
            // earlier listener.
            exposeListener = listener
            context.startActivity(intent)
        }

        @JvmStatic
        fun start(context: Context, realUri: Uri, listener: IViewExposedListener?, bundle: Bundle? = null) {
            val intent = Intent(context, LuckyCatBrowserExposeActivity::class.java)
            intent.data = realUri
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            BrowserIntentParser.applyUriParams(intent, realUri)
            exposeListener = listener
            if (bundle != null) {
                // Added after the URI params, so bundle entries replace any extras with the same
                // keys.
                intent.putExtras(bundle)
            }
            context.startActivity(intent)
        }
    }
}
