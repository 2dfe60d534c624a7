/*
 * Builds the four pendant views for the host SDK and hands each one back through an
 * IPendantViewCreatedCallback. Each method either reports onFailed with a negative code, or
 * creates the view. In the second case it registers a do_task_show tracker through onViewFirstShow
 * and passes a wrapper that adapts the view to the SDK interface to onSuccess. The app pendant
 * depends on an icon URL found in the task settings for its taskKey. The treasure box, meal and
 * sign-in pendants instead require a context from which ContextUtils can reach an Activity.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import com.bytedance.ug.sdk.luckycat.api.new_pendant.IAppPendantView
import com.bytedance.ug.sdk.luckycat.api.new_pendant.IMealPendantView
import com.bytedance.ug.sdk.luckycat.api.new_pendant.IPendantViewCreatedCallback
import com.bytedance.ug.sdk.luckycat.api.new_pendant.ISigninPendantView
import com.bytedance.ug.sdk.luckycat.api.new_pendant.ITreasureBoxPendantView
import com.bytedance.ug.sdk.luckycat.utils.ContextUtils
import com.tt.ug.luckycat.game.TextSizeUtils.onViewFirstShow

object PendantViewFactory {
    fun showAppPendant(context: Context, taskKey: String, callback: IPendantViewCreatedCallback<IAppPendantView>) {
        // A null URL covers empty task data, no entry for taskKey, an empty icon_url, or a parse
        // failure. All of these are reported as -102 with an empty message.
        val iconUrl = IconUrlReader(taskKey).readIconUrl()
        if (iconUrl == null) {
            callback.onFailed(-102, "")
        } else {
            val pendant = AppPendantView(context, taskKey, iconUrl)
            // A new TaskShowTrackLambda is made per pendant so the show event carries this
            // pendant's taskKey.
            pendant.onViewFirstShow(
                TaskShowTrackLambda(
                    context,
                    taskKey,
                    callback
                )
            )
            callback.onSuccess(AppPendantViewWrapper(pendant))
        }
    }

    fun showTreasureBox(context: Context, callback: IPendantViewCreatedCallback<ITreasureBoxPendantView>) {
        // Fails with -101 when no Activity can be found from the context. The meal and sign-in
        // pendants repeat the same check.
        if (ContextUtils.getActivity(context) == null) {
            callback.onFailed(-101, "need activity context.")
        } else {
            val pendant = TreasureBoxPendantView(
                context
            )
            // TreasureShowTrackLambda is a singleton object, so every treasure box shares one
            // tracker.
            pendant.onViewFirstShow(TreasureShowTrackLambda)
            callback.onSuccess(TreasureBoxPendantViewWrapper(pendant))
        }
    }

    fun showMealPendant(context: Context, callback: IPendantViewCreatedCallback<IMealPendantView>) {
        if (ContextUtils.getActivity(context) == null) {
            callback.onFailed(-101, "need activity context.")
        } else {
            val meal = MealPendantView(
                context
            )
            meal.onViewFirstShow(MealShowTrackLambda)
            callback.onSuccess(MealPendantViewWrapper(meal))
        }
    }

    fun showSigninPendant(context: Context, callback: IPendantViewCreatedCallback<ISigninPendantView>) {
        if (ContextUtils.getActivity(context) == null) {
            callback.onFailed(-101, "need activity context.")
        } else {
            val signIn = SignInPendantEntrance(
                context
            )
            signIn.onViewFirstShow(SigninShowTrackLambda)
            callback.onSuccess(SigninPendantViewWrapper(signIn))
        }
    }
}
