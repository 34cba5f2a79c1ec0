/*
 * Checks the daily weather notification, id 1100, that AlarmService and WeatherJob's daily work
 * post. clockAt() shifts the default Java and Joda zones so the local clock reads a chosen time,
 * and restoreZone() puts them back after each test. Alarms are fired by handing AlarmService an
 * intent with an HOUR_OF_DAY extra. Daily work is fired by running WeatherJob with a
 * DailyNotificationJob tag and then letting JobHost run the job it queues. The tests compare the
 * notification text with the weather cache and the unit setting.
 */
package com.torvinix.weather.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.torvinix.weather.JobHost;
import com.torvinix.weather.MainActivity;
import com.torvinix.weather.TestSupport;
import com.torvinix.weather.activities.SettingActivity;
import com.torvinix.weather.jobs.WeatherJob;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.R;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import unnamed.AddressKeyHelper;
import unnamed.AddressStore;
import unnamed.Preferences;
import unnamed.WeatherUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class DailyNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final Address lyon = TestSupport.place("Lyon", "France", 45.76, 4.84);
    /**
     * Read when the instance is built, before any clockAt() in the test, so it holds the zone to
     * restore; JUnit builds a new instance for each test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void forgetEarlierTestsJobs() {
        // runWork() waits for JobHost's queue to be non-empty, so a job left over from an earlier
        // test would end that wait too early.
        JobHost.reset();
    }

    /** Sets the default zone so that the clock reads hour:minute now (the services read the local hour). */
    private static void clockAt(int hour, int minute) {
        // The milliseconds to add to UTC so that the local time of day equals the target. For
        // example, at 20:00 UTC (72,000,000 ms into the day) with a 6:01 target (21,660,000 ms),
        // the difference is -50,340,000.
        long offset = (hour * 60 + minute) * 60000L - System.currentTimeMillis() % 86400000L;
        // Moves the offset into the range -12 h to +12 h: -50,340,000 + 43,200,000 = -7,140,000,
        // floorMod 86,400,000 gives 79,260,000, and less 43,200,000 gives 36,060,000 (+10:01).
        // 20:00 plus 10:01 then reads 6:01.
        offset = Math.floorMod(offset + 43200000L, 86400000L) - 43200000L;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
        DateTimeZone.setDefault(DateTimeZone.forOffsetMillis((int) offset));
    }

    @After
    public void restoreZone() {
        // Default zones are JVM-wide, so a leftover test offset would shift the clock of later
        // tests.
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
    }

    private String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The daily alarm of that hour fires: the service handles the alarm's intent. */
    private void alarm(int hour) {
        // Calls onHandleIntent directly on the created service, so the alarm is handled on the
        // test thread before alarm() returns.
        Robolectric.buildService(AlarmService.class).create().get()
                .onHandleIntent(new Intent(app, AlarmService.class).putExtra("HOUR_OF_DAY", hour));
    }

    private WeatherEntity cached(String key) {
        return AddressKeyHelper.getInstance().getWeather(app, key);
    }

    @Test
    public void alarmAtSixPostsTheCurrentPlacesWeather() {
        clockAt(6, 1);
        lyon.isCurrentAddress = true;
        AddressStore.saveObject(lyon, "KEY_OBJECT_ADDRESS", app);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Turning the notification switch on and pressing Done schedules the daily alarms, which
        // are then read back from the shadow AlarmManager.
        settings.findViewById(R.id.tgNotifi_settings).performClick();
        settings.findViewById(R.id.tvDone).performClick();

        Intent six = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Keeps the intent whose HOUR_OF_DAY extra is 6; -1 is the default for alarms that
            // lack the extra.
            if (intent.getIntExtra("HOUR_OF_DAY", -1) == 6) {
                six = intent;
            }
        }
        // Unlike alarm(), this goes through startCommand with the scheduled intent, as the system
        // would deliver it.
        Robolectric.buildService(AlarmService.class, six).create().startCommand(0, 1);
        TestSupport.await(() -> cached("CURRENT_ADDRESS") != null && notifications.getActiveNotifications().length > 0);

        Notification posted = shadowOf(notifications).getNotification(1100);
        assertEquals("Lyon", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("weather_daily_notification", posted.getChannelId());
        // The test treats the cached value as Fahrenheit: (F - 32) * 5 / 9, rounded, so 50 gives
        // 10.
        long celsius = Math.round((cached("CURRENT_ADDRESS").getCurrently().getTemperature() - 32) * 5 / 9);
        assertTrue(text(posted), text(posted).startsWith(celsius + "\u00B0C ("));
        assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void oneNotificationPerSlotWhicheverOfAlarmAndWorkComesFirst() throws Exception {
        AddressStore.addAddress(app, lyon);
        clockAt(6, 1);
        alarm(12);
        assertEquals(0, notifications.getActiveNotifications().length);

        alarm(6);
        TestSupport.await(() -> cached("Lyon") != null);
        assertEquals(1, notifications.getActiveNotifications().length);
        notifications.cancel(1100);
        // The slot's notification was already posted once, so neither a repeated 6 o'clock alarm
        // nor the daily work posts it again, even after it was cancelled.
        alarm(6);
        runWork("DailyNotificationJob_1");
        TestSupport.settle(300);
        assertEquals(0, notifications.getActiveNotifications().length);

        // the next slot: the periodic work's daily notification comes first, on its channel and in its group
        clockAt(12, 1);
        runWork("DailyNotificationJob_2");
        Notification posted = shadowOf(notifications).getNotification(1100);
        assertEquals("weather_daily_notification", posted.getChannelId());
        assertEquals("com.torvinix.weather.v2.DailyNotification", posted.getGroup());
        notifications.cancel(1100);
        // The work already posted this slot's notification, so the alarm for the same slot posts
        // nothing.
        alarm(12);
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    /** WeatherJob runs with the tag, and the service work it enqueues is handed to the service. */
    private void runWork(String tag) throws Exception {
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(WeatherJob.class)
                .setInputData(new Data.Builder().putString("Worker_tag", tag).build()).build();
        WorkManager.getInstance(app).enqueue(work);
        // Waits only until JobHost holds the queued job and then runs it; the WeatherJob request
        // itself is not awaited to finish.
        TestSupport.await(() -> !JobHost.pending().isEmpty());
        JobHost.run();
    }

    @Test
    public void freshCacheIsShownWithoutRequestOldCacheIsRefetchedAndUnitsFollowTheSetting() {
        AddressStore.addAddress(app, lyon);
        WeatherEntity weather = WeatherUtils.parseWeatherEntity("{\"currently\":{\"temperature\":23.2,\"summary\":\"Clear\",\"icon\":\"clear-day\"}}");
        long fresh = System.currentTimeMillis() - 60000;
        weather.setUpdatedTime(fresh);
        AddressKeyHelper.getInstance().saveWeather(app, "Lyon", weather);

        clockAt(6, 1);
        alarm(6);
        TestSupport.settle(500);
        // The minute-old 23.2 is shown without a request: (23.2 - 32) * 5 / 9 = -4.89, which
        // rounds to -5.
        assertTrue(text(shadowOf(notifications).getNotification(1100)).startsWith("-5\u00B0C ("));
        assertEquals(fresh, cached("Lyon").getUpdatedTime());

        // 16 minutes old: shown, then fetched again from the server, in Fahrenheit now
        Preferences.getInstance().putBoolean("KEY_FAHRENHEIT_TEMPERATURE", true);
        weather.setUpdatedTime(System.currentTimeMillis() - 16 * 60000);
        AddressKeyHelper.getInstance().saveWeather(app, "Lyon", weather);
        clockAt(18, 1);
        alarm(18);
        // Shown at once from the 16-minute-old cache as 23 (23.2 rounded), before the refetch
        // ends.
        assertTrue(text(shadowOf(notifications).getNotification(1100)).startsWith("23\u00B0F ("));
        // The refetch rewrites the cache with a newer updated time, and the notification is posted
        // again with the fetched temperature.
        TestSupport.await(() -> cached("Lyon").getUpdatedTime() > fresh);
        long fahrenheit = Math.round(cached("Lyon").getCurrently().getTemperature());
        assertTrue(text(shadowOf(notifications).getNotification(1100)).startsWith(fahrenheit + "\u00B0F ("));
    }
}
