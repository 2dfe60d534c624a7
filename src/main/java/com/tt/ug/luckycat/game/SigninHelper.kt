/*
 * Loads the sign-in detail once and, from it, decides which sign-in UI to show, reporting the
 * outcome to an IGoRewardCallback. fetchSigninDetail shows a progress dialog backed by
 * TreasureDialogPresenter when the user is already signed. Otherwise the sign-in type picks one of
 * three paths: submit the sign-in straight away, show the sign-in task dialog, or show a progress
 * dialog driven by SignInPresenter. Each path that shows a dialog first checks that the context
 * resolves to a live Activity, and fails with CODE_CONTEXT_ILLEGAL if it does not.
 * checkSigninStatus sends the same detail request but reduces the answer to a boolean.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback
import com.bytedance.ug.sdk.luckycat.api.service.IWalletService
import com.bytedance.ug.sdk.luckycat.api.utils.ServiceManager
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import com.bytedance.ug.sdk.luckycat.utils.ContextUtils
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONObject

object SigninHelper {

    const val TAG = "SigninHelper"

    /**
     * Every outcome reaches the caller through callback, from inside the detail listener. Nothing
     * is returned directly.
     */
    fun fetchSigninDetail(context: Context, callback: IGoRewardCallback) {
        SigninDetailApi.fetchDetail(object : SignInDetailListener {
            override fun onDetailLoaded(model: SigninDetailModel) {
                Logger.d(TAG, "signin detail success $model")
                // Already signed: no submission is made, and the loaded model is only displayed.
                if (model.isSigned) {
                    val presenter = TreasureDialogPresenter(model)
                    val dialog = SigninProgressDialog(context, presenter)
                    // 传入对象是ActivityContext，要判断activity是否销毁
                    val activity = ContextUtils.getActivity(context)
                    if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                        // onSuccess runs before show(), so the caller receives the dialog as the
                        // exposed view before it is on screen.
                        callback.onSuccess(null, dialog)
                        dialog.show()
                    } else {
                        callback.onFail(
                            IGoRewardCallback.CODE_CONTEXT_ILLEGAL.first,
                            IGoRewardCallback.CODE_CONTEXT_ILLEGAL.second
                        )
                    }
                } else {
                    // Not yet signed: the type picks the path. If it is none of the three types,
                    // neither onSuccess nor onFail is invoked.
                    val signinType = model.signinType
                    if (signinType is SigninDetailModel.SigninType.SigninTypeFirst) {
                        // The first type submits the sign-in at once, without first showing a task
                        // dialog.
                        reportTaskDone(context, callback)
                    } else if (signinType is SigninDetailModel.SigninType.SigninTypeSecond) {
                        showRewardTask(context, model, callback)
                    } else if (signinType is SigninDetailModel.SigninType.SigninTypeThird) {
                        showDoneDialog(context, model, callback)
                    }
                }
            }

            override fun onDetailError(code: Int, msg: String?) {
                // msg may be null, and the string template then inserts the text "null".
                val s = "签到状态查询失败 $msg"
                callback.onFail(code, s)
                Logger.d(TAG, "signin detail fail $code $msg")
            }
        })
    }

    private fun showRewardTask(
        context: Context, model: SigninDetailModel, callback: IGoRewardCallback
    ) {
        // The dialog is created before the Activity check, but showSignInDetail is only called
        // once the check passes.
        val dialog = SignInDialog(context)
        // 传入对象是ActivityContext，要判断activity是否销毁
        val activity = ContextUtils.getActivity(context)
        if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
            // Closing maps to CODE_USER_CANCEL, exposure to success with the view the dialog hands
            // back, and errors keep their own code and message.
            dialog.showSignInDetail(model, object : SignInCallback {
                override fun onClose() {
                    callback.onFail(
                        IGoRewardCallback.CODE_USER_CANCEL.first,
                        IGoRewardCallback.CODE_USER_CANCEL.second
                    )
                }

                override fun onExposed(view: IExposeView?) {
                    callback.onSuccess(null, view)
                }

                override fun onError(code: Int, msg: String?) {
                    callback.onFail(code, msg)
                }
            })
        } else {
            callback.onFail(
                IGoRewardCallback.CODE_CONTEXT_ILLEGAL.first,
                IGoRewardCallback.CODE_CONTEXT_ILLEGAL.second
            )
        }
    }

    private fun showDoneDialog(
        context: Context, model: SigninDetailModel, callback: IGoRewardCallback
    ) {
        // Building the dialog makes it attach itself to this presenter in its constructor, so the
        // presenter can reach the views before show().
        val presenter = SignInPresenter(model)
        val dialog = SigninProgressDialog(context, presenter)
        // Unlike showRewardTask, onExposed reports the dialog itself as the exposed view and
        // ignores the view argument.
        presenter.callback = object : SignInCallback {
            override fun onClose() {
                callback.onFail(
                    IGoRewardCallback.CODE_USER_CANCEL.first,
                    IGoRewardCallback.CODE_USER_CANCEL.second
                )
            }

            override fun onExposed(view: IExposeView?) {
                callback.onSuccess(null, dialog)
            }

            override fun onError(code: Int, msg: String?) {
                callback.onFail(code, msg)
            }
        }
        // 传入对象是ActivityContext，要判断activity是否销毁
        val activity = ContextUtils.getActivity(context)
        if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
            dialog.show()
        } else {
            callback.onFail(
                IGoRewardCallback.CODE_CONTEXT_ILLEGAL.first,
                IGoRewardCallback.CODE_CONTEXT_ILLEGAL.second
            )
        }
    }

    private fun reportTaskDone(context: Context, callback: IGoRewardCallback) {
        // The request event is reported before submitting, so it is logged even when the
        // submission later fails.
        EventReporter2.reportEvent(
            "task_done_request",
            "task_name" to "sign_in",
            "enter_from" to "go_reward",
        )
        SigninDoneApi.submitSignIn(null, object : SignInDoneListener {
            override fun onDone(doneModel: SigninDetailModel) {
                // The dialog shows the model returned by the submission, not the detail loaded
                // earlier.
                val treasureDialogPresenter = TreasureDialogPresenter(doneModel)
                val signinDoneDialog = SigninProgressDialog(context, treasureDialogPresenter)
                val objExtra = JSONObject()
                objExtra.put("task_name", "sign_in")
                objExtra.put("source", "client")
                // 上报 do_task_done 事件
                LuckyCatConfigManager.getInstance().logAppEvent("do_task_done", objExtra)

                // 传入对象是ActivityContext，要判断activity是否销毁
                val activity = ContextUtils.getActivity(context)
                if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                    callback.onSuccess(null, signinDoneDialog)
                    signinDoneDialog.show()
                    // The wallet update is requested after show() here and in the else branch, so
                    // a successful submission refreshes the wallet whether or not the dialog can
                    // appear.
                    ServiceManager.getInstance().getService(IWalletService::class.java)
                        .notifyUpdateWallet()
                } else {
                    callback.onFail(
                        IGoRewardCallback.CODE_CONTEXT_ILLEGAL.first,
                        IGoRewardCallback.CODE_CONTEXT_ILLEGAL.second
                    )
                    ServiceManager.getInstance().getService(IWalletService::class.java)
                        .notifyUpdateWallet()
                }
            }

            // The failure goes to the caller first, then a do_task_fail event carries the same
            // code.
            override fun onDoneError(code: Int, msg: String?) {
                callback.onFail(code, msg)
                EventReporter2.reportEvent(
                    "do_task_fail",
                    "task_name" to "sign_in",
                    "code" to code
                )
            }
        })
    }

    // 签到任务模块对外提供一个仅查询一次签到状态的接口
    fun checkSigninStatus(callback: (Boolean, String) -> Unit) {
        // The Boolean is true only when the detail loads and isSigned is false. A load error also
        // yields false, so false covers both "already signed" and "query failed". The String is
        // always empty.
        SigninDetailApi.fetchDetail(object : SignInDetailListener {
            override fun onDetailLoaded(model: SigninDetailModel) {
                callback.invoke(!model.isSigned, "")
            }

            override fun onDetailError(code: Int, msg: String?) {
                callback.invoke(false, "")
                Logger.d(TAG, "checkSigninStatus onFailed $code $msg")
            }
        })
    }
}
