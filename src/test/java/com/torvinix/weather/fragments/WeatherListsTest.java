/*
 * Robolectric tests of the lists opened from a saved place's page: the hour list, the day list and
 * the hours of one day. openHome saves Oslo, builds MainActivity and waits for the current pager
 * page to hold a weather entity, keeping activity and home for the helpers below. Expected texts
 * are computed from that entity. Temperatures are converted from °F, and clock turns epoch seconds
 * into the place's time using the entity's offset in hours. Each tap is followed by idle, and back
 * sends a back key, because the fragments are shown through work posted to the main looper.
 */
package com.torvinix.weather.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.torvinix.weather.MainActivity;
import com.torvinix.weather.TestSupport;
import com.torvinix.weather.models.weather.DataDay;
import com.torvinix.weather.models.weather.DataHour;
import com.torvinix.weather.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AddressKeyHelper;
import unnamed.AddressStore;
import unnamed.Preferences;
import unnamed.WeatherTags;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hour and day lists and one day's hours, opened from the page of a saved place. */
@RunWith(RobolectricTestRunner.class)
public class WeatherListsTest {
    /**
     * Both fields are set by openHome, which every test calls before using the helpers.
     */
    private MainActivity activity;
    private HomeFragment home;

    @Test
    public void hourAndDayListsShowTheForecastAndBackRestoresThePager() {
        // Celsius, so list temperatures are converted from the stored °F. For example, 68 °F gives
        // (68−32)×5/9 = 20.
        Preferences.getInstance().putBoolean("KEY_FAHRENHEIT_TEMPERATURE", false);
        openHome();
        List<DataHour> hours = home.weatherEntity.getHourly().getData();
        List<DataDay> days = home.weatherEntity.getDaily().getData();

        home.recyclerViewHour.getChildAt(0).performClick(); // a tap on an hour of the page
        idle();
        WeatherListHourFragment hourList = activity.hourFragment;
        assertEquals("Oslo", hourList.tvAddressName.getText().toString());
        assertEquals(hours.size(), hourList.lvHourly.getCount());
        View row = hourList.lvHourly.getChildAt(0);
        assertEquals(clock(hours.get(0).getTime(), "HH:mm"), text(row, R.id.tvTimeHour));
        // Math.round of a double returns a long, which matches Long.parseLong of the row text.
        assertEquals(Math.round((hours.get(0).getTemperature() - 32) * 5 / 9), Long.parseLong(text(row, R.id.tvTemperature)));
        back();
        // Back must remove the hour fragment, empty the container, show the pager again and unlock
        // the drawer.
        assertNull(activity.hourFragment);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
        assertEquals(View.VISIBLE, activity.viewPager.getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, NavigationDrawerFragment.drawerLayout.getDrawerLockMode(GravityCompat.START));

        home.llMoreDay.performClick();
        idle();
        ListView dayList = activity.dayFragment.lvDay;
        assertEquals(days.size(), dayList.getCount());
        row = dayList.getChildAt(0);
        assertEquals(Math.round((days.get(0).getTemperatureMax() - 32) * 5 / 9), Long.parseLong(text(row, R.id.tvMaxTemperature)));
        assertEquals(Math.round((days.get(0).getTemperatureMin() - 32) * 5 / 9), Long.parseLong(text(row, R.id.tvMinTemperature)));
        assertEquals(clock(days.get(0).getTime(), "EEEE"), text(row, R.id.tvDateHourly)); // the weekday in Oslo
    }

    @Test
    public void hourListOpensWithoutDays() {
        openHome();
        // An empty dailyList checks that the hour list opens without any days.
        home.dailyList = new ArrayList<>();
        home.llMoreHour.performClick();
        idle();
        assertEquals(home.hourlyList.size(), activity.hourFragment.lvHourly.getCount());
    }

