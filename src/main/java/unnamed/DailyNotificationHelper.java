/*
 * Turns the daily weather notification alarms on and off. enable sets three repeating alarms, each
 * starting AlarmService with its hour in the "HOUR_OF_DAY" extra. disable rebuilds pending intents
 * for AlarmService with the same three request codes and hands them to AlarmManager.cancel.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torvinix.weather.service.AlarmService;

import java.util.Calendar;

/**
 * The daily weather notification alarms at 6, 12 and 18 h, with the request codes 111, 112 and 113
 * that the settings screen and the drawer use for the same alarms.
 */
public class DailyNotificationHelper {

    /**
     * Each alarm needs its own request code: all three intents name the same service, so with a
     * shared code FLAG_CANCEL_CURRENT would let each schedule call replace the previous alarm.
     */
    public static void enable(Context context) {
        schedule(context, 111, 6);
        schedule(context, 112, 12);
        schedule(context, 113, 18);
    }

    public static void disable(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmService.class);
        alarmManager.cancel(PendingIntent.getService(context, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(context, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(context, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * First at hourOfDay:00:00 today, then every day.
     */
    private static void schedule(Context context, int requestCode, int hourOfDay) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hourOfDay);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Only hour, minute and second are set, so the milliseconds of the current time stay. When
        // the hour has already passed today, the start time lies in the past and AlarmManager
        // fires at once. For example, enable at 14:30 fires the 6 and 12 alarms right away and the
        // 18 alarm at 18:00.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
