package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;

import com.torvinix.weather.service.WidgetService;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State of the home-screen widgets: the place key each widget shows (kept in Preferences), the
 * widgets whose refresh is running, the place keys whose last request failed with nothing cached
 * (no new request is made for them until the user taps refresh), and the widgets whose hourly or
 * daily list is to turn to its next page.
 */
public class WidgetPrefs {
    public static final Set<String> pendingAddresses = Collections.synchronizedSet(new HashSet<String>());
    public static final Set<String> hourlyNextWidgetIds = Collections.synchronizedSet(new HashSet<String>());
    public static final Set<String> dailyNextWidgetIds = Collections.synchronizedSet(new HashSet<String>());
    private static final Map<Integer, String> refreshingWidgets = new ConcurrentHashMap<>();

    /**
     * A new run of the app starts without failed places or running refreshes.
     */
    public static void initialize(Context context) {
        pendingAddresses.clear();
        refreshingWidgets.clear();
    }

    public static void refresh(Context context) {
        updateWidgets(context);
    }

    /**
     * Asks WidgetService once for the weather of each saved place that a placed widget shows.
     */
    public static void updateWeatherData(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        Set<String> keys = new HashSet<>();
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (!info.provider.getPackageName().equals(context.getPackageName())) continue;
            for (int widgetId : manager.getAppWidgetIds(info.provider)) {
                String key = getAddressKey(context, widgetId);
                if (key != null && AddressKeyHelper.getAddressById(context, key) != null && keys.add(key)) {
                    Intent intent = new Intent(context, WidgetService.class);
                    intent.putExtra("com.torvinix.weather.v2WIDGET_REFRESH", "com.torvinix.weather.v2WIDGET_REFRESH");
                    intent.putExtra("ADDRESS_ID", key);
                    WidgetService.enqueueWidgetRefresh(context, intent);
                }
            }
        }
    }

    public static void updateWidgets(Context context) {
        WeatherUtils.updateAllWidgets(context);
    }

    public static boolean isRefreshing(int widgetId) {
        return refreshingWidgets.containsKey(widgetId);
    }

    public static void startRefreshing(int widgetId, String addressKey) {
        refreshingWidgets.put(widgetId, addressKey);
    }

    /**
     * Ends the refresh of every widget showing this place.
     */
    public static void markUpdated(String addressKey) {
        refreshingWidgets.values().removeAll(Collections.singleton(addressKey));
    }

    /**
     * The last reported widget height reached the tall layouts' threshold.
     */
    public static void setTallLayout(Context context, boolean tall) {
        Preferences.getInstance().putBoolean("WIDGET_TALL_LAYOUT", tall);
    }

    /**
     * The key (AddressKeyHelper.getAddressKey) of the place the widget shows, null before one is set.
     */
    public static String getAddressKey(Context context, int widgetId) {
        return Preferences.getInstance().getString("WIDGET_ADDRESS_KEY_" + widgetId, null);
    }

    public static void setAddressKey(Context context, int widgetId, String addressKey) {
        Preferences.getInstance().putString("WIDGET_ADDRESS_KEY_" + widgetId, addressKey);
    }
}
