/*
 * Robolectric tests of the first-run settings screen and its hand-off to MainActivity. Each test
 * writes to the Preferences singleton or AddressStore before building the activity. It then drives
 * the toggles, the wind-speed list dialog and Done, and reads the results from Preferences, the
 * stored KEY_SETTINGS object, the shadow AlarmManager and the intent the activity started. Where
 * the main screen is checked, that intent is passed to Robolectric.buildActivity, so MainActivity
 * opens with the extras the settings screen gave it.
 */
package com.torvinix.weather.activities;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torvinix.weather.MainActivity;
import com.torvinix.weather.TestSupport;
import com.torvinix.weather.fragments.NavigationDrawerFragment;
import com.torvinix.weather.models.Settings;
import com.torvinix.weather.models.WindSpeed;
import com.torvinix.weather.service.NotificationService;
import com.torvinix.weather.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.AddressStore;
import unnamed.RequestType;
import unnamed.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void freshInstallShowsTogglesAndDone() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // Every one of these views must be visible on a fresh install. The screen must not finish,
        // because KEY_REMEMBER is unset.
        for (int id : new int[]{R.id.tgTemperature_setting, R.id.tg_format_time_setting, R.id.tgLock_settings,
                R.id.tgNotifi_settings, R.id.tg_notifi_second_settings, R.id.tvDone}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rememberedSettingsForwardToMainScreen() {
        // With KEY_REMEMBER set before the build, setup alone must start MainActivity and finish,
        // without any tap.
        Preferences.getInstance().putBoolean("KEY_REMEMBER", true);

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * JUnit makes a new instance for each test, so these are resolved again per test. alarmManager
     * is only read through its shadow, to list scheduled alarms.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /** Taps an item of the list dialog on top. */
    static void pick(int index) {
        // Idling first lets the dialog just opened lay out its RecyclerView, so a view holder
        // exists for the index. Idling after the click runs whatever work the click posted.
        shadowOf(getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().findViewHolderForAdapterPosition(index).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void firstRunDoneOpensMainScreenInChosenUnitsWithAlarms() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // the stand-in server places this machine in New York: Fahrenheit; en-US shows "3:05 PM"
        TestSupport.await(() -> activity.tgTemperatureSetting.isChecked());
        assertTrue(activity.tgTimeFormatSetting.isChecked());
        // Both notification toggles start off on a fresh screen, so one click each turns them on.
        activity.findViewById(R.id.tgNotifi_settings).performClick();
        activity.findViewById(R.id.tg_notifi_second_settings).performClick();
        activity.tvWindSpeedFormat.performClick();
        // Index 0 of the wind-speed list is expected to be mph, as the next assertion confirms.
        pick(0);
        assertEquals("mph", activity.tvWindSpeedFormat.getText().toString());
        activity.findViewById(R.id.tvDone).performClick();
        // Runs the work posted by Done, which stores the settings and schedules the alarms, before
        // any of it is read.
        shadowOf(getMainLooper()).idle();

        Preferences store = Preferences.getInstance();
        // Every listed key must be true. KEY_CURRENT_LOCATION has no toggle on this screen, yet
        // Done is expected to set it.
        for (String key : new String[]{"KEY_REMEMBER", "KEY_FAHRENHEIT_TEMPERATURE", "KEY_FORMAT_TIME_12H",
                "KEY_DAILY_NOTIFICATION", "KEY_NOTIFICATION_ONGOING", "KEY_CURRENT_LOCATION"}) {
            assertTrue(key, store.getBoolean(key));
        }
        assertFalse(store.getBoolean("KEY_LOCK_SCREEN"));
        // The "" default makes a missing key fail the comparison instead of returning null.
        assertEquals("MMM d, yyyy", store.getString("DATE_FORMAT", ""));
        assertEquals(WindSpeed.Mph.toString(), store.getString("WIND_SPEED_UNIT", ""));
        Settings settings = (Settings) AddressStore.getObject("KEY_SETTINGS", Settings.class, app);
        assertTrue(settings.isTemperatureF && settings.isDailyNotification && settings.isOngoingNotification);
        List<Integer> dailyHours = new ArrayList<>();
        int ongoing = 0;
        // Alarms are sorted by interval. A daily interval is a daily notification, whose
        // HOUR_OF_DAY extra is collected, with -1 when the extra is absent. A half-hour interval
        // aimed at NotificationService counts as the ongoing notification. Any other alarm is
        // ignored.
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (alarm.interval == AlarmManager.INTERVAL_DAY) {
                dailyHours.add(intent.getIntExtra("HOUR_OF_DAY", -1));
            } else if (alarm.interval == AlarmManager.INTERVAL_HALF_HOUR
                    && intent.getComponent().getClassName().equals(NotificationService.class.getName())) {
                ongoing++;
            }
        }
        // Sorting makes the check independent of scheduling order: exactly three daily alarms at
        // 6, 12 and 18, and one ongoing alarm.
        Collections.sort(dailyHours);
        assertEquals(Arrays.asList(6, 12, 18), dailyHours);
        assertEquals(1, ongoing);

        // The intent started by Done is replayed, so the main screen must read Fahrenheit and mph
        // from what was just saved.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TextView unit = main.findViewById(R.id.tvTypeTemperature_weather_circle);
        TestSupport.await(() -> "F".contentEquals(unit.getText()));
        assertTrue(((TextView) main.findViewById(R.id.tv_wind_speed_weather_circle)).getText().toString().endsWith(" mph"));
    }

    /** Without notification permission the toggles can't be tapped, and no alarm is set, neither by Done nor in the drawer. */
    @Test
    public void alarmsOnlyWhenNotificationsAllowed() {
        // Notifications are disabled before the build, so the screen reads that state when it is
        // created.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(activity.findViewById(R.id.tgNotifi_settings).isClickable());
        assertFalse(activity.findViewById(R.id.tg_notifi_second_settings).isClickable());
        activity.findViewById(R.id.tvDone).performClick();
        shadowOf(getMainLooper()).idle();

        // MainActivity is built only to reach the static drawer fragment. A tap on its ongoing
        // toggle must neither store the flag nor schedule any alarm.
        Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        NavigationDrawerFragment drawer = MainActivity.navigationDrawerFragment;
        assertFalse(drawer.tgDailyNotification.isClickable());
        drawer.tgOngoingNotification.performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(Preferences.getInstance().getBoolean("KEY_NOTIFICATION_ONGOING"));
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    /** The IP country turns Fahrenheit on only for a Fahrenheit country. */
    @Test
    public void fahrenheitGuessedOnlyForFahrenheitCountries() {
        AddressStore.setApiKey(app, "refused"); // the server answers no IP location of its own
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // onResponse is called directly with hand-made IP-location JSON. France leaves Celsius
        // unchecked, and Liberia checks it and also sets settings.isTemperatureF.
        activity.onResponse(RequestType.CURRENT_LOCATION_IP, "{\"country\":\"France\",\"country_code\":\"FR\"}", "");
        assertFalse(activity.tgTemperatureSetting.isChecked());
        activity.onResponse(RequestType.CURRENT_LOCATION_IP, "{\"country\":\"Liberia\",\"country_code\":\"LR\"}", "");
        assertTrue(activity.tgTemperatureSetting.isChecked());
        assertTrue(activity.settings.isTemperatureF);
    }

    @Test
    public void widgetPlaceIsForwardedToMainScreen() {
        Preferences.getInstance().putBoolean("KEY_REMEMBER", true);
        AddressStore.addAddress(app, TestSupport.place("Paris", "France", 48.8566, 2.3522));
        // The widget extra must carry the formatted address exactly as the store holds it, not the
        // raw "Paris" given to place, because MainActivity is expected to show that string as its
        // title.
        String place = AddressStore.getAddresses(app).get(0).getFormatted_address();

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).putExtra("KEY_LOCATION_WIDGET", place)).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TextView title = main.findViewById(R.id.tvTitle);
        TestSupport.await(() -> place.contentEquals(title.getText()));
    }
}
