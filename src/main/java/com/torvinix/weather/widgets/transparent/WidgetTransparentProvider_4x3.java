/*
 * Draws a 4x3 home-screen weather widget for one widget id, using an address and a cached weather
 * record that both come through the inherited widgetNavigator. renderWidget finds the address and
 * fills every text and icon slot, either from the weather record or with "--" placeholders. It
 * asks for a background refresh when there is no data or the data is 30 minutes old, wires the
 * click pending intents, and pushes one full RemoteViews. updateWidget is the light path: it only
 * swaps the static refresh icon and its animation, following WidgetPrefs.isRefreshing.
 * buildEmptyViews covers an address that does not resolve, and getDeviceLayoutId picks the layout
 * that renderWidget and updateWidget inflate.
 */
package com.torvinix.weather.widgets.transparent;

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

import java.util.Calendar;
import java.util.TimeZone;

import unnamed.TimeFormatter;
import unnamed.WeatherUtils;
import unnamed.WidgetPrefs;
import unnamed.WeatherDataSource;
import unnamed.AddressKeyHelper;
import unnamed.ErrorLogger;

/**
 * temperatureUnit, timeFormat and widgetNavigator are not declared here, so they come from
 * BaseAppWidget; this class only reads them, except that renderWidget creates widgetNavigator on
 * first use.
 */
