/*
 * Maps the permission names used by web content to arrays of Android manifest permissions, and
 * defines PERMITTED and DENIED as status strings. Both "calendar" and "read_calendar" map to
 * READ_CALENDAR. Each entry holds one permission, but the values are arrays so a key could group
 * several.
 */
@file:JvmName("PermissionMappings")

package com.tt.ug.luckycat.game

import android.Manifest

val PERMITTED = "permitted"
val DENIED = "denied"

/**
 * Keys are matched exactly, and "photoAlbum" is camelCase while the others use underscores, so any
 * other spelling finds no entry.
 */
val PERMISSION_MAP: Map<String, Array<String>> = hashMapOf(
    "activity_recognition" to arrayOf(Manifest.permission.ACTIVITY_RECOGNITION),
    "camera" to arrayOf(Manifest.permission.CAMERA),
    "microphone" to arrayOf(Manifest.permission.RECORD_AUDIO),
    "photoAlbum" to arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    "vibrate" to arrayOf(Manifest.permission.VIBRATE),
    "notification" to arrayOf(Manifest.permission.ACCESS_NOTIFICATION_POLICY),
    "location" to arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
    "calendar" to arrayOf(Manifest.permission.READ_CALENDAR),
    "read_calendar" to arrayOf(Manifest.permission.READ_CALENDAR),
    "write_calendar" to arrayOf(Manifest.permission.WRITE_CALENDAR)
)
