/*
 * Checks how a location fix becomes the app's current address. `fix` hands a `Location` to
 * `LocationService`, finds the `FetchAddressIntentService` start it requested, runs that service's
 * `onHandleIntent` on the test thread, and then drains the main looper so that anything posted
 * there is delivered before the assertions run. `PlatformGeocoder` replaces the platform
 * `Geocoder`, and each test puts in its static list the addresses the geocoder should return
 * before calling `fix`. The results are read back through `AddressKeyHelper`, `GeoPlaceStore` and
 * the main screen's views.
 */
package com.torvinix.weather.service;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.utils.MyConstants;
import com.torvinix.weather.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AddressKeyHelper;
import unnamed.GeoPlaceStore;
import unnamed.Preferences;

import static com.torvinix.weather.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The current place by a fix. Play services is absent here, so the test hands LocationService the
 * fix its fused provider would, and runs the FetchAddressIntentService that it starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FetchAddressIntentServiceTest.PlatformGeocoder.class)
public class FetchAddressIntentServiceTest {
    /**
     * The application context that every store lookup and service start in these tests goes
     * through.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The platform's geocoder, answering with the addresses a test gives it. */
    @Implements(Geocoder.class)
    public static class PlatformGeocoder {
        /**
         * Static, so that every `Geocoder` the app creates returns the list the running test
         * assigned; each test sets it before its first `fix`.
         */
        static List<Address> found = new ArrayList<>();

        /**
         * Replaces `Geocoder.getFromLocation`. It ignores the coordinates and `maxResults` and
         * returns the list exactly as the test set it.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return found;
        }
    }

    @Test
    public void theGeocoderTurnsAFixIntoTheCurrentPlace() {
        // With current location on, `MainActivity`'s start caches a forecast under
        // `CURRENT_ADDRESS`, and the await below waits for it.
        Preferences.getInstance().putBoolean("KEY_CURRENT_LOCATION", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the IP lookup of the start has answered first, and its forecast is cached
        await(() -> AddressKeyHelper.getInstance().getWeather(app, "CURRENT_ADDRESS") != null);
        // Three address lines: with GPS on, the formatted address joins all three with ", ", while
        // the short name keeps only the last two, "75004 Paris, France".
        Address found = new Address(Locale.FRANCE);
        found.setAddressLine(0, "10 Rue de Rivoli");
        found.setAddressLine(1, "75004 Paris");
        found.setAddressLine(2, "France");
        PlatformGeocoder.found = List.of(found);

        fix(48.8556, 2.3601);
        assertEquals("10 Rue de Rivoli, 75004 Paris, France", AddressKeyHelper.getCurrentAddress(app).getFormatted_address());
        // The stored place is looked up by the fix's coordinates, written as the same decimal
        // strings the fix used.
        assertEquals("75004 Paris, France", GeoPlaceStore.findPlace(app, "48.8556", "2.3601").short_address_name);
        // the location broadcast has the main screen show it
        assertEquals("10 Rue de Rivoli, 75004 Paris, France", main.tvTitle.getText().toString());
        // and fetch its forecast at once: the one cached for the place before no longer counts
        await(() -> AddressKeyHelper.getInstance().getWeather(app, "CURRENT_ADDRESS") != null);
        // The refetched forecast carries the fix's latitude, which shows it replaced the one
        // cached from the start-up lookup.
        assertEquals("48.8556", AddressKeyHelper.getInstance().getWeather(app, "CURRENT_ADDRESS").getLatitude());
    }

    @Test
    public void withGpsOffTheLastTwoLinesNameThePlace() {
        // With the GPS provider off, only the last two lines are used. The address below has
        // exactly two lines, so the result is "75004 Paris, France".
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Address found = new Address(Locale.FRANCE);
        found.setAddressLine(0, "75004 Paris");
        found.setAddressLine(1, "France");
        PlatformGeocoder.found = List.of(found);

        fix(48.8556, 2.3601);
        assertEquals("75004 Paris, France", AddressKeyHelper.getCurrentAddress(app).getFormatted_address());
    }

    @Test
    public void withNothingFromTheGeocoderTheServerNamesThePlaceAndIsThenNotAskedAgain() {
        // An empty list means the geocoder found nothing, so the name must come from the server,
        // which answers asynchronously; hence the await.
        PlatformGeocoder.found = new ArrayList<>();

        fix(45.76, 4.84);
        await(() -> AddressKeyHelper.getCurrentAddress(app) != null);
        assertEquals("Lyon, Auvergne-Rhône-Alpes, France", AddressKeyHelper.getCurrentAddress(app).getFormatted_address());

        // the same fix again, the server out of reach: the stored GeoPlace names it
        Preferences.getInstance().remove("KEY_OBJECT_ADDRESS");
        // With the saved current address removed and the base URL pointed where no server answers,
        // the name asserted next can only come from the GeoPlace stored for these coordinates by
        // the first lookup.
        MyConstants.BASE_URL = "http://localhost:1/";
        fix(45.76, 4.84);
        assertEquals("Lyon, Auvergne-Rhône-Alpes, France", AddressKeyHelper.getCurrentAddress(app).getFormatted_address());
    }

    /**
     * Starts `LocationService` as the system would (flags 0, start id 1) and delivers a fix marked
     * with the "fused" provider.
     */
    private void fix(double latitude, double longitude) {
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        service.onLocationChanged(location);
        Intent started;
        // Skips other services started earlier, for example by `MainActivity`, until it reaches
        // the address service. If that service was never started, the queue runs out and the loop
        // ends in a `NullPointerException`.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(FetchAddressIntentService.class.getName()));
        // Runs the work directly on the test thread, so geocoding has finished before `fix`
        // returns.
        Robolectric.buildService(FetchAddressIntentService.class, started).create().get().onHandleIntent(started);
        // Runs what the services posted to the main thread, such as the location broadcast the
        // main screen reacts to.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
