package unnamed;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torvinix.weather.models.FamousCity;

import java.util.List;

/**
 * Stores the famous cities read from the asset Famous_Cities (a JSON array of FamousCity), and the
 * country of the place found from the device's IP address.
 */
public class CityDataHelper {
    static final String KEY_FAMOUS_CITIES = "KEY_FAMOUS_CITIES";

    public static void saveFamousCities(Context context, String json) {
        List<FamousCity> cities = JsonHelper.fromJson(json, new TypeToken<List<FamousCity>>() {
        }.getType());
        AddressStore.saveObject(cities, KEY_FAMOUS_CITIES, context);
    }

    public static void saveCountry(Context context, String country) {
        Preferences.getInstance().putString("KEY_COUNTRY", country);
    }
}
