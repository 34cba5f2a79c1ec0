package unnamed;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * Formats instants as the wall clock of a place that is given by its UTC offset in milliseconds
 * (the forecast's "offset" hours times 3,600,000).
 */
public class TimeFormatter {

    /**
     * The current time at the given offset.
     */
    public static String formatTime(int offsetMillis, String pattern) {
        return formatTime(System.currentTimeMillis(), offsetMillis, pattern);
    }

    /**
     * millis is epoch milliseconds; the pattern is a SimpleDateFormat pattern in the default locale.
     */
    public static String formatTime(long millis, int offsetMillis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(new SimpleTimeZone(offsetMillis, "UTC"));
        return format.format(new Date(millis));
    }

    /**
     * Today's date at the given offset, in the date format chosen in the settings.
     */
    public static String formatDate(Context context, int offsetMillis) {
        return formatDate(context, System.currentTimeMillis(), offsetMillis);
    }

    public static String formatDate(Context context, long millis, int offsetMillis) {
        return formatTime(millis, offsetMillis, WeatherUtils.getDateFormatPattern(context));
    }

    /**
     * The date in the time zone with the given id, in the date format chosen in the settings.
     */
    public static String formatDayDate(Context context, long millis, String timeZoneId) {
        return WeatherUtils.formatDateInZone(millis, timeZoneId, WeatherUtils.getDateFormatPattern(context));
    }
}
