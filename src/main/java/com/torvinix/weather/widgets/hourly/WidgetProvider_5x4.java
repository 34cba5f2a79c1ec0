/*
 * Renders a 5x4 home-screen weather widget for one app widget id. It looks up the address saved
 * for that widget and loads the weather stored for it. It then fills a RemoteViews with the clock,
 * date, current conditions, sunrise and sunset, temperatures and hourly and daily lists, or shows
 * a setup view when no address is found. renderWidget rebuilds and pushes the whole view, while
 * updateWidget only swaps the refresh icon and its animation through a partial update. Both read
 * WidgetPrefs.isRefreshing for the same widget id and inflate the layout chosen by getLayoutId.
 * Weather that is stale or absent triggers requestRefresh, but only while the device is online.
 */
package com.torvinix.weather.widgets.hourly;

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

import unnamed.AddressKeyHelper;
import unnamed.BackgroundResolver;
import unnamed.ErrorLogger;
import unnamed.TimeFormatter;
import unnamed.WeatherDataSource;
import unnamed.WeatherUtils;
import unnamed.WidgetPrefs;

public class WidgetProvider_5x4 extends BaseAppWidget {

    @Override
    public Class getProviderClass() {
        return WidgetProvider_5x4.class;
    }

    /**
     * Sends only two visibility changes through partiallyUpdateAppWidget, so the text, images and
     * click intents set by renderWidget stay as they are. The static refresh icon and its animated
     * twin are always set to opposite states, based on this widget's refreshing flag.
     */
    @Override
    public void updateWidget(Context context, int appWidgetId) {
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

    /**
     * Builds the full widget. The clock and date are first set from device time, and the weather
     * branch then overwrites them with the location's time. The nav, refresh and config wiring
     * runs for any found address, with or without weather; only a missing address yields the setup
     * view.
     */
    @Override
    public void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        //Get current location to show to widget
        if (widgetNavigator == null) {
            // Created on the first render and kept in the field, so later renders reuse the same
            // data source.
            widgetNavigator = new WeatherDataSource();
        }
        String key = WidgetPrefs.getAddressKey(context, appWidgetId);
        Address address = widgetNavigator.getAddress(context, key, appWidgetId);

        // Set only when this render sends the first request for an address that has no stored
        // weather; it later forces the spinner on.
        boolean refreshRequested = false;
        RemoteViews remoteViews;

        if (address == null) {
            remoteViews = createEmptyView(context, appWidgetId);
        } else {
            // get current location and detail
            String addressKey = AddressKeyHelper.getAddressKey(address);
            // A null result means nothing is stored for this address, which selects the
            // placeholder branch below.
            WeatherEntity weatherEntity = widgetNavigator.loadWeather(context, address);

            // rerender the widget itself
            remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
            // set update time and day
            remoteViews.setTextViewText(R.id.tv_widget_hour, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.tv_widget_hour, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm"));
                remoteViews.setTextViewText(R.id.tv_widget_hour_type, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "a"));
            }
            // current timezone
            remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
            remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            // set default background by icon
            remoteViews.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getBackgroundRes(""));
            if (weatherEntity != null) {
                // The first daily entry is used as today, so the daily list needs at least one
                // element.
                DataDay currentDay = weatherEntity.getDaily().getData().get(0);

                //get timezone offSet
                int mSecondOffSet = 0;
                try {
                    mSecondOffSet = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                    // The parsed offset is then always replaced by a zone's real offset for this
                    // moment. The device zone is used for the current-location address, and the
                    // weather's timezone ID for any other address.
                    if (address.isCurrentAddress) {
                        int rawOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            // Adds daylight saving when the zone is in it now; a raw +1 h with 1 h
                            // of savings gives 7,200,000.
                            rawOffset += TimeZone.getDefault().getDSTSavings();
                        }
                        if (mSecondOffSet != rawOffset) {
                            mSecondOffSet = rawOffset;
                        }

                    } else {
                        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, giving
                        // an offset of 0 here.
                        TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        //check daylight time of timezone
                        int rawOffset = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            rawOffset += timeZone.getDSTSavings();
                        }

                        if (mSecondOffSet != rawOffset) {
                            mSecondOffSet = rawOffset;
                        }

                    }

                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                //If has weather
                remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weatherEntity.getTimezone()));
                // Humidity is a fraction, so 0.63 becomes 63 and is shown as "63%".
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100)) + "%");
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexLabel(context, weatherEntity.getCurrently().getUvIndex()));
                remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                remoteViews.setTextViewText(R.id.tv_widget_summary, WeatherUtils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_widget_summary, getSummaryIconRes(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getBackgroundRes(weatherEntity.getCurrently().getIcon()));

                // Parse sunrise sunset with timeZone of current location
                if (timeFormat.equals("12h")) {
                    // Sunrise and sunset arrive in seconds, so they are scaled to milliseconds and
                    // then shifted by the location offset. The clock lines below use the same
                    // offset, so they show the location's wall time rather than the device's.
                    remoteViews.setTextViewText(R.id.tv_sunrise, TimeFormatter.formatTime(currentDay.getSunriseTime() * 1000L, mSecondOffSet, "hh:mm a"));
                    remoteViews.setTextViewText(R.id.tv_sunset, TimeFormatter.formatTime(currentDay.getSunsetTime() * 1000L, mSecondOffSet, "hh:mm a"));
                    // Set current hour by current timezone
                    remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(mSecondOffSet, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour_type, TimeFormatter.formatTime(mSecondOffSet, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_sunrise, TimeFormatter.formatTime(currentDay.getSunriseTime() * 1000L, mSecondOffSet, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_sunset, TimeFormatter.formatTime(currentDay.getSunsetTime() * 1000L, mSecondOffSet, "HH:mm"));
                    // Set current hour by current timezone
                    remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(mSecondOffSet, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
                }

                // Source temperatures are in Fahrenheit. For Celsius each value is rounded before
                // conversion and rounded again after it, so 71.6 becomes 72 before it is
                // converted.
                if (temperatureUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));

                }

                // Clears any bitmap on the separate background view, leaving the resource
                // background set just above as the visible one.
                remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);

                // Builds "(label) N%" from the precipitation type and probability; a probability
                // of "0.5" gives "(label) 50%". A null probability is treated as "0", and text
                // that fails to parse also shows 0.
                StringBuilder rainProbability = new StringBuilder("(");
                rainProbability.append(WeatherUtils.getPrecipitationLabel(context, weatherEntity.getCurrently().getPrecipType())).append(")");
                try {
                    rainProbability.append(" ").append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    rainProbability.append(" ").append("0");
                }
                rainProbability.append("%");
                remoteViews.setTextViewText(R.id.tv_rain_probability, rainProbability.toString());

                remoteViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

                // Weather counts as stale after 30 × 60 × 1000 = 1,800,000 ms. The refresh here
                // does not set refreshRequested, so the spinner follows only the stored refreshing
                // flag.
                if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 30 * 60 * 1000) {
                    if (NetworkUtils.isConnected()) {
                        requestRefresh(context, address);
                    }
                }
                // binding view
                bindListViews(context, remoteViews, appWidgetId);
                // refresh adapter
                WeatherUtils.refreshWidgetLists(context, appWidgetId);
            } else {
                // With no cached weather, a request is made only for an address key not already in
                // the set, and only when online. refreshRequested then forces the spinner on.
                if (!WidgetPrefs.pendingAddresses.contains(addressKey)) {
                    if (NetworkUtils.isConnected()) {// if location add once, then no make request again
                        requestRefresh(context, address);
                        refreshRequested = true;
                    }
                }

                // Every field shows "--", including the address name set earlier, and the unit is
                // blank so no stray C or F is shown.
                remoteViews.setTextViewText(R.id.tv_widget_address_name, "--");
                remoteViews.setTextViewText(R.id.tv_widget_summary, "--");
                remoteViews.setTextViewText(R.id.tv_humidity, "--");
                remoteViews.setTextViewText(R.id.tv_uv_index, "--");
                remoteViews.setTextViewText(R.id.tv_wind, "--");
                remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                remoteViews.setTextViewText(R.id.tv_sunrise, "--");
                remoteViews.setTextViewText(R.id.tv_sunset, "--");
                //Set icon to default
                remoteViews.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getIconMinByCondition(""));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getBackgroundRes(""));
                remoteViews.setTextViewText(R.id.tv_widget_temperature, "--");
                remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "");
            }

            // Each action intent is tied to this widget id. The two list intents are registered as
            // templates, which Android merges with each row's fill-in intent when a row is tapped.
            PendingIntent nextIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_NEXT");
            PendingIntent previousIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_PREVIOUS");
            PendingIntent refreshIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_REFRESH");
            PendingIntent hourlyIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_HOURLY_NEXT");
            PendingIntent dailyIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_DAILY_NEXT");

            remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
            remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, previousIntent);
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
            remoteViews.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyIntent);
            remoteViews.setPendingIntentTemplate(R.id.widget_daily_list, dailyIntent);

            // Gives the spinner a click target that uses 11 instead of the widget id and an action
            // none of the five intents above use, so a tap on it is not routed as a refresh.
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
            //check address count to display button previous and next
            if (addressCount <= 1) {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }


            if (WidgetPrefs.isRefreshing(appWidgetId)) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // Must run after the block above: a request just sent here may not have set the stored
            // flag yet, so the spinner is forced on.
            if (refreshRequested) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent configIntent = new Intent(context, SettingActivity.class);
            // Android matches PendingIntents by action, not extras, so using the widget id as the
            // action keeps one widget's settings intent from replacing another's under request
            // code 0. FLAG_UPDATE_CURRENT then refreshes the address extra on each render.
            configIntent.setAction(String.valueOf(appWidgetId));
            configIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rl_widget, configPendingIntent);
        }
        // Pushes the whole view, replacing what updateWidget set partially; this runs for both the
        // setup view and the filled widget.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Shown when no address is found for the widget: device date and time, plus a tap that opens
     * settings for this widget. Unlike the filled view, its intent carries the widget id extra
     * rather than an address name.
     */
    public RemoteViews createEmptyView(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        // Prefixes the app's date pattern with the short weekday name.
        remoteViews.setTextViewText(R.id.tv_day_widget_empty, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "EEE, " + WeatherUtils.getDateFormatPattern(context)));

        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm"));
        }
        Intent configIntent = new Intent(context, SettingActivity.class);
        configIntent.setAction(String.valueOf(appWidgetId));
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget_empty, configPendingIntent);
        return remoteViews;

    }

    @Override
    public int getRowCount() {
        return 4;
    }

    /**
     * The checks run in order and the first true one wins, so if more than one holds, the earlier
     * layout is used. When none hold, the plain 5x4 layout is returned.
     */
    public int getLayoutId(Context context) {
        if (isRoomyLayout(context)) {
            return R.layout.view_widget_5x4_note8;
        } else if (isStandardLayout(context)) {
            return R.layout.view_widget_5x4_s8;
        } else if (isCompactLayout(context)) {
            return R.layout.view_widget_5x4_hl;
        } else {
            return R.layout.view_widget_5x4;
        }
    }
}
