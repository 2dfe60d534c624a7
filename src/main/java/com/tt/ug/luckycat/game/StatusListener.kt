/*
 * Base listener for ad and task-reward outcomes. Every callback has an empty default body, so
 * subclasses override only the ones they need.
 */
package com.tt.ug.luckycat.game

abstract class StatusListener {

    open fun onRewarded(isAwardAgain: Boolean) {}

    open fun onAdClosed(rewarded: Boolean) {}

    open fun onError(errorCode: Int, msg: String?, sdkErrorCode: Int) {}

    open fun onTaskRewardSuccess(isAwardAgain: Boolean) {}

    open fun onTaskRewardFail(isAwardAgain: Boolean) {}
}
