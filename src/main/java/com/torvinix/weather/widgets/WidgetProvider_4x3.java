/*
 * Renders a 4x3 home-screen weather widget that shows today's high and low and hourly and daily
 * forecast lists alongside current conditions. renderWidget resolves the address stored for the
 * widget id, loads cached weather through widgetNavigator, fills the header, and binds the lists
 * and the templates for their item taps. It requests a refresh when data is missing or older than
 * 30 minutes and the device is online. When no address exists it shows a separate empty layout.
 * updateWidget only toggles the refresh icon and its animation through a partial update, leaving
 * everything else drawn by renderWidget unchanged.
 */
package com.torvinix.weather.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.blankj.utilcode.util.NetworkUtils;
import com.torvinix.weather.activities.SettingActivity;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.R;
import com.torvinix.weather.widgets.base.BaseAppWidget;

import java.util.TimeZone;

import unnamed.BackgroundResolver;
import unnamed.AddressKeyHelper;
import unnamed.ErrorLogger;
import unnamed.TimeFormatter;
import unnamed.WeatherDataSource;
import unnamed.WeatherUtils;
import unnamed.WidgetPrefs;

public class WidgetProvider_4x3 extends BaseAppWidget {
    @Override
    public Class<?> getProviderClass() {
        return WidgetProvider_4x3.class;
    }

    /**
     * Checks run in this order and the first that returns true picks the layout; when none match,
     * the default 4x3 layout is used.
     */
    public int getLayoutId(Context context) {
        if (isRoomyLayout(context))
            return R.layout.view_widget_4x3_note8;
        if (isStandardLayout(context))
            return R.layout.view_widget_4x3_s8;
        if (isCompactLayout(context))
            return R.layout.view_widget_4x3_hl;
        return R.layout.view_widget_4x3;
    }

    @Override
    public int getRowCount() {
        return 3;
    }

    @Override
    public void updateWidget(Context context, int appWidgetId) {
        // Uses the same layout as renderWidget so both refresh view ids exist in the shown widget.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (WidgetPrefs.isRefreshing(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The partial update merges only the visibility changes, keeping texts, lists and intents
        // from the last full render.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    @Override
    public void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Created lazily on the first render and reused afterwards by this instance.
        if (widgetNavigator == null) widgetNavigator = new WeatherDataSource();
        // A null address sends the render to the empty layout.
        Address address = widgetNavigator.getAddress(
                context,
                WidgetPrefs.getAddressKey(context, appWidgetId),
                appWidgetId
        );

        RemoteViews views;
        if (address == null) {
            views = buildEmptyViews(context, appWidgetId);
        } else {

            // Used below to check WidgetPrefs.pendingAddresses before sending another request.
            String addressKey = AddressKeyHelper.getAddressKey(address);
            WeatherEntity weather = widgetNavigator.loadWeather(context, address);

            boolean needsRefresh = false;

            views = new RemoteViews(context.getPackageName(), getLayoutId(context));
            // Device time is written first as a fallback and is overwritten with the location's
            // time when weather exists.
            views.setTextViewText(R.id.tv_widget_hour, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "a"));
            }
            // The AM/PM marker stays empty on the 24-hour clock until the weather branch sets it.
            if (!timeFormat.equals("12h")) views.setTextViewText(R.id.tv_widget_hour_type, "");
            views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
            views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            // Fixed default background until the weather icon picks one; the 4x2 widget resolves
            // it from an empty condition instead.
            views.setImageViewResource(R.id.iv_default_background_widget, R.drawable.partly_cloudy_day_widget_bg);

