/*
 * Formats timestamps with a pattern, and durations in seconds as clock strings.
 */
package com.tt.ug.luckycat.game;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    public static final String TIME_FORMAT = "HH:mm:ss";

    public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String formatDate(long pTime, String pFormatStr) {
        // A new formatter per call, using the default locale and time zone, so no formatter state
        // is shared between threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pFormatStr);
        return simpleDateFormat.format(new Date(pTime));
    }

    /**
     * 时间控件，小于1小时格式：mm:ss 大于1小时格式：hh:mm:ss
     *
     */
    public static String formatDuration(long mCountdown) {
        long countdown = mCountdown;
        StringBuffer buffer = new StringBuffer();
        // Input is in seconds. For example 3,725 gives hour 1, minute 125 / 60 = 2 and second 5,
        // so "01:02:05"; hours of 100 or more print in full.
        if (countdown >= 60 * 60) {
            int hour = (int) (countdown / 60 / 60);
            buffer.append(countdown / 60 / 60 < 10 ? "0" + hour + ":" : hour + ":");
            int minute = (int) (countdown % (60 * 60) / 60);
            buffer.append(minute < 10 ? "0" + minute + ":" : minute + ":");
            int second = (int) (countdown % (60 * 60) % 60);
            buffer.append(second < 10 ? "0" + second : "" + second);
        } else {
            // Under an hour only minutes and seconds are shown, so 125 becomes "02:05".
            int minute = (int) (countdown % (60 * 60) / 60);
            buffer.append(minute < 10 ? "0" + minute + ":" : minute + ":");
            int second = (int) (countdown % (60 * 60) % 60);
            buffer.append(second < 10 ? "0" + second : "" + second);
        }
        return buffer.toString();
    }

}
