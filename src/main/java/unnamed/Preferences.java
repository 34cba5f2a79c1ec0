package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one settings store, over a single SharedPreferences file. AddressStore.initStore opens
 * it once at application start; AddressStore and AddressKeyHelper keep their objects in it too.
 * Every value is kept as text, so a boolean written with putBoolean reads back through getString
 * as "true" or "false", and through getBoolean as the boolean.
 */
public class Preferences {
    private static Preferences instance;
    private final SharedPreferences preferences;

    private Preferences(Context context) {
        this.preferences = context.getSharedPreferences("weather_store", Context.MODE_PRIVATE);
    }

    static void open(Context context) {
        instance = new Preferences(context.getApplicationContext());
    }

    public static Preferences getInstance() {
        return instance;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = this.preferences.getString(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return this.preferences.getString(key, defaultValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        String value = this.preferences.getString(key, null);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public void putBoolean(String key, boolean value) {
        putString(key, String.valueOf(value));
    }

    public void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    public void putString(String key, String value) {
        this.preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        this.preferences.edit().remove(key).apply();
    }
}
