/*
 * Checks the weather-news dialog that the widget refresh work leads to. Each test runs WeatherJob
 * with the frequency tag through runWidgetRefreshJob(). That helper takes the GetDataService the
 * work started from Robolectric's started-service queue and creates it; a null return means no
 * such service was started, so no news was due. The dialog is read through the service's
 * newsDialog field, and its views are compared with the weather cached for London, the first of
 * the two places stored before each test.
 */
package com.torvinix.weather.news;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.torvinix.weather.TestSupport;
import com.torvinix.weather.jobs.WeatherJob;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import unnamed.AddressKeyHelper;
import unnamed.AddressStore;
import unnamed.JsonHelper;
import unnamed.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherNewsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Address london = TestSupport.place("London", "GB", 51.5, -0.12);

    @Before
    public void twoPlaces() {
        // Overlays are allowed and Fahrenheit is chosen; with Fahrenheit on, the shown temperature
        // is the cached value rounded, so 200 stays "200". London is added before Paris, which
        // makes it the place at index 0.
        ShadowSettings.setCanDrawOverlays(true);
        Preferences.getInstance().putBoolean("KEY_FAHRENHEIT_TEMPERATURE", true);
        AddressStore.addAddress(app, london);
        AddressStore.addAddress(app, TestSupport.place("Paris", "FR", 48.85, 2.35));
    }

    @Test
    public void dueNewsShowsTheFirstPlaceWeatherAndGotItClosesIt() {
        GetDataService service = runWidgetRefreshJob();
        // newsDialog may still be null when runWidgetRefreshJob() returns, so the field is polled.
        TestSupport.await(() -> service.newsDialog != null);
        Dialog dialog = service.newsDialog.dialog;
        assertTrue(dialog.isShowing());
        assertEquals("London", text(dialog, R.id.tv_address_name));
        WeatherEntity cached = AddressKeyHelper.getInstance().getWeather(app, AddressKeyHelper.getAddressKey(london));
        // Math.round of the cached temperature must match the text; for example 71.6 would be
        // shown as "72".
        assertEquals(String.valueOf(Math.round(cached.getCurrently().getTemperature())), text(dialog, R.id.tvTemperature));

        dialog.findViewById(R.id.btn_got_it).performClick();
        // Idling runs whatever the click queued on the main looper before the dialog and the
        // service are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void newsIsDueDailyWhileOnAndAllowedAndReusesAFreshCache() {
        AddressStore.setDailyWeatherNewsEnabled(false);
        // Each guard stops the news on its own: with the daily news off, or with overlays not
        // allowed, no GetDataService is started and the helper returns null.
        assertNull(runWidgetRefreshJob());
        AddressStore.setDailyWeatherNewsEnabled(true);
        ShadowSettings.setCanDrawOverlays(false);
        assertNull(runWidgetRefreshJob());
        ShadowSettings.setCanDrawOverlays(true);

        // weather cached ten minutes ago is shown without a new request
        WeatherEntity entity = JsonHelper.fromJson("{\"currently\":{\"temperature\":200,\"summary\":\"Clear\",\"icon\":\"clear-day\"},"
                + "\"daily\":{\"data\":[{\"temperatureMin\":150,\"temperatureMax\":210,\"moonPhase\":\"0.5\"}]},\"offset\":\"0\",\"timezone\":\"UTC\"}", WeatherEntity.class);
        // Ten minutes is under the 15-minute age limit, so the service shows this entry and leaves
        // its updated time as it is.
        entity.setUpdatedTime(System.currentTimeMillis() - 10 * 60000);
        AddressKeyHelper.getInstance().saveWeather(app, AddressKeyHelper.getAddressKey(london), entity);
        GetDataService service = runWidgetRefreshJob();
        assertEquals("200", text(service.newsDialog.dialog, R.id.tvTemperature));
        // the cache keeps the time it was fetched, so it is refetched once older than 15 minutes
        assertEquals(entity.getUpdatedTime(), AddressKeyHelper.getInstance().getWeather(app, AddressKeyHelper.getAddressKey(london)).getUpdatedTime());

        // once shown, the next one is a day away
        service.newsDialog.dialog.findViewById(R.id.btn_got_it).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After Got it, the next news is a day away, so the same run starts no service.
        assertNull(runWidgetRefreshJob());
    }

    @Test
    public void placesRemovedWhileTheWeatherIsFetchedShowNothingAndStopTheService() {
        GetDataService service = runWidgetRefreshJob();
        // Removing index 0 twice deletes London and then Paris while the service is still
        // fetching.
        AddressStore.removeAddressAt(app, 0);
        AddressStore.removeAddressAt(app, 0);
        TestSupport.await(() -> shadowOf(service).isStoppedBySelf());
        assertNull(ShadowDialog.getLatestDialog());
        // Nothing was shown, so the news stays due for a later run.
        assertTrue(AddressStore.isWeatherNewsDue());
    }

    /** One run of the widget refresh work, as WorkManager runs it; the GetDataService it starts, created as the system would. */
    private GetDataService runWidgetRefreshJob() {
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(WeatherJob.class)
                .setInputData(new Data.Builder().putString("Worker_tag", "job_frequency_update_tag").build()).build();
        WorkManager.getInstance(app).enqueue(work);
        // Waits for the work to finish so that every service it starts is already in Robolectric's
        // queue.
        TestSupport.await(() -> {
            try {
                return WorkManager.getInstance(app).getWorkInfoById(work.getId()).get().getState().isFinished();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // getNextStartedService() removes each intent it returns, so other services are dropped
        // from the queue. On the built service only onCreate runs, not onStartCommand.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (GetDataService.class.getName().equals(started.getComponent().getClassName())) {
                return Robolectric.buildService(GetDataService.class, started).create().get();
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