            if (weather != null) {
                int currentGMTOffset = 0;
                try {
                    // Hours to milliseconds, e.g. "-3" gives -10,800,000. No DST or device-zone
                    // adjustment is made, so the parsed value is used as is; a parse failure is
                    // logged and leaves 0.
                    currentGMTOffset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                // Date and time now follow the location's zone.
                views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weather.getTimezone()));
                views.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(currentGMTOffset, "HH:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, "");
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(currentGMTOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type, TimeFormatter.formatTime(currentGMTOffset, "a"));
                }
                views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                views.setTextViewText(R.id.tv_widget_summary, WeatherUtils.getLocalizedSummary(weather.getCurrently().getSummary(), context));
                // The icon is chosen from both the summary text and the icon code.
                views.setImageViewResource(R.id.iv_widget_summary, getSummaryIconRes(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));
                views.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getBackgroundRes(weather.getCurrently().getIcon()));

                if (temperatureUnit.equals("C")) {
                    // High and low are shown in every layout here, read from the first daily
                    // entry; each is rounded to whole Fahrenheit before conversion and again
                    // after, e.g. 71.6 is converted as 72.
                    views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round((weather.getDaily().getData().get(0).getTemperatureMax())))))); // today's temperature
                    views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round((weather.getDaily().getData().get(0).getTemperatureMin())))))); // today's temperature
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round((weather.getCurrently().getTemperature()))))));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "C");
                } else {
                    // Fahrenheit values are only rounded, e.g. 71.6 shows as 72.
                    views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round((weather.getDaily().getData().get(0).getTemperatureMax())))); // today's temperature
                    views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round((weather.getDaily().getData().get(0).getTemperatureMin())))); // today's temperature
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weather.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "F");
                }
                // Clears any bitmap on this background view.
                views.setImageViewBitmap(R.id.iv_background_widget, null);
                StringBuilder rainData = new StringBuilder();
                // Produces text of the form "(label) 50%": the precipitation label in parentheses,
                // a space, then a whole percent.
                rainData.append("(").append(WeatherUtils.getPrecipitationLabel(context, weather.getCurrently().getPrecipType())).append(")");
                try {
                    // "0.5" gives 50, decimals are dropped by the int cast, and a null probability
                    // is read as "0".
                    rainData.append(" ").append((int) (100 * Float.parseFloat(weather.getCurrently().getPrecipProbability() == null ? "0" : weather.getCurrently().getPrecipProbability())));
                } catch (NumberFormatException ignore) {
                    // Only NumberFormatException is caught; non-numeric text shows as 0%.
                    rainData.append(" ").append(0);
                }

                rainData.append("%");
                views.setTextViewText(R.id.tv_widget_chance_of_rain, rainData.toString());
                // Humidity fraction to percent, e.g. 0.64 shows as 64%.
                views.setTextViewText(R.id.tv_widget_humidity, String.valueOf(Math.round(weather.getCurrently().getHumidity() * 100.0)) + "%");


                // Refresh data older than 30 minutes when online
                long updatedTime = weather.getUpdatedTime();
                // 1000 × 60 × 30 = 1,800,000 ms; the stale data is still drawn, and needsRefresh
                // stays false in this branch.
                if ((System.currentTimeMillis() - updatedTime) >= (1000L * 60 * 30) && NetworkUtils.isConnected())
                    requestRefresh(context, address);

                // The hourly and daily lists are bound only when weather is present.
                bindListViews(context, views, appWidgetId);
                // Runs in both branches, so the lists are reloaded whether or not weather was
                // found.
                WeatherUtils.refreshWidgetLists(context, appWidgetId);
            } else {
                // No request is made when this address key is already in pendingAddresses or when
                // NetworkUtils.isConnected() is false. Only a new request sets needsRefresh.
                if (WidgetPrefs.pendingAddresses.contains(addressKey) || !NetworkUtils.isConnected()) {
                } else {
                    // Set only when a request is sent here, forcing the refresh animation on
                    // below.
                    needsRefresh = true;
                    requestRefresh(context, address);
                }
                // Placeholders replace the fallback header texts set above.
                views.setTextViewText(R.id.tv_widget_address_name, "--");
                views.setTextViewText(R.id.tv_widget_summary, "--");
                views.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getIconMinByCondition(""));
                views.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getBackgroundRes(""));
                // The temperature is left blank here, while the 4x2 widget shows "--".
                views.setTextViewText(R.id.tv_widget_temperature, "");
                views.setTextViewText(R.id.tv_widget_temp_unit, "");
                WeatherUtils.refreshWidgetLists(context, appWidgetId);
            }

            PendingIntent nextPIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_NEXT");
            PendingIntent preIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_PREVIOUS");
            PendingIntent refreshIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_REFRESH");
            // The hourly and daily intents serve as templates: setPendingIntentTemplate pairs each
            // with the fill-in intent of a list item, so one template covers every row of its
            // list.
            PendingIntent forecastIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_HOURLY_NEXT");
            PendingIntent dayForecastIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_DAILY_NEXT");
            views.setOnClickPendingIntent(R.id.iv_next_widget, nextPIntent);
            views.setOnClickPendingIntent(R.id.iv_previous_widget, preIntent);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
            views.setPendingIntentTemplate(R.id.widget_hourly_list, forecastIntent);
            views.setPendingIntentTemplate(R.id.widget_daily_list, dayForecastIntent);
            // The animated icon gets a fixed id 11 and the action "fake" instead of the refresh
            // action.
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            // With zero or one saved address, switching is not possible, so both arrows are
            // hidden.
            if (addressCount <= 1) {
                views.setViewVisibility(R.id.iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            // Same toggle as updateWidget, needed because the full update below replaces the whole
            // view tree.
            if (WidgetPrefs.isRefreshing(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // Comes after the isRefreshing check so a request sent in this render wins over a
            // not-refreshing state.
            if (needsRefresh) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent initWidget = new Intent(context, SettingActivity.class);
            // Using the widget id as action keeps each widget's PendingIntent distinct despite
            // request code 0 and FLAG_UPDATE_CURRENT.
            initWidget.setAction(String.valueOf(appWidgetId));
            // Sends the shown address name; the empty layout sends the widget id instead.
            initWidget.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // NEW_TASK allows starting from a non-activity context, and with CLEAR_TASK any
            // existing task is cleared first.
            initWidget.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingInit = PendingIntent.getActivity(context, 0, initWidget, PendingIntent.FLAG_UPDATE_CURRENT);
            // The tap target is ll_widget in this layout, unlike rl_widget in the 4x2 widget.
            views.setOnClickPendingIntent(R.id.ll_widget, pendingInit);
        }
        // Full update with either the filled or the empty views.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        // A separate empty layout with its own view ids, so only day, time, background and tap
        // target are set.
        RemoteViews emptyViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        // Short weekday, a comma, then the app's date pattern.
        emptyViews.setTextViewText(R.id.tv_day_widget_empty, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(),
                "EEE, " + WeatherUtils.getDateFormatPattern(context)));
        emptyViews.setImageViewResource(R.id.iv_background_widget_empty, R.drawable.partly_cloudy_day_widget_bg);
        // Only "12h" gives "hh:mm a" with the marker inline; any other value gives "HH:mm".
        if (timeFormat.equals("12h"))
            emptyViews.setTextViewText(R.id.tv_time_widget_empty, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm a"));
        else
            emptyViews.setTextViewText(R.id.tv_time_widget_empty, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm"));
        Intent initWidget = new Intent(context, SettingActivity.class);
        initWidget.setAction(String.valueOf(appWidgetId));
        // Carries the widget id so SettingActivity receives which widget opened it.
        initWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        initWidget.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingInit = PendingIntent.getActivity(context, 0, initWidget, PendingIntent.FLAG_UPDATE_CURRENT);
        // The whole empty layout root is the tap target.
        emptyViews.setOnClickPendingIntent(R.id.ll_widget_empty, pendingInit);
        return emptyViews;
    }
}
