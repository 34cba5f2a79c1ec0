/*
 * Tests the home-screen widget providers: how each draws a place from cached forecasts, reacts to
 * taps and resizing, and hands refreshing to `WidgetService` through `JobHost`. `PartialHost`
 * applies partial updates onto the hosted view so that actions such as spinner changes become
 * visible. `setUp` re-registers the providers so that a broadcast reaches only the provider it
 * names, then stores Paris and Honolulu with Fahrenheit on. `cache` fetches a place's forecast
 * from the configured server and stores it with a chosen update time. Tests then create widgets
 * through `ShadowAppWidgetManager` and read their views by id.
 */
package com.torvinix.weather.widgets;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.torvinix.weather.JobHost;
import com.torvinix.weather.TestSupport;
import com.torvinix.weather.activities.SettingActivity;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.DataHour;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.service.WidgetService;
import com.torvinix.weather.v2.R;
import com.torvinix.weather.widgets.hourly.WidgetHourlyService;
import com.torvinix.weather.widgets.hourly.WidgetProvider_4x4;
import com.torvinix.weather.widgets.hourly.WidgetProvider_5x4;
import com.torvinix.weather.widgets.transparent.WidgetTransparentProvider_4x1;
import com.torvinix.weather.widgets.transparent.WidgetTransparentProvider_4x2;
import com.torvinix.weather.widgets.transparent.WidgetTransparentProvider_4x3;
import com.torvinix.weather.widgets.transparent.WidgetTransparentProvider_4x4;
import com.torvinix.weather.widgets.transparent.WidgetTransparentProvider_5x1;
import com.torvinix.weather.widgets.transparent.WidgetTransparentProvider_5x2;
import com.torvinix.weather.widgets.transparent.WidgetTransparentProvider_5x3;
import com.torvinix.weather.widgets.transparent.WidgetTransparentProvider_5x4;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.AddressKeyHelper;
import unnamed.AddressStore;
import unnamed.HttpHelper;
import unnamed.RequestType;
import unnamed.Preferences;
import unnamed.UrlBuilder;
import unnamed.WeatherUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobHost.class, WidgetProviderTest.PartialHost.class})
public class WidgetProviderTest {
    /** The host's part of a partial update, which Robolectric leaves out: the widget's views take its actions. */
    @Implements(AppWidgetManager.class)
    public static class PartialHost extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // Reapplies onto the view the shadow already holds for the widget, so a partial update
            // changes that view instead of replacing it.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    // Sixteen providers, eight plain and eight transparent, used by the tests that check every
    // layout.
    private static final List<Class<? extends AppWidgetProvider>> PROVIDERS = Arrays.asList(WidgetProvider_4x1.class,
            WidgetProvider_4x2.class, WidgetProvider_4x3.class, WidgetProvider_5x1.class, WidgetProvider_5x2.class,
            WidgetProvider_5x3.class, WidgetProvider_4x4.class, WidgetProvider_5x4.class, WidgetTransparentProvider_4x1.class,
            WidgetTransparentProvider_4x2.class, WidgetTransparentProvider_4x3.class, WidgetTransparentProvider_4x4.class,
            WidgetTransparentProvider_5x1.class, WidgetTransparentProvider_5x2.class, WidgetTransparentProvider_5x3.class,
            WidgetTransparentProvider_5x4.class);

    private final Application app = RuntimeEnvironment.getApplication();
    // The shadow creates widgets and keeps the view inflated for each id.
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final Address paris = TestSupport.place("Paris", "France", 48.85, 2.35);
    // Far enough west that a device in the far east of the Pacific is a day ahead of it.
    private final Address honolulu = TestSupport.place("Honolulu", "United States", 21.31, -157.86);

