/*
 * Draws a two-row weather widget showing humidity, UV index, wind, precipitation chance and
 * sunrise and sunset times beside temperature and summary. renderWidget resolves the widget's
 * address through its WidgetPrefs key and widgetNavigator, then fills views from cached weather or
 * dashes. It starts a fetch when data is missing or older than 30 minutes, wires the tap targets
 * and replaces the whole widget with updateAppWidget. updateWidget touches only the refresh icons
 * through a partial update, and both methods read the refresh flag WidgetPrefs keeps per widget
 * id. An address that cannot be resolved gets the placeholder from buildPlaceholderViews.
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
import com.torvinix.weather.models.weather.DataDay;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.R;
import com.torvinix.weather.widgets.base.BaseAppWidget;

import java.util.Calendar;
import java.util.TimeZone;

import unnamed.TimeFormatter;
import unnamed.WeatherUtils;
import unnamed.BackgroundResolver;
import unnamed.WidgetPrefs;
import unnamed.WeatherDataSource;
import unnamed.AddressKeyHelper;
import unnamed.ErrorLogger;

public class WidgetProvider_5x2 extends BaseAppWidget {
    /**
     * Only the two refresh icons change; partiallyUpdateAppWidget merges them into the current
     * widget, and getLayoutId is reused so the layout matches the last full render.
     */
    @Override
    public void updateWidget(Context context, int widgetId) {
        // toggle the refresh icon and its animation
        RemoteViews rvRefresh = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (WidgetPrefs.isRefreshing(widgetId)) {
            rvRefresh.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            rvRefresh.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            rvRefresh.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            rvRefresh.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, rvRefresh);
    }

    /**
     * Each call rebuilds the whole widget and ends in one updateAppWidget that replaces it, so
     * each path sets every view it means to show.
     */
    @Override
    public void renderWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // resolve the address shown by this widget
        if (widgetNavigator == null) {
            widgetNavigator = new WeatherDataSource();
        }
        String keyLocation = WidgetPrefs.getAddressKey(context, widgetId);
        // Null when no saved address matches the key stored for this widget; that case gets the
        // placeholder.
        Address address = widgetNavigator.getAddress(context, keyLocation, widgetId);
        RemoteViews rvWidget;
        // show placeholder views if the address has been deleted
        if (address == null) {
            rvWidget = buildPlaceholderViews(context, widgetId);
        } else {
            // Set only when this render starts a fetch for missing weather; it later forces the
            // animated refresh icon.
            boolean refreshRequested = false;
            // Pending fetches are tracked by this key, so the check below avoids a second request
            // for the same address.
            String addressKey = AddressKeyHelper.getAddressKey(address);
            WeatherEntity weatherModel = widgetNavigator.loadWeather(context, address);

            rvWidget = new RemoteViews(context.getPackageName(), getLayoutId(context));
            // Device time is the default; with weather data the clock is rewritten below in the
            // location's time.
            rvWidget.setTextViewText(R.id.tv_widget_hour, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm"));
            rvWidget.setTextViewText(R.id.tv_widget_hour_type, "");

            // 12-hour mode splits the digits and the AM/PM marker into two views; 24-hour mode
            // blanks the marker.
            if (timeFormat.equals("12h")) {
                rvWidget.setTextViewText(R.id.tv_widget_hour, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm"));
                rvWidget.setTextViewText(R.id.tv_widget_hour_type, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "a"));
            }

            rvWidget.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
            rvWidget.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            rvWidget.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getBackgroundRes((""))); // default resource

            if (weatherModel != null) {
                // The first daily entry supplies sunrise, sunset and the max and min temperatures,
                // so the daily list must be non-empty whenever weather exists.
                DataDay dataDaily = weatherModel.getDaily().getData().get(0);

                // UTC offset of the location in milliseconds, following its current daylight saving state
                int locationOffset = 0;
                try {
                    // The offset arrives in hours ("-4" → -4 × 3,600,000 = -14,400,000 ms). It is
                    // then replaced by the device zone's offset for the current-location entry, or
                    // the named forecast zone's otherwise, with DST included while in effect. On
                    // any exception the value keeps its last assignment, which is 0 if the parse
                    // failed.
                    locationOffset = (int) (Float.parseFloat(weatherModel.getOffset()) * 60 * 60 * 1000);

                    if (address.isCurrentAddress) {
                        int timeZoneMs = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            timeZoneMs += TimeZone.getDefault().getDSTSavings();
                        }
                        if (locationOffset != timeZoneMs) {
                            locationOffset = timeZoneMs;
                        }
                    } else {
                        // An unknown id makes TimeZone.getTimeZone return GMT, so the offset
                        // becomes 0 rather than throwing.
                        TimeZone targetTimezone = TimeZone.getTimeZone(weatherModel.getTimezone());
                        int timezoneMs = targetTimezone.getRawOffset();
                        if (targetTimezone.inDaylightTime(Calendar.getInstance().getTime())) {
                            timezoneMs += targetTimezone.getDSTSavings();
                        }
                        if (locationOffset != timezoneMs) {
                            locationOffset = timezoneMs;
                        }
                    }

                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                rvWidget.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weatherModel.getTimezone()));
                // Humidity is a fraction: 0.634 × 100 = 63.4, rounded to 63 and shown as "63%".
                rvWidget.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherModel.getCurrently().getHumidity() * 100.0)) + "%");
                rvWidget.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexLabel(context, weatherModel.getCurrently().getUvIndex()));

                rvWidget.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                rvWidget.setTextViewText(R.id.tv_widget_summary, WeatherUtils.getLocalizedSummary(weatherModel.getCurrently().getSummary(), context));
                rvWidget.setImageViewResource(R.id.iv_widget_summary, getSummaryIconRes(weatherModel.getCurrently().getSummary(), weatherModel.getCurrently().getIcon()));
                rvWidget.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getBackgroundRes((weatherModel.getCurrently().getIcon())));

                if (timeFormat.equals("12h")) {
                    // Sunrise and sunset are treated as epoch seconds; multiplying by 1000L keeps
                    // the product in long arithmetic, since 1,700,000,000 s becomes 1.7 × 10^12
                    // ms, far beyond the int range. Both use the same locationOffset as the clock.
                    rvWidget.setTextViewText(R.id.tv_sunrise, TimeFormatter.formatTime(dataDaily.getSunriseTime() * 1000L, locationOffset, "hh:mm a"));
                    rvWidget.setTextViewText(R.id.tv_sunset, TimeFormatter.formatTime(dataDaily.getSunsetTime() * 1000L, locationOffset, "hh:mm a"));

                    rvWidget.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(locationOffset, "hh:mm"));
                    rvWidget.setTextViewText(R.id.tv_widget_hour_type, TimeFormatter.formatTime(locationOffset, "a"));
                } else {
                    rvWidget.setTextViewText(R.id.tv_sunrise, TimeFormatter.formatTime(dataDaily.getSunriseTime() * 1000L, locationOffset, "HH:mm"));
                    rvWidget.setTextViewText(R.id.tv_sunset, TimeFormatter.formatTime(dataDaily.getSunsetTime() * 1000L, locationOffset, "HH:mm"));

                    rvWidget.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(locationOffset, "HH:mm"));
                    rvWidget.setTextViewText(R.id.tv_widget_hour_type, "");
                }

                // Units other than "C" display the source values as Fahrenheit. For C each value
                // is rounded to whole degrees, converted and rounded again, so the Celsius maximum
                // derives from the rounded Fahrenheit maximum.
                if (temperatureUnit.equals("C")) {
                    rvWidget.setTextViewText(R.id.tv_widget_temperature, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherModel.getCurrently().getTemperature()))));
                    rvWidget.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    rvWidget.setTextViewText(R.id.tv_temp_max, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherModel.getDaily().getData().get(0).getTemperatureMax()))));
                    rvWidget.setTextViewText(R.id.tv_temp_min, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherModel.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    rvWidget.setTextViewText(R.id.tv_widget_temperature, "" + Math.round(weatherModel.getCurrently().getTemperature()));
                    rvWidget.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    rvWidget.setTextViewText(R.id.tv_temp_max, "" + Math.round(Math.round(weatherModel.getDaily().getData().get(0).getTemperatureMax())));
                    rvWidget.setTextViewText(R.id.tv_temp_min, "" + Math.round(Math.round(weatherModel.getDaily().getData().get(0).getTemperatureMin())));
                }

                rvWidget.setImageViewBitmap(R.id.iv_background_widget, null);

                // Builds "(label) N%": the label comes from the precipitation type, N from the
                // probability fraction.
                StringBuilder rainProbability = new StringBuilder();
                rainProbability.append("(").append(WeatherUtils.getPrecipitationLabel(context, weatherModel.getCurrently().getPrecipType())).append(")");
                String precipProbability = "0";

                try {
                    // A null probability becomes "0". For 0.5, (int)(0.5 × 100) gives 50, so the
                    // text ends " 50%"; a string that does not parse as a float falls back to "
                    // 0", giving " 0%".
                    precipProbability = String.valueOf(weatherModel.getCurrently().getPrecipProbability() == null ? "0" : weatherModel.getCurrently().getPrecipProbability());
                    rainProbability.append(" ").append((int) (Float.parseFloat(precipProbability) * 100));
                } catch (NumberFormatException e) {
                    rainProbability.append(" 0");
                }

                rainProbability.append("%");
                rvWidget.setTextViewText(R.id.tv_rain_probability, rainProbability.toString());

                rvWidget.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherModel.getCurrently().getWindSpeed()));

                // refresh data older than 30 minutes
                if (System.currentTimeMillis() - weatherModel.getUpdatedTime() >= 30 * 60 * 1000) {
                    // 30 × 60 × 1000 = 1,800,000 ms; data stamped 31 minutes ago (1,860,000 ms)
                    // starts a fetch if a network connection exists, while this render keeps
                    // showing the cached values.
                    if (NetworkUtils.isConnected()) {
                        requestRefresh(context, address);
                    }
                }
            } else {
                // No cached weather: a fetch starts only if none is pending for this address key
                // and the device is online; either way the data views fall back to dashes.
                if (!WidgetPrefs.pendingAddresses.contains(addressKey)) {
                    if (NetworkUtils.isConnected()) {
                        requestRefresh(context, address);
                        refreshRequested = true;
                    }
                }
                rvWidget.setTextViewText(R.id.tv_widget_address_name, "--");
                rvWidget.setTextViewText(R.id.tv_widget_summary, "--");
                rvWidget.setTextViewText(R.id.tv_humidity, "--");
                rvWidget.setTextViewText(R.id.tv_uv_index, "--");
                rvWidget.setTextViewText(R.id.tv_wind, "--");
                rvWidget.setTextViewText(R.id.tv_rain_probability, "--");
                rvWidget.setTextViewText(R.id.tv_temp_max, "--");
                rvWidget.setTextViewText(R.id.tv_temp_min, "--");
                rvWidget.setTextViewText(R.id.tv_sunrise, "--");
                rvWidget.setTextViewText(R.id.tv_sunset, "--");
                rvWidget.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getIconMinByCondition(""));
                rvWidget.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getBackgroundRes((""))); // default resource
                rvWidget.setTextViewText(R.id.tv_widget_temperature, "--");
                rvWidget.setTextViewText(R.id.tv_widget_temp_unit, "");
            }
            // Button PendingIntents come from the inherited createActionIntent, keyed by this
            // widget id and an action string.
            PendingIntent pendingNextIntent = createActionIntent(context, widgetId, "com.torvinix.weather.v2WIDGET_NEXT");
            PendingIntent pendingPreviousIntent = createActionIntent(context, widgetId, "com.torvinix.weather.v2WIDGET_PREVIOUS");
            PendingIntent pendingRefreshIntent = createActionIntent(context, widgetId, "com.torvinix.weather.v2WIDGET_REFRESH");
            rvWidget.setOnClickPendingIntent(R.id.iv_next_widget, pendingNextIntent);
            rvWidget.setOnClickPendingIntent(R.id.iv_previous_widget, pendingPreviousIntent);
            rvWidget.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefreshIntent);
            rvWidget.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
            // Next and previous arrows are shown only when addressCount exceeds 1; otherwise GONE
            // removes them from the layout.
            if (addressCount > 1) {
                rvWidget.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                rvWidget.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            } else {
                rvWidget.setViewVisibility(R.id.iv_next_widget, View.GONE);
                rvWidget.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            }

            if (WidgetPrefs.isRefreshing(widgetId)) {
                rvWidget.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rvWidget.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);

            } else {
                rvWidget.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                rvWidget.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // Runs after the WidgetPrefs check so a fetch started in this render shows the
            // animation even while that flag is clear.
            if (refreshRequested) {
                rvWidget.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rvWidget.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            Intent intent = new Intent(context, SettingActivity.class);
            // PendingIntent matching uses Intent.filterEquals, which compares actions but ignores
            // extras; with request code 0 and FLAG_UPDATE_CURRENT shared by all widgets, a
            // per-widget action keeps each widget's intent and its extra separate.
            intent.setAction(String.valueOf(widgetId));
            intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // NEW_TASK is required when starting an activity from a non-activity context such as
            // this provider; CLEAR_TASK with it clears any existing task that would hold
            // SettingActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            rvWidget.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        }
        appWidgetManager.updateAppWidget(widgetId, rvWidget);
    }

    /**
     * Full view set for a widget whose address no longer resolves: dashes for data, device-local
     * date and time, and a tap opening SettingActivity with the widget id instead of an address
     * name.
     */
    public RemoteViews buildPlaceholderViews(Context context, int widgetId) {
        RemoteViews rvWidget = new RemoteViews(context.getPackageName(), R.layout.view_widget_4x2);
        rvWidget.setTextViewText(R.id.tv_widget_date, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "EEE, " + WeatherUtils.getDateFormatPattern(context)));
        rvWidget.setTextViewText(R.id.tv_widget_hour_type, "");
        rvWidget.setTextViewText(R.id.tv_widget_temp_unit, "");

        rvWidget.setTextViewText(R.id.tv_widget_address_name, "--");
        rvWidget.setTextViewText(R.id.tv_widget_temperature, "--");
        rvWidget.setTextViewText(R.id.tv_widget_summary, "--");
        rvWidget.setImageViewResource(R.id.iv_widget_summary, R.drawable.ic_cloudy_max);

        // The clock is one view here, time and marker together as "hh:mm a", since the marker view
        // was blanked above.
        if (timeFormat.equals("12h")) {
            rvWidget.setTextViewText(R.id.tv_widget_hour, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm a"));
        } else {
            rvWidget.setTextViewText(R.id.tv_widget_hour, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm"));
        }

        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(widgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        rvWidget.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        return rvWidget;
    }

    @Override
    public Class getProviderClass() {
        return WidgetProvider_5x2.class;
    }

    /**
     * Inherited layout checks run in order and the first true one wins; the plain layout is the
     * fallback.
     */
    public int getLayoutId(Context context) {

        if(isRoomyLayout(context)) {
            return R.layout.view_widget_5x2_note8;
        }

        if(isStandardLayout(context)) {
            return R.layout.view_widget_5x2_s8;
        }

        if(isCompactLayout(context)) {
            return R.layout.view_widget_5x2_hl;
        }

        return R.layout.view_widget_5x2;
    }

    @Override
    public int getRowCount() {
        return 2;
    }
}
