package unnamed;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torvinix.weather.models.FamousCity;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.search.SearchAddress;
import com.torvinix.weather.models.search.SearchAddressEntity;
import com.torvinix.weather.models.weather.DataHour;
import com.torvinix.weather.models.weather.WeatherEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The places in pager order, each place's key, the weather cache (one WeatherEntity as JSON per
 * place key, whatever its age: the readers judge the age), the one-day hourly cache, and the place
 * search over cached search results and the famous cities.
 */
public class AddressKeyHelper {
    private static final String KEY_SEARCH_ADDRESSES = "KEY_SEARCH_ADDRESSES";
    private static AddressKeyHelper instance;
    private List<FamousCity> famousCities;

    public interface SearchCallback {
        void onSearchResult(String query, List<Address> result);
    }

    public static synchronized AddressKeyHelper getInstance() {
        if (instance == null) {
            instance = new AddressKeyHelper();
        }
        return instance;
    }

    /**
     * The current place comes first while current location is on (a place with no coordinates
     * while none has been found yet), then the saved places.
     */
    public static List<Address> getSavedAddresses(Context context) {
        List<Address> addresses = new ArrayList<>();
        if (Preferences.getInstance().getBoolean("KEY_CURRENT_LOCATION")) {
            Address current = getCurrentAddress(context);
            if (current == null) {
                current = new Address();
                current.isCurrentAddress = true;
            }
            addresses.add(current);
        }
        addresses.addAll(AddressStore.getAddresses(context));
        return addresses;
    }

    public static Address getCurrentAddress(Context context) {
        return (Address) AddressStore.getObject("KEY_OBJECT_ADDRESS", Address.class, context);
    }

    public static String getAddressKey(Address address) {
        return address.isCurrentAddress ? "CURRENT_ADDRESS" : address.getFormatted_address();
    }

    /**
     * Returns null when no place has this key.
     */
    public static Address getAddressById(Context context, String id) {
        for (Address address : getSavedAddresses(context)) {
            if (id.equalsIgnoreCase(getAddressKey(address))) {
                return address;
            }
        }
        return null;
    }

    /**
     * Keeps the famous cities in memory for the place search; started once they have been stored.
     */
    public void init(Context context) {
        this.famousCities = getFamousCities(context);
    }

    public WeatherEntity getWeather(Context context, String key) {
        return ofCurrentPlace(context, key, (WeatherEntity) AddressStore.getObject("WEATHER_" + key, WeatherEntity.class, context));
    }

    /**
     * The current place's forecast counts only while it is for the current place's coordinates:
     * once the place moves, its cache is null until the new place is fetched.
     */
    private static WeatherEntity ofCurrentPlace(Context context, String key, WeatherEntity weatherEntity) {
        if (weatherEntity == null || !"CURRENT_ADDRESS".equals(key)) {
            return weatherEntity;
        }
        Address current = getCurrentAddress(context);
        if (current == null || current.getGeometry() == null || current.getGeometry().getLocation() == null
                || Math.abs(Double.parseDouble(weatherEntity.getLatitude()) - current.getGeometry().getLocation().getLat()) > 1e-4
                || Math.abs(Double.parseDouble(weatherEntity.getLongitude()) - current.getGeometry().getLocation().getLng()) > 1e-4) {
            return null;
        }
        return weatherEntity;
    }

    public void saveWeather(Context context, String key, WeatherEntity weatherEntity) {
        AddressStore.saveObject(weatherEntity, "WEATHER_" + key, context);
    }