public class WidgetTransparentProvider_4x3 extends BaseAppWidget {

    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_4x3.class;
    }

    /**
     * Redraws only the refresh control. Exactly one of the static icon and the animation is
     * visible, chosen by WidgetPrefs.isRefreshing for this id.
     */
    @Override
    public void updateWidget(Context context, int widgetId) {
        RemoteViews widgetView = new RemoteViews(
                context.getPackageName(), getDeviceLayoutId(context));
        if (WidgetPrefs.isRefreshing(widgetId)) {
            widgetView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            widgetView.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // partiallyUpdateAppWidget merges these two visibility changes into the views already
        // shown, so the weather values from renderWidget stay on screen; a full update with this
        // nearly empty RemoteViews would reset them to the layout defaults.
        appWidgetManager.partiallyUpdateAppWidget(widgetId, widgetView);
    }

    /**
     * All work edits a local RemoteViews, and the widget changes only at the final updateAppWidget
     * call, so an exception midway leaves the previous content showing.
     */
    @Override
    public void renderWidget(Context context, AppWidgetManager manager, int widgetId) {
        if (widgetNavigator == null) {
            widgetNavigator = new WeatherDataSource();
        }

        // The address key that WidgetPrefs stores for this widget id selects which address is
        // shown.
        Address address = widgetNavigator.getAddress(
                context,
                WidgetPrefs.getAddressKey(context, widgetId),
                widgetId);
        // Without an address there is nothing to load weather for, so the placeholder views
        // replace the whole widget and the method stops here.
        if (address == null) {
            RemoteViews errorView = buildEmptyViews(context, widgetId);
            manager.updateAppWidget(widgetId, errorView);
            return;
        }

        String key = AddressKeyHelper.getAddressKey(address);
        // Null when nothing is stored yet for this address, which selects the placeholder branch
        // below.
        WeatherEntity weatherEntity = widgetNavigator.loadWeather(context, address);
        RemoteViews widgetView = new RemoteViews(
                context.getPackageName(), getDeviceLayoutId(context));

        // Set only when this render itself starts a refresh, so the spinner can show before the
        // refreshing flag turns true.
        boolean needUpdateNow = false;
        widgetView.setTextViewText(R.id.tv_widget_day,
                formatDateLine(context, TimeZone.getDefault().getID()));
        widgetView.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
        if (weatherEntity != null) {
            // Offset in milliseconds for the clock. It stays 0 if the parse below throws, and the
            // error is logged.
            int offset = 0;
            try {
                // The stored offset is in hours and can be fractional: "5.5" gives 5.5 * 3,600,000
                // = 19,800,000 ms.
                offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                // For the device's own location, the device zone's raw offset plus any DST saving
                // in effect now replaces the stored value whenever the two differ. For example, a
                // raw offset of 3,600,000 plus a DST saving of 3,600,000 gives 7,200,000 ms.
                if (address.isCurrentAddress) {
                    int current_offset = TimeZone.getDefault().getRawOffset();
                    if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                        current_offset += TimeZone.getDefault().getDSTSavings();
                    }
                    if (offset != current_offset) {
                        offset = current_offset;
                    }
                } else {
                    // Same raw-plus-DST rule applied to the record's named zone;
                    // TimeZone.getTimeZone returns GMT, offset 0, for an ID it does not know.
                    TimeZone tz = TimeZone.getTimeZone(weatherEntity.getTimezone());
                    int current_offset = tz.getRawOffset();
                    if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                        current_offset += tz.getDSTSavings();
                    }
                    if (offset != current_offset) {
                        offset = current_offset;
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            // Date line in the location's time zone, replacing the device-zone text set above.
            widgetView.setTextViewText(R.id.tv_widget_day,
                    formatDateLine(context, weatherEntity.getTimezone()));
            widgetView.setTextViewText(R.id.tv_summary,
                    WeatherUtils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
            // Humidity is a fraction: 0.63 * 100.0 = 63.0, shown as "63%".
            widgetView.setTextViewText(R.id.tv_humidity,
                    String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
            widgetView.setTextViewText(R.id.tv_uv_index,
                    WeatherUtils.getUvIndexLabel(context, weatherEntity.getCurrently().getUvIndex()));
            widgetView.setImageViewResource(R.id.iv_summary, getSummaryIconRes(
                    weatherEntity.getCurrently().getSummary(),
                    weatherEntity.getCurrently().getIcon()));
            // Needs at least one daily entry with a numeric moon phase; otherwise the exception,
            // thrown outside any try, ends the render before updateAppWidget.
            widgetView.setImageViewResource(R.id.iv_moon_phases,
                    WeatherUtils.getMoonPhaseIcon(Double.parseDouble(
                            weatherEntity.getDaily().getData().get(0).getMoonPhase())));
            // Temperatures are converted only when the unit is exactly "C", and are rounded both
            // before and after the conversion; any other unit shows them as stored.
            if (temperatureUnit.equals("C")) {
                widgetView.setTextViewText(R.id.tv_temp,
                        String.valueOf(
                                Math.round(
                                        WeatherUtils.fahrenheitToCelsius(
                                                Math.round(weatherEntity.getCurrently().getTemperature())))));
                widgetView.setTextViewText(R.id.tv_temp_max,
                        String.valueOf(
                                Math.round(
                                        WeatherUtils.fahrenheitToCelsius(
                                                Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                widgetView.setTextViewText(R.id.tv_temp_min,
                        String.valueOf(
                                Math.round(
                                        WeatherUtils.fahrenheitToCelsius(
                                                Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
            } else {
                widgetView.setTextViewText(R.id.tv_temp,
                        String.valueOf(
                                Math.round(
                                        Math.round(weatherEntity.getCurrently().getTemperature()))));
                widgetView.setTextViewText(R.id.tv_temp_max,
                        String.valueOf(
                                Math.round(
                                        Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                widgetView.setTextViewText(R.id.tv_temp_min,
                        String.valueOf(
                                Math.round(
                                        Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
            }

            // Only "12h" puts the AM/PM marker in its own view; any other format shows 24-hour
            // time and blanks the marker.
            if (timeFormat.equals("12h")) {
                widgetView.setTextViewText(R.id.tv_time,
                        TimeFormatter.formatTime(offset, "hh:mm"));
                widgetView.setTextViewText(R.id.tv_time_type,
                        TimeFormatter.formatTime(offset, "a"));
            } else {
                widgetView.setTextViewText(R.id.tv_time,
                        TimeFormatter.formatTime(offset, "HH:mm"));
                widgetView.setTextViewText(R.id.tv_time_type, "");
            }
            StringBuilder rainProbText = new StringBuilder();
            rainProbText.append("(");
            rainProbText.append(WeatherUtils.getPrecipitationLabel(context, weatherEntity.getCurrently().getPrecipType()));
            rainProbText.append(")");
            try {
                rainProbText.append(" ");
                // The probability is a fraction and the int cast truncates it: "0.257" gives 25.7,
                // shown as 25. A null value counts as "0".
                rainProbText.append((int) (Float.parseFloat(
                        weatherEntity.getCurrently().getPrecipProbability() == null
                                ? "0"
                                : weatherEntity.getCurrently().getPrecipProbability()) * 100));
            } catch (NumberFormatException ex) {
                // The space is already appended, so an unparseable value still reads "(label) 0%".
                rainProbText.append("0");
            }
            rainProbText.append("%");
            widgetView.setTextViewText(R.id.tv_rain_probability, rainProbText.toString());
            widgetView.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

            long updateTime = weatherEntity.getUpdatedTime();
            long diffTime = System.currentTimeMillis() - updateTime;
            // 30 minutes is 1,800,000 ms. Older data asks for a refresh only when
            // NetworkUtils.isConnected() holds, and the old values stay on screen in the meantime.
            long TIME_LIMIT_UPDATE = 30 * 60 * 1000;
            if (diffTime >= TIME_LIMIT_UPDATE && NetworkUtils.isConnected()) {
                requestRefresh(context, address);
            }
            // Lists are bound only when there is data, and the daily list is then told to reload
            // for this widget id.
            bindListViews(context, widgetView, widgetId);
            WeatherUtils.refreshDailyList(context, widgetId);
        } else {
            // Asks only if the address key is not already in pendingAddresses, so repeated renders
            // during one load send a single request.
            if (!WidgetPrefs.pendingAddresses.contains(key) && NetworkUtils.isConnected()) {
                requestRefresh(context, address);
                needUpdateNow = true;
            }

            // set default weather data
            widgetView.setTextViewText(R.id.tv_widget_day,
                    WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "EEEE, MMMM dd"));
            widgetView.setTextViewText(R.id.tv_summary, "--");
            widgetView.setTextViewText(R.id.tv_temp, "--");
            widgetView.setTextViewText(R.id.tv_temp_max, "--");
            widgetView.setTextViewText(R.id.tv_temp_min, "--");
            widgetView.setTextViewText(R.id.tv_wind, "--");
            widgetView.setTextViewText(R.id.tv_rain_probability, "--");
            widgetView.setTextViewText(R.id.tv_humidity, "--");
            widgetView.setTextViewText(R.id.tv_uv_index, "--");
            // The placeholder times come from the device clock, not from a location offset.
            widgetView.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
            if (timeFormat.equals("12h")) {
                widgetView.setTextViewText(R.id.tv_time,
                        WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm"));
                widgetView.setTextViewText(R.id.tv_time_type,
                        WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "a"));
            } else {
                widgetView.setTextViewText(R.id.tv_time,
                        WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm"));
                widgetView.setTextViewText(R.id.tv_time_type, "");
            }
        }

        // setting events
        PendingIntent refreshIntent = createActionIntent(
                context, widgetId, "com.torvinix.weather.v2WIDGET_REFRESH");
        // Templates for list rows: each row's fill-in intent merges into these, so all rows in a
        // list share one action.
        PendingIntent listHourlyIntent = createActionIntent(
                context, widgetId, "com.torvinix.weather.v2WIDGET_HOURLY_NEXT");
        PendingIntent listDailyIntent = createActionIntent(
                context, widgetId, "com.torvinix.weather.v2WIDGET_DAILY_NEXT");

        widgetView.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
        widgetView.setPendingIntentTemplate(R.id.widget_hourly_list, listHourlyIntent);
        widgetView.setPendingIntentTemplate(R.id.widget_daily_list, listDailyIntent);

        // --- Clicks on the refresh animation go to a no-op action ---
        PendingIntent fakeClickEvent = createActionIntent(
                context, 11, "fake");
        widgetView.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, fakeClickEvent);
        // Sets the base visibility from the refreshing flag. The needUpdateNow check must come
        // after it so that it can override.
        if (WidgetPrefs.isRefreshing(widgetId)) {
            widgetView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            widgetView.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        if (needUpdateNow) {
            widgetView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }

        // --- Open settings when the rest of the widget is clicked ---
        Intent launchApp = new Intent(context, SettingActivity.class);
        // Extras do not count when Android matches pending intents. Using the widget id as the
        // action keeps each widget's intent apart; otherwise request code 0 with
        // FLAG_UPDATE_CURRENT would let widgets overwrite each other's address extra.
        launchApp.setAction(String.valueOf(widgetId));
        launchApp.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        launchApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, launchApp, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

        // The only full update in this method.
        manager.updateAppWidget(widgetId, widgetView);
    }

    /**
     * Placeholders for an unresolved address: the location-not-found label, "--" in every value, a
     * default icon, and the device's current date and time.
     */
    public RemoteViews buildEmptyViews(Context context, int widgetId) {
        // Always inflates the 4x2 transparent layout rather than the layout chosen by
        // getDeviceLayoutId.
        RemoteViews errorView = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
        errorView.setTextViewText(R.id.tv_address_name,
                context.getString(R.string.lbl_location_not_found));
        errorView.setTextViewText(R.id.tv_widget_day,
                WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "EEEE, MMMM dd"));
        errorView.setTextViewText(R.id.tv_summary, "--");
        errorView.setTextViewText(R.id.tv_temp, "--");
        errorView.setTextViewText(R.id.tv_temp_max, "--");
        errorView.setTextViewText(R.id.tv_temp_min, "--");
        errorView.setTextViewText(R.id.tv_wind, "--");
        errorView.setTextViewText(R.id.tv_rain_probability, "--");
        errorView.setTextViewText(R.id.tv_humidity, "--");
        errorView.setTextViewText(R.id.tv_uv_index, "--");
        errorView.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        if (timeFormat.equals("12h")) {
            errorView.setTextViewText(R.id.tv_time,
                    WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm"));
            errorView.setTextViewText(R.id.tv_time_type,
                    WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "a"));
        } else {
            errorView.setTextViewText(R.id.tv_time,
                    WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm"));
            errorView.setTextViewText(R.id.tv_time_type, "");
        }

        // --- Open settings when the rest of the widget is clicked ---
        Intent launchApp = new Intent(context, SettingActivity.class);
        launchApp.setAction(String.valueOf(widgetId));
        // With no address to pass, the settings screen gets the widget id in the standard
        // AppWidgetManager extra instead.
        launchApp.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        launchApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, launchApp, PendingIntent.FLAG_UPDATE_CURRENT);
        errorView.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        return errorView;
    }

    /**
     * Checks run in order and the first match wins; when none holds, the generic 4x3 layout is
     * used.
     */
    public int getDeviceLayoutId(Context context) {
        if (isRoomyLayout(context)) {
            return R.layout.view_widget_transparent_4x3_note8;
        } else if (isStandardLayout(context)) {
            return R.layout.view_widget_transparent_4x3_s8;
        } else if (isCompactLayout(context)) {
            return R.layout.view_widget_transparent_4x3_hl;
        } else {
            return R.layout.view_widget_transparent_4x3;
        }
    }

    /**
     * Row count this provider reports to the base class for its size.
     */
    @Override
    public int getRowCount() {
        return 3;
    }

}
