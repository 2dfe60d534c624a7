/*
 * Exposes a JS bridge method that creates or deletes a calendar event, depending on the boolean
 * "checked" in the request's "data" map. handle gets a Context and a LuckyCatSession from the
 * host's provider factory and reads the event fields. It then asks LuckyCatConfigManager for both
 * calendar permissions, and all calendar work and every reply happen later inside that permission
 * callback. Each reply's map carries an error_code: 0 on success, -1 when a permission is denied,
 * -2 when creation fails and -3 when deletion fails.
 */
package com.tt.ug.luckycat.game

import android.Manifest
import android.content.Context
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import com.bytedance.ug.sdk.luckycat.api.callback.IPermissionsResultCallback
import com.bytedance.ug.sdk.luckycat.utils.Logger
import org.json.JSONObject

class CalendarEventMethod : XCoreBridgeMethod() {

    override fun getName(): String = "updateCalendarEvent"

    override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        val context: Context = contextProviderFactory?.provideInstance(Context::class.java)
            ?: return onFailure(callback, 0, "activity not provided in host")

        // A missing data map fails at once. Absent keys inside it fall back to the optX defaults
        // (false, empty string, 0), so a request without "checked" takes the delete path.
        val data: JSONObject = params.getMap("data")?.let { XReadableJSONUtils.xReadableMapToJSONObject(it) } ?: return onFailure(callback, 0, "data empty")
        val checked = data.optBoolean("checked")
        val freq = data.optString("freq")
        val title = data.optString("title")
        val start = data.optLong("start")
        val end = data.optLong("end")

        val permissions = arrayOf(
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CALENDAR
        )
        // The session is looked up after data is parsed, so a request with no data reports "data
        // empty" even if the host also lacks a session.
        val session: LuckyCatSession = contextProviderFactory?.provideInstance(LuckyCatSession::class.java)
            ?: return onFailure(callback, 0, "fragment not provided in host")

        LuckyCatConfigManager.getInstance()
            .requestAllPermissions(session, permissions, object : IPermissionsResultCallback {
                override fun onGranted() {
                    if (checked) {
                        // freq is prefixed as it stands into a recurrence string: freq "DAILY"
                        // gives "FREQ=DAILY", and an empty freq still gives "FREQ=".
                        val errorCode = if (CalendarHelper.addCalendarEvent(context, title, null, start, end, "FREQ=$freq")) 0 else -2
                        val resultMap  = mutableMapOf<String, Any>()
                        resultMap["error_code"] =errorCode
                        if (errorCode == 0) {
                            resultMap["error_msg"] ="success"
                            Logger.d("js-bridge", "$name onsuccess $resultMap")
                            onSuccess(callback,resultMap)
                        } else {
                            resultMap["error_msg"] ="create calendar event failed"
                            Logger.d("js-bridge", "$name onfailed $resultMap")
                            // Failures pass bridge code 0 and an empty message, so the caller
                            // tells outcomes apart only by error_code and error_msg in the map.
                            onFailure(callback, 0, "",resultMap)
                        }
                    } else {
                        // Deletion passes only the context, not title or times, so which events
                        // are removed is decided inside CalendarHelper.
                        val errorCode = if (CalendarHelper.deleteCalendarEvent(context)) 0 else -3
                        val resultMap  = mutableMapOf<String, Any>()
                        resultMap["error_code"] =errorCode
                        if (errorCode == 0) {
                            resultMap["error_msg"] ="success"
                            Logger.d("js-bridge", "$name onsuccess $resultMap")
                            onSuccess(callback,resultMap)
                        } else {
                            resultMap["error_msg"] ="delete calendar event failed"
                            Logger.d("js-bridge", "$name onfailed $resultMap")
                            onFailure(callback, 0, "",resultMap)
                        }
                    }
                }
                // The denied permission's name is not put in the reply, and every denial maps to
                // error_code -1.
                override fun onDenied(permission: String) {
                    val resultMap  = mutableMapOf<String, Any>()
                    resultMap["error_code"] =-1
                    resultMap["error_msg"] ="no permission"
                    Logger.d("js-bridge", "$name onfailed $resultMap")
                    onFailure(callback, 0, "",resultMap)
                }
            })
    }
}
