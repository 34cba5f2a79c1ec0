/*
 * Tests the ongoing temperature notification, posted under id 1122, and the alarms that drive it.
 * Two routes post it. `NotificationService` is started by an alarm or called directly, and writes
 * the `_second` views and a level-list icon. `OngoingNotificationService` runs as work queued
 * through the `JobHost` shadow, and writes the plain views and an icon drawable chosen by name.
 * `runOngoingWork` runs that work on its own thread while it advances the main looper. Helpers
 * read the notification by inflating its `RemoteViews` and read alarms through the intents saved
 * in their `PendingIntent`s.
 */
package com.torvinix.weather.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import com.torvinix.weather.receiver.AlarmOngoingNotification;
import com.torvinix.weather.receiver.ClockReceiver;
import com.torvinix.weather.v2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AddressKeyHelper;
import unnamed.AddressStore;
import unnamed.Preferences;
import unnamed.WeatherUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class OngoingNotificationTest {
    /**
     * The application whose notification, alarm and service shadows the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);

    @Before
    public void forgetEarlierTestsJobs() {
        // `JobHost` keeps queued jobs across tests, so a reset is needed for `pending()` to show
        // only this test's work.
        JobHost.reset();
    }

    private Notification ongoing() {
        // Both routes post under this id; null means nothing is posted or it was cancelled.
        return shadowOf(notifications).getNotification(1122);
    }

    private String text(Notification notification, int viewId) {
        // Inflates the notification's remote layout into a new parent so its texts can be read;
        // every call inflates afresh.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }

    /**
     * The intent each scheduled alarm would send, in the order the shadow lists the alarms.
     */
    private List<Intent> scheduled() {
        List<Intent> intents = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            intents.add(shadowOf(alarm.operation).getSavedIntent());
        }
        return intents;
    }

    /** The job scheduler hands the enqueued work to a new service; the work waits for its answer on its own thread. */
    private void runOngoingWork() {
        // Fails unless exactly one `OngoingNotificationService` job is queued; the reset then
        // leaves the queue empty for the next call.
        assertEquals(Collections.singletonList(OngoingNotificationService.class.getName()), JobHost.pending());
        JobHost.reset();
        OngoingNotificationService service = Robolectric.buildService(OngoingNotificationService.class).create().get();
        // The work waits for an answer that is delivered through the main looper. The await
        // therefore advances that looper in 100 ms steps until the work's thread ends.
        Thread work = new Thread(() -> service.onHandleWork(new Intent()));
        work.start();
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !work.isAlive();
        });
    }

    /** The broadcast of the notification's refresh button reaches ClockReceiver, and the work it enqueues runs. */
    private void refresh() {
        // The same action the notification's refresh button broadcasts.
        new ClockReceiver().onReceive(app, new Intent("REFRESH_ONGOING_NOTIFICATION"));
        runOngoingWork();
    }

    private void cache(double fahrenheit) {
        // A forecast with only current conditions, saved under "Lyon" with the current time so it
        // counts as fresh. For example, 23.2 °F converts to (23.2 − 32) × 5 / 9 = −4.9, which
        // rounds to −5 °C.
        WeatherEntity weather = WeatherUtils.parseWeatherEntity("{\"currently\":{\"temperature\":" + fahrenheit
                + ",\"summary\":\"Clear\",\"icon\":\"clear-day\"}}");
        weather.setUpdatedTime(System.currentTimeMillis());
        AddressKeyHelper.getInstance().saveWeather(app, "Lyon", weather);
    }

    @Test
    public void halfHourAlarmShowsTheTemperatureOfTheCurrentPlace() {
        Address lyon = TestSupport.place("Lyon", "France", 45.76, 4.84);
        lyon.isCurrentAddress = true;
        // Saved as the current address object, so the alarm route names and fetches Lyon.
        AddressStore.saveObject(lyon, "KEY_OBJECT_ADDRESS", app);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Turns on the second notification setting; Done applies it and schedules the half-hour
        // alarm checked below.
        settings.findViewById(R.id.tg_notifi_second_settings).performClick();
        settings.findViewById(R.id.tvDone).performClick();

        Intent alarm = scheduled().get(0);
        assertEquals(NotificationService.class.getName(), alarm.getComponent().getClassName());
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, shadowOf(alarms).getScheduledAlarms().get(0).interval);
        // Starts the service with the alarm's own intent, as the alarm would.
        Robolectric.buildService(NotificationService.class, alarm).create().startCommand(0, 1);
        TestSupport.await(() -> ongoing() != null);

        // Converts the cached Fahrenheit to Celsius; for example, 50 °F gives 10.
        int celsius = (int) Math.round((AddressKeyHelper.getInstance().getWeather(app, "CURRENT_ADDRESS").getCurrently().getTemperature() - 32) * 5 / 9);
        assertTrue(text(ongoing(), R.id.tv_temperature_second).startsWith(celsius + "°C ("));
        assertEquals("Lyon", text(ongoing(), R.id.tv_address_second));
        assertEquals(R.drawable.temp_image_c, ongoing().getSmallIcon().getResId());
        // below zero the level moves above the 0..60 of the Celsius level-list
        assertEquals(celsius < 0 ? 60 - celsius : celsius, ongoing().iconLevel);
    }

    @Test
    public void periodicWorkPostsItAndItsRefreshButtonPostsItAgain() {
        AddressStore.addAddress(app, TestSupport.place("Lyon", "France", 45.76, 4.84));
        Preferences.getInstance().putBoolean("KEY_NOTIFICATION_ONGOING", true);
        // `WeatherJob` with the ongoing tag queues `OngoingNotificationService` through `JobHost`,
        // and the await below waits for that.
        WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(WeatherJob.class)
                .setInputData(new Data.Builder().putString("Worker_tag", "job_ongoing_notification_tag").build()).build());
        TestSupport.await(() -> !JobHost.pending().isEmpty());
        runOngoingWork();

        Notification first = ongoing();
        int celsius = (int) Math.round((AddressKeyHelper.getInstance().getWeather(app, "Lyon").getCurrently().getTemperature() - 32) * 5 / 9);
        assertTrue(text(first, R.id.tv_temperature).startsWith(celsius + "°C ("));
        assertEquals("Lyon", text(first, R.id.tv_address_name));
        // The drawable name is "f" plus the Celsius value, or "ft" plus its absolute value below
        // zero: 7 gives f7 and −5 gives ft5.
        assertEquals((celsius < 0 ? "ft" : "f") + Math.abs(celsius), app.getResources().getResourceEntryName(first.getSmallIcon().getResId()));
        assertEquals("weather_forecast_ongoing_notification", first.getChannelId());
        assertEquals("com.torvinix.weather.v2.OngoingNotification", first.getGroup());

        // Tapping the inflated refresh button fires its broadcast; idling delivers it, and the
        // receiver queues the work again.
        first.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.iv_refresh_notification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runOngoingWork();
        // A new `Notification` object was posted rather than the first one being kept.
        assertNotSame(first, ongoing());
        View again = ongoing().contentView.apply(app, new FrameLayout(app));
        assertTrue(((TextView) again.findViewById(R.id.tv_temperature)).getText().toString().startsWith(celsius + "°C ("));
        // After the refresh the button is shown again.
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_refresh_notification).getVisibility());
    }

    @Test
    public void iconFollowsTheTemperatureUnit() {
        AddressStore.addAddress(app, TestSupport.place("Lyon", "France", 45.76, 4.84));
        Preferences.getInstance().putBoolean("KEY_NOTIFICATION_ONGOING", true);
        cache(23.2);

        // -5 °C: level 65 of the Celsius level-list, drawable ft5 by name
        Robolectric.buildService(NotificationService.class).create().get().onHandleIntent(new Intent());
        assertEquals(R.drawable.temp_image_c, ongoing().getSmallIcon().getResId());
        // −5 is below zero, so the level is 60 + 5 = 65.
        assertEquals(65, ongoing().iconLevel);
        refresh();
        assertEquals("ft5", app.getResources().getResourceEntryName(ongoing().getSmallIcon().getResId()));
        assertTrue(text(ongoing(), R.id.tv_temperature).startsWith("-5°C ("));

        // In Fahrenheit the level-list switches, and the level is the rounded Fahrenheit value
        // itself: 23.2 gives 23, with no offset.
        Preferences.getInstance().putBoolean("KEY_FAHRENHEIT_TEMPERATURE", true);
        Robolectric.buildService(NotificationService.class).create().get().onHandleIntent(new Intent());
        assertEquals(R.drawable.temp_image_f, ongoing().getSmallIcon().getResId());
        assertEquals(23, ongoing().iconLevel);
        assertTrue(text(ongoing(), R.id.tv_temperature_second).startsWith("23°F ("));
        refresh();
        // The named drawable follows the unit too: 23 °F gives f23.
        assertEquals("f23", app.getResources().getResourceEntryName(ongoing().getSmallIcon().getResId()));
    }

    @Test
    public void switchingOffInTheDrawerCancelsTheNotificationAndTheAlarms() {
        Address lyon = TestSupport.place("Lyon", "France", 45.76, 4.84);
        lyon.isCurrentAddress = true;
        AddressStore.saveObject(lyon, "KEY_OBJECT_ADDRESS", app);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Both notification settings are turned on; with Done, they lead to the four alarms
        // counted below.
        settings.findViewById(R.id.tgNotifi_settings).performClick();
        settings.findViewById(R.id.tg_notifi_second_settings).performClick();
        settings.findViewById(R.id.tvDone).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // `NotificationService` needs the forecast that `MainActivity` caches for the current
        // address.
        TestSupport.await(() -> AddressKeyHelper.getInstance().getWeather(app, "CURRENT_ADDRESS") != null);
        Robolectric.buildService(NotificationService.class).create().get().onHandleIntent(new Intent());
        assertEquals(4, scheduled().size());
        assertTrue(ongoing() != null);

        // The drawer switches off the ongoing notification and then the alarm.
        main.findViewById(R.id.tg_notifi_ongoing).performClick();
        main.findViewById(R.id.tg_alarm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ongoing());
        assertEquals(Collections.emptyList(), scheduled());
        assertEquals(false, Preferences.getInstance().getBoolean("KEY_NOTIFICATION_ONGOING"));
        // a refresh that still comes (the button of an old notification) posts nothing, nor does a restart
        refresh();
        assertNull(ongoing());
        // Cleared, so that the null below shows the boot broadcast started no service.
        shadowOf(app).clearStartedServices();
        new AlarmOngoingNotification().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
