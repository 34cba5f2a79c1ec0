/*
 * Renders a two-row transparent weather widget into RemoteViews and pushes it through
 * AppWidgetManager. renderWidget resolves the widget's saved address with the shared
 * widgetNavigator and loads stored weather for it. It fills the same fields as the one-row widget
 * plus humidity, UV index, moon phase, precipitation and wind, or placeholders and a refresh
 * request when no weather is stored. With no address it delegates to buildLocationNotFoundViews.
 * updateWidget shares getLayoutResource with renderWidget but only toggles the refresh icon and
 * spinner from WidgetPrefs.isRefreshing. The inherited timeFormat and temperatureUnit fields steer
 * time and temperature formatting.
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

public class WidgetTransparentProvider_5x2 extends BaseAppWidget {

    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_5x2.class;
    }

    /**
     * A partial update that changes only the visibility of the two refresh views.
     * partiallyUpdateAppWidget merges this into what renderWidget last drew, so weather values are
     * not touched.
     */
    @Override
    public void updateWidget(Context context, int appWidgetId) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutResource(context));
        if (WidgetPrefs.isRefreshing(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Full redraw for one widget id, ending with updateAppWidget, which replaces every view rather
     * than merging.
     */
    @Override
    public void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Lazily creates the data source on first render; later calls on this instance reuse it.
        if (widgetNavigator == null) widgetNavigator = new WeatherDataSource();

        Address widgetAddress = widgetNavigator.getAddress(context, WidgetPrefs.getAddressKey(context, appWidgetId), appWidgetId);

        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutResource(context));

        // The view from buildLocationNotFoundViews gets no refresh-button handlers, since that
        // wiring lives only in the else branch.
        if (widgetAddress == null) {
            // location not found! send to setting
            rv = buildLocationNotFoundViews(context, appWidgetId);
        } else {

            String addressKey = AddressKeyHelper.getAddressKey(widgetAddress);
            // Set to true only when the no-data branch issues a refresh; used later to force the
            // spinner on.
            boolean refreshRequested = false;

            WeatherEntity weatherEntity = widgetNavigator.loadWeather(context, widgetAddress);

            rv.setTextViewText(R.id.tv_address_name, widgetAddress.getFormatted_address());
            rv.setTextViewText(R.id.tv_widget_day, formatDateLine(context, TimeZone.getDefault().getID()));

            if (weatherEntity != null) {

                // UTC offset in milliseconds, corrected for the current daylight saving state
                int locationOffset = 0;
                try {

                    // Hours from UTC as text, scaled to milliseconds: "-3" gives -10,800,000 ms,
                    // and "5.75" gives 20,700,000 ms.
                    locationOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);

                    // A successfully parsed value is overwritten whenever it differs from the
                    // zone's current offset (raw plus DST savings if daylight time applies now).
                    // The device default zone is used for the current-location address, the
                    // weather's timezone ID for any other.
                    if (widgetAddress.isCurrentAddress) {

                        TimeZone defaultTimeZone = TimeZone.getDefault();
                        int currentOffsetTZ = defaultTimeZone.getRawOffset();
                        if (defaultTimeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            currentOffsetTZ += defaultTimeZone.getDSTSavings();
                        }
                        if (locationOffset != currentOffsetTZ) locationOffset = currentOffsetTZ;

                    } else {
                        TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        int currentOffsetTZ = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            // Example: raw 36,000,000 ms (10 h) during daylight time with
                            // 3,600,000 ms savings gives 39,600,000 ms. An unrecognised ID falls
                            // back to GMT, giving 0.
                            currentOffsetTZ += timeZone.getDSTSavings();
                        }
                        if (locationOffset != currentOffsetTZ) locationOffset = currentOffsetTZ;

                    }

                } catch (Exception e) {
                    // If parsing throws, locationOffset stays 0.
                    ErrorLogger.log(e);
                }

                rv.setTextViewText(R.id.tv_widget_day, formatDateLine(context, weatherEntity.getTimezone()));
                rv.setTextViewText(R.id.tv_summary, WeatherUtils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));

                // Humidity is a fraction scaled to a whole percent: 0.63 becomes 63.0, rounds to
                // 63 and displays as "63%".
                rv.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");

                rv.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexLabel(context, weatherEntity.getCurrently().getUvIndex()));

                rv.setImageViewResource(R.id.iv_summary, getSummaryIconRes(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // The moon phase arrives as a string on the first daily entry and is parsed to a
                // double before an icon is chosen for it.
                rv.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

                // For "C", each reading is rounded, converted with
                // WeatherUtils.fahrenheitToCelsius, then rounded again; otherwise the stored value
                // is shown rounded. Max and min read index 0 of the daily list, which must be
                // non-empty.
                if (temperatureUnit.equals("C")) {

                    rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(
                            Math.round(weatherEntity.getCurrently().getTemperature())))));

                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(
                            Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));

                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(
                            Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));

                } else {

                    rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));

                }

                // Time is formatted with locationOffset, so a non-current address shows its own
                // local time; in 12h mode the AM/PM marker goes into its own view.
                if (timeFormat.equals("12h")) {
                    rv.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(locationOffset, "hh:mm"));
                    rv.setTextViewText(R.id.tv_time_type, TimeFormatter.formatTime(locationOffset, "a"));
                } else {
                    rv.setTextViewText(R.id.tv_time, TimeFormatter.formatTime(locationOffset, "HH:mm"));
                    rv.setTextViewText(R.id.tv_time_type, "");
                }

                // Builds text of the form "(label) N%", where the label comes from
                // WeatherUtils.getPrecipitationLabel for the current precipitation type.
                StringBuilder builder = new StringBuilder();
                builder.append("(");
                builder.append(WeatherUtils.getPrecipitationLabel(context, weatherEntity.getCurrently().getPrecipType()));
                builder.append(")");

                try {
                    // A null probability is read as "0". Otherwise the fraction is scaled by 100
                    // and truncated, not rounded: "0.257" gives 25.7 and shows 25. Text that fails
                    // to parse also yields " 0".
                    String precipProbability = (weatherEntity.getCurrently().getPrecipProbability() == null)
                            ? "0" : weatherEntity.getCurrently().getPrecipProbability();
                    builder.append(" ").append((int) (Float.parseFloat(precipProbability) * 100));
                } catch (NumberFormatException e) {
                    builder.append(" 0");
                }
                builder.append("%");
                rv.setTextViewText(R.id.tv_rain_probability, builder.toString());
                rv.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

                // 1,800,000 ms is 30 minutes. Older data triggers a refresh only when
                // NetworkUtils.isConnected() also holds.
                long interval = System.currentTimeMillis() - weatherEntity.getUpdatedTime();
                // Example: data 40 minutes old is 2,400,000 ms, past the 1,800,000 ms mark. This
                // branch does not check pendingAddresses or set refreshRequested, so the spinner
                // follows WidgetPrefs only.
                if (interval >= 1800000L && NetworkUtils.isConnected()) {
                    // refresh this location
                    requestRefresh(context, widgetAddress);
                }

            } else {

                // Skips the request when this address key is already in
                // WidgetPrefs.pendingAddresses, so repeated renders do not request it twice.
                if (!WidgetPrefs.pendingAddresses.contains(addressKey) && NetworkUtils.isConnected()) {
                    // refresh this location
                    refreshRequested = true;
                    requestRefresh(context, widgetAddress);
                }

                // Without stored weather, every value, including the four extra fields of this
                // size, shows "--" and the time comes from the device clock; the address name
                // stays.
                rv.setTextViewText(R.id.tv_widget_day, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "EEEE, MMMM dd"));

                rv.setTextViewText(R.id.tv_summary, "--");
                rv.setTextViewText(R.id.tv_temp, "--");
                rv.setTextViewText(R.id.tv_temp_max, "--");
                rv.setTextViewText(R.id.tv_temp_min, "--");

                rv.setTextViewText(R.id.tv_wind, "--");
                rv.setTextViewText(R.id.tv_rain_probability, "--");
                rv.setTextViewText(R.id.tv_humidity, "--");
                rv.setTextViewText(R.id.tv_uv_index, "--");

                rv.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                if (timeFormat.equals("12h")) {
                    rv.setTextViewText(R.id.tv_time, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm"));
                    rv.setTextViewText(R.id.tv_time_type, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "a"));
                } else {
                    rv.setTextViewText(R.id.tv_time, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm"));
                    rv.setTextViewText(R.id.tv_time_type, "");
                }

            }

            // setup click and refresh views
            rv.setOnClickPendingIntent(R.id.iv_refresh_widget, createActionIntent(context, appWidgetId,
                    "com.torvinix.weather.v2WIDGET_REFRESH"));
            rv.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            // Picks the default icon pair from WidgetPrefs so exactly one of the static and
            // animated refresh views is visible.
            if (WidgetPrefs.isRefreshing(appWidgetId)) {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // Placed after the isRefreshing block so the spinner stays visible on the render that
            // just called requestRefresh, whatever isRefreshing reported.
            if (refreshRequested) {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // setup click main location
            Intent intent = new Intent(context, SettingActivity.class);
            // The widget id as action keeps each widget's Intent distinct under
            // Intent.filterEquals, which ignores extras. With request code 0 and
            // FLAG_UPDATE_CURRENT, widgets would otherwise share one PendingIntent and its
            // last-written extras.
            intent.setAction(String.valueOf(appWidgetId));
            // The normal tap sends the formatted address under KEY_LOCATION_WIDGET, whereas the
            // not-found view sends EXTRA_APPWIDGET_ID.
            intent.putExtra("KEY_LOCATION_WIDGET", widgetAddress.getFormatted_address());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.rl_widget, pending);

        }

        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }


    /**
     * Placeholder view for an unresolved address. It uses a fixed layout resource rather than one
     * from getLayoutResource, and fills all ten text fields with "--" and the time from the device
     * clock. Tapping the widget opens SettingActivity with this widget id.
     */
    public RemoteViews buildLocationNotFoundViews(Context context, int appWidgetId) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
        rv.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        rv.setTextViewText(R.id.tv_widget_day, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "EEEE, MMMM dd"));
        rv.setTextViewText(R.id.tv_summary, "--");
        rv.setTextViewText(R.id.tv_temp, "--");
        rv.setTextViewText(R.id.tv_temp_max, "--");
        rv.setTextViewText(R.id.tv_temp_min, "--");
        rv.setTextViewText(R.id.tv_wind, "--");
        rv.setTextViewText(R.id.tv_rain_probability, "--");
        rv.setTextViewText(R.id.tv_humidity, "--");
        rv.setTextViewText(R.id.tv_uv_index, "--");

        rv.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        // Only the exact string "12h" selects the 12-hour pattern; anything else gets 24-hour time
        // and an empty AM/PM view.
        if (timeFormat.equals("12h")) {
            rv.setTextViewText(R.id.tv_time, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm"));
            rv.setTextViewText(R.id.tv_time_type, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "a"));
        } else {
            rv.setTextViewText(R.id.tv_time, WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm"));
            rv.setTextViewText(R.id.tv_time_type, "");
        }
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.rl_widget, pending);
        return rv;
    }

    /**
     * Tested in order with the first match winning; if no check matches, the base 5x2 layout is
     * returned.
     */
    public int getLayoutResource(Context context) {
        if (isRoomyLayout(context)) return R.layout.view_widget_transparent_5x2_note8;
        if (isStandardLayout(context)) return R.layout.view_widget_transparent_5x2_s8;
        if (isCompactLayout(context)) return R.layout.view_widget_transparent_5x2_hl;
        return R.layout.view_widget_transparent_5x2;
    }

    @Override
    public int getRowCount() {
        return 2;
    }
}
