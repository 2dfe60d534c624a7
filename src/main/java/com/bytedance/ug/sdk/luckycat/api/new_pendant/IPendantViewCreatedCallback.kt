package com.bytedance.ug.sdk.luckycat.api.new_pendant

/**
 * Gets the pendant once it is built. The type argument (e.g. ISigninPendantView) names the kind
 * of pendant that createPendantView builds.
 */
interface IPendantViewCreatedCallback<T> {
    fun onSuccess(view: T)

    /**
     * Reports that no pendant could be built; msg may be null.
     */
    fun onFailed(code: Int, msg: String?)
}
