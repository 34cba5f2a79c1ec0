/*
 * Draws a 5x3 transparent home-screen weather widget through RemoteViews. renderWidget finds the
 * widget's saved address through the lazily created WeatherDataSource and loads cached weather for
 * it. It then fills in either live values or "--" placeholders, wires the refresh button, the
 * daily list template and a tap that opens SettingActivity, and pushes everything with a full
 * update. updateWidget is the light path: it only swaps the refresh icon and its animation
 * according to WidgetPrefs.isRefreshing, then sends a partial update. The inherited
 * temperatureUnit and timeFormat fields select the units and clock style, and a missing address
 * falls back to buildNotFoundViews.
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
 * BaseAppWidget supplies widgetNavigator, temperatureUnit, timeFormat and helpers such as
 * createActionIntent, bindListViews and requestRefresh; this subclass adds the layout choice, the
 * row count and the rendering.
 */
public class WidgetTransparentProvider_5x3 extends BaseAppWidget {

    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_5x3.class;
    }

    /**
     * Only the two refresh views are set here, and partiallyUpdateAppWidget merges them into what
     * is already shown, so the text and images from renderWidget stay in place; exactly one of the
     * icon and its animation is visible at a time.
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
        // widgetNavigator is an inherited field that can be unset on a fresh instance, so it is
        // created on the first render and reused after that.
        if (widgetNavigator == null) {
            widgetNavigator = new WeatherDataSource();
        }
        // A null address means the saved key no longer resolves to a location, and the whole
        // widget is then drawn by buildNotFoundViews.
        Address address = widgetNavigator.getAddress(context, WidgetPrefs.getAddressKey(context, appWidgetId), appWidgetId);

        // Created before the null check; the null-address branch discards it in favour of the
        // views returned by buildNotFoundViews.
        RemoteViews appView = new RemoteViews(context.getPackageName(), getLayoutId(context));

        if (address == null) {
            appView = buildNotFoundViews(context, appWidgetId);
        } else {

            // This key is checked against WidgetPrefs.pendingAddresses so that a second refresh is
            // not queued for an address whose request is still pending.
            final String addressKey = AddressKeyHelper.getAddressKey(address);
            boolean isRequestRefresh = false;
            WeatherEntity weatherEntity = widgetNavigator.loadWeather(context, address);

            appView.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // This is a provisional date line in the device time zone, and it is overwritten with
            // the weather's own zone once weather data exists.
            appView.setTextViewText(R.id.tv_widget_day, formatDateLine(context, TimeZone.getDefault().getID()));
            if (weatherEntity != null) {
                int timeOffSetInMiliSecond = 0;
                try {
                    // The offset string is in hours, so "5.5" becomes 5.5 * 3,600,000 = 19,800,000
                    // ms. If anything in this block throws, the value stays at whatever was set
                    // last, which is 0 when parsing fails.
                    timeOffSetInMiliSecond = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                    // For the device's own location the device zone is used, so the widget clock
                    // matches the phone. The offset is the raw offset, plus DST savings only while
                    // daylight time is in effect, e.g. 3,600,000 + 3,600,000 = 7,200,000 in
                    // summer.
                    if (address.isCurrentAddress) {
                        int zoneOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            zoneOffset += TimeZone.getDefault().getDSTSavings();
                        }
                        if (timeOffSetInMiliSecond != zoneOffset) {
                            timeOffSetInMiliSecond = zoneOffset;
                        }
                    } else {
                        // For other places the zone ID from the weather data is resolved;
                        // TimeZone.getTimeZone returns GMT for an ID it does not recognize, which
                        // gives an offset of 0.
                        TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        int zoneOffset = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            zoneOffset += timeZone.getDSTSavings();
                        }
                        // After this check the offset equals zoneOffset either way; the parsed
                        // value survives only when an exception skips this step.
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
                // Humidity arrives as a fraction: 0.634 * 100 = 63.4, which rounds to 63 and shows
                // as 63%.
                appView.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
                appView.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexLabel(context, weatherEntity.getCurrently().getUvIndex()));
                appView.setImageViewResource(R.id.iv_summary, getSummaryIconRes(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // The moon phase is taken from index 0 of the daily data and parsed from text
                // before it is mapped to an icon.
                appView.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
                // In the C branch each value is rounded, passed through
                // WeatherUtils.fahrenheitToCelsius, and rounded again. Otherwise the stored value
                // is shown rounded, so 71.6 displays as 72; the outer round leaves that whole
                // number unchanged.
                if (temperatureUnit.equals("C")) {
                    appView.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    appView.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    appView.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    appView.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    appView.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    appView.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // The clock uses the zone offset computed above. 12h mode splits the time into
                // hh:mm and the AM/PM marker across two views, while 24h mode clears the marker
                // view.
                if (timeFormat.equals("12h")) {
                    appView.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(timeOffSetInMiliSecond, "hh:mm"));
                    appView.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(timeOffSetInMiliSecond, "a"));
                } else {
                    appView.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(timeOffSetInMiliSecond, "HH:mm"));
                    appView.setTextViewText(R.id.tv_time_type, "");
                }

                // Builds "(type) N%". A probability of "0.5" gives 50, a null value is read as
                // "0", and an unparsable one appends 0 after the space that was already added, so
                // the text keeps its shape.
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

                // The list views are bound to this RemoteViews before
                // WeatherUtils.refreshDailyList reloads the daily list for the same widget id.
                bindListViews(context, appView, appWidgetId);
                WeatherUtils.refreshDailyList(context, appWidgetId);
            } else {
                // With no cached weather, a refresh is requested only when none is pending for
                // this address and the network is up. isRequestRefresh then forces the spinning
                // icon before WidgetPrefs reports a refresh.
                if (!WidgetPrefs.pendingAddresses.contains(addressKey) && NetworkUtils.isConnected()) {
                    requestRefresh(context, address);
                    isRequestRefresh = true;
                }
                // No weather time zone is known here, so the placeholder date and time come from
                // the device clock.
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

            // Both actions carry this widget id through createActionIntent; the template lets each
            // daily-list row fill in its own click intent.
            PendingIntent actionRefreshIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_REFRESH");
            PendingIntent actionListViewIntent = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2WIDGET_DAILY_NEXT");
            appView.setOnClickPendingIntent(R.id.iv_refresh_widget, actionRefreshIntent);
            appView.setPendingIntentTemplate(R.id.widget_daily_list, actionListViewIntent);

            // Fake click action for the refresh animation view
            appView.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
            // This repeats the rule from updateWidget because updateAppWidget replaces the whole
            // view tree, and without it the layout's default visibility would show.
            if (WidgetPrefs.isRefreshing(appWidgetId)) {
                appView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                appView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                appView.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                appView.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // This runs after the prefs check, so a refresh requested in this pass shows the
            // animation even though the refreshing flag is not yet set.
            if (isRequestRefresh) {
                appView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                appView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent settingIntent = new Intent(context, SettingActivity.class);
            // PendingIntents match on action, not extras, so using the widget id as the action
            // keeps a separate settings intent per widget despite the shared request code 0.
            // FLAG_UPDATE_CURRENT then updates the address extra on that intent.
            settingIntent.setAction(String.valueOf(appWidgetId));
            settingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent settingActionIntent = PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            appView.setOnClickPendingIntent(R.id.rl_widget, settingActionIntent);
        }
        // A full update, unlike the partial one in updateWidget, so every view set above replaces
        // what the host was showing.
        appWidgetManager.updateAppWidget(appWidgetId, appView);
    }

    /**
     * The inherited layout checks run in this order and the first match wins; when none match, the
     * plain 5x3 layout is used.
     */
    public int getLayoutId(Context context) {
        if (isRoomyLayout(context)) {
            return R.layout.view_widget_transparent_5x3_note8;
        } else if (isStandardLayout(context)) {
            return R.layout.view_widget_transparent_5x3_s8;
        } else if (isCompactLayout(context)) {
            return R.layout.view_widget_transparent_5x3_hl;
        }
        return R.layout.view_widget_transparent_5x3;
    }

    /**
     * Inflates the transparent 4x2 layout, fills it with "--" placeholders and the device-clock
     * date and time, and makes a tap open SettingActivity with this widget id as an extra.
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
     * Number of rows this provider reports to BaseAppWidget.
     */
    @Override
    public int getRowCount() {
        return 3;
    }

}