    @Test
    public void oneDaysHoursComeFromTheServerOnceThenFromTheCache() {
        openHome();
        DataDay day = home.weatherEntity.getDaily().getData().get(1);

        openDay(1);
        HourlyByTimeFragment fromServer = activity.hourlyFragment;
        // The day's hours load asynchronously. A count of 23 to 25 allows for a day of 23 or 25
        // hours.
        TestSupport.await(() -> fromServer.lvHourly.getCount() > 0);
        assertEquals(View.GONE, fromServer.progressBar.getVisibility());
        int count = fromServer.lvHourly.getCount();
        assertTrue(count >= 23 && count <= 25);
        DataHour first = (DataHour) fromServer.lvHourly.getItemAtPosition(0);
        DataHour last = (DataHour) fromServer.lvHourly.getItemAtPosition(count - 1);
        assertEquals(day.getTime(), first.getTime());
        // Hours are an hour apart from the day's start, so the last one is (count−1)×3600 s after
        // the first.
        assertEquals(day.getTime() + (count - 1) * 3600L, last.getTime());
        // The fetched hours must now be cached under the day's time and "Oslo".
        assertNotNull(AddressKeyHelper.getInstance().getHourlyWeather(activity, day.getTime(), "Oslo"));
        back();

        // offline: the day asked for before comes from the cache, another day can't be had
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, day 1 must come back from the cache without a toast. Day 2 was
        // never fetched, so it must show an empty list and the network toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openDay(1);
        assertEquals(count, activity.hourlyFragment.lvHourly.getCount());
        assertEquals(View.GONE, activity.hourlyFragment.progressBar.getVisibility());
        assertNull(ShadowToast.getLatestToast());
        back();
        openDay(2);
        assertEquals(0, activity.hourlyFragment.lvHourly.getCount());
        assertEquals(View.GONE, activity.hourlyFragment.progressBar.getVisibility());
        assertEquals(activity.getString(R.string.abc_network_not_available), text(ShadowToast.getLatestToast().getView(), android.R.id.message));
    }

    @Test
    public void rowsAndTheirDetailConvertEveryFieldByTheUnitSettings() {
        Preferences settings = Preferences.getInstance();
        settings.putBoolean("KEY_FAHRENHEIT_TEMPERATURE", false);
        settings.putBoolean("KEY_FORMAT_TIME_12H", true);
        settings.putString("PRECIPITATION_UNIT", "in");
        settings.putString("WIND_SPEED_UNIT", "Ms");
        openHome();
        DataHour hour = home.weatherEntity.getHourly().getData().get(0);

        home.llMoreHour.performClick();
        idle();
        View row = activity.hourFragment.lvHourly.getChildAt(0);
        // The 0.51 tolerance accepts the rounding of the displayed Celsius value.
        assertEquals((hour.getTemperature() - 32) * 5 / 9, number(row, R.id.tvTemperature), 0.51);
        assertEquals("C", text(row, R.id.tvTypeTemperature));
        assertEquals((hour.getApparentTemperature() - 32) * 5 / 9, number(row, R.id.tvWillChill), 0.51);
        assertEquals((hour.getDewPoint() - 32) * 5 / 9, number(row, R.id.tvDewPoint), 0.51);
        assertEquals(clock(hour.getTime(), "hh:mm a"), text(row, R.id.tvTimeHour));
        // No pressure unit is set yet, so the row shows rounded mbar.
        assertEquals(Math.round(hour.getPressure()) + " mbar", text(row, R.id.tvPressure));
        // Precipitation in inches is shown unconverted, so it is checked to within 0.0005.
        assertEquals(hour.getPrecipIntensity(), number(row, R.id.tvPrecipitation), 0.0005);
        assertTrue(text(row, R.id.tvPrecipitation).endsWith(" in"));
        // Wind is converted from mph: 10 mph × 0.44704 = 4.47, shown as 4 m/s.
        assertEquals("Wind speed " + Math.round(hour.getWindSpeed() * 0.44704) + " m/s", text(row, R.id.tvWidSpeed));
        String moonPhase = text(row, R.id.tv_moon_phases);
        // nothing is cut: the detail link stays hidden; it opens the whole item in the same units
        View link = row.findViewById(R.id.tv_detail_weather_item);
        // The link stays hidden because nothing in the row is cut, yet a click on it still opens
        // the dialog.
        assertEquals(View.GONE, link.getVisibility());
        link.performClick();
        idle();
        View item = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (int id : new int[]{R.id.tvTemperature, R.id.tvTypeTemperature, R.id.tvWillChill, R.id.tvDewPoint, R.id.tvHumidity,
                R.id.tvTimeHour, R.id.tvDateHourly, R.id.tvPressure, R.id.tvPrecipitation, R.id.tvCloudCover, R.id.tv_summary_item,
                R.id.tv_ozone, R.id.tv_uv_index}) {
            // Each listed field in the dialog must read exactly as it does in the row.
            assertEquals(text(row, id), text(item, id));
        }
        // The row puts a label in front of the moon phase and the wind speed, and the dialog does
        // not.
        assertEquals("Moon phase " + text(item, R.id.tv_moon_phases), moonPhase);
        assertEquals("Wind speed " + text(item, R.id.tvWidSpeed), text(row, R.id.tvWidSpeed));

        // the unit settings store °F and 24 h and tell the screens through the registries
        settings.putBoolean("KEY_FAHRENHEIT_TEMPERATURE", true);
        // Each preference change is followed by its registry's notify call, and the open list must
        // redraw with °F and 24-hour times.
        WeatherTags.unitsListeners.notifyChanged();
        settings.putBoolean("KEY_FORMAT_TIME_12H", false);
        WeatherTags.timeFormatListeners.notifyFormatChanged();
        idle();
        row = activity.hourFragment.lvHourly.getChildAt(0);
        assertEquals(Math.round(hour.getTemperature()), Long.parseLong(text(row, R.id.tvTemperature)));
        assertEquals("F", text(row, R.id.tvTypeTemperature));
        assertEquals(clock(hour.getTime(), "HH:mm"), text(row, R.id.tvTimeHour));
        // The unit change must leave the moon phase text as it was.
        assertEquals(moonPhase, text(row, R.id.tv_moon_phases));
        back();

        // With the precipitation and wind units removed, the day row must fall back to mm and
        // km/h. Pressure is now in inHg, so 1013 hPa × 0.02953 = 29.9.
        settings.putString("PRESSURE_UNIT", "inHg");
        settings.remove("PRECIPITATION_UNIT");
        settings.remove("WIND_SPEED_UNIT");
        DataDay day = home.weatherEntity.getDaily().getData().get(0);
        home.llMoreDay.performClick();
        idle();
        row = activity.dayFragment.lvDay.getChildAt(0);
        assertEquals(Math.round(day.getTemperatureMax()), Long.parseLong(text(row, R.id.tvMaxTemperature)));
        assertEquals(day.getPressure() * 0.02953, number(row, R.id.tvPressure), 0.51);
        assertTrue(text(row, R.id.tvPressure).endsWith(" inHg"));
        // Precipitation is stored in inches, so 0.1 in × 25.4 = 2.54 mm.
        assertEquals(day.getPrecipIntensity() * 25.4, number(row, R.id.tvPrecipitation), 0.001);
        assertTrue(text(row, R.id.tvPrecipitation).endsWith(" mm"));
        assertEquals("Wind speed " + Math.round(day.getWindSpeed() * 1.609344) + " km/h", text(row, R.id.tvWidSpeed));
    }

