/*
 * A banner view that is added directly to a window rather than to a layout. It shows a title,
 * content, button text and icon, and opens a schema URL when tapped. LocalPushManager creates it
 * with an Activity, fills it through the setters and adds it to the window manager. dismiss posts
 * its own removal from that window. Touch handling reports presses, taps and swipe-up dismissals
 * to a LocalPushListener.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.sdk.luckycat.utils.Logger
import java.lang.ref.WeakReference

class LocalPushView : FrameLayout {

    companion object {
        const val TAG = "LocalPushView"
    }

    /**
     * Fetched from the view's own context so that dismiss can remove the view without any
     * reference held by LocalPushManager.
     */
    private var windowManager: WindowManager

    private var activityRef: WeakReference<Activity>? = null

    private var schema: String? = null

    private var listener: LocalPushListener? = null

    /**
     * Runs after the super call and before any constructor body, inflating the layout into this
     * frame; the layout root must be a RelativeLayout or the cast throws.
     */
    init {
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val pushView = LayoutInflater.from(context).inflate(R.layout.pangrowth_luckycat_localpush, this, false) as RelativeLayout
        addView(pushView)
    }

    /**
     * This is the only public constructor; a context that is not an Activity makes the cast throw
     * ClassCastException.
     */
    constructor(context: Context?) : this(context, null) {
        this.activityRef = WeakReference(context as Activity)
    }

    private constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * context!! throws on null before anything is inflated.
     */
    private constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr) {

    }

    fun setTitle(title: String) {
        val textView = findViewById<AppCompatTextView>(R.id.pangrowth_luckycat_tv_push_title)!!
        textView.text = title
    }

    fun setContent(content: String) {
        val textView = findViewById<AppCompatTextView>(R.id.pangrowth_luckycat_tv_push_content)!!
        textView.text = content
    }

    fun setBtn(text: String) {
        // Keeps at most the first five characters, so "Claim now" becomes "Claim" and shorter text
        // is unchanged.
        findViewById<TextView>(R.id.pangrowth_localpush_btn)!!.text = text.substring(0, text.length.coerceAtMost(5))
    }

    /**
     * The click listener reads the field at click time, so the most recently set schema is the one
     * opened.
     */
    fun setSchema(schema: String?) {
        this.schema = schema
        this.setOnClickListener {
            LuckyCatSdk.getInstance().openUrl(this.context.applicationContext, this.schema)
            listener?.onClick()}
    }

    fun setIcon(drawable: Drawable) {
        findViewById<ImageView>(R.id.luckycat_localpush_img)!!.setBackground(drawable)
    }

    fun loadImage(url: String, placeholder: Drawable) {
        LuckyCatConfigManager.getInstance()
                .loadImage(url,findViewById<ImageView>(R.id.luckycat_localpush_img), placeholder)
    }

    fun setViewListener(listener: LocalPushListener) {
        this.listener = listener
    }

    /**
     * Once true, later dismiss calls do nothing; it is set when the posted removal runs and also
     * right after a swipe-up.
     */
    private var dismissing = false

    fun dismiss() {
        if (!dismissing) {
            // Posting defers removal to the view's UI thread queue, after the current event
            // finishes.
            this.post {
                try {
                    dismissing = true
                    runCatching { windowManager.removeView(this) }
                } catch (e: Exception) {
                    Logger.e(TAG, "dismissLocalPush exception", e)
                }
            }
        }
    }

    private var touchDownY = 0f

    private var touchDownX = 0f

    // A swipe up dismisses the push; a tap opens the schema and dismisses it. The listener hears
    // onShow while a finger holds the push, and onDismissed when it lets go: true for the swipe.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownY = event.y
                touchDownX = event.x
                listener?.onShow()
            }
            MotionEvent.ACTION_UP -> {
                // A release is judged as a gesture only if the recorded down position lies below
                // the top edge; otherwise it counts as a dismissal not made by the user.
                if (touchDownY > 0) {
                    val y = event.y
                    val x = event.x
                    // An upward move of at least 100 px counts as a swipe: down at y 150 and up at
                    // y 40 gives 110.
                    if (touchDownY - y  >= 100) {
                        dismiss()
                        dismissing = true
                        listener?.onDismissed(true)
                    } else if (Math.abs(touchDownY - y) <= 10 && Math.abs(touchDownX - x) <= 10) {
                        LuckyCatSdk.getInstance().openUrl(context, schema)
                        listener?.onClick()
                        dismiss()
                    } else {
                        listener?.onDismissed(false)
                    }
                } else {
                    listener?.onDismissed(false)
                }
            }
        }
        return false
    }

    /**
     * onClick is also called from the click listener installed by setSchema, so a single tap may
     * reach it by both paths.
     */
    interface LocalPushListener{
        fun onShow()
        fun onDismissed(byUser: Boolean)
        fun onClick()
    }
}
