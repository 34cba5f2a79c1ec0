/*
 * Tests the `LockScreen` service, which adds a root view and an overlay view to the window manager
 * and shows a stored place's weather. `startLockScreen` creates the service from the intent the
 * app queued, while `startService` creates it directly. Tests then read its views through its
 * fields and check which views the shadow window manager holds. Weather is seeded and read through
 * `AddressKeyHelper` under London's key; `cache` backdates a copy so that the fifteen-minute
 * refresh rule can be exercised on both sides.
 */
package com.torvinix.weather.service;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torvinix.weather.MainActivity;
import com.torvinix.weather.TestSupport;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.DataDay;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import unnamed.AddressKeyHelper;
import unnamed.AddressStore;
import unnamed.JsonHelper;
import unnamed.Preferences;
import unnamed.WeatherUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    /**
     * The application that services are built on and whose window manager and stores are
     * inspected.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The only place stored in `overlayAllowed`, so the lock screen shows London.
     */
    private final Address london = TestSupport.place("London", "GB", 51.5, -0.12);

    @Before
    public void overlayAllowed() {
        // Overlay permission is granted so that the service can add its windows.
        ShadowSettings.setCanDrawOverlays(true);
        // Fahrenheit is on, so the temperatures shown equal the cached numbers rounded, with no
        // conversion; the last test turns it off to see the conversion.
        Preferences.getInstance().putBoolean("KEY_FAHRENHEIT_TEMPERATURE", true);
        AddressStore.addAddress(app, london);
    }

    @Test
    public void lockButtonShowsThePlaceWeatherAndSwipingUnlocks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer's lock button stores `KEY_LOCK_SCREEN` and asks for `LockScreen` to start;
        // `startLockScreen` then picks up that request.
        main.findViewById(R.id.ll_lock_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Preferences.getInstance().getBoolean("KEY_LOCK_SCREEN"));

        LockScreen lock = startLockScreen();
        // The weather is loaded asynchronously; the adapter's entity is set once it has arrived.
        TestSupport.await(() -> lock.pagerAdapter.weatherEntity != null);
        assertTrue(windows().contains(lock.rootView));
        assertTrue(windows().contains(lock.overlayView));
        assertEquals("London", text(lock, R.id.tv_address_lock));
        assertEquals(String.valueOf(Math.round(cached().getCurrently().getTemperature())), text(lock, R.id.tv_temperature_lock));

        unlock(lock);
        assertFalse(windows().contains(lock.rootView));
        assertFalse(windows().contains(lock.overlayView));
    }

    @Test
    public void withoutNetworkOrCacheTheEmptyScreenStopsSpinningAndUnlocks() {
        Preferences.getInstance().putBoolean("KEY_LOCK_SCREEN", true);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The network is absent only while the service is created, so creation finds neither a
        // network nor a cache. It is restored right after so that later steps have it again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LockScreen lock = startService();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(Looper.getMainLooper()).idle();
        // Even with nothing to show, the refresh spinner must have stopped once the main looper
        // has run.
        assertFalse(lock.refreshLayout.isRefreshing());
        unlock(lock);
        assertFalse(windows().contains(lock.rootView));
    }

    @Test
    public void lockScreenOffStopsTheService() {
        Preferences.getInstance().putBoolean("KEY_LOCK_SCREEN", true);
        LockScreen lock = startService();
        TestSupport.await(() -> lock.pagerAdapter != null);

        // the menu's lock toggle switched off, then Done
        lock.rootView.findViewById(R.id.iv_setting_lock).performClick();
        // The latest dialog is the menu opened by the settings icon just tapped.
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.tg_lock_screen_menu).performClick();
        menu.findViewById(R.id.tvDoneLock).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(Preferences.getInstance().getBoolean("KEY_LOCK_SCREEN"));
        assertFalse(windows().contains(lock.rootView));
        // True once the service has called `stopSelf`.
        assertTrue(shadowOf(lock).isStoppedBySelf());
        // the service is restarted, and with the lock screen off it stops without a window
        int shown = windows().size();
        LockScreen restarted = startLockScreen();
        assertTrue(shadowOf(restarted).isStoppedBySelf());
        assertEquals(shown, windows().size());
    }

    @Test
    public void cachedWeatherIsShownAndRefreshedOnceOlderThanFifteenMinutes() {
        Preferences.getInstance().putBoolean("KEY_LOCK_SCREEN", true);
        // nothing cached: the weather is requested, shown and cached
        LockScreen first = startService();
        TestSupport.await(() -> first.pagerAdapter.weatherEntity != null);
        assertEquals(String.valueOf(Math.round(cached().getCurrently().getTemperature())), text(first, R.id.tv_temperature_lock));
        // Rewrites the first "temperature" value of the serialized forecast to 200 so that a shown
        // 200 can only have come from the cache. For example, "\"temperature\":54.3," becomes
        // "\"temperature\":200,".
        String at200 = JsonHelper.toJson(cached()).replaceFirst("\"temperature\":[^,}]+", "\"temperature\":200");

        // cached ten minutes ago: shown as it is, nothing requested
        cache(at200, 10);
        // Ten minutes is under the fifteen-minute limit, so the cached forecast is shown as it is.
        LockScreen fresh = startService();
        // Leaves time for any request to land; the 200 still being both shown and cached proves
        // none was made.
        TestSupport.settle(1500);
        assertEquals("200", text(fresh, R.id.tv_temperature_lock));
        assertEquals(200, Math.round(cached().getCurrently().getTemperature()));
        // today's low and high, in either unit
        DataDay today = cached().getDaily().getData().get(0);
        // With Fahrenheit on, today's low and high are the cached values rounded.
        assertEquals(Math.round(today.getTemperatureMin()) + "", text(fresh, R.id.tv_temperature_min_lock));
        assertEquals(Math.round(today.getTemperatureMax()) + "", text(fresh, R.id.tv_temperature_max_lock));

        // cached twenty minutes ago: replaced by the answer of a new request
        cache(at200, 20);
        // Twenty minutes is past the limit, so a new request replaces both the cache and the shown
        // value.
        LockScreen stale = startService();
        // Waits until the shown value is no longer the rewritten 200.
        TestSupport.await(() -> !text(stale, R.id.tv_temperature_lock).equals("200"));
        assertNotEquals(200, Math.round(cached().getCurrently().getTemperature()));
        assertEquals(String.valueOf(Math.round(cached().getCurrently().getTemperature())), text(stale, R.id.tv_temperature_lock));

        // The cache stays in Fahrenheit and the screen converts it; a cached low of 41 °F, for
        // example, shows as 5.
        Preferences.getInstance().putBoolean("KEY_FAHRENHEIT_TEMPERATURE", false);
        LockScreen celsius = startService();
        shadowOf(Looper.getMainLooper()).idle();
        // Read again, because the stale refresh replaced the cached forecast.
        today = cached().getDaily().getData().get(0);
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())) + "", text(celsius, R.id.tv_temperature_min_lock));
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())) + "", text(celsius, R.id.tv_temperature_max_lock));
    }

    /** The LockScreen service that the app asked to start, created as the system would. */
    private LockScreen startLockScreen() {
        // Skips other started services until it reaches `LockScreen`. If none was started, the
        // queue runs out and the loop throws.
        Intent intent = shadowOf(app).getNextStartedService();
        while (!LockScreen.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        return Robolectric.buildService(LockScreen.class, intent).create().get();
    }

    private LockScreen startService() {
        // Creates the service without going through the app's own start request.
        return Robolectric.buildService(LockScreen.class, new Intent(app, LockScreen.class)).create().get();
    }

    /**
     * A swipe across the unlock bar: down near its left edge at x = 5, then a move and an up at
     * its full width, all with one timestamp.
     */
    private static void unlock(LockScreen lock) {
        View bar = lock.rootView.findViewById(R.id.iv_unlock);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.getWidth(), 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth(), 10, 0));
    }

    private void cache(String json, int minutesOld) {
        WeatherEntity entity = JsonHelper.fromJson(json, WeatherEntity.class);
        // The multiplication is done in long arithmetic; 20 minutes, for example, sets the time
        // 1,200,000 ms back.
        entity.setUpdatedTime(System.currentTimeMillis() - minutesOld * 60000L);
        AddressKeyHelper.getInstance().saveWeather(app, AddressKeyHelper.getAddressKey(london), entity);
    }

    private WeatherEntity cached() {
        return AddressKeyHelper.getInstance().getWeather(app, AddressKeyHelper.getAddressKey(london));
    }

    private static String text(LockScreen lock, int id) {
        return ((TextView) lock.rootView.findViewById(id)).getText().toString();
    }

    private List<View> windows() {
        // The views the shadow window manager has added and not yet removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }
}
