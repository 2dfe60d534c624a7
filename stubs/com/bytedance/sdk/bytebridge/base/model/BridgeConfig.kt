// Stand-in for the outside bridge framework (com.bytedance.sdk.bytebridge), written for this project.
package com.bytedance.sdk.bytebridge.base.model

/**
 * isDebug logs each call and answer; ignoreNameSpace lets "ns.func" reach a method registered as
 * "func"; callSuccessCostEnable logs how long each call took to answer.
 */
class BridgeConfig private constructor(
    internal val debug: Boolean,
    internal val ignoreNameSpace: Boolean,
    internal val callSuccessCostEnable: Boolean
) {
    class Builder {
        private var debug = false
        private var ignoreNameSpace = false
        private var callSuccessCostEnable = false

        fun isDebug(debug: Boolean) = apply { this.debug = debug }

        fun setIgnoreNameSpace(ignore: Boolean) = apply { ignoreNameSpace = ignore }

        fun callSuccessCostEnable(enable: Boolean) = apply { callSuccessCostEnable = enable }

        fun build() = BridgeConfig(debug, ignoreNameSpace, callSuccessCostEnable)
    }
}
