/*
 * Shared base for the app's home-screen weather widget providers: subclasses supply the row count,
 * the provider class, a full render and a partial refresh, while this class handles broadcasts,
 * resizing and common formatting. onUpdate counts the saved addresses, loads the unit and clock
 * preferences into fields, then calls renderWidget for each widget id. Button taps come back
 * through onReceive as broadcasts built by createActionIntent, and onReceive sends them to address
 * navigation, a network refresh or list paging. On resize, the reported maximum height is stored
 * in Preferences under a key for the row count, and the three layout-size checks read that stored
 * height back.
 */
package com.torvinix.weather.widgets.base;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.android.utils.language.LocaleManager;
import com.torvinix.weather.models.WindSpeed;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.service.WidgetService;
import com.torvinix.weather.v2.R;
import com.torvinix.weather.widgets.hourly.WidgetDailyService;
import com.torvinix.weather.widgets.hourly.WidgetHourlyService;

import java.util.List;

import unnamed.AddressKeyHelper;
import unnamed.ErrorLogger;
import unnamed.Preferences;
import unnamed.TimeFormatter;
import com.blankj.utilcode.util.ToastUtils;
import unnamed.WeatherDataSource;
import unnamed.WeatherUtils;
import unnamed.WidgetPrefs;

public abstract class BaseAppWidget extends AppWidgetProvider {

    /**
     * Count of saved addresses, set at the start of onUpdate before any render, so a subclass can
     * hide the next/previous buttons when it is 0 or 1.
     */
    public int addressCount = 0;
    /**
     * Created on first use by onReceive or by a subclass render, so it is null until one of them
     * runs.
     */
    public WeatherDataSource widgetNavigator;
    /**
     * Either "C" or "F", rewritten by loadPreferences; the initial value applies only until that
     * first runs.
     */
    public String temperatureUnit = "C";
    /**
     * Either "12h" or "24h", set by loadPreferences together with temperatureUnit.
     */
    public String timeFormat = "12h";


    /**
     * Chooses which stored height key and which thresholds apply; a value other than 1 to 4 makes
     * every layout check return false and means no height is stored on resize.
     */
    public abstract int getRowCount();

    /**
     * Handed to the navigator so that next/previous rebuilds target this provider's widgets.
     */
    public abstract Class getProviderClass();

    /**
     * onReceive calls this right after marking the widget as refreshing, so an implementation can
     * show that state without a full render.
     */
    public abstract void updateWidget(Context context, int appWidgetId);

    /**
     * Called once per widget id from onUpdate, which catches any exception so the remaining
     * widgets still render.
     */
    public abstract void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * The id "CURRENT_ADDRESS", compared without regard to case, returns the current location; any
     * other id is matched case-insensitively against each saved address's formatted text, and the
     * first match wins. Returns null when nothing matches or anything fails.
     */
    public Address findAddress(Context context, String address_id) {
        try {
            // The saved list is loaded even when the current-address branch is taken.
            List<Address> addresses = AddressKeyHelper.getSavedAddresses(context);
            if (address_id.equalsIgnoreCase("CURRENT_ADDRESS")) {
                return AddressKeyHelper.getCurrentAddress(context);
            } else {
                int index = 0;
                while (true) {
                    if (index >= addresses.size()) {
                        break;
                    }
                    try {
                        // An entry that throws here, such as one with no formatted address, is
                        // skipped by the inner catch instead of ending the search.
                        if (addresses.get(index).getFormatted_address().equalsIgnoreCase(address_id)) {
                            return addresses.get(index);
                        }
                        index++;
                    } catch (Exception e) {
                        index++;
                    }
                }
            }
        } catch (Exception e) {
            // A null id fails at equalsIgnoreCase and ends up here, so the method returns null.
            ErrorLogger.log(e);
        }

        return null;
    }

    /**
     * Prefixes the abbreviated weekday only when the locale's long day-date text does not already
     * begin with it, so the weekday never appears twice. For example, with short form "Mon": a
     * long form that already starts "Mon" is used as is, while any other long form becomes "Mon, "
     * plus that text.
     */
    public String formatDateLine(Context context, String timeZone) {
        StringBuilder dateLine = new StringBuilder();
        String shortDayLine = WeatherUtils.formatDateInZone(System.currentTimeMillis(), timeZone, "EEE");
        String longDayLine = TimeFormatter.formatDayDate(context, System.currentTimeMillis(), timeZone);

        if (!longDayLine.startsWith(shortDayLine)) {
            dateLine.append(shortDayLine).append(", ");
        }

        dateLine.append(longDayLine);

        // Trimming removes any leading or trailing whitespace that the formatters return.
        return dateLine.toString().trim();
    }

