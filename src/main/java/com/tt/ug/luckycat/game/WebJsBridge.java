/*
 * Bridge between a WebView page and native code over custom-scheme URLs. Incoming URIs pass
 * canHandleUri (the bridge scheme and a registered host) and reach handleUri, which logs
 * log_event_v3 events or forwards private and dispatch_message URLs to handleMessageUrl. That
 * method asks the page to flush its queue and, when the page answers with a setresult URL,
 * parseMessageQueue Base64-decodes the JSON array and posts each message to the WeakHandler for
 * handleMsg. Outgoing callbacks and events are wrapped in JSON and run as javascript: URLs through
 * WebViewLoadUtil, and the activity is held only through a weak reference.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener;
import com.bytedance.ug.sdk.luckycat.utils.Logger;
import com.bytedance.ug.sdk.luckycat.utils.WeakHandler;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebJsBridge implements  WeakHandler.IHandler,
        UriMessageListener, JsEventSender {

  private static final String TAG = "WebJsBridge";
  private static final String SCHEME = "bytedance://";
  public static final String MSG_DISPATCH = "dispatch_message";
  public static final String PRIVATE_HOST = "private";
  /**
   * Hosts accepted by canHandleUri; filled once in the static block.
   */
  private static final List<String> registeredHosts = new ArrayList<>();
  private static final String KEY_CODE = "code";
  private static final int MSG_HANDLE_URI = 10;
  private static final int MSG_DISPATCH_JS = 11;

  static {
    registeredHosts.add(MSG_DISPATCH);
    registeredHosts.add(PRIVATE_HOST);
    registeredHosts.add("domReady");
    registeredHosts.add("log_event_v3");
  }

  protected final WeakReference<Activity> activityRef;
  protected WeakHandler handler = new WeakHandler(this);

  private boolean enabled;
  private WebView webView;

  public WebJsBridge(Activity activity, WebView webView) {
    this.webView = webView;
    activityRef = new WeakReference<>(activity);
  }

  public void setViewListener(IViewListener iViewListener) {

  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public boolean canHandleUri(Uri uri) {
    if (uri == null) {
      return false;
    }

    // Any failure while reading the URI counts as not handled.
    try {
      String scheme = uri.getScheme();
      if (!"bytedance".equals(scheme)) {
        return false;
      }
      String host = uri.getHost();
      if (!registeredHosts.contains(host)) {
        return false;
      }
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  @Override
  public void handleUri(Uri uri) {
    try {
      String host = uri.getHost();
      // Both query values must be non-empty; they are URL-decoded again and params must parse as a
      // JSON object, otherwise the inner catch drops the event silently and the host check below
      // still runs.
      if ("log_event_v3".equals(host)) {
        try {
          String eventName = uri.getQueryParameter("event");
          String paramsStr = uri.getQueryParameter("params");
          if (!TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(paramsStr)) {
            eventName = URLDecoder.decode(eventName, "UTF-8");
            paramsStr = URLDecoder.decode(paramsStr, "UTF-8");
            JSONObject obj = new JSONObject(paramsStr);
            LuckyCatConfigManager.getInstance().logAppEvent(eventName, obj);
          }
        } catch (Exception e) {

        }
      }
      if ("private".equals(host) || MSG_DISPATCH.equals(host)) {
        handleMessageUrl(uri.toString());
      }
    } catch (Exception e) {
      Logger.w(TAG, "handleUri exception: " + e);
    }
  }

  /**
   * 处理消息队列，含有多个消息
   */
  private void parseMessageQueue(String msgQueueStr) {
    try {
      // The decoded text must be a JSON array; any error drops the rest of the queue, though
      // messages already posted stay posted, and the raw text is logged only in debug mode.
      byte[] bytes = Base64.decode(msgQueueStr, Base64.NO_WRAP);
      String msgQueueJsonStr = new String(bytes);
      if (Logger.debug()) {
        Logger.d(TAG, msgQueueJsonStr);
      }
      JSONArray jsonArray = new JSONArray(msgQueueJsonStr);
      int length = jsonArray.length();
      for (int i = 0; i < length; i++) {
        JSONObject msgJsonObj = jsonArray.getJSONObject(i);
        JsBridgeMessage jsMsg = new JsBridgeMessage();
        // getString throws when __msg_type is absent, which aborts the loop; callbackId stays null
        // when absent.
        jsMsg.msgType = msgJsonObj.getString("__msg_type");
        jsMsg.callbackId = msgJsonObj.optString("__callback_id", null);
        jsMsg.funcName = msgJsonObj.optString("func");
        jsMsg.params = msgJsonObj.optJSONObject("params");
        jsMsg.jsSdkVersion = msgJsonObj.optInt("JSSDK");

        // Messages without a type or function name are skipped while the rest of the queue
        // continues.
        if (TextUtils.isEmpty(jsMsg.msgType) || TextUtils.isEmpty(jsMsg.funcName)) {
          continue;
        }

        // Posting to the handler defers dispatch to handleMsg instead of running it inside URL
        // parsing.
        Message msg = handler.obtainMessage(MSG_DISPATCH_JS);
        msg.obj = jsMsg;
        handler.sendMessage(msg);
      }
    } catch (Exception e) {
      if (Logger.debug()) {
        Logger.w(TAG, "failed to parse jsbridge msg queue " + msgQueueStr);
      } else {
        Logger.w(TAG, "failed to parse jsbridge msg queue");
      }
    }
  }

  @Override
  public void handleMsg(Message msg) {
    if (msg == null) {
      return;
    }

    try {
      // MSG_HANDLE_URI comes from emitLocalEvent and MSG_DISPATCH_JS from parseMessageQueue; an
      // obj of the wrong type is ignored.
      switch (msg.what) {
        case MSG_HANDLE_URI:
          Uri uri = null;
          if (msg.obj instanceof Uri) {
            uri = (Uri) msg.obj;
          }
          if (uri != null) {
            handleUri(uri);
          }
          break;
        case MSG_DISPATCH_JS:
          if (msg.obj instanceof JsBridgeMessage) {
            try {
              dispatchMessage((JsBridgeMessage) msg.obj);
            } catch (Exception e) {
              Logger.w(TAG, "failed to process jsbridge msg "
                      + ((JsBridgeMessage) msg.obj).funcName);
            }
          }
        default:
      }

    } catch (Exception e) {

    }
  }

  private boolean dispatchMessage(JsBridgeMessage msg) throws Exception {
    if (msg == null) {
      return false;
    }
    JSONObject retObj = new JSONObject();
    return true;
  }

  @Override
  public void sendCallback(String callbackId, JSONObject event) {
    // Builds the callback envelope; a null event leaves out __params, and JSON errors are
    // swallowed.
    try {
      JSONObject message = new JSONObject();
      message.put("__msg_type", "callback");
      message.put("__callback_id", callbackId);
      if (event != null) {
        message.put("__params", event);
      }
      dispatchToJs(message);
    } catch (Exception e) {

    }
  }

  private void dispatchToJs(JSONObject message) {
    if (message == null) {
      return;
    }

    if (webView != null) {
      // The message JSON is embedded as the call's argument literal; sendEvent with id e1 and a
      // null payload passes {"__msg_type":"event","__event_id":"e1"}.
      String url = "javascript:ToutiaoJSBridge._handleMessageFromToutiao(" + message.toString() + ")";
      WebViewLoadUtil.loadUrl(webView, url);
      if (Logger.debug()) {
        Logger.v(TAG, "js_msg " + url);
      }
    }
  }

  @Override
  public void sendEvent(String eventId, JSONObject event) {
    try {
      JSONObject message = new JSONObject();
      // An empty event id sends nothing.
      if (TextUtils.isEmpty(eventId)) {
        return;
      }

      message.put("__msg_type", "event");
      message.put("__event_id", eventId);
      if (event != null) {
        message.put("__params", event);
      }

      dispatchToJs(message);

    } catch (Exception e) {
    }
  }


  @Override
  public void onDestroy() {

  }

  @Override
  public void onResume() {

  }

  @Override
  public void onPause() {

  }

  /**
   * 以消息队列的方式处理JSBridge
   */
  @Override
  public void handleMessageUrl(String url) {
    if (url == null || !url.startsWith("bytedance://")) {
      return;
    }
    // Two forms are accepted: exactly SCHEME + dispatch_message + "/" asks the page to flush its
    // queue through _fetchQueue, and a URL starting with SCHEME + private/setresult/ carries the
    // flushed queue back.
    String sceneFetchQueue = SCHEME + MSG_DISPATCH + "/";
    String scenePrefix = SCHEME + PRIVATE_HOST + "/setresult/";
    try {
      if (url.equals(sceneFetchQueue)) {
        if (webView != null) {
          String targetUrl = "javascript:ToutiaoJSBridge._fetchQueue()";
          WebViewLoadUtil.loadUrl(webView, targetUrl);
        }
        return;
      }
      if (!url.startsWith(scenePrefix)) {
        return;
      }
      // The prefix is 30 characters long, so for ...setresult/SCENE_FETCHQUEUE&abc the scene is
      // the text from index 30 up to the first '&' and the queue is abc; with no '&' indexOf gives
      // -1 and nothing happens.
      int readPos = scenePrefix.length();
      int sep = url.indexOf('&', readPos);
      if (sep > 0) {
        String scene = url.substring(readPos, sep);
        String msgQueue = url.substring(sep + 1);

        if (scene.equals("SCENE_FETCHQUEUE") && msgQueue.length() > 0){
          parseMessageQueue(msgQueue);
          return;
        }
      }
    } catch (Exception ignored) {

    }
  }

  @Override
  public void reportLocalEvent(String uri) {
    if (uri == null) {
      return;
    }
    // Only URLs with the SCHEME prefix are considered; emitLocalEvent also requires canHandleUri
    // before posting MSG_HANDLE_URI, so handleUri runs later from handleMsg.
    if (uri.startsWith(SCHEME)) {
      emitLocalEvent(uri);
    }
  }

  private void emitLocalEvent(String url) {
    Logger.d(TAG, "reportLocalEvent: " + url);
    if (TextUtils.isEmpty(url)) {
      return;
    }
    try {
      Uri uri = Uri.parse(url);
      if (canHandleUri(uri)) {
        Message msg = handler.obtainMessage(MSG_HANDLE_URI);
        msg.obj = uri;
        handler.sendMessage(msg);
      }
    } catch (Exception ignored) {

    }
  }
}
