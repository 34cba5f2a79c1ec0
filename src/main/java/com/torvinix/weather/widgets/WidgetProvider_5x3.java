/*
 * Builds and pushes the RemoteViews for a five-by-three weather home-screen widget. renderWidget
 * resolves the widget's stored address through widgetNavigator, loads weather for it, and fills
 * the clock, date, current conditions, temperatures, sunrise and sunset, then wires the click and
 * list intents before sending a full update. With no address it sends the location prompt from
 * createEmptyViews instead. A refresh is requested when weather is missing, or when it is at least
 * thirty minutes old and the network is connected. updateWidget only swaps the static and animated
 * refresh icons through a partial update, and getLayoutId picks the layout both methods inflate.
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

import unnamed.AddressKeyHelper;
import unnamed.ErrorLogger;
import unnamed.BackgroundResolver;
import unnamed.TimeFormatter;
import unnamed.WeatherDataSource;
import unnamed.WeatherUtils;
import unnamed.WidgetPrefs;

public class WidgetProvider_5x3 extends BaseAppWidget {

    @Override
    public Class getProviderClass() {
        return WidgetProvider_5x3.class;
    }

    //Shows or hides the refresh animation of one widget.
    @Override
    public void updateWidget(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (WidgetPrefs.isRefreshing(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    @Override
    public void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Set to 1 only when this pass itself asks for a refresh, so the spinner can be shown
        // before WidgetPrefs reports the widget as refreshing.
        int refreshRequested = 0;
        // The data source is created on first use and then kept for later calls.
        if(widgetNavigator == null) {
            widgetNavigator = new WeatherDataSource();
        }
        Address address = widgetNavigator.getAddress(context, WidgetPrefs.getAddressKey(context, appWidgetId), appWidgetId);
        RemoteViews views;
        if (address == null) {
            views = createEmptyViews(context, appWidgetId);
        }else{
            // The key is used only in the no-weather branch, to skip addresses already waiting for
            // a refresh.
            String addressKey = AddressKeyHelper.getAddressKey(address);
            WeatherEntity weatherEntity = widgetNavigator.loadWeather(context, address);
            views = new RemoteViews(context.getPackageName(), getLayoutId(context));
            // The clock starts from device time in 24-hour form and is switched to 12-hour text
            // plus a separate AM/PM label when timeFormat is "12h". Both are overwritten below
            // with the location's time when weather exists.
            views.setTextViewText(R.id.tv_widget_hour, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "a"));
            }
            views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
            views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            // An empty condition string picks the default background that shows before any weather
            // is known.
            views.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getBackgroundRes(""));

            if (weatherEntity != null) {
                // Element 0 of the daily list is used as today and must exist. The same entry
                // supplies the high and low temperatures below.
                DataDay dataDay = weatherEntity.getDaily().getData().get(0);
                int timezoneOffset = 0;
                try {
                    // The offset string is read as hours and converted to milliseconds, for
                    // example "5.5" gives 5.5 × 3,600,000 = 19,800,000. If parsing fails, the
                    // catch leaves the offset at 0.
                    timezoneOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000) ;
                    // For the device's current location, the device zone's raw offset plus any
                    // daylight-saving amount in effect now replaces the parsed value whenever the
                    // two differ. This keeps the clock in line with the phone.
                    if (address.isCurrentAddress){
                        int zoneOffset = TimeZone.getDefault().getRawOffset();
                        if(TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())){
                            zoneOffset += TimeZone.getDefault().getDSTSavings();
                        }
                        if(timezoneOffset != zoneOffset){
                            timezoneOffset = zoneOffset;
                        }
                    }else {
                        // An unrecognised time-zone ID makes TimeZone.getTimeZone return GMT,
                        // which gives an offset of 0 plus no daylight saving.
                        TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        int zoneOffset = timeZone.getRawOffset();
                        if(timeZone.inDaylightTime(Calendar.getInstance().getTime())){
                            zoneOffset += timeZone.getDSTSavings();
                        }
                        if(timezoneOffset != zoneOffset){
                            timezoneOffset = zoneOffset;
                        }
                    }
                }catch (Exception e){
                    ErrorLogger.log(e);
                }

                views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weatherEntity.getTimezone()));
                // Humidity is a fraction scaled to a percentage, for example 0.634 becomes 63.4,
                // rounds to 63 and shows "63%".
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexLabel(context,weatherEntity.getCurrently().getUvIndex()));
                views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                views.setTextViewText(R.id.tv_widget_summary,WeatherUtils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_widget_summary, getSummaryIconRes(weatherEntity.getCurrently().getSummary(),weatherEntity.getCurrently().getIcon()));
                views.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getBackgroundRes(weatherEntity.getCurrently().getIcon()));

                if (timeFormat.equals("12h")) {
                    // Sunrise and sunset are multiplied by 1000 to turn seconds into milliseconds,
                    // then shifted by timezoneOffset so they show in the location's local time.
                    views.setTextViewText(R.id.tv_sunrise, TimeFormatter.formatTime(dataDay.getSunriseTime() * 1000L, timezoneOffset, "hh:mm a"));
                    views.setTextViewText(R.id.tv_sunset, TimeFormatter.formatTime(dataDay.getSunsetTime() * 1000L, timezoneOffset, "hh:mm a"));
                    // The clock is rebuilt from the computed offset rather than device time, so a
                    // remote address shows that place's time.
                    views.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(timezoneOffset,"hh:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type, TimeFormatter.formatTime(timezoneOffset,"a"));
                } else {
                    views.setTextViewText(R.id.tv_sunrise, TimeFormatter.formatTime(dataDay.getSunriseTime() * 1000L, timezoneOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_sunset, TimeFormatter.formatTime(dataDay.getSunsetTime() * 1000L, timezoneOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(timezoneOffset,"HH:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type,"");
                }

                if (temperatureUnit.equals("C")) {
                    // Source temperatures are Fahrenheit, as the "F" branch prints them unchanged.
                    // For Celsius, each value is first rounded to a whole Fahrenheit degree, then
                    // converted, and the result is rounded again.
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // Clears any bitmap on the second background view so only the condition background
                // resource is visible.
                views.setImageViewBitmap(R.id.iv_background_widget,null);
                StringBuilder rainLabel = new StringBuilder();
                rainLabel.append("(");
                // The label has the form "(type) N%". The probability string is parsed as a
                // fraction and truncated to a whole percent, for example "0.5" gives "(type) 50%".
                // A null probability counts as "0".
                rainLabel.append(WeatherUtils.getPrecipitationLabel(context, weatherEntity.getCurrently().getPrecipType()));
                rainLabel.append(")");
                try {
                    // The space is appended before parsing, so the "0" added by the
                    // NumberFormatException fallback still reads "(type) 0%".
                    rainLabel.append(" ");
                    rainLabel.append(((int)(Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100)));
                }catch (NumberFormatException nfe){
                    rainLabel.append("0");
                }
                rainLabel.append("%");
                views.setTextViewText(R.id.tv_rain_probability, rainLabel.toString());
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

                // 30 × 60 × 1000 = 1,800,000 ms. The update time is compared with
                // System.currentTimeMillis(), so a refresh is requested once the data is at least
                // thirty minutes old. The widget still shows the old data meanwhile.
                if(System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 30 * 60 * 1000L && NetworkUtils.isConnected()) {
                    requestRefresh(context, address);
                }
                // The hourly and daily lists are bound and then told to reload only when weather
                // exists. The no-weather branch leaves them as they were.
                bindListViews(context, views, appWidgetId);
                WeatherUtils.refreshWidgetLists(context, appWidgetId);
            } else {
                // A refresh is requested only for an address whose key is not in pendingAddresses
                // and only when NetworkUtils.isConnected() is true.
                if(!WidgetPrefs.pendingAddresses.contains(addressKey) && NetworkUtils.isConnected()) {
                    requestRefresh(context, address);
                    refreshRequested = 1;
                }
                views.setTextViewText(R.id.tv_widget_address_name, "--");
                views.setTextViewText(R.id.tv_widget_summary, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setTextViewText(R.id.tv_sunrise, "--");
                views.setTextViewText(R.id.tv_sunset, "--");
                views.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getIconMinByCondition(""));
                views.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getBackgroundRes(""));
                views.setTextViewText(R.id.tv_widget_temperature, "--");
                views.setTextViewText(R.id.tv_widget_temp_unit, "");
            }

            // Each action string is turned into a PendingIntent for this appWidgetId by
            // createActionIntent. The hourly and daily intents serve as templates that list items
            // fill in.
            PendingIntent nextPendingIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_NEXT");
            PendingIntent previousPendingIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_PREVIOUS");
            PendingIntent refreshPendingIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_REFRESH");
            PendingIntent hourlyTemplateIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_HOURLY_NEXT");
            PendingIntent dayTemplateIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_DAILY_NEXT");
            views.setOnClickPendingIntent(R.id.iv_next_widget, nextPendingIntent);
            views.setOnClickPendingIntent(R.id.iv_previous_widget, previousPendingIntent);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshPendingIntent);
            views.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyTemplateIntent);
            views.setPendingIntentTemplate(R.id.widget_daily_list, dayTemplateIntent);
            // The animated refresh icon gets its own intent, with request code 11 and action
            // "fake", in place of the refresh action.
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
            // The next and previous arrows appear only when addressCount is above 1.
            if (addressCount <= 1) {
                views.setViewVisibility(R.id.iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }
            // Repeats the icon toggle from updateWidget, so a full update keeps the spinner state
            // consistent.
            if (WidgetPrefs.isRefreshing(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // Runs after the isRefreshing check, so a refresh requested in this pass always shows
            // the spinner, whatever WidgetPrefs reports.
            if (refreshRequested == 1) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            Intent widgetManagerSetting = new Intent(context, SettingActivity.class);
            // The widget id is used as the action so that each widget's intent differs.
            // PendingIntent matching ignores extras, so with a shared request code 0 and
            // FLAG_UPDATE_CURRENT, widgets would otherwise share one PendingIntent and overwrite
            // each other's address extra.
            widgetManagerSetting.setAction(String.valueOf(appWidgetId));
            widgetManagerSetting.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            widgetManagerSetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            views.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, widgetManagerSetting, PendingIntent.FLAG_UPDATE_CURRENT));

        }
        // A full update replaces everything this widget shows. Views not set in this pass lose any
        // earlier state.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Builds the prompt shown when a widget has no address. It shows the device date and time,
     * uses a fixed background, and opens SettingActivity with the widget id when tapped.
     */
    public RemoteViews createEmptyViews(Context context, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        // The date pattern is the weekday abbreviation, a comma and a space, followed by the app's
        // date pattern from WeatherUtils.
        views.setTextViewText(R.id.tv_day_widget_empty, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "EEE"+", "+ WeatherUtils.getDateFormatPattern(context)));
        views.setImageViewResource(R.id.iv_background_widget_empty, R.drawable.partly_cloudy_day_widget_bg);
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time_widget_empty, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.tv_time_widget_empty, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm"));
        }

        Intent widgetSetLocation = new Intent(context, SettingActivity.class);
        widgetSetLocation.setAction(String.valueOf(widgetId));
        // This intent carries the widget id, while the intent built in renderWidget carries the
        // formatted address instead.
        widgetSetLocation.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        widgetSetLocation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        views.setOnClickPendingIntent(R.id.ll_widget_empty, PendingIntent.getActivity(context, 0, widgetSetLocation, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }

    @Override
    public int getRowCount() {
        // Reports three rows for this widget size.
        return 3;
    }

    /**
     * The checks run from roomy to standard to compact, so if more than one applies, the first
     * match wins. If none match, the plain five-by-three layout is used.
     */
    public int getLayoutId(Context context) {
        if(isRoomyLayout(context)){
            return R.layout.view_widget_5x3_note8;
        }
        if(isStandardLayout(context)){
            return R.layout.view_widget_5x3_s8;
        }
        if(isCompactLayout(context)){
            return R.layout.view_widget_5x3_hl;
        }
        return R.layout.view_widget_5x3;
    }

}
