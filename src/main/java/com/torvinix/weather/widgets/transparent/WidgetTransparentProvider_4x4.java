/*
 * Draws a 4x4 home-screen weather widget for one widget id from an address and a cached weather
 * record, both reached through the inherited widgetNavigator. renderWidget resolves the address
 * and fills every field from the record, or with "--" placeholders when there is no record. It
 * requests a refresh when the data is missing or 30 minutes old, attaches the click pending
 * intents, and sends the finished RemoteViews in one call. updateWidget only toggles between the
 * refresh icon and its animation. buildEmptyViews draws the unresolved-address state, and
 * getDeviceLayoutId picks the device-specific layout for the other two paths.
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
 * Reads temperatureUnit, timeFormat and widgetNavigator from BaseAppWidget; apart from creating
 * widgetNavigator when it is null, nothing here sets them.
 */
public class WidgetTransparentProvider_4x4 extends BaseAppWidget {

    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_4x4.class;
    }

    /**
     * Light update that touches only the refresh control: the static icon when
     * WidgetPrefs.isRefreshing is false for this id, the animation when it is true.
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
        // A partial update merges into the views already on screen, so the weather values stay;
        // updateAppWidget with this RemoteViews would reset every other view to the layout
        // defaults.
        appWidgetManager.partiallyUpdateAppWidget(widgetId, widgetView);
    }

    /**
     * Nothing reaches the widget until the updateAppWidget call at the end, so an exception
     * partway through keeps the old content visible.
     */
    @Override
    public void renderWidget(Context context, AppWidgetManager manager, int widgetId) {
        if (widgetNavigator == null) {
            widgetNavigator = new WeatherDataSource();
        }

        // The address comes from the key that WidgetPrefs holds for this widget id.
        Address address = widgetNavigator.getAddress(
                context,
                WidgetPrefs.getAddressKey(context, widgetId),
                widgetId);
        // An unresolved address cannot have weather, so the whole widget shows the placeholder
        // views and rendering ends.
        if (address == null) {
            RemoteViews errorView = buildEmptyViews(context, widgetId);
            manager.updateAppWidget(widgetId, errorView);
            return;
        }

        // Key checked against pendingAddresses when no data is loaded yet.
        String key = AddressKeyHelper.getAddressKey(address);
        // Null until a record exists for this address; the null case takes the placeholder branch.
        WeatherEntity weatherEntity = widgetNavigator.loadWeather(context, address);
        RemoteViews widgetView = new RemoteViews(
                context.getPackageName(), getDeviceLayoutId(context));

        // True only when this render itself calls requestRefresh; it then shows the spinner even
        // before the refreshing flag is set.
        boolean needUpdateNow = false;
        widgetView.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
        widgetView.setTextViewText(R.id.tv_widget_day,
                formatDateLine(context, TimeZone.getDefault().getID()));
        if (weatherEntity != null) {
            // Offset in milliseconds passed to TimeFormatter. If parsing throws, it stays 0 and
            // the error is logged.
            int offset = 0;
            try {
                // Hours to milliseconds: "-3.5" gives -3.5 * 3,600,000 = -12,600,000 ms.
                offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                // For the current location, the device zone's offset at this moment, raw plus DST
                // saving when DST is in effect, overrides the stored offset whenever they differ.
                if (address.isCurrentAddress) {
                    int current_offset = TimeZone.getDefault().getRawOffset();
                    if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                        current_offset += TimeZone.getDefault().getDSTSavings();
                    }
                    if (offset != current_offset) {
                        offset = current_offset;
                    }
                } else {
                    // Other addresses use the record's zone name with the same rule; an unknown ID
                    // gives GMT and offset 0.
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
            // Replaces the device-zone date set above with the date in the location's zone.
            widgetView.setTextViewText(R.id.tv_widget_day,
                    formatDateLine(context, weatherEntity.getTimezone()));
            widgetView.setTextViewText(R.id.tv_summary,
                    WeatherUtils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
            // Fraction to percent: 0.4 * 100.0 = 40.0, shown as "40%".
            widgetView.setTextViewText(R.id.tv_humidity,
                    String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
            widgetView.setTextViewText(R.id.tv_uv_index,
                    WeatherUtils.getUvIndexLabel(context, weatherEntity.getCurrently().getUvIndex()));
            widgetView.setImageViewResource(R.id.iv_summary, getSummaryIconRes(
                    weatherEntity.getCurrently().getSummary(),
                    weatherEntity.getCurrently().getIcon()));
            // Reads daily entry 0; an empty list or a non-numeric moon phase throws outside any
            // try and skips updateAppWidget.
            widgetView.setImageViewResource(R.id.iv_moon_phases,
                    WeatherUtils.getMoonPhaseIcon(Double.parseDouble(
                            weatherEntity.getDaily().getData().get(0).getMoonPhase())));
            // Temperatures are converted only for exactly "C", with rounding before and after the
            // conversion; any other unit shows them as stored.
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

            // Only "12h" shows a 12-hour clock with its AM/PM marker; other formats use 24-hour
            // time and clear the marker.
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
            // Text takes the form "(label) NN%", where the label is the precipitation type from
            // WeatherUtils.
            StringBuilder rainProbText = new StringBuilder();
            rainProbText.append("(");
            rainProbText.append(WeatherUtils.getPrecipitationLabel(context, weatherEntity.getCurrently().getPrecipType()));
            rainProbText.append(")");
            try {
                rainProbText.append(" ");
                // The probability is a fraction, and the int cast drops the decimals: "0.5" gives
                // 50 and "0.257" gives 25. A null value is treated as "0".
                rainProbText.append((int) (Float.parseFloat(
                        weatherEntity.getCurrently().getPrecipProbability() == null
                                ? "0"
                                : weatherEntity.getCurrently().getPrecipProbability()) * 100));
            } catch (NumberFormatException ex) {
                // The space was appended before the parse failed, so the text still ends "(label)
                // 0%".
                rainProbText.append("0");
            }
            rainProbText.append("%");
            widgetView.setTextViewText(R.id.tv_rain_probability, rainProbText.toString());
            widgetView.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

            long updateTime = weatherEntity.getUpdatedTime();
            long diffTime = System.currentTimeMillis() - updateTime;
            // 30 * 60 * 1000 = 1,800,000 ms. Data at least this old asks for a refresh when
            // NetworkUtils.isConnected() holds, but it is still drawn now.
            long TIME_LIMIT_UPDATE = 30 * 60 * 1000;
            if (diffTime >= TIME_LIMIT_UPDATE && NetworkUtils.isConnected()) {
                requestRefresh(context, address);
            }
            // List adapters are bound only with data present, and the daily list then reloads for
            // this id.
            bindListViews(context, widgetView, widgetId);
            WeatherUtils.refreshDailyList(context, widgetId);
        } else {
            // set default weather data
            // Not refresh if refreshing...
            if (!WidgetPrefs.pendingAddresses.contains(key) && NetworkUtils.isConnected()) {
                requestRefresh(context, address);
                needUpdateNow = true;
            }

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
            // The placeholder date and time use the device clock, since no location offset is
            // known.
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
        // List row clicks fill in these templates, so every row in a list sends the same action.
        PendingIntent listHourlyIntent = createActionIntent(
                context, widgetId, "com.torvinix.weather.v2WIDGET_HOURLY_NEXT");
        PendingIntent listDailyIntent = createActionIntent(
                context, widgetId, "com.torvinix.weather.v2WIDGET_DAILY_NEXT");

        // The refresh action carries this widget's id.
        widgetView.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
        widgetView.setPendingIntentTemplate(R.id.widget_hourly_list, listHourlyIntent);
        widgetView.setPendingIntentTemplate(R.id.widget_daily_list, listDailyIntent);

        // --- Clicks on the refresh animation go to a no-op action ---
        PendingIntent fakeClickEvent = createActionIntent(
                context, 11, "fake");
        widgetView.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, fakeClickEvent);
        // Base visibility comes from the refreshing flag; the needUpdateNow block below runs after
        // this so that it can override it.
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
        // Intent matching ignores extras, so the widget id as the action keeps one pending intent
        // per widget under request code 0 and FLAG_UPDATE_CURRENT; without it, widgets would
        // replace each other's address extra.
        launchApp.setAction(String.valueOf(widgetId));
        // The settings screen receives this widget's displayed address.
        launchApp.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        launchApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, launchApp, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

        manager.updateAppWidget(widgetId, widgetView);
    }

    /**
     * Placeholder state for an unresolved address: the not-found label, "--" in every value, a
     * default icon, and the device's current date and time.
     */
    public RemoteViews buildEmptyViews(Context context, int widgetId) {
        // Uses the fixed 4x2 transparent layout, whatever getDeviceLayoutId would return.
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
        // The widget id travels in the standard AppWidgetManager extra, since there is no address
        // to send.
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
     * The first check that holds picks the layout; when none holds, the generic 4x4 layout is
     * used.
     */
    public int getDeviceLayoutId(Context context) {
        if (isRoomyLayout(context)) {
            return R.layout.view_widget_transparent_4x4_note8;
        } else if (isStandardLayout(context)) {
            return R.layout.view_widget_transparent_4x4_s8;
        } else if (isCompactLayout(context)) {
            return R.layout.view_widget_transparent_4x4_hl;
        } else {
            return R.layout.view_widget_transparent_4x4;
        }
    }

    /**
     * Row count this provider reports to the base class for its size.
     */
    @Override
    public int getRowCount() {
        return 4;
    }

}