    /**
     * Builds a broadcast back to the concrete provider (getClass(), not this base) carrying the
     * widget id and the action name as extras; onReceive reads the extra, not the intent action.
     */
    public PendingIntent createActionIntent(Context context, int appWidgetId, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.torvinix.weather.v2WIDGET_ACTION", action);
        // PendingIntents that differ only in extras are treated as the same one, so the widget id
        // is appended to make each widget's intent distinct. For example, widget 42's next button
        // gets action "com.torvinix.weather.v2WIDGET_NEXT42".
        intent.setAction(action + String.valueOf(appWidgetId));

        // With request code 0 and FLAG_UPDATE_CURRENT, a matching PendingIntent has its extras
        // replaced rather than being duplicated, which is why the unique action above is needed.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The condition icon is the default; any summary containing "Humid" (case-sensitive) replaces
     * it with the humidity drawable.
     */
    public int getSummaryIconRes(String summary, String icon) {
        int iconRes = WeatherUtils.getIconMaxByCondition(icon);
        if (summary.contains("Humid")) {
            iconRes = R.drawable.humidity;
        }
        return iconRes;
    }

    /**
     * The unit preference (default km/h) selects a conversion and a label, and the converted value
     * is rounded to a whole number. Each branch reads the preference again, and a stored value
     * matching none of the four enum names falls through to the else branch.
     */
    public String formatWindSpeed(Context context, double windSpeed) {
        StringBuilder windSpeedBuilder = new StringBuilder();
        if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Kmh.toString())) {
            windSpeedBuilder.append(String.valueOf(Math.round(WeatherUtils.milesToKm(windSpeed))));
            windSpeedBuilder.append(" ").append(context.getString(R.string.distance_km));
        } else if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Ms.toString())) {
            windSpeedBuilder.append(String.valueOf(Math.round(WeatherUtils.mphToMs(windSpeed))));
            windSpeedBuilder.append(" ").append(context.getString(R.string.distance_ms));
        } else if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Knot.toString())) {
            windSpeedBuilder.append(String.valueOf(Math.round(WeatherUtils.kmhToKnots(windSpeed))));
            windSpeedBuilder.append(" ").append(context.getString(R.string.distance_knot));
        } else if (Preferences.getInstance().getString("WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Fts.toString())) {
            windSpeedBuilder.append(String.valueOf(Math.round(WeatherUtils.mphToFtPerSec(windSpeed))));
            windSpeedBuilder.append(" ").append(context.getString(R.string.distance_fts));
        } else {
            // Fallback: the input is rounded without conversion and labelled in miles.
            windSpeedBuilder.append(String.valueOf(Math.round(windSpeed)));
            windSpeedBuilder.append(" ").append(context.getString(R.string.distance_mi));
        }
        return windSpeedBuilder.toString().trim();
    }

    public boolean isCompactLayout(Context context) {
        String buildModel = Build.MODEL;

        // The default height of 1 keeps every threshold unmet until onAppWidgetOptionsChanged
        // stores a real height. For one and two rows, a device model string starting with a fixed
        // prefix also counts as compact.
        if (getRowCount() == 1) {
            // one row
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 89 || buildModel.startsWith("SM-G950F");

        } else if (getRowCount() == 2) {
            // two row
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 198 || buildModel.startsWith("SM-G950F");

        } else if (getRowCount() == 3) {
            // three row
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 308;

        } else if (getRowCount() == 4) {
            // four row
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 417;
        }
        // A row count outside 1 to 4 never matches any size.
        return false;
    }

    /**
     * Same pattern as the compact check with the largest thresholds (125, 270, 415, 560 for 1 to 4
     * rows); a 4-row widget at 600 qualifies, one at 500 does not.
     */
    public boolean isRoomyLayout(Context context) {
        if (getRowCount() == 1) {
            // one row
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 125;
        } else if (getRowCount() == 2) {
            // two row
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 270;
        } else if (getRowCount() == 3) {
            // three row
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 415;
        } else if (getRowCount() == 4) {
            // four row
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 560;
        }
        return false;
    }

    /**
     * Thresholds 100, 224, 345, 468 are the same ones onAppWidgetOptionsChanged uses to set the
     * tall-layout flag, so the two stay in step.
     */
    public boolean isStandardLayout(Context context) {
        if (getRowCount() == 1) {
            // one row
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 100;
        } else if (getRowCount() == 2) {
            // two row
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 224;
        } else if (getRowCount() == 3) {
            // three row
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 345;
        } else if (getRowCount() == 4) {
            // four row
            return Preferences.getInstance().getInt("APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 468;
        }
        return false;
    }


    /**
     * Queues a WidgetService job carrying the refresh marker and the address key; any failure,
     * including from the key helper, is logged and not rethrown.
     */
    public void requestRefresh(Context context, Address address) {
        try {
            Intent serviceIntent = new Intent(context, WidgetService.class);
            serviceIntent.putExtra("com.torvinix.weather.v2WIDGET_REFRESH", "com.torvinix.weather.v2WIDGET_REFRESH");
            serviceIntent.putExtra("ADDRESS_ID", AddressKeyHelper.getAddressKey(address));

            WidgetService.enqueueWidgetRefresh(context, serviceIntent);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Must run before a render, because the subclasses read temperatureUnit and timeFormat while
     * building views; onUpdate calls it first.
     */
    public void loadPreferences(Context context) {
        if (WeatherUtils.is12HourFormatEnabled(context)) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }

        if (WeatherUtils.isFahrenheit()) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }

    /**
     * Binds the hourly and daily lists to their RemoteViewsService adapters, with an empty view
     * shown while a list has no rows.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void bindListViews(Context context, RemoteViews rv, int appWidgetId) {
        // Intent equality ignores extras, so the intent's own URI is set as its data. That keeps
        // the intents for different widget ids distinct, so each widget gets its own list factory
        // rather than a shared one.
        Intent dailyServiceIntent = new Intent(context, WidgetDailyService.class);
        dailyServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        dailyServiceIntent.setData(Uri.parse(dailyServiceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setRemoteAdapter(R.id.widget_daily_list, dailyServiceIntent);
        rv.setEmptyView(R.id.widget_daily_list, R.id.widget_daily_empty);

        // Set up hourly list
        Intent hourlyServiceIntent = new Intent(context, WidgetHourlyService.class);
        hourlyServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        hourlyServiceIntent.setData(Uri.parse(hourlyServiceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setRemoteAdapter(R.id.widget_hourly_list, hourlyServiceIntent);
        rv.setEmptyView(R.id.widget_hourly_list, R.id.widget_hourly_empty);

    }

    /**
     * Saves the new maximum height for this row count, sets the tall-layout flag by the standard
     * threshold, then redraws every widget so the layout choice picks up the new size.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        Context localizedContext = LocaleManager.wrap(context);
        // The reported maximum width is only logged.
        int maxWidth = (Integer) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        // This height is what the compact, standard and roomy checks compare against later.
        int maxHeight = (Integer) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        if (getRowCount() == 1) {
            Preferences.getInstance().putInt("APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);

            // Example: a one-row widget reported at 100 or more is marked tall, and at 99 it is
            // marked not tall.
            if (maxHeight >= 100) {
                WidgetPrefs.setTallLayout(localizedContext, true);
            } else {
                WidgetPrefs.setTallLayout(localizedContext, false);
            }

        } else if (getRowCount() == 2) {
            Preferences.getInstance().putInt("APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if (maxHeight >= 224) {
                WidgetPrefs.setTallLayout(localizedContext, true);
            } else {
                WidgetPrefs.setTallLayout(localizedContext, false);
            }

        } else if (getRowCount() == 3) {
            Preferences.getInstance().putInt("APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            if (maxHeight >= 345) {
                WidgetPrefs.setTallLayout(localizedContext, true);
            } else {
                WidgetPrefs.setTallLayout(localizedContext, false);
            }

        } else if (getRowCount() == 4) {
            Preferences.getInstance().putInt("APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            if (maxHeight >= 468) {
                WidgetPrefs.setTallLayout(localizedContext, true);
            } else {
                WidgetPrefs.setTallLayout(localizedContext, false);
            }
        }

        // Redraw happens after the height is stored, so the layout checks read the new value.
        WeatherUtils.updateAllWidgets(localizedContext);

        ErrorLogger.log("---------------");
        ErrorLogger.log("appWidgetId: " + appWidgetId);
        ErrorLogger.log("maxWidth: " + maxWidth);
        ErrorLogger.log("maxHeight: " + maxHeight);
        ErrorLogger.log("---------------");

    }

    /**
     * Handles the broadcasts built by createActionIntent, reading the action from the custom
     * extra. Intents with no extras stop after the superclass call, and an empty action does
     * nothing further.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // System broadcasts without extras end here after the superclass has handled them.
        if (null == intent || intent.getExtras() == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        String action = "";
        if (intent.getExtras().containsKey("com.torvinix.weather.v2WIDGET_ACTION")) {
            action = String.valueOf(extras.getString("com.torvinix.weather.v2WIDGET_ACTION", ""));
        }
        // Stays -1 when the extra is missing; if the key is present but not an int, getInt gives
        // 0.
        int appWidgetId = -1;
        if (intent.getExtras().containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }

        if (!action.isEmpty()) {
            ErrorLogger.log("[" + appWidgetId + "]: " + action);

            // The navigator may not exist yet, because each broadcast can reach a provider on
            // which no render has run.
            if (widgetNavigator == null) {
                widgetNavigator = new WeatherDataSource();
            }

            if (action.equals("com.torvinix.weather.v2WIDGET_NEXT")) {
                widgetNavigator.showNextAddress(context, appWidgetId, getProviderClass());
            }

            if (action.equals("com.torvinix.weather.v2WIDGET_PREVIOUS")) {
                widgetNavigator.showPreviousAddress(context, appWidgetId, getProviderClass());
            }

            if (action.equals("com.torvinix.weather.v2WIDGET_REFRESH")) {
                // Without a connection, a toast is shown and the refresh is dropped before any
                // state changes.
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.showShort(R.string.abc_network_not_available);
                    return;
                }
                String address_id = WidgetPrefs.getAddressKey(context, appWidgetId);
                // Removing the key from the pending set makes a later render free to request data
                // for this address again.
                WidgetPrefs.pendingAddresses.remove(address_id);
                ErrorLogger.log("address_id: " + address_id);

                Address address = findAddress(context, address_id);
                // Connectivity is checked again here, after the lookup; a missing address also
                // stops the refresh quietly.
                if (null == address || !NetworkUtils.isConnected()) {
                    return;
                }
                // Marking the widget as refreshing comes before updateWidget so the partial update
                // shows the refresh animation instead of the button.
                WidgetPrefs.startRefreshing(appWidgetId, address_id);
                requestRefresh(context, address);
                updateWidget(context, appWidgetId);
            }

            if (action.equals("com.torvinix.weather.v2WIDGET_HOURLY_NEXT")) {
                // The set records which widgets asked to page their hourly list; the lists are
                // then redrawn.
                WidgetPrefs.hourlyNextWidgetIds.add(String.valueOf(appWidgetId));
                WeatherUtils.refreshWidgetLists(context, appWidgetId);
            }

            if (action.equals("com.torvinix.weather.v2WIDGET_DAILY_NEXT")) {
                WidgetPrefs.dailyNextWidgetIds.add(String.valueOf(appWidgetId));
                WeatherUtils.refreshWidgetLists(context, appWidgetId);
            }
        }
    }


    /**
     * Renders each requested widget with a locale-wrapped context, after caching the address count
     * and unit preferences in fields.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Computed before rendering because the subclasses use it to show or hide the navigation
        // buttons.
        this.addressCount = AddressKeyHelper.getSavedAddresses(context).size();

        Context localizedContext = LocaleManager.wrap(context);
        int N = appWidgetIds.length;

        loadPreferences(localizedContext);

        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            ErrorLogger.log("appWidgetId: " + appWidgetId);

            // One widget's failure is printed and skipped so the rest of the ids still update.
            try {
                renderWidget(localizedContext, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The superclass is called only after every render has been attempted.
        super.onUpdate(localizedContext, appWidgetManager, appWidgetIds);
    }

}