    @Before
    public void setUp() {
        // On a device an explicit broadcast reaches only its component; Robolectric also hands it to
        // every receiver whose filter has the action, which would let each provider draw every widget.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            // Each provider is re-registered with an empty filter, so only broadcasts aimed at its
            // class reach it.
            if (receiver.broadcastReceiver instanceof AppWidgetProvider) {
                app.unregisterReceiver(receiver.broadcastReceiver);
                app.registerReceiver(receiver.broadcastReceiver, new IntentFilter());
            }
        }
        JobHost.reset();
        // Fahrenheit is on, so shown temperatures equal the cached values rounded, as `degrees`
        // computes them.
        Preferences.getInstance().putBoolean("KEY_FAHRENHEIT_TEMPERATURE", true);
        // Paris is added first and Honolulu second; "next" moves from the first place to the
        // second.
        AddressStore.addAddress(app, paris);
        AddressStore.addAddress(app, honolulu);
    }

    /** The stand-in server's forecast for the place, cached as the app caches it. */
    private WeatherEntity cache(Address place, long updated) throws Exception {
        // A one-element array carries the response body out of the lambda.
        String[] body = new String[1];
        // The request runs on a thread of its own, and `join` waits for it, so the forecast is
        // cached before `cache` returns.
        Thread fetch = new Thread(() -> {
            try {
                body[0] = new HttpHelper().get(UrlBuilder.buildForecastUrl(place.getGeometry().getLocation().getLat(),
                        place.getGeometry().getLocation().getLng(), 0));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        fetch.start();
        fetch.join();
        WeatherEntity weather = WeatherUtils.parseWeatherEntity(body[0]);
        // The update time decides freshness: current time counts as fresh, while `refreshRules`
        // shows that half an hour old is still drawn but refreshed.
        weather.setUpdatedTime(updated);
        AddressKeyHelper.getInstance().saveWeather(app, AddressKeyHelper.getAddressKey(place), weather);
        return weather;
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private void click(int widgetId, int viewId) {
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        // Lets the click's broadcast and the redraw it causes finish.
        TestSupport.settle(100);
    }

    private static String degrees(WeatherEntity weather) {
        return String.valueOf(Math.round(weather.getCurrently().getTemperature()));
    }

    @Test
    public void createdWidgetShowsItsPlaceFromTheCache() throws Exception {
        WeatherEntity weather = cache(paris, System.currentTimeMillis());

        // Creating the widget sends it an update, and the provider draws from the cache.
        int id = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);

        assertEquals("Paris", text(id, R.id.tv_widget_address_name));
        assertEquals(degrees(weather), text(id, R.id.tv_widget_temperature));
        assertEquals("F", text(id, R.id.tv_widget_temp_unit));
        // The cache is fresh, so no refresh job is queued.
        assertEquals(Collections.emptyList(), JobHost.pending());

        // Tapping the widget body opens `SettingActivity` with the place's name as an extra.
        click(id, R.id.rl_widget);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("Paris", settings.getStringExtra("KEY_LOCATION_WIDGET"));
    }

    @Test
    public void nextMovesTheWidgetToTheSecondPlaceAndADeletedPlaceToTheFirst() throws Exception {
        cache(paris, System.currentTimeMillis());
        WeatherEntity weather = cache(honolulu, System.currentTimeMillis());
        int id = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        // a device a whole day ahead of Honolulu
        TimeZone device = TimeZone.getDefault();
        // Kiritimati is UTC+14 and Honolulu is UTC−10, 24 hours apart, so the widget's weekday
        // must come from the place's zone. The `finally` restores the default zone for the other
        // tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        try {
            click(id, R.id.iv_next_widget);
        } finally {
            TimeZone.setDefault(device);
        }

        assertEquals("Honolulu", text(id, R.id.tv_widget_address_name));
        assertEquals(degrees(weather), text(id, R.id.tv_widget_temperature));
        SimpleDateFormat weekday = new SimpleDateFormat("EEE, ", Locale.getDefault());
        weekday.setTimeZone(TimeZone.getTimeZone("Pacific/Honolulu"));
        assertTrue(text(id, R.id.tv_widget_date).startsWith(weekday.format(System.currentTimeMillis())));

        // its place deleted, the widget moves to the first place
        AddressStore.removeAddress(app, "Honolulu");
        WeatherUtils.updateAllWidgets(app);
        TestSupport.settle(100);
        assertEquals("Paris", text(id, R.id.tv_widget_address_name));
    }

    @Test
    public void hourlyListRowsShowTheForecastHoursAndATapTurnsThePage() throws Exception {
        WeatherEntity weather = cache(paris, System.currentTimeMillis());
        int id = widgets.createWidget(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        // the host binds the list to the RemoteViewsService the provider named for it
        Intent bind = new Intent(app, WidgetHourlyService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetHourlyService.class, bind)
                .create().get().onGetViewFactory(bind);
        // The host's order of calls: `onCreate`, then `onDataSetChanged`, which loads the rows.
        factory.onCreate();
        factory.onDataSetChanged();

        SimpleDateFormat hour = new SimpleDateFormat("HH:mm", Locale.getDefault());
        hour.setTimeZone(TimeZone.getTimeZone(weather.getTimezone()));
        List<String> upcoming = new ArrayList<>();
        for (DataHour data : weather.getHourly().getData()) {
            // Hour times are in seconds. Hours starting later than one hour before now are kept,
            // which includes the current hour; at 10:20, for example, the 10:00 row is kept and
            // 09:00 is not.
            if (data.getTime() > System.currentTimeMillis() / 1000 - 3600) {
                upcoming.add(hour.format(data.getTime() * 1000L));
            }
        }
        // The first page shows six rows.
        assertEquals(upcoming.subList(0, 6), rows(factory));

        // the host shows the rows in the widget's list; a tap sends the list's template with the row's fill-in
        GridView list = widgets.getViewFor(id).findViewById(R.id.widget_hourly_list);
        // The adapter plays the host's part, building each grid child from the factory's row.
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return factory.getCount();
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // applied as the host applies a collection item (RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD)
                RemoteViews item = factory.getViewAt(position);
                ReflectionHelpers.callInstanceMethod(item, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 2));
                FrameLayout row = new FrameLayout(app);
                row.addView(item.apply(app, row));
                return row;
            }
        });
        // Measuring and laying out at 800 by 800 gives the grid child views, so child 0 exists for
        // the item click.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        // Tapping the first row sends its fill-in with the list's template; the provider then
        // turns the page.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestSupport.settle(100);

        // Reloaded after the page turn, the factory shows hours 6 to 11.
        factory.onDataSetChanged();
        assertEquals(upcoming.subList(6, 12), rows(factory));
    }

    private List<String> rows(RemoteViewsService.RemoteViewsFactory factory) {
        List<String> times = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews row = factory.getViewAt(i);
            // Each row is inflated and its time label read.
            times.add(((TextView) row.apply(app, new FrameLayout(app)).findViewById(R.id.tv_widget_item_time)).getText().toString());
        }
        return times;
    }

    @Test
    public void everyProviderDrawsTheCurrentPlaceAndFollowsTheUnitSetting() throws Exception {
        Address here = TestSupport.place("Lyon", "France", 45.76, 4.84);
        here.isCurrentAddress = true;
        // Lyon is saved as the current address, and current location is turned on below, so every
        // provider draws Lyon.
        AddressStore.saveObject(here, "KEY_OBJECT_ADDRESS", app);
        Preferences.getInstance().putBoolean("KEY_CURRENT_LOCATION", true);
        WeatherEntity weather = cache(here, System.currentTimeMillis());
        List<Integer> ids = new ArrayList<>();
        for (Class<? extends AppWidgetProvider> provider : PROVIDERS) {
            // Each provider replaces this empty layout with its own on the first update.
            ids.add(widgets.createWidget(provider, R.layout.view_widget_empty));
        }

        Preferences.getInstance().putBoolean("KEY_FAHRENHEIT_TEMPERATURE", false);
        // Switches to Celsius and redraws every widget.
        WeatherUtils.updateAllWidgets(app);
        TestSupport.settle(100);

        // The Fahrenheit value is rounded first, then converted and rounded again; 50.4, for
        // example, gives 50, then 10.0, then "10".
        String celsius = String.valueOf(Math.round((Math.round(weather.getCurrently().getTemperature()) - 32) * 5 / 9.0));
        for (int id : ids) {
            View widget = widgets.getViewFor(id);
            // Layouts without `tv_widget_temperature` carry the name and temperature in
            // `tv_address_name` and `tv_temp`.
            boolean plain = widget.findViewById(R.id.tv_widget_temperature) != null;
            assertEquals("Lyon", text(id, plain ? R.id.tv_widget_address_name : R.id.tv_address_name));
            assertEquals(celsius, text(id, plain ? R.id.tv_widget_temperature : R.id.tv_temp));
        }
    }

    @Test
    public void aRefreshTapOnlyTurnsOnTheSpinnerOfEveryProvider() throws Exception {
        cache(paris, System.currentTimeMillis());
        // a host that builds the widget anew from each full update, as after a launcher restart
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        for (Class<? extends AppWidgetProvider> provider : PROVIDERS) {
            int id = widgets.createWidget(provider, R.layout.view_widget_empty);
            int name = widgets.getViewFor(id).findViewById(R.id.tv_widget_address_name) != null ? R.id.tv_widget_address_name : R.id.tv_address_name;
            click(id, R.id.iv_refresh_widget);
            // The provider's name is the failure message, so a failure names the widget that
            // broke.
            assertEquals(provider.getSimpleName(), "Paris", text(id, name));
            assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        }
    }

    @Test
    public void aOneRowWidgetWithoutAPlaceKeepsItsOneRowLayout() {
        // With both stored places removed, the widget has no place to show.
        AddressStore.removeAddress(app, "Paris");
        AddressStore.removeAddress(app, "Honolulu");
        int id = widgets.createWidget(WidgetTransparentProvider_5x1.class, R.layout.view_widget_empty);
        assertEquals(app.getString(R.string.lbl_location_not_found), text(id, R.id.tv_address_name));
        // The absent humidity view shows the one-row layout was kept.
        assertNull(widgets.getViewFor(id).findViewById(R.id.tv_humidity));
    }

    @Test
    public void layoutFollowsTheStoredHeight() throws Exception {
        WeatherEntity weather = cache(paris, System.currentTimeMillis());
        int id = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        // At the default size the layout has no max and min values.
        assertEquals("", text(id, R.id.tv_widget_temperature_max));

        // the launcher reports the widget's new size; two rows of 200 dp take the layout with today's max and min
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 320);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 200);
        // The explicit class sends the broadcast only to `WidgetProvider_4x2`, as `setUp`
        // arranged.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(app, WidgetProvider_4x2.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, size));
        TestSupport.settle(100);

        assertEquals(String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())),
                text(id, R.id.tv_widget_temperature_max));
        assertEquals(String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())),
                text(id, R.id.tv_widget_temperature_min));
    }

    @Test
    public void widgetServiceRefreshesQueuedPlacesInTurnEachUntilItIsShown() throws Exception {
        // as the system runs queued work: one service, its items in turn on a worker thread
        WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
        Thread work = new Thread(() -> {
            for (String place : Arrays.asList("Paris", "Honolulu")) {
                service.onHandleWork(new Intent().putExtra("com.torvinix.weather.v2WIDGET_REFRESH", "").putExtra("ADDRESS_ID", place));
            }
        });
        work.start();
        TestSupport.await(() -> AddressKeyHelper.getInstance().getWeather(app, "Paris") != null);
        // the redraw comes a second after the answer, and the item lasts till then
        assertTrue(work.isAlive());
        // Advancing the main looper by a second lets the first item finish and the next one start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.await(() -> AddressKeyHelper.getInstance().getWeather(app, "Honolulu") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The timeout keeps a stuck item from hanging the test; the assertion below then fails
        // instead.
        work.join(5000);
        assertFalse(work.isAlive());
        // Each cached latitude matches its place, showing each item fetched its own forecast.
        assertEquals(48.85, Double.parseDouble(AddressKeyHelper.getInstance().getWeather(app, "Paris").getLatitude()), 0.01);
        assertEquals(21.31, Double.parseDouble(AddressKeyHelper.getInstance().getWeather(app, "Honolulu").getLatitude()), 0.01);

        // an IP location answer that cannot be read leaves the current place to the location search
        service.onResponse(RequestType.CURRENT_LOCATION_IP, "{\"country_code\"", "");
    }

    @Test
    public void refreshRules() throws Exception {
        // nothing cached: the widget waits for WidgetService, which fetches the place's weather and redraws it
        int id = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        // With nothing cached the widget shows "--" and a spinner, and queues one `WidgetService`
        // job.
        assertEquals("--", text(id, R.id.tv_widget_temperature));
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        assertEquals(Collections.singletonList(WidgetService.class.getName()), JobHost.pending());
        // Runs the queued job, which fetches and caches Paris.
        JobHost.run();
        TestSupport.await(() -> AddressKeyHelper.getInstance().getWeather(app, "Paris") != null);
        // The redraw comes a second after the answer; after it the spinner is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WeatherEntity weather = AddressKeyHelper.getInstance().getWeather(app, "Paris");
        assertEquals(degrees(weather), text(id, R.id.tv_widget_temperature));
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility());

        // a cache of half an hour is still shown, and refreshed
        weather.setUpdatedTime(System.currentTimeMillis() - 30 * 60 * 1000);
        AddressKeyHelper.getInstance().saveWeather(app, "Paris", weather);
        WeatherUtils.updateAllWidgets(app);
        TestSupport.settle(100);
        assertEquals(degrees(weather), text(id, R.id.tv_widget_temperature));
        assertEquals(Collections.singletonList(WidgetService.class.getName()), JobHost.pending());
        JobHost.run();
        // Waits until the cache holds an update newer than the backdated one.
        TestSupport.await(() -> AddressKeyHelper.getInstance().getWeather(app, "Paris").getUpdatedTime() > weather.getUpdatedTime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // a refresh tap shows the spinner until WidgetService has looked again (a fresh cache is only redrawn)
        click(id, R.id.iv_refresh_widget);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        assertEquals(Collections.singletonList(WidgetService.class.getName()), JobHost.pending());
        JobHost.run();
        // Three seconds cover the delayed redraw that hides the spinner again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility());

        // without a network a refresh tap only says so
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With the network gone, the tap shows a toast, queues nothing and leaves the refresh
        // button in place.
        click(id, R.id.iv_refresh_widget);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.abc_network_not_available), toast.getText().toString());
        assertEquals(Collections.emptyList(), JobHost.pending());
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget).getVisibility());
    }
}
