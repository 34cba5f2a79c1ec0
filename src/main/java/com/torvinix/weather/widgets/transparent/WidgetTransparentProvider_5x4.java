/*
 * Renders the 5x4 transparent weather widget, which shows an hourly list and a daily list under
 * the current conditions. renderWidget resolves the widget's address, reads cached weather through
 * WeatherDataSource and writes either live values or placeholders into a RemoteViews. It then
 * attaches refresh, hourly and daily list click templates and a settings shortcut before replacing
 * the widget with a full update. updateWidget sends a partial update that only toggles the refresh
 * icon against its animation using WidgetPrefs.isRefreshing. When the address cannot be found,
 * buildNotFoundViews produces the views instead.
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
 * Relies on BaseAppWidget for widgetNavigator, the temperatureUnit and timeFormat settings, and
 * helpers such as createActionIntent, bindListViews and requestRefresh.
 */
public class WidgetTransparentProvider_5x4 extends BaseAppWidget {

    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_5x4.class;
    }

    /**
     * partiallyUpdateAppWidget merges these two visibility changes into the views on screen,
     * leaving all data set by renderWidget untouched; the icon and its animation are never both
     * visible.
     */
    @Override
    public void updateWidget(Context context, int appWidgetId) {
        RemoteViews appView = new RemoteViews(context.getPackageName(),getLayoutId(context));
        if (WidgetPrefs.isRefreshing(appWidgetId)) {
            appView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            appView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            appView.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            appView.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, appView);
    }



    @Override
    public void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The inherited data source is created lazily on the first render and kept for later
        // renders of this instance.
        if (widgetNavigator == null) {
            widgetNavigator = new WeatherDataSource();
        }
        // The address is looked up from the key stored for this widget id; null sends rendering to
        // the not-found layout.
        Address address = widgetNavigator.getAddress(context, WidgetPrefs.getAddressKey(context, appWidgetId), appWidgetId);

        // Assigned in exactly one of the two branches below, so each path inflates only the layout
        // it uses.
        RemoteViews appView;

        if (address == null) {
            appView = buildNotFoundViews(context, appWidgetId);
        } else {

            // Used to check WidgetPrefs.pendingAddresses so that no duplicate refresh is queued
            // for an address that is already being fetched.
            final String addressKey = AddressKeyHelper.getAddressKey(address);
            boolean isRequestRefresh = false;
            WeatherEntity weatherEntity = widgetNavigator.loadWeather(context, address);

            appView = new RemoteViews(context.getPackageName(), getLayoutId(context));
            appView.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // Starts with the device zone; this line is replaced with the weather's zone when data
            // is present.
            appView.setTextViewText(R.id.tv_widget_day, formatDateLine(context, TimeZone.getDefault().getID()));
            if (weatherEntity != null) {
                int timeOffSetInMiliSecond = 0;
                try {
                    // Hours become milliseconds, e.g. "-3" gives -10,800,000. If parsing throws,
                    // the catch leaves the offset at 0 and skips the zone lookup below.
                    timeOffSetInMiliSecond = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                    // The phone's current location follows the device zone, adding DST savings
                    // only while daylight time is active now, so a zone at raw 7,200,000 reads
                    // 10,800,000 in summer.
                    if (address.isCurrentAddress) {
                        int zoneOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            zoneOffset += TimeZone.getDefault().getDSTSavings();
                        }
                        if (timeOffSetInMiliSecond != zoneOffset) {
                            timeOffSetInMiliSecond = zoneOffset;
                        }
                    } else {
                        // Other locations use the weather's zone ID; an unknown ID resolves to GMT
                        // under TimeZone.getTimeZone, giving 0.
                        TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        int zoneOffset = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            zoneOffset += timeZone.getDSTSavings();
                        }
                        // Whichever way this comparison goes, the offset ends up equal to
                        // zoneOffset; the parsed value only remains when an exception interrupts
                        // the block.
                        if (timeOffSetInMiliSecond != zoneOffset) {
                            timeOffSetInMiliSecond = zoneOffset;
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                appView.setTextViewText(R.id.tv_widget_day, formatDateLine(context, weatherEntity.getTimezone()));
                /*Update icon and values*/
                appView.setTextViewText(R.id.tv_summary, WeatherUtils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
                // The humidity fraction is scaled to a percentage, e.g. 0.806 * 100 = 80.6, which
                // shows as 81%.
                appView.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
                appView.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexLabel(context, weatherEntity.getCurrently().getUvIndex()));
                appView.setImageViewResource(R.id.iv_summary, getSummaryIconRes(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // The moon-phase icon is chosen from the parsed moon phase of the first entry in
                // the daily data.
                appView.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
                // With "C", each temperature is rounded, converted by
                // WeatherUtils.fahrenheitToCelsius, and rounded again. Otherwise the stored value
                // is rounded once, e.g. 55.4 shows as 55, and the second round changes nothing.
                if (temperatureUnit.equals("C")) {
                    appView.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    appView.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    appView.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    appView.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    appView.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    appView.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // Time text is formatted from the computed zone offset; only 12h mode fills
                // tv_time_type with the AM/PM marker, and 24h mode blanks it.
                if (timeFormat.equals("12h")) {
                    appView.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(timeOffSetInMiliSecond, "hh:mm"));
                    appView.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(timeOffSetInMiliSecond, "a"));
                } else {
                    appView.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(timeOffSetInMiliSecond, "HH:mm"));
                    appView.setTextViewText(R.id.tv_time_type, "");
                }

                // Produces "(type) N%": "0.25" gives 25, null counts as "0", and a parse failure
                // still yields "(type) 0%" because the space is appended before parsing.
                StringBuilder rainStringBuilder = new StringBuilder();
                rainStringBuilder.append("(");
                rainStringBuilder.append(WeatherUtils.getPrecipitationLabel(context, weatherEntity.getCurrently().getPrecipType()));
                rainStringBuilder.append(")");
                try {
                    rainStringBuilder.append(" ");
                    rainStringBuilder.append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    rainStringBuilder.append("0");
                }
                rainStringBuilder.append("%");

                appView.setTextViewText(R.id.tv_rain_probability, rainStringBuilder.toString());
                /*Update wind*/
                appView.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));
                // Refresh when the data is at least 30 minutes old
                if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime()) >= 1800000L && NetworkUtils.isConnected()) {
                    requestRefresh(context, address);
                }

                // After binding the list views, both WeatherUtils.refreshDailyList and
                // WeatherUtils.refreshWidgetLists are called for this widget id, so each list
                // reloads its rows.
                bindListViews(context, appView, appWidgetId);
                WeatherUtils.refreshDailyList(context, appWidgetId);
                WeatherUtils.refreshWidgetLists(context,appWidgetId);
            } else {
                // A refresh is requested only if this address is not already pending and the
                // network is connected; isRequestRefresh makes the spinner show right away.
                if (!WidgetPrefs.pendingAddresses.contains(addressKey) && NetworkUtils.isConnected()) {
                    requestRefresh(context, address);
                    isRequestRefresh = true;
                }
                // Without weather data the date and clock fall back to the device's current time
                // with default formatting.
                appView.setTextViewText(R.id.tv_widget_day, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "EEEE, MMMM dd"));
                appView.setTextViewText(R.id.tv_summary, "--");
                appView.setTextViewText(R.id.tv_temp, "--");
                appView.setTextViewText(R.id.tv_temp_max, "--");
                appView.setTextViewText(R.id.tv_temp_min, "--");
                appView.setTextViewText(R.id.tv_wind, "--");
                appView.setTextViewText(R.id.tv_rain_probability, "--");
                appView.setTextViewText(R.id.tv_humidity, "--");
                appView.setTextViewText(R.id.tv_uv_index, "--");

                appView.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max );

                if(timeFormat.equals("12h")) {
                    appView.setTextViewText(R.id.tv_time, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm"));
                    appView.setTextViewText(R.id.tv_time_type, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "a"));
                } else {
                    appView.setTextViewText(R.id.tv_time, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm"));
                    appView.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // Each action intent is tied to this widget id. The hourly and daily templates let
            // individual list rows supply their own fill-in intents.
            PendingIntent actionRefreshIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_REFRESH");
            PendingIntent actionNextHourlyIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_HOURLY_NEXT");
            PendingIntent actionNextDailyIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_DAILY_NEXT");
            appView.setOnClickPendingIntent(R.id.iv_refresh_widget, actionRefreshIntent);
            appView.setPendingIntentTemplate(R.id.widget_hourly_list, actionNextHourlyIntent);
            appView.setPendingIntentTemplate(R.id.widget_daily_list, actionNextDailyIntent);

            // Fake click action for the refresh animation view
            appView.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
            // Restated here because updateAppWidget swaps in this entire RemoteViews, which would
            // otherwise show the layout's default visibility for both refresh views.
            if (WidgetPrefs.isRefreshing(appWidgetId)) {
                appView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                appView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                appView.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                appView.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // This comes after the prefs check so that a refresh started in this render shows the
            // animation even before the refreshing flag is set.
            if (isRequestRefresh) {
                appView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                appView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent settingIntent = new Intent(context, SettingActivity.class);
            // The widget id used as the action makes each widget's settings PendingIntent
            // distinct, because matching ignores extras and the request code is 0 for all of them.
            settingIntent.setAction(String.valueOf(appWidgetId));
            settingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent settingActionIntent = PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            appView.setOnClickPendingIntent(R.id.rl_widget, settingActionIntent);
        }
        // A full replacement of the widget's views, in contrast to the partial merge done by
        // updateWidget.
        appWidgetManager.updateAppWidget(appWidgetId, appView);
    }

    /**
     * The inherited layout predicates are tried in order and the first true one picks the layout;
     * otherwise the default 5x4 layout is returned.
     */
    public int getLayoutId(Context context) {
        if (isRoomyLayout(context)) {
            return R.layout.view_widget_transparent_5x4_note8;
        } else if (isStandardLayout(context)) {
            return R.layout.view_widget_transparent_5x4_s8;
        } else if (isCompactLayout(context)) {
            return R.layout.view_widget_transparent_5x4_hl;
        }
        return R.layout.view_widget_transparent_5x4;
    }

    /**
     * Builds placeholder views on the transparent 4x2 layout with a location-not-found label, and
     * makes the widget body open SettingActivity with the widget id extra.
     */
    public RemoteViews buildNotFoundViews(Context context, int appWidgetId) {
        RemoteViews appView = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);

        appView.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));

        appView.setTextViewText(R.id.tv_widget_day, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "EEEE, MMMM dd"));
        appView.setTextViewText(R.id.tv_summary, "--");
        appView.setTextViewText(R.id.tv_temp, "--");
        appView.setTextViewText(R.id.tv_temp_max, "--");
        appView.setTextViewText(R.id.tv_temp_min, "--");
        appView.setTextViewText(R.id.tv_wind, "--");
        appView.setTextViewText(R.id.tv_rain_probability, "--");
        appView.setTextViewText(R.id.tv_humidity, "--");
        appView.setTextViewText(R.id.tv_uv_index, "--");

        appView.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max );

        if(timeFormat.equals("12h")) {
            appView.setTextViewText(R.id.tv_time, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm"));
            appView.setTextViewText(R.id.tv_time_type, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "a"));
        } else {
            appView.setTextViewText(R.id.tv_time, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm"));
            appView.setTextViewText(R.id.tv_time_type, "");
        }

        Intent settingIntent = new Intent(context, SettingActivity.class);
        settingIntent.setAction(String.valueOf(appWidgetId));
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent settingActionIntent = PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        appView.setOnClickPendingIntent(R.id.rl_widget, settingActionIntent);
        return appView;
    }

    /**
     * This provider reports four rows to BaseAppWidget.
     */
    @Override
    public int getRowCount() {
        return 4;
    }
}