    /** The main screen after the first run, with one saved place whose page shows the server's forecast. */
    private void openHome() {
        Preferences.getInstance().putBoolean("KEY_REMEMBER", true);
        AddressStore.addAddress(RuntimeEnvironment.getApplication(), TestSupport.place("Oslo", "Norway", 59.91, 10.75));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.await(() -> page() != null && page().weatherEntity != null);
        home = page();
    }

    private HomeFragment page() {
        // pagerAdapter stays null until the pager is set up, and a null result makes the wait in
        // openHome keep polling.
        return activity.pagerAdapter == null ? null : activity.pagerAdapter.fragments.get(activity.viewPager.getCurrentItem());
    }

    /** Taps the day label of a day of the page's daily list. */
    private void openDay(int position) {
        // The click goes to the day-of-week label inside the row, not to the row's item view.
        home.recyclerViewDay.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_day_of_week).performClick();
        idle();
    }

    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** An hour of the page's place (epoch seconds) as its clock shows it. */
    private String clock(long time, String pattern) {
        // getOffset holds hours as text. For example, "1" gives 3600 s and "5.5" gives 19800 s.
        ZoneOffset offset = ZoneOffset.ofTotalSeconds((int) (Double.parseDouble(home.weatherEntity.getOffset()) * 3600));
        // The default locale is used so weekday names and am/pm markers match what the app shows.
        return Instant.ofEpochSecond(time).atOffset(offset).format(DateTimeFormatter.ofPattern(pattern, Locale.getDefault()));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static double number(View row, int id) {
        // Only the text before the first space is parsed, so "4 m/s" gives 4.0.
        return Double.parseDouble(text(row, id).split(" ")[0]);
    }
}
