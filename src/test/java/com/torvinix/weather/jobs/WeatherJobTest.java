/*
 * Checks WeatherJob as WorkManager runs it, picked by the "Worker_tag" input string. run()
 * enqueues a one-time request for a tag and polls its WorkInfo until it finishes. The tests then
 * compare that final state and the service class names that JobHost, the shadow set in @Config,
 * holds as pending. The widget test first stores a place and creates a widget, whose first fetch
 * fills the cache before the frequent work runs.
 */
package com.torvinix.weather.jobs;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.torvinix.weather.JobHost;
import com.torvinix.weather.TestSupport;
import com.torvinix.weather.service.WidgetService;
import com.torvinix.weather.v2.R;
import com.torvinix.weather.widgets.WidgetProvider_4x2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import unnamed.AddressKeyHelper;
import unnamed.AddressStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class WeatherJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WorkManager workManager = WorkManager.getInstance(app);

    @Before
    public void forgetEarlierTestsJobs() {
        // JobHost is called statically, so its queue outlives a single test; without this, jobs
        // queued by one test would show up in the next test's pending() list.
        JobHost.reset();
    }

    /** WorkManager runs the job once with the tag; its final state. */
    private WorkInfo.State run(String tag) {
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(WeatherJob.class)
                .setInputData(new Data.Builder().putString("Worker_tag", tag).build()).build();
        workManager.enqueue(work);
        // Polls until the request reaches SUCCEEDED, FAILED or CANCELLED; reading the state right
        // after enqueue could still see ENQUEUED or RUNNING.
        TestSupport.await(() -> state(work.getId()).isFinished());
        return state(work.getId());
    }

    private WorkInfo.State state(UUID id) {
        try {
            // get() blocks on the future, and its checked exceptions are rethrown unchecked so
            // state() can be called inside the await lambda.
            return workManager.getWorkInfoById(id).get().getState();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void applicationSchedulesTheJobWhoseFrequentWorkRefreshesTheWidgetsPlace() throws Exception {
        // Nothing in this test enqueues this unique work, so the single entry comes from app
        // startup; WorkManager tags each request with its worker's class name, which is what the
        // next check relies on.
        List<WorkInfo> scheduled = workManager.getWorkInfosForUniqueWork("job_frequency_update_tag").get();
        assertEquals(1, scheduled.size());
        assertTrue(scheduled.get(0).getTags().contains(WeatherJob.class.getName()));

        AddressStore.addAddress(app, TestSupport.place("Lyon", "France", 45.76, 4.84));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // the host lists the app's widget providers (Robolectric lists none of its own)
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName(app, WidgetProvider_4x2.class);
        widgets.addInstalledProvider(provider);
        widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        // the new widget fetches its place once; after that its redraws keep to the cache
        JobHost.run();
        // The widget's first fetch runs when JobHost.run() hands over its queued job; waiting for
        // "Lyon" in the cache lets the later frequent run redraw from it.
        TestSupport.await(() -> AddressKeyHelper.getInstance().getWeather(app, "Lyon") != null);

        assertEquals(WorkInfo.State.SUCCEEDED, run("job_frequency_update_tag"));
        // Comparing with a one-element list requires exactly one pending job, the WidgetService
        // refresh, so a duplicate would fail too.
        assertEquals(Collections.singletonList(WidgetService.class.getName()), JobHost.pending());
    }

    @Test
    public void ongoingWorkEndsAsFailedWhileTheNotificationIsOff() {
        assertEquals(WorkInfo.State.FAILED, run("job_ongoing_notification_tag"));
        assertEquals(Collections.emptyList(), JobHost.pending());
    }
}
