/*
 * Finds or makes one local calendar, matched by its account name and the local account type, and
 * writes events into it through the calendar content provider. addCalendarEvent looks the calendar
 * up with findCalendar, falls back to createCalendar, then inserts the event and its reminder.
 * deleteCalendarEvent only looks the calendar up, so it never creates one. Both catch every
 * exception, such as a missing calendar permission, log it and return false.
 */
package com.tt.ug.luckycat.game

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.CalendarContract
import android.text.TextUtils
import com.bytedance.ug.sdk.luckycat.utils.Logger
import java.util.TimeZone

/**
 * Reminder events in a local calendar of the SDK's own, created on first use. Deleting removes
 * every event of that calendar. Needs READ_CALENDAR and WRITE_CALENDAR.
 */
object CalendarHelper {
    private const val TAG = "CalendarHelper"
    /**
     * The calendar is found by this account name together with ACCOUNT_TYPE_LOCAL, so it must
     * match what createCalendar writes.
     */
    private const val ACCOUNT_NAME = "luckycat"
    private const val CALENDAR_NAME = "luckycat"

    /**
     * Adds an event from start to end (milliseconds) with a reminder at its start. With an rrule
     * the event repeats, and its length is given as a duration.
     */
    fun addCalendarEvent(
        context: Context,
        title: String,
        description: String?,
        start: Long,
        end: Long,
        rrule: String
    ): Boolean {
        return try {
            // findCalendar gives -1 when there is no such calendar, and takeIf turns that into
            // null so createCalendar runs; createCalendar's own -1 for a failed insert is caught
            // by the check below.
            val calendarId = findCalendar(context).takeIf { it >= 0 } ?: createCalendar(context)
            if (calendarId < 0) {
                return false
            }
            val event = ContentValues().apply {
                put(CalendarContract.Events.CALENDAR_ID, calendarId)
                put(CalendarContract.Events.TITLE, title)
                put(CalendarContract.Events.DESCRIPTION, description)
                put(CalendarContract.Events.DTSTART, start)
                if (TextUtils.isEmpty(rrule)) {
                    put(CalendarContract.Events.DTEND, end)
                } else {
                    // The length is in whole seconds, with leftover milliseconds dropped: start 0
                    // and end 5,400,500 give 5400 and the string "P5400S".
                    put(CalendarContract.Events.DURATION, "P" + (end - start) / 1000 + "S")
                    put(CalendarContract.Events.RRULE, rrule)
                }
                put(CalendarContract.Events.HAS_ALARM, 1)
                put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            }
            // A null uri means the event was not inserted, so no reminder is added.
            val eventUri = context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, event)
                ?: return false
            val reminder = ContentValues().apply {
                put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri))
                put(CalendarContract.Reminders.MINUTES, 0)
                put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            }
            // True only when the reminder row was inserted too; if that insert fails, the event
            // stays in the calendar and the method returns false.
            context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) != null
        } catch (e: Exception) {
            Logger.e(TAG, "add calendar event failed", e)
            false
        }
    }

    /**
     * Deletes the events of the SDK's calendar; true also when there is none to delete.
     */
    fun deleteCalendarEvent(context: Context): Boolean {
        return try {
            val calendarId = findCalendar(context)
            if (calendarId >= 0) {
                // The id goes in as a selection argument, so every event row of that calendar is
                // deleted.
                context.contentResolver.delete(
                    CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events.CALENDAR_ID + " = ?",
                    arrayOf(calendarId.toString())
                )
            }
            true
        } catch (e: Exception) {
            Logger.e(TAG, "delete calendar event failed", e)
            false
        }
    }

    private fun findCalendar(context: Context): Long {
        context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            arrayOf(CalendarContract.Calendars._ID),
            CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
            arrayOf(ACCOUNT_NAME, CalendarContract.ACCOUNT_TYPE_LOCAL),
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                // This return leaves findCalendar, and use still closes the cursor; with several
                // matching calendars the first row's id is taken, and no cursor or no rows gives
                // -1.
                return cursor.getLong(0)
            }
        }
        return -1
    }

    private fun createCalendar(context: Context): Long {
        val values = ContentValues().apply {
            put(CalendarContract.Calendars.NAME, CALENDAR_NAME)
            put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME)
            put(CalendarContract.Calendars.VISIBLE, 1)
            // The literal is beyond Int's range, so Kotlin makes it a Long; toInt keeps its low 32
            // bits for the int colour column.
            put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFFFF5722.toInt())
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
            put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME)
        }
        // A local calendar can only be created as its sync adapter.
        val uri: Uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            .build()
        // parseId reads the new row's id from the end of the returned uri; a null uri gives -1,
        // which the caller treats as failure.
        return context.contentResolver.insert(uri, values)?.let { ContentUris.parseId(it) } ?: -1
    }
}
