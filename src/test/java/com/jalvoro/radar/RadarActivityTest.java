/*
 * Robolectric tests of the radar screen. They check that it opens from the home button and from
 * the drawer with the same extras, and that it loads a WebView radar picked by the config's
 * radarType at the place's coordinates. They also check that a changed type replaces the radar and
 * that the DarkSky field menu works. Finally, they check the loading, retry and thumbnail layers
 * that the WebViewClient callbacks switch. radarType lives in the shared config singleton, so the
 * first test restores it when it ends.
 */
package com.jalvoro.radar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.utils.server.MySetting;
import com.torvinix.weather.MainActivity;
import com.torvinix.weather.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import unnamed.AddressStore;
import unnamed.Preferences;

import static com.torvinix.weather.TestSupport.await;
import static com.torvinix.weather.TestSupport.place;
import static com.torvinix.weather.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {

    @Test
    public void radarOfThePageLoadsTheConfiguredRadarForThePlace() {
        Context app = RuntimeEnvironment.getApplication();
        // Current location off, so the page shows the saved Lyon, whose coordinates appear in
        // every expected URL.
        Preferences.getInstance().putBoolean("KEY_CURRENT_LOCATION", false);
        AddressStore.addAddress(app, place("Lyon", "France", 45.76, 4.84));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> MySetting.getInstance().getConfig().update.versionCode > 0);
        // Lets the pages finish loading before the buttons are clicked.
        settle(500);

        main.findViewById(R.id.btn_radar_address).performClick();
        Intent fromHome = radarIntent(main);
        main.findViewById(R.id.llWeatherRadar).performClick();
        Intent fromDrawer = radarIntent(main);
        // Bundles are compared by toString, so both entry points must put the same keys and
        // values.
        assertEquals(fromHome.getExtras().toString(), fromDrawer.getExtras().toString());

        // Each row holds a radarType value and the URL its radar must load for Lyon.
        String[][] radars = {
                {"darksky", "https://maps.darksky.net/@temperature,45.76,4.84,20?embed=true&timeControl=false"
                        + "&fieldControl=false&defaultField=temperature&defaultUnits=_c"},
                {"windy", "https://www.windy.com/?radar,45.76,4.84,6"},
                {"ventu", "https://www.ventusky.com/?p=45.76;4.84;6"}};
        try {
            for (String[] radar : radars) {
                MySetting.getInstance().getConfig().radarType = radar[0];
                ActivityController<RadarActivity> screen = Robolectric.buildActivity(RadarActivity.class, fromDrawer).setup();
                // The action bar title is the place name carried in the intent.
                assertEquals("Lyon", screen.get().getSupportActionBar().getTitle());
                // Every listed type is a WebView-based radar, so the cast holds for each of them.
                WebView web = ((AbsRadarWebView) screen.get().mAmberRadarView.radarView).webView;
                assertEquals(radar[1], shadowOf(web).getLastLoadedUrl());
                screen.pause().stop().destroy();
                // Destroying the screen must pause and destroy its WebView.
                assertTrue(shadowOf(web).wasOnPauseCalled() && shadowOf(web).wasDestroyCalled());
            }
            // a changed radar type replaces the radar on its next load, and the old one is destroyed
            AmberRadarView radar = Robolectric.buildActivity(RadarActivity.class, fromDrawer).setup().get().mAmberRadarView;
            WebView old = ((AbsRadarWebView) radar.radarView).webView;
            MySetting.getInstance().getConfig().radarType = "darksky";
            // loadRadarView reads radarType again, builds the matching radar and destroys the old
            // WebView.
            radar.loadRadarView();
            assertTrue(radar.radarView instanceof DarkSkyRadarWebView && shadowOf(old).wasDestroyCalled());
            MySetting.getInstance().getConfig().radarType = "noradar";
            AmberRadarView noRadar = Robolectric.buildActivity(RadarActivity.class, fromHome).setup().get().mAmberRadarView;
            assertNull(noRadar.radarView);
            // With "noradar" there is no WebView; an animated image runs instead.
            assertTrue(((AnimationDrawable) noRadar.radarImageView.getBackground()).isRunning());
        } finally {
            // Restored because the next test casts radarView to DarkSkyRadarWebView.
            MySetting.getInstance().getConfig().radarType = "darksky";
        }
    }

    @Test
    public void fieldMenuAndRetryAfterAnError() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RadarActivity.start(host, "Lyon", 45.76, 4.84);
        // start only builds and starts the intent; the screen itself is built from it here.
        Intent intent = shadowOf(host).getNextStartedActivity();
        AmberRadarView radar = Robolectric.buildActivity(RadarActivity.class, intent).setup().get().mAmberRadarView;
        DarkSkyRadarWebView darkSky = (DarkSkyRadarWebView) radar.radarView;
        WebView web = darkSky.webView;
        String url = shadowOf(web).getLastLoadedUrl();

        darkSky.leftMenu.performClick();
        // One second lets the menu's slide animation finish.
        idleFor(1);
        assertEquals(0f, darkSky.mMenuContainer.getTranslationX(), 0f);
        assertEquals(View.GONE, darkSky.leftMenu.getVisibility());
        // The third option switches the field, so "temperature" in the URL becomes "radar".
        darkSky.rgMenu.getChildAt(2).performClick();
        idleFor(1);
        assertEquals(url.replace("temperature", "radar"), shadowOf(web).getLastLoadedUrl());
        // Picking a field slides the menu back off to the left and shows its button again.
        assertTrue(darkSky.mMenuContainer.getTranslationX() < 0);
        assertEquals(View.VISIBLE, darkSky.leftMenu.getVisibility());

        url = shadowOf(web).getLastLoadedUrl();
        WebViewClient page = shadowOf(web).getWebViewClient();
        // Page start shows loading with the thumbnail behind it.
        page.onPageStarted(web, url, null);
        assertLayers(radar, View.VISIBLE, View.GONE, View.VISIBLE);
        page.onPageFinished(web, url);
        // Three seconds after the finish, all three layers are hidden.
        idleFor(3);
        assertLayers(radar, View.GONE, View.GONE, View.GONE);
        // A host lookup error shows retry over the thumbnail and replaces the page through a
        // javascript: URL.
        page.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        assertLayers(radar, View.GONE, View.VISIBLE, View.VISIBLE);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));

        // Retry loads the last URL again and shows loading.
        radar.mBtnRetry.performClick();
        assertLayers(radar, View.VISIBLE, View.GONE, View.VISIBLE);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    private static Intent radarIntent(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        // Skips started intents with no component or another class and returns the first one aimed
        // at RadarActivity.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (RadarActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError("radar screen not started");
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Visibilities in the order loading, retry, thumbnail.
     */
    private static void assertLayers(AmberRadarView radar, int loading, int retry, int thumb) {
        assertEquals(loading, radar.mLayersLoading.getVisibility());
        assertEquals(retry, radar.mLayersRetry.getVisibility());
        assertEquals(thumb, radar.mLayersThumb.getVisibility());
    }
}
