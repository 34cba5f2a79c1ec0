/*
 * Tests LocationDetector through MainActivity and directly, each against a local server chosen by
 * MyConstants.BASE_URL. The first test checks that detection stores the current address and API
 * key and shows the address as the title. The second uses a socket that never answers to check
 * that both kinds of request stop after TIMEOUT_MS of main-looper time. The third answers with
 * exception text and expects a failure toast with nothing stored. BASE_URL is a static field, and
 * the second and third tests point it at their own servers.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.utils.MyConstants;
import com.sun.net.httpserver.HttpServer;
import com.torvinix.weather.MainActivity;
import com.torvinix.weather.models.location.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static com.torvinix.weather.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationDetectorTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void ipDetectionStoresTheCurrentPlace() {
        // Set before MainActivity is built, so setup runs with current-location detection on.
        Preferences.getInstance().putBoolean("KEY_CURRENT_LOCATION", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // the stand-in server puts a caller on this machine in the first city of its data
        await(() -> AddressKeyHelper.getCurrentAddress(app) != null);
        Address current = AddressKeyHelper.getCurrentAddress(app);
        assertEquals("New York,United States", current.getFormatted_address());
        // Longitude is compared with a 1e-9 tolerance because it is a floating-point value.
        assertEquals(-74.006, current.getGeometry().getLocation().getLng(), 1e-9);
        assertFalse(AddressStore.getApiKey(app).isEmpty());
        assertEquals("New York,United States", main.tvTitle.getText().toString());
    }

    @Test
    public void unansweredKeyAndAddressRequestsEndAtTheTimeout() throws IOException {
        // Port 0 picks a free port; the socket never accepts, so requests to it get no answer, and
        // try-with-resources closes it afterwards.
        try (ServerSocket silent = new ServerSocket(0)) {
            MyConstants.BASE_URL = "http://localhost:" + silent.getLocalPort() + "/";
            // This detector starts while no key is stored; the one at 126 starts after "key" is
            // stored, giving one pending request of each kind.
            LocationDetector keyRequest = new LocationDetector(null);
            keyRequest.detectLocation(app);
            AddressStore.setApiKey(app, "key");
            LocationDetector addressRequest = new LocationDetector(null);
            addressRequest.detectLocation(app);
            assertTrue(keyRequest.isRequesting() && addressRequest.isRequesting());
            // Advances the main looper's clock by TIMEOUT_MS without real waiting; the assertions
            // after it only pass if the timeout runs on that looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LocationDetector.TIMEOUT_MS));
            assertFalse(keyRequest.isRequesting());
            assertFalse(addressRequest.isRequesting());
        }
    }

    @Test
    public void aKeyAnswerThatTellsOfAnExceptionIsNoKey() throws IOException {
        HttpServer failing = HttpServer.create(new InetSocketAddress(0), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "java.net.SocketTimeoutException: timeout".getBytes(StandardCharsets.UTF_8);
            // Status 200 with a fixed-length body, so only the exception text in the body marks
            // the answer as a failure.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        MyConstants.BASE_URL = "http://localhost:" + failing.getAddress().getPort() + "/";
        try {
            Preferences.getInstance().putBoolean("KEY_CURRENT_LOCATION", true);
            Robolectric.buildActivity(MainActivity.class).setup();

            await(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Detect current location failed.",
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
            // The exception text is not kept as a key; the stored key stays the empty string and
            // no address is saved.
            assertEquals("", AddressStore.getApiKey(app));
            assertNull(AddressKeyHelper.getCurrentAddress(app));
        } finally {
            // Stops with no delay, inside finally, so the server closes even when an assertion
            // fails.
            failing.stop(0);
        }
    }
}
