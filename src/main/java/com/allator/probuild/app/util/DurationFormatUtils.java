/*
 * Turns a duration in milliseconds into locale-formatted text in hours, minutes and seconds.
 */
package com.allator.probuild.app.util;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public abstract class DurationFormatUtils {

    /**
     * For example, 3,725,000 ms is 1 hour; 62 minutes minus 60 leaves 2; 3,725 seconds minus 3,720
     * leaves 5; so the result is "1:02:05". Hours do not wrap at 24.
     */
    public static String formatHms(final Context context, long time) {
        return String.format(LocaleUtil.getLocale(context), "%d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
                TimeUnit.MILLISECONDS.toSeconds(time) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
        );
    }

    public static String formatHours(final Context context, long time) {
        return String.format(LocaleUtil.getLocale(context), "%d",
                TimeUnit.MILLISECONDS.toHours(time)
        );
    }

    /**
     * Gives only the minutes within the hour, as two digits: 3,725,000 ms gives "02".
     */
    public static String formatMinutes(final Context context, long time) {
        return String.format(LocaleUtil.getLocale(context), "%02d",
                TimeUnit.MILLISECONDS.toMinutes(time) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time))
        );
    }

    /**
     * For example, 5,400,000 ms gives "1h 30m".
     */
    public static String formatHoursMinutes(final Context context, long time) {
        return String.format(LocaleUtil.getLocale(context), "%dh %02dm",
                TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time))
        );
    }
}
