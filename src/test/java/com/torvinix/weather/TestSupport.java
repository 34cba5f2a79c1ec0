package com.torvinix.weather;

import android.os.Looper;

import com.torvinix.weather.models.location.Address;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: waiting for the app's background work, and places. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (requests to the stand-in server answer on it). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets background work that nothing can be asked about run for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() >= end);
    }

    /** A saved place as the search screen makes one. */
    public static Address place(String name, String country, double lat, double lng) {
        Address address = new Address();
        address.insertLocation(lat, lng);
        address.insertComponents(country, name);
        return address;
    }
}
