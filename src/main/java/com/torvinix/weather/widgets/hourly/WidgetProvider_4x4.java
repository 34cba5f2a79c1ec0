/*
 * Four-row weather widget built on BaseAppWidget: it renders the clock, date, place, current
 * conditions, temperatures and forecast lists for the address assigned to each widget id.
 * renderWidget picks a layout by the stored height, fills it from cached weather when available,
 * and requests a network refresh when the data is missing or older than 30 minutes. Each button is
 * wired to a broadcast that BaseAppWidget.onReceive handles. updateWidget is the lighter path used
 * during a refresh: it only swaps the refresh button and its animation.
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
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.R;
import com.torvinix.weather.widgets.base.BaseAppWidget;

import java.util.TimeZone;

import unnamed.AddressKeyHelper;
import unnamed.BackgroundResolver;
import unnamed.ErrorLogger;
import unnamed.TimeFormatter;
import unnamed.WeatherDataSource;
import unnamed.WeatherUtils;
import unnamed.WidgetPrefs;

public class WidgetProvider_4x4 extends BaseAppWidget {

    /**
     * Four rows selects the FOUR_ROW stored height and the largest thresholds in each layout
     * check.
     */
    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public Class getProviderClass() {
        return WidgetProvider_4x4.class;
    }

    /**
     * Partial update that toggles only the refresh button and its animation; other views on the
     * widget keep their current content.
     */
    @Override
    public void updateWidget(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        // Shows the animation while a refresh is marked for this id, otherwise the static refresh
        // button.
        if (WidgetPrefs.isRefreshing(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    /**
     * Builds the full widget: the empty layout when no address resolves, otherwise the sized
     * layout filled from cached weather, with every click target attached.
     */
    @Override
    public void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views;

        if (widgetNavigator == null) {
            widgetNavigator = new WeatherDataSource();
        }

        String address_id = WidgetPrefs.getAddressKey(context, appWidgetId);
        Address address = widgetNavigator.getAddress(context, address_id, appWidgetId);
        // No address assigned or found leads to the empty layout, which only shows the date, the
        // time and a tap target for settings.
        if (address == null) {
            views = buildEmptyViews(context, appWidgetId);
        } else {
            String addressKey = AddressKeyHelper.getAddressKey(address);
            WeatherEntity entity = widgetNavigator.loadWeather(context, address);

            boolean needRefresh = false;
            views = new RemoteViews(context.getPackageName(), getLayoutId(context));
            // First pass uses the device clock and default time zone; when weather data exists,
            // these texts are overwritten with the location's own time.
            views.setTextViewText(R.id.tv_widget_hour, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");

            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "a"));
            }

            views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
            views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            views.setImageViewResource(R.id.iv_default_background_widget, R.drawable.partly_cloudy_day_widget_bg);

            if (entity != null) {

                int offsetTime = 0;
                try {
                    // The offset is taken as hours and turned into milliseconds, for example "5.5"
                    // gives 19,800,000; if parsing fails the offset stays 0.
                    offsetTime = (int) (Float.parseFloat(entity.getOffset()) * 60 * 60 * 1000);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                // Date line is rebuilt in the location's time zone from the weather data.
                views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, entity.getTimezone()));
                views.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(offsetTime, "HH:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, "");

                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatTime(offsetTime, "hh:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type, TimeFormatter.formatTime(offsetTime, "a"));
                }

                views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                views.setTextViewText(R.id.tv_widget_summary, WeatherUtils.getLocalizedSummary(entity.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_widget_summary, getSummaryIconRes(entity.getCurrently().getSummary(), entity.getCurrently().getIcon()));
                views.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getBackgroundRes(entity.getCurrently().getIcon()));

                // Values are treated as Fahrenheit; for Celsius each one is rounded, converted,
                // then rounded again. The first daily entry gives today's high and low.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(entity.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(entity.getDaily().getData().get(0).getTemperatureMin())))));
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(entity.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "C");
                } else {
                    views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(entity.getDaily().getData().get(0).getTemperatureMax())));
                    views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(entity.getDaily().getData().get(0).getTemperatureMin())));
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(entity.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "F");
                }
                views.setImageViewBitmap(R.id.iv_background_widget, null);


                // Label shows as "(type) N%". The probability fraction is scaled and truncated, so
                // "0.5" gives 50; a null or unparsable value shows 0.
                StringBuilder precipLabel = new StringBuilder("(" + WeatherUtils.getPrecipitationLabel(context, entity.getCurrently().getPrecipType()) + ")");
                try {
                    precipLabel.append(" ").append((int) (Float.parseFloat(entity.getCurrently().getPrecipProbability() == null ? "0" : entity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    precipLabel.append(" ").append(0);
                }
                precipLabel.append("%");
                views.setTextViewText(R.id.tv_widget_chance_of_rain, precipLabel.toString());
                // The humidity fraction is shown as a rounded percent, so 0.83 becomes "83%".
                views.setTextViewText(R.id.tv_widget_humidity, String.valueOf(Math.round(entity.getCurrently().getHumidity() * 100.0)) + "%");

                // data older than 30 minutes is refreshed
                if (System.currentTimeMillis() - entity.getUpdatedTime() >= (30 * 60 * 1000) && NetworkUtils.isConnected()) {
                    // 30 minutes is 1,800,000 ms. Old data stays on screen while the refresh runs,
                    // and nothing is requested offline.
                    requestRefresh(context, address);
                }

                // The lists are bound to their services only when weather data exists, then asked
                // to reload.
                bindListViews(context, views, appWidgetId);
                WeatherUtils.refreshWidgetLists(context, appWidgetId);

            } else {
                // With no cached weather, a refresh is requested only if none is already pending
                // for this address and the device is online; needRefresh then forces the spinner
                // on below.
                if (!WidgetPrefs.pendingAddresses.contains(addressKey) && NetworkUtils.isConnected()) {
                    needRefresh = true;
                    requestRefresh(context, address);
                }

                // Placeholders stand in until data arrives.
                views.setTextViewText(R.id.tv_widget_address_name, "--");
                views.setTextViewText(R.id.tv_widget_summary, "--");
                views.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getIconMinByCondition(""));
                views.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getBackgroundRes(""));
                views.setTextViewText(R.id.tv_widget_temperature, "");
                views.setTextViewText(R.id.tv_widget_temp_unit, "");
                WeatherUtils.refreshWidgetLists(context, appWidgetId);
            }

            Intent settingsIntent;
            PendingIntent nextPendingIntent, previousPendingIntent, refreshPendingIntent, hourlyTemplate, dailyTemplate;

            // Each action gets a per-widget broadcast, so taps on different widgets stay separate.
            nextPendingIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_NEXT");
            previousPendingIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_PREVIOUS");
            refreshPendingIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_REFRESH");
            hourlyTemplate = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_HOURLY_NEXT");
            dailyTemplate = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_DAILY_NEXT");

            views.setOnClickPendingIntent(R.id.iv_next_widget, nextPendingIntent);
            views.setOnClickPendingIntent(R.id.iv_previous_widget, previousPendingIntent);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshPendingIntent);

            // List rows supply fill-in intents that merge into these templates, so a row tap
            // reaches onReceive as an hourly or daily paging action.
            views.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyTemplate);
            views.setPendingIntentTemplate(R.id.widget_daily_list, dailyTemplate);

            // fake intent
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            // Navigation is pointless with zero or one saved address, so both arrows are hidden.
            if (addressCount <= 1) {
                views.setViewVisibility(R.id.iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            // Reflects a refresh already in progress for this widget id.
            if (WidgetPrefs.isRefreshing(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // Runs after the isRefreshing check so a refresh requested during this render shows
            // the animation even though the widget is not marked as refreshing.
            if (needRefresh) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            settingsIntent = new Intent(context, SettingActivity.class);
            // The widget id as action keeps each widget's settings PendingIntent distinct; the
            // formatted address rides along as an extra.
            settingsIntent.setAction(String.valueOf(appWidgetId));
            settingsIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            views.setOnClickPendingIntent(R.id.ll_widget, PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        }

        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    /**
     * The layout shown when no address resolves: the date and time from the device clock, and a
     * tap that opens settings for this widget id.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        RemoteViews views;
        Intent settingsIntent;
        views = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        // The weekday abbreviation is followed by the app's date pattern, formatted in the
        // device's default zone.
        views.setTextViewText(R.id.tv_day_widget_empty, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "EEE, " + WeatherUtils.getDateFormatPattern(context)));
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time_widget_empty, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.tv_time_widget_empty, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm"));
        }

        settingsIntent = new Intent(context, SettingActivity.class);
        settingsIntent.setAction(String.valueOf(appWidgetId));
        // This layout passes the widget id to settings, where the full layout passes the address
        // text.
        settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        views.setOnClickPendingIntent(R.id.ll_widget_empty, PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        return views;
    }


    /**
     * Checks run from the largest threshold down because the thresholds nest, so the first match
     * is the biggest size that fits. For 4 rows: a stored height of 600 picks the roomy layout,
     * 480 the standard one, 420 the compact one, and 300 or no stored height the default.
     */
    public int getLayoutId(Context context) {
        int layoutId;

        if (isRoomyLayout(context)) {
            layoutId = R.layout.view_widget_4x4_note8;
        } else if (isStandardLayout(context)) {
            layoutId = R.layout.view_widget_4x4_s8;
        } else if (isCompactLayout(context)) {
            layoutId = R.layout.view_widget_4x4_hl;
        } else {
            layoutId = R.layout.view_widget_4x4;
        }

        return layoutId;
    }
}
