/*
 * Removes a WebView's bridge registration: it scans the keys of BridgeRegistry.d for a
 * NativeWebView wrapping exactly the given WebView and removes that entry, doing nothing when none
 * matches.
 */
package com.tt.ug.luckycat.game;

import android.webkit.WebView;

import com.bytedance.sdk.bytebridge.base.BridgeRegistry;
import com.bytedance.sdk.bytebridge.base.context.IBridgeView;
import com.bytedance.sdk.bytebridge.web.context.webview.NativeWebView;

public class BridgeRegisterHelper {

  public static void unregisterWebView(WebView webView) {
    IBridgeView iBridgeView = null;
    // Matching is by identity (==), and the removal waits until after the loop so the key set is
    // not changed while it is being iterated.
    for (IBridgeView bridgeView : BridgeRegistry.d.keySet()) {
      if(bridgeView instanceof NativeWebView && ((NativeWebView) bridgeView).getNativeWebView() == webView){
        iBridgeView = bridgeView;
        break;
      }
    }
    if(iBridgeView != null) {
      BridgeRegistry.d.remove(iBridgeView);
    }
  }
}
