/*
 * Builds the RemoteViews for the one-row, four-cell widget from the place stored for each widget
 * id. renderWidget resolves the place and its cached weather through a WeatherDataSource. It fills
 * in the clock, date, summary and temperatures, then wires the next, previous, refresh and
 * open-settings clicks. updateWidget only switches between the refresh icon and its animation.
 * With no place the widget shows a placeholder; with no weather, or weather 30 minutes old or
 * more, it also asks for a refresh.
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

import java.util.Calendar;
import java.util.TimeZone;

import unnamed.TimeFormatter;
import unnamed.WeatherUtils;
import unnamed.BackgroundResolver;
import unnamed.WidgetPrefs;
import unnamed.WeatherDataSource;
import unnamed.AddressKeyHelper;
import unnamed.ErrorLogger;

/**
 * Home-screen widget, one row high and four cells wide, for one place: clock, date, place and
 * current conditions, with arrows to step through the places when there are several.
 */
public class WidgetProvider_4x1 extends BaseAppWidget {

    @Override
    public void updateWidget(Context context, int widgetId) {
        // This is a partial update: only the visibility of the two refresh views is sent, so the
        // rest of an already rendered widget keeps its content. It uses the same layout id as
        // renderWidget.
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

    @Override
    public void renderWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // The data source is created on the first render and reused afterwards.
        if (widgetNavigator == null) {
            widgetNavigator = new WeatherDataSource();
        }
        String keyLocation = WidgetPrefs.getAddressKey(context, widgetId);
        Address address = widgetNavigator.getAddress(context, keyLocation, widgetId);
        RemoteViews rvWidget;
        // A null place means no stored key matched, so the placeholder views are shown instead.
        if (address == null) {
            rvWidget = buildPlaceholderViews(context, widgetId);
        } else {
            boolean refreshRequested = false;
            String addressKey = AddressKeyHelper.getAddressKey(address);
            WeatherEntity weatherModel = widgetNavigator.loadWeather(context, address);
            rvWidget = new RemoteViews(context.getPackageName(), getLayoutId(context));
            // Time from the device clock is set first as a fallback and is overwritten below once
            // weather exists. In 24-hour mode the AM/PM view is left empty.
            rvWidget.setTextViewText(R.id.tv_widget_hour, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm"));
            rvWidget.setTextViewText(R.id.tv_widget_hour_type, "");

            // In 12-hour mode the AM/PM marker goes in its own view: 13:05 shows as 01:05 with PM.
            if (timeFormat.equals("12h")) {
                rvWidget.setTextViewText(R.id.tv_widget_hour, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm"));
                rvWidget.setTextViewText(R.id.tv_widget_hour_type, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "a"));
            }

            rvWidget.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
            rvWidget.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            rvWidget.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getBackgroundRes(""));

            if (weatherModel != null) {
                int locationOffset = 0;
                try {
                    // The forecast offset is in hours, so 5.5 gives 5.5 × 3,600,000 = 19,800,000
                    // ms. The branches below replace it with the zone's offset at this moment, DST
                    // included, whenever the two differ.
                    locationOffset = (int) (Float.parseFloat(weatherModel.getOffset()) * 60 * 60 * 1000);

                    // The current place follows the device's default zone: its raw offset plus the
                    // DST saving while daylight time is in effect. A raw offset of +1 h with 1 h
                    // of DST gives 7,200,000 ms.
                    if(address.isCurrentAddress) {
                        int timeZoneMs = TimeZone.getDefault().getRawOffset();
                        if(TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            timeZoneMs += TimeZone.getDefault().getDSTSavings();
                        }
                        if(locationOffset != timeZoneMs) {
                            locationOffset = timeZoneMs;
                        }
                    } else {
                        // Other places use the forecast's time zone ID with the same sum of raw
                        // offset and DST saving.
                        TimeZone targetTimezone = TimeZone.getTimeZone(weatherModel.getTimezone());
                        int timezoneMs = targetTimezone.getRawOffset();
                        if(targetTimezone.inDaylightTime(Calendar.getInstance().getTime())) {
                            timezoneMs += targetTimezone.getDSTSavings();
                        }
                        if(locationOffset != timezoneMs) {
                            locationOffset = timezoneMs;
                        }
                    }

                } catch (Exception e) {
                    // The failure is logged and the clock below uses whatever offset was reached,
                    // which is 0 if the offset text did not parse.
                    ErrorLogger.log(e);
                }

                // With weather present, the date uses the forecast's zone and the clock uses the
                // computed offset, so a place abroad shows its own local time.
                rvWidget.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weatherModel.getTimezone()));
                rvWidget.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(locationOffset, "HH:mm"));
                rvWidget.setTextViewText(R.id.tv_widget_hour_type, "");

