/*
 * Robolectric tests of the main screen: a pager of saved places whose pages fetch their forecast
 * from the test server and cache it. forecast fetches the same URL the app builds, so a test can
 * compare shown values with the server's. shownPage returns the fragment of the current pager
 * item. The tests cover fetching and caching, a place picked in My places, offline start and
 * reconnect, and recreation by rotation and locale.
 */
package com.torvinix.weather;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvinix.weather.activities.MyLocationActivity;
import com.torvinix.weather.fragments.HomeFragment;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import unnamed.AddressKeyHelper;
import unnamed.AddressStore;
import unnamed.Preferences;
import unnamed.UrlBuilder;
import unnamed.WeatherUtils;

import static com.torvinix.weather.TestSupport.await;
import static com.torvinix.weather.TestSupport.place;
import static com.torvinix.weather.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The stand-in server's forecast at lat, lng (time in epoch s, 0 for now), as the app asks for it. */
    public static JsonObject forecast(double lat, double lng, long time) throws IOException {
        // UrlBuilder builds the URL here too, so the answer is the one the app received.
        try (InputStream in = new URL(UrlBuilder.buildForecastUrl(lat, lng, time)).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    public static HomeFragment shownPage(MainActivity activity) {
        // The adapter's fragment list is indexed by pager position.
        return activity.pagerAdapter.fragments.get(activity.viewPager.getCurrentItem());
    }

    /** The main screen after the first run: its pager of saved places, each page fetching and caching its forecast. */
    @Test
    public void savedPlacesShowTheServersForecastAndCacheIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.getInstance().putBoolean("KEY_REMEMBER", true);
        // Celsius is chosen, so the page must show a converted temperature.
        Preferences.getInstance().putBoolean("KEY_FAHRENHEIT_TEMPERATURE", false);
        AddressStore.addAddress(app, place("Lyon", "France", 45.76, 4.84));
        AddressStore.addAddress(app, place("Oslo", "Norway", 59.91, 10.75));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper until Lyon's forecast is cached.
        await(() -> AddressKeyHelper.getInstance().getWeather(app, "Lyon") != null);

        assertEquals("Lyon", activity.tvTitle.getText().toString());
        WeatherEntity cached = AddressKeyHelper.getInstance().getWeather(app, "Lyon");
        // The cache is less than a minute old, so it comes from this run's fetch.
        assertTrue(System.currentTimeMillis() - cached.getUpdatedTime() < 60000);
        // the server's temperature for Lyon at the time of the cached answer, in °C as chosen
        double fahrenheit = forecast(45.76, 4.84, cached.getCurrently().getTime())
                .getAsJsonObject("currently").get("temperature").getAsDouble();
        HomeFragment page = shownPage(activity);
        // The page shows whole degrees. For example, if the conversion of 50.0 gives 10.0, the
        // text must be "10".
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(fahrenheit)), Integer.parseInt(page.tempText.getText().toString()));
        assertEquals("C", page.tempTypeText.getText().toString());

        // Swipes to the second saved place; its forecast is awaited after the swipe.
        activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() + 1);
        await(() -> AddressKeyHelper.getInstance().getWeather(app, "Oslo") != null);
        assertEquals("Oslo", activity.tvTitle.getText().toString());
    }

    /** Back from My places with a place added and picked: the pager is built again and shows that place. */
    @Test
    public void placePickedInMyPlacesIsShown() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.getInstance().putBoolean("KEY_REMEMBER", true);
        AddressStore.addAddress(app, place("Lyon", "France", 45.76, 4.84));
        AddressStore.addAddress(app, place("Oslo", "Norway", 59.91, 10.75));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AddressKeyHelper.getInstance().getWeather(app, "Lyon") != null);

        activity.tvTitle.performClick();
        Intent myPlaces;
        // Skips started intents with no component until the one for My places.
        do {
            myPlaces = shadowOf(activity).getNextStartedActivity();
        } while (myPlaces.getComponent() == null);
        assertEquals(MyLocationActivity.class.getName(), myPlaces.getComponent().getClassName());
        // Stored directly, as My places would store a newly added place.
        AddressStore.addAddress(app, place("Rome", "Italy", 41.9, 12.5));
        // These extras tell the main screen that the list changed and which place to show.
        shadowOf(activity).receiveResult(myPlaces, Activity.RESULT_OK, new Intent()
                .putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED").putExtra("KEY_FORMATTED_ADDRESS", "Rome"));

        await(() -> AddressKeyHelper.getInstance().getWeather(app, "Rome") != null);
        assertEquals("Rome", activity.tvTitle.getText().toString());
    }

    /** Offline the screen says so and fetches nothing; once connected again its pages load. */
    @Test
    public void offlineShowsNoNetworkAndLoadsOnceConnected() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.getInstance().putBoolean("KEY_REMEMBER", true);
        AddressStore.addAddress(app, place("Lyon", "France", 45.76, 4.84));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network while the screen is built.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing can be awaited while offline, so this only waits.
        settle(1000);

        assertTrue(activity.networkDialog.isShowing());
        assertEquals(app.getString(R.string.abc_network_not_available),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
        // Without any weather, the screen keeps the bg1 background.
        assertEquals(R.drawable.bg1, activity.backgroundResId);
        assertFalse(shownPage(activity).swipeRefreshLayout.isRefreshing());
        // Nothing was fetched while offline.
        assertNull(AddressKeyHelper.getInstance().getWeather(app, "Lyon"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restores the network and sends the connectivity broadcast that the screen reacts to.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> AddressKeyHelper.getInstance().getWeather(app, "Lyon") != null);
        assertFalse(activity.networkDialog.isShowing());
    }

    /** Rotation and a locale change recreate the screen: it stays, with the place's weather; nothing runs into it after destroy. */
    @Test
    public void recreatedScreenKeepsItsPage() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.getInstance().putBoolean("KEY_REMEMBER", true);
        AddressStore.addAddress(app, place("Lyon", "France", 45.76, 4.84));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> AddressKeyHelper.getInstance().getWeather(app, "Lyon") != null);
        // recreate stands for rotation: the activity is destroyed and built again.
        controller.recreate();
        settle(500);
        MainActivity activity = controller.get();
        assertEquals("Lyon", activity.tvTitle.getText().toString());
        assertFalse(shownPage(activity).tempText.getText().toString().isEmpty());
        RuntimeEnvironment.setQualifiers("fr");
        // Switching the locale to French and applying the configuration change builds the screen
        // again.
        controller.configurationChange();
        controller.visible(); // the host attaches the new screen to no window
        settle(500);
        activity = controller.get();
        assertEquals("Lyon", activity.tvTitle.getText().toString());
        assertFalse(shownPage(activity).tempText.getText().toString().isEmpty());
        controller.pause().stop().destroy();
        // Four seconds of delayed main-looper work run after destroy; anything that touches the
        // destroyed screen fails the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }
}
