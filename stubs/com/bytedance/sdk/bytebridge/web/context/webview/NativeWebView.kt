// Stand-in for the outside bridge framework (com.bytedance.sdk.bytebridge), written for this project.
package com.bytedance.sdk.bytebridge.web.context.webview

import android.webkit.WebView
import com.bytedance.sdk.bytebridge.base.context.IBridgeView

class NativeWebView(val nativeWebView: WebView) : IBridgeView
