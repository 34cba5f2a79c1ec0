package unnamed;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torvinix.weather.models.location.Address;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Objects kept as JSON in the one Preferences store: the saved places (in the order the user added
 * them), the current place under KEY_OBJECT_ADDRESS, settings and a few flags.
 */
public class AddressStore {
    private static final String KEY_ADDRESSES = "KEY_ADDRESSES";
    private static final String KEY_DAILY_WEATHER_NEWS = "KEY_DAILY_WEATHER_NEWS";
    private static final String KEY_WEATHER_NEWS_SHOWN = "KEY_WEATHER_NEWS_SHOWN";
    private static final String KEY_WEATHER_NEWS_NEXT_TIME = "KEY_WEATHER_NEWS_NEXT_TIME";
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    public static void initStore(Context context) {
        Preferences.open(context);
    }

    /**
     * Writes the first-install defaults that no reader supplies itself: the daily weather news
     * starts switched on.
     */
    public static void initDefaults(Context context) {
        if (Preferences.getInstance().getString(KEY_DAILY_WEATHER_NEWS, null) == null) {
            setDailyWeatherNewsEnabled(true);
        }
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static Object getObject(String key, Type type, Context context) {
        String json = Preferences.getInstance().getString(key, null);
        return json == null ? null : JsonHelper.fromJson(json, type);
    }

    public static void saveObject(Object object, String key, Context context) {
        Preferences.getInstance().putString(key, JsonHelper.toJson(object));
    }

    public static ArrayList<Address> getAddresses(Context context) {
        ArrayList<Address> addresses = (ArrayList<Address>) getObject(KEY_ADDRESSES, new TypeToken<ArrayList<Address>>() {
        }.getType(), context);
        return addresses == null ? new ArrayList<>() : addresses;
    }

    public static void addAddress(Context context, Address address) {
        ArrayList<Address> addresses = getAddresses(context);
        addresses.add(address);
        saveObject(addresses, KEY_ADDRESSES, context);
    }

    public static void removeAddressAt(Context context, int position) {
        ArrayList<Address> addresses = getAddresses(context);
        addresses.remove(position);
        saveObject(addresses, KEY_ADDRESSES, context);
    }

    /**
     * Removes every saved place with this formatted address.
     */
    public static void removeAddress(Context context, String formattedAddress) {
        ArrayList<Address> addresses = getAddresses(context);
        for (int i = addresses.size() - 1; i >= 0; i--) {
            if (formattedAddress.equals(addresses.get(i).getFormatted_address())) {
                addresses.remove(i);
            }
        }
        saveObject(addresses, KEY_ADDRESSES, context);
    }

    public static boolean isLockScreenEnabled() {
        return Preferences.getInstance().getBoolean("KEY_LOCK_SCREEN");
    }

    public static String getApiKey(Context context) {
        return Preferences.getInstance().getString("KEY_API_KEY", "");
    }

    public static void setApiKey(Context context, String apiKey) {
        Preferences.getInstance().putString("KEY_API_KEY", apiKey);
    }

    public static boolean isDailyWeatherNewsEnabled() {
        return Preferences.getInstance().getBoolean(KEY_DAILY_WEATHER_NEWS);
    }

    public static void setDailyWeatherNewsEnabled(boolean enabled) {
        Preferences.getInstance().putBoolean(KEY_DAILY_WEATHER_NEWS, enabled);
    }

    /**
     * The row telling how to turn the weather news off shows from its second showing on.
     */
    public static boolean isTurnOffFeatureEnabled() {
        return Preferences.getInstance().getBoolean(KEY_WEATHER_NEWS_SHOWN);
    }

    public static void markWeatherNewsShown() {
        Preferences.getInstance().putBoolean(KEY_WEATHER_NEWS_SHOWN, true);
    }

    /**
     * The news is daily: the next one is due a day after this showing (epoch ms, as text).
     */
    public static void updateWeatherNewsSchedule() {
        Preferences.getInstance().putString(KEY_WEATHER_NEWS_NEXT_TIME, String.valueOf(System.currentTimeMillis() + DAY_MILLIS));
    }

    /**
     * Due once the time kept by updateWeatherNewsSchedule has come; at once before the first showing.
     */
    public static boolean isWeatherNewsDue() {
        return Long.parseLong(Preferences.getInstance().getString(KEY_WEATHER_NEWS_NEXT_TIME, "0")) <= System.currentTimeMillis();
    }

    public static boolean isDrawerOpened() {
        return Preferences.getInstance().getBoolean("KEY_DRAWER_OPENED");
    }

    public static void setDrawerOpened(boolean opened) {
        Preferences.getInstance().putBoolean("KEY_DRAWER_OPENED", opened);
    }
}