                if (timeFormat.equals("12h")) {
                    rvWidget.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(locationOffset, "hh:mm"));
                    rvWidget.setTextViewText(R.id.tv_widget_hour_type, TimeFormatter.formatTime(locationOffset, "a"));
                }

                rvWidget.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                rvWidget.setTextViewText(R.id.tv_widget_summary, WeatherUtils.getLocalizedSummary(weatherModel.getCurrently().getSummary(), context));
                rvWidget.setImageViewResource(R.id.iv_widget_summary, getSummaryIconRes(weatherModel.getCurrently().getSummary(), weatherModel.getCurrently().getIcon()));
                rvWidget.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getBackgroundRes(weatherModel.getCurrently().getIcon()));

                // In Celsius the °F value is rounded, converted and rounded again: 71.6 → 72 →
                // 22.2 → 22. The high and low come from the first daily entry, so the daily list
                // must not be empty.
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

                // Weather that is 30 × 60 × 1000 = 1,800,000 ms (30 minutes) old or more triggers
                // a refresh, but only while the network is connected. The cached values stay on
                // screen in the meantime.
                if (System.currentTimeMillis() - weatherModel.getUpdatedTime() >= 30 * 60 * 1000) {
                    if (NetworkUtils.isConnected()) {
                        requestRefresh(context, address);
                    }
                }
            } else {
                // With no cached weather, a refresh is requested only when this place's key is not
                // already pending and the network is up. refreshRequested then forces the refresh
                // animation below, even if the refresh flag is not yet set.
                if (!WidgetPrefs.pendingAddresses.contains(addressKey)) {
                    if (NetworkUtils.isConnected()) {
                        requestRefresh(context, address);
                        refreshRequested = true;
                    }
                }
                // Every weather field shows dashes, and the unit is left empty so no stray C or F
                // appears.
                rvWidget.setTextViewText(R.id.tv_widget_address_name, "--");
                rvWidget.setTextViewText(R.id.tv_widget_summary, "--");
                rvWidget.setTextViewText(R.id.tv_temp_max, "--");
                rvWidget.setTextViewText(R.id.tv_temp_min, "--");
                rvWidget.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getIconMinByCondition(""));
                rvWidget.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getBackgroundRes(""));
                rvWidget.setTextViewText(R.id.tv_widget_temperature, "--");
                rvWidget.setTextViewText(R.id.tv_widget_temp_unit, "");
            }
            // Next, previous and refresh each send their own action for this widget id.
            PendingIntent pendingNextIntent = createActionIntent(context, widgetId, "com.torvinix.weather.v2WIDGET_NEXT");
            PendingIntent pendingPreviousIntent = createActionIntent(context, widgetId, "com.torvinix.weather.v2WIDGET_PREVIOUS");
            PendingIntent pendingRefreshIntent = createActionIntent(context, widgetId, "com.torvinix.weather.v2WIDGET_REFRESH");

            rvWidget.setOnClickPendingIntent(R.id.iv_next_widget, pendingNextIntent);
            rvWidget.setOnClickPendingIntent(R.id.iv_previous_widget, pendingPreviousIntent);
            rvWidget.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefreshIntent);
            rvWidget.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
            // The arrows appear only when there is more than one place to step through.
            if (addressCount > 1) {
                rvWidget.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                rvWidget.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            } else {
                rvWidget.setViewVisibility(R.id.iv_next_widget, View.GONE);
                rvWidget.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            }

            // The same icon rule as in updateWidget, so a full render keeps showing a refresh that
            // is still in progress.
            if (WidgetPrefs.isRefreshing(widgetId)) {
                rvWidget.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rvWidget.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);

            } else {
                rvWidget.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                rvWidget.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);

            }
            if (refreshRequested) {
                rvWidget.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rvWidget.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // A tap opens SettingActivity with the place's name. Using the widget id as the action
            // keeps each widget's PendingIntent distinct: all of them use request code 0, and
            // intents that differ only in extras count as equal, so FLAG_UPDATE_CURRENT would
            // otherwise overwrite one widget's extras with another's.
            Intent intent = new Intent(context, SettingActivity.class);
            intent.setAction(String.valueOf(widgetId));
            intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            rvWidget.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        }
        // Both branches end in a single full update of the widget.
        appWidgetManager.updateAppWidget(widgetId, rvWidget);
    }

    public RemoteViews buildPlaceholderViews(Context context, int widgetId) {
        // The placeholder always uses the plain 4x1 layout, whatever getLayoutId would pick, and
        // shows the device date and time with dashes elsewhere.
        RemoteViews rvWidget = new RemoteViews(context.getPackageName(), R.layout.view_widget_4x1);
        // The date is the short weekday name followed by the app's date pattern.
        rvWidget.setTextViewText(R.id.tv_widget_date, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "EEE, " + WeatherUtils.getDateFormatPattern(context)));
        rvWidget.setTextViewText(R.id.tv_widget_hour_type, "");
        rvWidget.setTextViewText(R.id.tv_widget_temp_unit, "");

        rvWidget.setTextViewText(R.id.tv_widget_address_name, "--");
        rvWidget.setTextViewText(R.id.tv_widget_temperature, "--");
        rvWidget.setTextViewText(R.id.tv_widget_summary, "--");
        rvWidget.setImageViewResource(R.id.iv_widget_summary, R.drawable.ic_cloudy_max);

        if (timeFormat.equals("12h")) {
            // Unlike the weather view, the placeholder keeps the AM/PM marker inside the hour
            // text, for example 01:05 PM.
            rvWidget.setTextViewText(R.id.tv_widget_hour, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm a"));
        } else {
            rvWidget.setTextViewText(R.id.tv_widget_hour, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm"));
        }

        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(widgetId));
        // The placeholder's tap passes the widget id rather than a place name, since no place is
        // known.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        rvWidget.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        return rvWidget;
    }

    @Override
    public Class getProviderClass() {
        return WidgetProvider_4x1.class;
    }

    /**
     * The first matching check wins: roomy, then standard, then compact, and otherwise the plain
     * layout.
     */
    public int getLayoutId(Context context) {
        if(isRoomyLayout(context)) {
            return R.layout.view_widget_4x1_note8;
        }

        if(isStandardLayout(context)) {
            return R.layout.view_widget_4x1_s8;
        }

        if(isCompactLayout(context)) {
            return R.layout.view_widget_4x1_hl;
        }

        return R.layout.view_widget_4x1;
    }

    @Override
    public int getRowCount() {
        // One row high, matching the 4x1 size.
        return 1;
    }
}
