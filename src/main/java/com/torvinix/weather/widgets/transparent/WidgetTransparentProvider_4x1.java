/*
 * Draws a weather app widget and keeps its refresh icon in step with the refresh state.
 * renderWidget looks up the address saved for the widget id through the data source and loads
 * weather for it. It then fills a RemoteViews with place name, dates, local time, summary icon and
 * current, max and min temperatures. When no weather is available it shows "--" placeholders and
 * the device clock instead. When no address is found, buildLocationNotFoundViews replaces the
 * whole view. A refresh is requested when data is 30 minutes old or missing, and updateWidget
 * later flips only the two refresh icons through a partial update, based on
 * WidgetPrefs.isRefreshing.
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

import unnamed.ErrorLogger;
import unnamed.AddressKeyHelper;
import unnamed.TimeFormatter;
import unnamed.WeatherDataSource;
import unnamed.WeatherUtils;
import unnamed.WidgetPrefs;

public class WidgetTransparentProvider_4x1 extends BaseAppWidget {

    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_4x1.class;
    }

    /**
     * Keeps exactly one of the two refresh icons visible: the animated one while WidgetPrefs
     * reports this widget id as refreshing, otherwise the static one. The layout id comes from the
     * same getLayoutId choice that renderWidget uses.
     */
    @Override
    public void updateWidget(Context context, int appWidgetId) {
        // A partial update changes only the two icons; the rest stays as renderWidget drew it.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (WidgetPrefs.isRefreshing(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The data source is created on the first render and then reused through the inherited
        // widgetNavigator field.
        if (widgetNavigator == null) {
            widgetNavigator = new WeatherDataSource();
        }

        // The key saved for this widget id selects the stored address; a null result from
        // getAddress leads to the not-found view.
        String addressKey = WidgetPrefs.getAddressKey(context, appWidgetId);
        Address address = widgetNavigator.getAddress(context, addressKey, appWidgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // Date line in the device's default zone. In the null-address branch views is replaced
        // wholesale, so this text is kept only when an address exists.
        views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
        if (address == null) {
            views = (buildLocationNotFoundViews(context, appWidgetId));
        } else {
            // Key derived from the address itself. It is checked against
            // WidgetPrefs.pendingAddresses so that no second refresh is requested while this
            // address is already in that set.
            String addressKey_fromAddress = AddressKeyHelper.getAddressKey(address);
            WeatherEntity weather = widgetNavigator.loadWeather(context, address);
            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // Set only when this render itself starts a refresh for missing weather; further down
            // it forces the animated icon on.
            boolean updating = false;
            if (weather != null) {
                // Offset of the location's local time from UTC, in milliseconds
                int locationOffset = 0;
                try {
                    // The offset is in hours and may be fractional: "5.5" gives 5.5 * 3,600,000 =
                    // 19,800,000 ms. If parsing throws, locationOffset stays 0, which is UTC.
                    locationOffset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
                    // For the device's own location, the offset is the default zone's raw offset
                    // plus its DST savings when the current time is in daylight time. Any parsed
                    // value that differs is replaced, so after a successful parse the result
                    // equals the zone offset. Example: a raw offset of 3,600,000 plus 3,600,000
                    // savings gives 7,200,000 ms in summer.
                    if (address.isCurrentAddress) {
                        int rawOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            rawOffset += TimeZone.getDefault().getDSTSavings();
                        }
                        if (locationOffset != rawOffset) {
                            locationOffset = rawOffset;
                        }
                    } else {
                        // Other locations use the weather's timezone ID. TimeZone.getTimeZone
                        // returns GMT for an ID it does not know, which gives an offset of 0.
                        TimeZone timeZone = TimeZone.getTimeZone(weather.getTimezone());
                        int rawOffset = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            rawOffset += timeZone.getDSTSavings();
                        }
                        if (locationOffset != rawOffset) {
                            locationOffset = rawOffset;
                        }
                    }

                } catch (Exception e) {
                    // Any failure, including a null or unparsable offset string, is logged and
                    // rendering continues with whatever locationOffset held at that point.
                    ErrorLogger.log(e);
                }

                // tv_widget_day is formatted for the weather's own timezone, unlike tv_widget_date
                // above, which uses the device zone.
                views.setTextViewText(R.id.tv_widget_day, formatDateLine(context, weather.getTimezone()));
                views.setTextViewText(R.id.tv_summary, WeatherUtils.getLocalizedSummary(weather.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_summary, getSummaryIconRes(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));
                // Temperatures are treated as Fahrenheit and converted only when the unit setting
                // is "C". Each value is rounded to a whole degree before conversion and again
                // after it. Max and min come from the first daily entry.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weather.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // In 12h mode the hour and the "a" field go to separate views. 24h mode sets the
                // marker view to an empty string.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(locationOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(locationOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(locationOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                // Refresh data older than 30 minutes
                if (((System.currentTimeMillis() - weather.getUpdatedTime()) >= 1800000L) && NetworkUtils.isConnected()) {
                    // This stale-data refresh leaves updating false, so the icon follows
                    // WidgetPrefs.isRefreshing alone. When offline, no request is made and the old
                    // values stay on screen.
                    requestRefresh(context, address);
                }
            } else {
                // With no weather, a refresh is requested only if the device is connected and this
                // address key is not already pending. The placeholders below use the device clock.
                if (!WidgetPrefs.pendingAddresses.contains(addressKey_fromAddress) && NetworkUtils.isConnected()) {
                    requestRefresh(context, address);
                    updating = true;
                }

                // Uses a fixed pattern on the current device time rather than formatDateLine,
                // because no weather timezone is available.
                views.setTextViewText(R.id.tv_widget_day, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "EEEE, MMMM dd"));
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // The static refresh icon fires the base class's action PendingIntent for this widget
            // id. The animated icon gets its own PendingIntent with a different request value and
            // action.
            PendingIntent refreshWidgetIntent = createActionIntent(context,
                    appWidgetId, "com.torvinix.weather.v2WIDGET_REFRESH");
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshWidgetIntent);

            PendingIntent refreshAnimationIntent = createActionIntent(context,
                    11, "fake");
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, refreshAnimationIntent);

            // The updating check below runs after this choice. So a refresh started in this same
            // render shows the animation even if WidgetPrefs does not report it yet.
            if (WidgetPrefs.isRefreshing(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            if (updating) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // The action is the widget id as text because PendingIntent matching compares the
            // action but not the extras. With request code 0 and FLAG_UPDATE_CURRENT, widgets
            // sharing one action would overwrite each other's location extra.
            Intent configIntent = new Intent(context, SettingActivity.class);
            configIntent.setAction(String.valueOf(appWidgetId));
            configIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // NEW_TASK together with CLEAR_TASK starts SettingActivity in a fresh task and clears
            // any existing one.
            configIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            final PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The whole widget root is the tap target for opening settings.
            views.setOnClickPendingIntent(R.id.rl_widget, configPendingIntent);
        }
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Builds the placeholder view used when no address is resolved. It always uses the default
     * layout, not getLayoutId's variant, and its settings intent carries the widget id as
     * EXTRA_APPWIDGET_ID instead of a location name.
     */
    public RemoteViews buildLocationNotFoundViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x1);

        remoteViews.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        remoteViews.setTextViewText(R.id.tv_widget_day, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "EEEE, MMMM dd"));
        remoteViews.setTextViewText(R.id.tv_summary, "--");
        remoteViews.setTextViewText(R.id.tv_temp, "--");
        remoteViews.setTextViewText(R.id.tv_temp_max, "--");
        remoteViews.setTextViewText(R.id.tv_temp_min, "--");
        remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm"));
            remoteViews.setTextViewText(R.id.tv_time_type, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_time_type, "");
        }
        // Same per-widget action trick as in renderWidget, so each widget's PendingIntent stays
        // distinct.
        Intent configIntent = new Intent(context, SettingActivity.class);
        configIntent.setAction(String.valueOf(appWidgetId));
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, configPendingIntent);
        return remoteViews;
    }

    @Override
    public int getRowCount() {
        // Reported to BaseAppWidget as this widget's row count.
        return 1;
    }

    /**
     * The checks run in order and the first match wins, so a device passing both the roomy and the
     * standard check gets the roomy layout. If none matches, the plain layout is used.
     */
    public int getLayoutId(Context context) {
        if (isRoomyLayout(context)) {//for note 8
            return R.layout.view_widget_transparent_4x1_note8;
        } else if (isStandardLayout(context)) {//for s8
            return R.layout.view_widget_transparent_4x1_s8;
        } else if (isCompactLayout(context)) {
            return R.layout.view_widget_transparent_4x1_hl;
        }
        return R.layout.view_widget_transparent_4x1;
    }
}
