/*
 * Builds analytics events from string constants and passes them on to EventReporter.logEvent.
 * Callers pick an event name from EventNames and give key/value pairs, usually keyed by
 * ParamNames. reportEvent copies the non-null pairs into a JSONObject and sends it. The constant
 * groups hold no state, and there is no required order of calls.
 */
package com.tt.ug.luckycat.game

import org.json.JSONException
import org.json.JSONObject

object EventReporter2 {

    /**
     * Event names passed as the first argument of reportEvent. They are const values, so callers
     * inline the strings at compile time, and renaming one changes what those callers report only
     * after they are recompiled.
     */
    object EventNames {
        const val DO_TASK_API = "do_task_api"

        const val DO_TASK_SHOW = "do_task_show"

        const val DO_TASK_CLICK = "do_task_click"

        const val NEW_USER_TASK_CLIENT = "new_user_task_client"

        const val NEW_USER_TASK_REQUEST = "new_user_task_request"

        const val NEW_USER_TASK_CLICK = "new_user_task_click"

        /**
         * 新手任务取消
         */
        const val NEW_USER_TASK_CANCEL = "new_user_task_cancel"

        const val LUCKYCAT_LOGIN = "luckycat_login"

        const val LUCKYCAT_LOGIN_RESULT = "luckycat_login_result"

        const val DONE_DIALOG_SHOW = "done_dialog_show"

        const val DONE_DIALOG_FINISH = "done_dialog_finish"

        const val EXPRESS_AD_SHOW = "express_ad_show"

        const val EXPRESS_AD_CLICK = "express_ad_click"

        const val EXPRESS_AD_CLOSE = "express_ad_close"

        const val TASK_DONE_REQUEST = "task_done_request"

        const val INSPIRE_AD_OPEN = "inspire_ad_open"

        const val INSPIRE_AD_TASK_DONE_REQUEST = "inspire_ad_task_done_request"

        const val INSPIRE_AD_TASK_DONE_RESULT = "inspire_ad_task_done_result"

        const val CUSTOMIZE_TASK_UPDATE_START = "customize_task_update_start"

        const val CUSTOMIZE_TASK_UPDATE_STEP_QUERY = "customize_task_update_step_query"

        const val CUSTOMIZE_TASK_UPDATE_END = "customize_task_update_end"

        const val CUSTOMIZE_TASK_UPDATE_STEP_REWARD = "customize_task_update_step_reward"

        const val CUSTOMIZE_TASK_UPDATE_STEP_REPORT = "customize_task_update_step_report"

        const val DO_TASK_FAIL = "do_task_fail"

        const val PANGROWTH_LUCKYCAT_EXPRESS_AD_LOAD = "pangrowth_luckycat_express_ad_load"

        const val DERIVATIVE_TASK_START = "derivative_task_start"

        const val DERIVATIVE_TASK_GO_ZLINK = "derivative_task_go_zlink"
    }

    /**
     * Keys for the pairs passed to reportEvent. Each becomes a JSON field name in the logged
     * event. Like EventNames, these values are inlined into callers at compile time.
     */
    object ParamNames {
        const val TASK_NAME = "task_name"

        const val SCHEMA = "schema"

        const val IS_SHOW = "is_show"

        const val IS_AUTO = "is_auto"

        const val IS_NEED_LOGIN = "is_need_login"

        const val ENTER_FROM = "enter_from"

        const val CODE = "code"

        const val RIT = "rit"

        const val TASK_TYPE = "task_type"

        const val UPDATE_STEP = "update_step"

        const val PROGRESS = "progress"

        /**
         * 是否展示任务提示语
         */
        const val SHOW_TOAST = "show_toast"

        /**
         * 额外奖励的奖励类型
         */
        const val EXTRA_REWARD_TYPE = "extra_reward_type"

        /**
         * 额外奖励的奖励数量
         */
        const val EXTRA_REWARD_AMOUNT = "extra_reward_amount"

        /**
         * 奖励类型
         */
        const val REWARD_TYPE = "reward_type"

        /**
         * 领取方式
         */
        const val RECEIVE_METHOD = "receive_method"

        /**
         * step计数，总数
         */
        const val STEP_COUNT_TOTAL = "step_count_total"

        /**
         * step计数，已完成步骤数
         */
        const val STEP_COUNT_DONE = "step_count_done"

        /**
         * step计数，已领取步骤数
         */
        const val STEP_COUNT_RECEIVED = "step_count_received"

        /**
         * 总奖励数
         */
        const val REWARD_AMOUNT_TOTAL = "reward_amount_total"

        /**
         * 已领取奖励数
         */
        const val REWARD_AMOUNT_RECEIVED = "reward_amount_received"

        /**
         * 可领取奖励数
         */
        const val REWARD_AMOUNT_CAN_RECEIVE = "reward_amount_can_receive"

        /**
         * 可领取奖励数
         */
        const val REWARD_AMOUNT_CAN_RECEIVE_2 = "reward_amount_can_receive"

        const val MSG = "msg"

        /**
         * 持续的时间
         */
        const val DURATION = "duration"
    }

    /**
     * Further string constants kept with the event names. Being const, they are inlined wherever
     * they are used.
     */
    object SourceNames {
        /**
         * 去领奖
         */
        const val GO_REWARD = "go_reward"

        /**
         * 签到
         */
        const val SIGN_IN = "sign_in"

        const val NEWBIE_REDPACK = "newbie_redpack"

        const val REWARD_API = "reward_api"
    }


    /**
     * 上报事件，值为null的参数不上报
     */
    @JvmStatic
    fun reportEvent(event: String, vararg params: Pair<String, Any?>) {
        // A fresh object is built for each call, so parameters never carry over between events.
        val args = JSONObject()
        try {
            for (arg in params) {
                // Null values are skipped instead of being written as JSON null. For example,
                // reportEvent(DO_TASK_CLICK, TASK_NAME to "a", CODE to null) logs
                // {"task_name":"a"}. A later pair with the same key overwrites an earlier one.
                if (arg.second != null) {
                    args.put(arg.first, arg.second)
                }
            }
        } catch (e: JSONException) {
            // If put throws, for example on a NaN or infinite Double, the loop stops and the
            // remaining pairs are lost. The exception is only printed.
            e.printStackTrace()
        }

        // The event is still logged after a JSONException, carrying whatever pairs were added
        // before the failure.
        EventReporter.logEvent(event, args)
    }
}
