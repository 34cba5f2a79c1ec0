/*
 * Robolectric tests of the page a saved place shows in MainActivity. saveLyon and cacheLyon
 * prepare state before the activity is built: the first marks the first run done and stores Lyon
 * as the only place. The second builds forecast JSON with MainActivityTest.forecast, overrides its
 * current values, parses it and saves it under "Lyon" with an updated time in the past. cachedTime
 * reads that time back, so a changed value shows the page fetched and stored again. The unit test
 * sets units through chooseUnits and checks four page fields at once with assertPage.
 */
package com.torvinix.weather.fragments;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.torvinix.weather.MainActivity;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.R;
import com.torvinix.weather.weather.customview.DialogUnitSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.AddressKeyHelper;
import unnamed.AddressStore;
import unnamed.Preferences;
import unnamed.WeatherUtils;

import static com.torvinix.weather.MainActivityTest.forecast;
import static com.torvinix.weather.MainActivityTest.shownPage;
import static com.torvinix.weather.TestSupport.await;
import static com.torvinix.weather.TestSupport.place;
import static com.torvinix.weather.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Caches Lyon's forecast from the server as if fetched ageMinutes ago, with these current values (°F, mph, hPa, in). */
    private void cacheLyon(int ageMinutes, double temperature, double wind, double pressure, double precipitation) throws Exception {
        // The coordinates match the saved Lyon place. The "currently" block is edited in place
        // before parsing, so the cached entity carries exactly the given values.
        JsonObject json = forecast(45.76, 4.84, 0);
        JsonObject currently = json.getAsJsonObject("currently");
        currently.addProperty("temperature", temperature);
        currently.addProperty("windSpeed", wind);
        currently.addProperty("pressure", pressure);
        currently.addProperty("precipIntensity", precipitation);
        WeatherEntity entity = WeatherUtils.parseWeatherEntity(json.toString());
        // The 60000L literal makes the product a long. For example, 20 minutes becomes 1,200,000
        // ms before now.
        entity.setUpdatedTime(System.currentTimeMillis() - ageMinutes * 60000L);
        AddressKeyHelper.getInstance().saveWeather(app, "Lyon", entity);
    }

    private long cachedTime() {
        return AddressKeyHelper.getInstance().getWeather(app, "Lyon").getUpdatedTime();
    }

    /** After the first run, with Lyon as the one saved place. */
    private void saveLyon(boolean fahrenheit) {
        Preferences.getInstance().putBoolean("KEY_REMEMBER", true);
        Preferences.getInstance().putBoolean("KEY_FAHRENHEIT_TEMPERATURE", fahrenheit);
        AddressStore.addAddress(app, place("Lyon", "France", 45.76, 4.84));
    }

    @Test
    public void cacheIsShownUnder30MinutesAndRefreshedPast15() throws Exception {
        saveLyon(true);
        // Twenty minutes lies between the two limits the test name gives: younger than 30, so the
        // cache is shown as it is, but older than 15, so a pull to refresh fetches.
        cacheLyon(20, 123, 10, 1013, 0);
        long old = cachedTime();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(1000);
        HomeFragment page = shownPage(controller.get());
        // 20 minutes old: shown as it is, nothing asked
        assertEquals("123", page.tempText.getText().toString());
        assertEquals(old, cachedTime());

        // pull to refresh fetches what is older than 15 minutes
        page.onRefresh();
        // The refresh completes asynchronously. A changed cache time means a new answer was
        // stored, and the page must no longer show the forced 123.
        await(() -> cachedTime() != old);
        assertNotEquals("123", page.tempText.getText().toString());
        assertFalse(page.swipeRefreshLayout.isRefreshing());

        // and nothing younger
        long fresh = cachedTime();
        page.onRefresh();
        // The settle call gives an unwanted fetch time to happen. An unchanged time proves a cache
        // under 15 minutes old is kept.
        settle(1000);
        assertEquals(fresh, cachedTime());
        assertFalse(page.swipeRefreshLayout.isRefreshing());

        // 40 minutes old: the page fetches when the screen is shown again
        cacheLyon(40, 123, 10, 1013, 0);
        // Pausing and resuming stands for the screen being shown again. Forty minutes is past the
        // 30-minute limit, so the page must fetch on its own.
        controller.pause().resume();
        await(() -> cachedTime() > fresh);
        assertNotEquals("123", shownPage(controller.get()).tempText.getText().toString());
    }

    /** Sets the units as the unit settings dialog does when its choices are made and Done is tapped. */
    private static void chooseUnits(MainActivity activity, boolean fahrenheit, String wind, String pressure, String precipitation) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // show(transaction, tag) commits the transaction itself. The idle that follows runs the
        // dialog's view creation, so its toggle and unit fields exist before they are touched.
        transaction.addToBackStack(null);
        DialogUnitSettings dialog = DialogUnitSettings.newInstance();
        dialog.show(transaction, "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        // A click flips the toggle, so it is clicked only when its state differs from the one
        // wanted.
        if (dialog.tgTemperature.isChecked() != fahrenheit) {
            dialog.tgTemperature.performClick();
        }
        // The unit strings are written straight into the dialog's fields instead of picked from
        // its lists. Done then applies all four units together.
        dialog.windSpeedUnit = wind;
        dialog.pressureUnit = pressure;
        dialog.precipitationUnit = precipitation;
        dialog.getDialog().findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertPage(HomeFragment page, String temperature, String wind, String pressure, String precipitation) {
        // The unit letter is appended to the number, so 10 °C compares as "10C".
        assertEquals(temperature, page.tempText.getText().toString() + page.tempTypeText.getText());
        assertEquals(wind, page.windSpeedText.getText().toString());
        assertEquals(pressure, page.tvPressureHome.getText().toString());
        assertEquals(precipitation, page.tvPrecipitationHome.getText().toString());
    }

    /** 50 °F, 10 mph, 1013.25 hPa, 0.03937 in: each unit setting reaches the open page and its detail dialogs. */
    @Test
    public void unitSettingsConvertTheOpenPage() throws Exception {
        saveLyon(false);
        cacheLyon(0, 50, 10, 1013.25, 0.03937);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1000);
        HomeFragment page = shownPage(activity);
        // 50 °F gives (50−32)×5/9 = 10 C. 10 mph × 1.609344 = 16.09, shown as 16 km/h. 1013.25 hPa
        // shows as 1013 mbar. 0.03937 in × 25.4 = 0.99999, shown as 1 mm.
        assertPage(page, "10C", "16 km/h", "1013 mbar", "1 mm");

        chooseUnits(activity, true, "Knot", "inHg", "in");
        // 10 mph is 8.69 knots, shown as 9. 1013.25 hPa × 0.02953 = 29.92, shown as 30 inHg.
        // Inches keep all their digits.
        assertPage(page, "50F", "9 knot", "30 inHg", "0.03937 in");
        // The detail dialog opened after the change must use the new units too, read through
        // page.detailHelper.
        page.rootView.findViewById(R.id.tv_detail_weather_detail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30 inHg", page.detailHelper.detailPressure.getText().toString());
        assertEquals("0.03937 in", page.detailHelper.detailPrecipitation.getText().toString());

        chooseUnits(activity, false, "Ms", "mmHg", "mm");
        // 10 mph × 0.44704 = 4.47, shown as 4 m/s. 1013.25 hPa is 760 mmHg.
        assertPage(page, "10C", "4 m/s", "760 mmHg", "1 mm");
        page.rootView.findViewById(R.id.tv_detail_currently).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10", page.detailHelper.currentlyTemperature.getText().toString());
        assertTrue(page.detailHelper.currentlyWind.getText().toString().endsWith(" 4 m/s"));
    }

    /** In 12-hour format the sun times get side margins of 16dp: 32 px on an xhdpi screen. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void sunTimeMarginsAreScaledOnce() throws Exception {
        // At xhdpi density 2, 16dp is 32 px. A margin scaled twice would read 64.
        saveLyon(true);
        Preferences.getInstance().putBoolean("KEY_FORMAT_TIME_12H", true);
        cacheLyon(0, 50, 10, 1013, 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1000);
        HomeFragment page = shownPage(activity);
        assertEquals(32, ((ViewGroup.MarginLayoutParams) page.sunriseLayout.getLayoutParams()).leftMargin);
        assertEquals(32, ((ViewGroup.MarginLayoutParams) page.sunsetLayout.getLayoutParams()).rightMargin);
    }
}
