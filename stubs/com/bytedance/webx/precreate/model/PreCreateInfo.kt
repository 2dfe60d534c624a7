// Stand-in for the web view pre-create library's PreCreateInfo, written for this project: not the
// real library.
package com.bytedance.webx.precreate.model

import android.content.Context
import android.webkit.WebView

/**
 * One pool of pre-created web views: how many to keep ([size]), how to make one ([factory]: the
 * context and whether the view is made ahead of use), and the views waiting to be handed out.
 * [type] is the key the pool is registered under.
 */
class PreCreateInfo private constructor(
    internal val factory: (Context, Boolean) -> WebView,
    size: Int,
    internal val preCreateWhenRegister: Boolean
) {
    var type: String? = null
        internal set

    var size: Int = size
        internal set

    val webViews: MutableList<WebView> = mutableListOf()

    class Builder {
        private var factory: ((Context, Boolean) -> WebView)? = null
        private var size = 1
        private var preCreateWhenRegister = false

        fun setWebViewFactory(factory: (Context, Boolean) -> WebView): Builder {
            this.factory = factory
            return this
        }

        fun setSize(size: Int): Builder {
            this.size = size
            return this
        }

        fun preCreateWebViewWhenRegister(preCreate: Boolean): Builder {
            preCreateWhenRegister = preCreate
            return this
        }

        fun build(): PreCreateInfo {
            val webViewFactory = factory ?: { context, _ -> WebView(context) }
            return PreCreateInfo(webViewFactory, size, preCreateWhenRegister)
        }
    }
}
