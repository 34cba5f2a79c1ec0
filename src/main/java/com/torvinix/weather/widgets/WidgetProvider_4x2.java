/*
 * Renders a 4x2 home-screen weather widget into RemoteViews for one widget id. renderWidget looks
 * up the address stored for the widget and loads its cached weather through the shared
 * widgetNavigator. It then fills clock, date, location, conditions, temperature, rain chance and
 * humidity. When no address exists it falls back to buildEmptyViews, and when no weather is cached
 * it shows placeholders. It requests a refresh when data is missing or stale and the device is
 * online, and binds the navigation, refresh and settings taps. updateWidget is the lighter path:
 * it only swaps the refresh icon and its animation according to WidgetPrefs.isRefreshing, keeping
 * the rest of the widget as drawn.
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

import unnamed.BackgroundResolver;
import unnamed.AddressKeyHelper;
import unnamed.ErrorLogger;
import unnamed.TimeFormatter;
import unnamed.WeatherDataSource;
import unnamed.WeatherUtils;
import unnamed.WidgetPrefs;

public class WidgetProvider_4x2 extends BaseAppWidget {
    @Override
    public Class<?> getProviderClass() {
        return WidgetProvider_4x2.class;
    }

    /**
     * Checks run in this order and the first that returns true picks the layout, so a device
     * matching more than one check gets the earlier layout; when none match, the default 4x2
     * layout is used.
     */
    public int getLayoutId(Context context) {
        if (isRoomyLayout(context))
            return R.layout.view_widget_4x2_note8;
        if (isStandardLayout(context))
            return R.layout.view_widget_4x2_s8;
        if (isCompactLayout(context))
            return R.layout.view_widget_4x2_hl;
        return R.layout.view_widget_4x2;
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    @Override
    public void updateWidget(Context context, int appWidgetId) {
        // Built from the same layout that renderWidget picks, so the two view ids set here exist
        // in the widget being shown.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (WidgetPrefs.isRefreshing(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // partiallyUpdateAppWidget merges only these two visibility changes into the widget
        // already shown, so text and intents set by renderWidget stay as they are; a full
        // updateAppWidget with these bare views would drop them.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    @Override
    public void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The data source is created lazily on the first render and reused by later renders on
        // this instance.
        if (widgetNavigator == null) widgetNavigator = new WeatherDataSource();
        // The address is resolved from the key stored for this widget id; a null result means
        // there is nothing to show, and the empty layout is used instead.
        Address address = widgetNavigator.getAddress(
                context,
                WidgetPrefs.getAddressKey(context, appWidgetId),
                appWidgetId
        );

        RemoteViews views;
        if (address == null) {
            views = buildEmptyViews(context, appWidgetId);
        } else {

            // This key is compared with WidgetPrefs.pendingAddresses below, so a second request is
            // not sent for an address that is already waiting.
            String addressKey = AddressKeyHelper.getAddressKey(address);
            WeatherEntity weather = widgetNavigator.loadWeather(context, address);

            boolean needsRefresh = false;

            views = new RemoteViews(context.getPackageName(), getLayoutId(context));
            // The device clock is written first as a fallback; when weather is present these texts
            // are overwritten with the location's time.
            views.setTextViewText(R.id.tv_widget_hour, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");
            // Only the exact value "12h" gives the 12-hour clock with a separate AM/PM marker; any
            // other value keeps the 24-hour text and an empty marker.
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "a"));
            }
            views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
            views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            // An empty condition gives the default background, which the weather icon replaces
            // later when data exists.
            views.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getBackgroundRes(""));

            if (weather != null) {
                int currentGMTOffset = 0;
                // Prefer the offset of the device (current location) or of the location's time zone, with daylight saving
                try {
                    // The offset is in hours and is converted to milliseconds, e.g. "5.5" gives
                    // 5.5 × 3,600,000 = 19,800,000. A null or non-numeric value throws, is logged,
                    // and leaves the offset at 0.
                    currentGMTOffset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
                    if (address.isCurrentAddress) {
                        // Device zone offset is the raw offset plus DST savings when now falls in
                        // daylight time, e.g. raw 3,600,000 plus 3,600,000 savings gives
                        // 7,200,000.
                        int offset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime()))
                            offset += TimeZone.getDefault().getDSTSavings();
                        // Whether or not the two values differ, the result is the computed zone
                        // offset, so the parsed value remains only if an exception ends the block
                        // before this point.
                        currentGMTOffset = currentGMTOffset != offset ? offset : currentGMTOffset;
                    } else {
                        // For other addresses the zone comes from the weather data's time zone ID;
                        // TimeZone.getTimeZone returns GMT for an unknown ID, which gives an
                        // offset of 0.
                        TimeZone addressTz = TimeZone.getTimeZone(weather.getTimezone());
                        int offset = addressTz.getRawOffset();
                        if (addressTz.inDaylightTime(Calendar.getInstance().getTime()))
                            offset += addressTz.getDSTSavings();
                        currentGMTOffset = currentGMTOffset != offset ? offset : currentGMTOffset;
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                // Date and time now follow the location's zone instead of the device's.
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
                    // The current temperature is rounded to whole Fahrenheit, converted, then
                    // rounded again, so 71.6 is converted as 72.
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round((weather.getCurrently().getTemperature()))))));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    // Only the compact layout shows today's high and low, read from the first
                    // daily entry.
                    if (isCompactLayout(context)) {
                        views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round((weather.getDaily().getData().get(0).getTemperatureMax())))))); // today's temperature
                        views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round((weather.getDaily().getData().get(0).getTemperatureMin())))))); // today's temperature
                    }
                } else {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weather.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    if (isCompactLayout(context)) {
                        views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round((weather.getDaily().getData().get(0).getTemperatureMax())))); // today's temperature
                        views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round((weather.getDaily().getData().get(0).getTemperatureMin())))); // today's temperature
                    }
                }
                // Clears any bitmap on this background view.
                views.setImageViewBitmap(R.id.iv_background_widget, null);
                StringBuilder rainData = new StringBuilder();
                // Builds text of the form "(label) 50%": the label for the precipitation type in
                // parentheses, a space, then the probability as a whole percent.
                rainData.append("(").append(WeatherUtils.getPrecipitationLabel(context, weather.getCurrently().getPrecipType())).append(")");
                try {
                    // Probability is a fraction string: "0.5" gives 50, the int cast drops any
                    // decimals, and null is read as "0".
                    rainData.append(" ").append((int) (100 * Float.parseFloat(weather.getCurrently().getPrecipProbability() == null ? "0" : weather.getCurrently().getPrecipProbability())));
                } catch (NumberFormatException ignore) {
                    // Only NumberFormatException is caught; a non-numeric value shows as 0%.
                    rainData.append(" ").append(0);
                }

                rainData.append("%");
                views.setTextViewText(R.id.tv_widget_chance_of_rain, rainData.toString());
                // Humidity is also a fraction, e.g. 0.64 × 100 rounds to 64 and shows as 64%.
                views.setTextViewText(R.id.tv_widget_humidity, String.valueOf(Math.round(weather.getCurrently().getHumidity() * 100.0)) + "%");


                // Refresh data older than 30 minutes when online
                long updatedTime = weather.getUpdatedTime();
                // 1000 × 60 × 30 is 1,800,000 ms. Stale data is still drawn in this render, and
                // needsRefresh is not set here, so the spinner depends only on isRefreshing.
                if ((System.currentTimeMillis() - updatedTime) >= (1000L * 60 * 30) && NetworkUtils.isConnected())
                    requestRefresh(context, address);
            } else {
                // No request is made when this address key is already in pendingAddresses or when
                // NetworkUtils.isConnected() is false. Only a new request sets needsRefresh.
                if (WidgetPrefs.pendingAddresses.contains(addressKey) || !NetworkUtils.isConnected()) {
                } else {
                    // Marks that a request was sent in this render, so the refresh animation is
                    // forced visible below regardless of WidgetPrefs.isRefreshing.
                    needsRefresh = true;
                    requestRefresh(context, address);
                }
                // Placeholders replace the fallback texts set above, including the address name.
                views.setTextViewText(R.id.tv_widget_address_name, "--");
                views.setTextViewText(R.id.tv_widget_summary, "--");
                views.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getIconMinByCondition(""));
                views.setImageViewResource(R.id.iv_default_background_widget, BackgroundResolver.getBackgroundRes(""));
                views.setTextViewText(R.id.tv_widget_temperature, "--");
                views.setTextViewText(R.id.tv_widget_temp_unit, "");
            }

            // Register an onClickListener
            PendingIntent nextPIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_NEXT");
            // Each button gets an intent for this widget id with its own action string, so taps
            // can be told apart by both action and widget.
            PendingIntent preIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_PREVIOUS");
            PendingIntent refreshIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_REFRESH");
            views.setOnClickPendingIntent(R.id.iv_next_widget, nextPIntent);
            views.setOnClickPendingIntent(R.id.iv_previous_widget, preIntent);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
            // The animated icon gets a fixed id 11 and the action "fake" instead of the refresh
            // action used by the static icon.
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            // With zero or one saved address there is nothing to switch to, so both arrows are
            // hidden.
            if (addressCount <= 1) {
                views.setViewVisibility(R.id.iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }
            // Same toggle as updateWidget, repeated because this full update replaces the whole
            // view tree.
            if (WidgetPrefs.isRefreshing(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // Placed after the isRefreshing check so that a request sent in this render overrides
            // a not-refreshing state.
            if (needsRefresh) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent initWidget = new Intent(context, SettingActivity.class);
            // The action is the widget id so intents for different widgets differ under
            // Intent.filterEquals; with request code 0 and FLAG_UPDATE_CURRENT they would
            // otherwise share one PendingIntent and overwrite each other's extras.
            initWidget.setAction(String.valueOf(appWidgetId));
            // Passes the shown address name to SettingActivity; the empty layout passes the widget
            // id instead.
            initWidget.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // NEW_TASK is required to start an activity from a non-activity context, and combined
            // with CLEAR_TASK it clears any existing task before the activity starts.
            initWidget.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingInit = PendingIntent.getActivity(context, 0, initWidget, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.rl_widget, pendingInit);
        }
        // Full update: replaces everything shown for this widget id with either the filled views
        // or the empty ones.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        // Always uses the default 4x2 layout, whatever the device-specific checks would pick.
        RemoteViews emptyViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_4x2);
        // Date text is the short weekday, a comma, then the app's date pattern.
        emptyViews.setTextViewText(R.id.tv_widget_date, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(),
                "EEE, " + WeatherUtils.getDateFormatPattern(context)));
        emptyViews.setTextViewText(R.id.tv_widget_hour_type, "");
        emptyViews.setTextViewText(R.id.tv_widget_temp_unit, "");
        emptyViews.setTextViewText(R.id.tv_widget_address_name, "--");
        emptyViews.setTextViewText(R.id.tv_widget_temperature, "--");
        emptyViews.setTextViewText(R.id.tv_widget_summary, "--");
        emptyViews.setImageViewResource(R.id.iv_widget_summary, R.drawable.ic_cloudy_max);
        // Here the AM/PM marker is part of the hour text ("hh:mm a") instead of the separate view,
        // which is set empty above.
        if (timeFormat.equals("12h"))
            emptyViews.setTextViewText(R.id.tv_widget_hour, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm a"));
        else
            emptyViews.setTextViewText(R.id.tv_widget_hour, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm"));

        Intent initWidget = new Intent(context, SettingActivity.class);
        initWidget.setAction(String.valueOf(appWidgetId));
        // Carries the widget id so SettingActivity receives which widget it was opened from.
        initWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        initWidget.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingInit = PendingIntent.getActivity(context, 0, initWidget, PendingIntent.FLAG_UPDATE_CURRENT);
        emptyViews.setOnClickPendingIntent(R.id.rl_widget, pendingInit);
        return emptyViews;
    }
}