    /**
     * Returns the last one-day weather saved for the place if its hours cover the time (epoch s),
     * else null.
     */
    public WeatherEntity getHourlyWeather(Context context, long time, String key) {
        WeatherEntity weatherEntity = ofCurrentPlace(context, key, (WeatherEntity) AddressStore.getObject("HOURLY_WEATHER_" + key, WeatherEntity.class, context));
        if (weatherEntity == null || weatherEntity.getHourly() == null || weatherEntity.getHourly().getData() == null
                || weatherEntity.getHourly().getData().isEmpty()) {
            return null;
        }
        List<DataHour> hours = weatherEntity.getHourly().getData();
        if (time < hours.get(0).getTime() || time > hours.get(hours.size() - 1).getTime()) {
            return null;
        }
        return weatherEntity;
    }

    public void saveHourlyWeather(Context context, String requestKey, String key, WeatherEntity weatherEntity) {
        AddressStore.saveObject(weatherEntity, "HOURLY_WEATHER_" + key, context);
    }

    public List<FamousCity> getFamousCities(Context context) {
        return (List<FamousCity>) AddressStore.getObject(CityDataHelper.KEY_FAMOUS_CITIES, new TypeToken<List<FamousCity>>() {
        }.getType(), context);
    }

    /**
     * Replaces the cached result of the same search text, or adds it.
     */
    public Observable<Boolean> saveSearchAddress(final Context context, final SearchAddress searchAddress) {
        return Observable.fromCallable(() -> {
            List<SearchAddress> searches = getSearchAddresses(context);
            for (int i = searches.size() - 1; i >= 0; i--) {
                if (searchAddress.key.equalsIgnoreCase(searches.get(i).key)) {
                    searches.remove(i);
                }
            }
            searches.add(searchAddress);
            AddressStore.saveObject(searches, KEY_SEARCH_ADDRESSES, context);
            return true;
        });
    }

    /**
     * Finds, off the main thread, the places of the cached search for this text, then the cached
     * places and famous cities whose name holds it, diacritics and case ignored, each name once.
     * The callback runs on the main thread with the text as given.
     */
    public void searchAddress(final Context context, final String text, final SearchCallback callback) {
        Observable.fromCallable(() -> findAddresses(context, text))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> callback.onSearchResult(text, result), error -> ErrorLogger.log(error));
    }

    private List<Address> findAddresses(Context context, String text) {
        String query = normalize(text);
        List<Address> result = new ArrayList<>();
        if (query.isEmpty()) {
            return result;
        }
        List<SearchAddress> searches = getSearchAddresses(context);
        for (SearchAddress search : searches) {
            if (query.equals(normalize(search.key))) {
                for (SearchAddressEntity entity : search.results) {
                    addPlace(result, entity.address_name, entity.country_name, entity.latitude, entity.longitude);
                }
            }
        }
        for (SearchAddress search : searches) {
            for (SearchAddressEntity entity : search.results) {
                if (normalize(entity.address_name).contains(query)) {
                    addPlace(result, entity.address_name, entity.country_name, entity.latitude, entity.longitude);
                }
            }
        }
        List<FamousCity> cities = this.famousCities != null ? this.famousCities : getFamousCities(context);
        if (cities != null) {
            for (FamousCity city : cities) {
                String name = city.name + ", " + city.country;
                if (normalize(name).contains(query)) {
                    addPlace(result, name, city.country, city.lat, city.lng);
                }
            }
        }
        return result;
    }

    private static void addPlace(List<Address> result, String name, String country, double lat, double lng) {
        for (Address address : result) {
            if (name.equalsIgnoreCase(address.getFormatted_address())) {
                return;
            }
        }
        Address address = new Address();
        address.insertComponents(country, name);
        address.insertLocation(lat, lng);
        result.add(address);
    }

    private static String normalize(String text) {
        return text == null ? "" : WeatherUtils.removeDiacritics(text).trim().toLowerCase(Locale.US);
    }

    private static List<SearchAddress> getSearchAddresses(Context context) {
        List<SearchAddress> searches = (List<SearchAddress>) AddressStore.getObject(KEY_SEARCH_ADDRESSES,
                new TypeToken<List<SearchAddress>>() {
                }.getType(), context);
        return searches == null ? new ArrayList<>() : searches;
    }
}
