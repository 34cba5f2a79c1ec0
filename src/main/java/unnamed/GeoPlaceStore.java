package unnamed;

import android.content.Context;

import com.torvinix.weather.models.GeoPlace;

/**
 * Reverse-geocoding results kept for later lookups, one per pair of coordinates as formatted with
 * "#.####" by the callers.
 */
public class GeoPlaceStore {

    public static GeoPlace findPlace(Context context, String latitude, String longitude) {
        return (GeoPlace) AddressStore.getObject("GEO_PLACE_" + latitude + "," + longitude, GeoPlace.class, context);
    }

    public static void savePlace(Context context, GeoPlace place) {
        AddressStore.saveObject(place, "GEO_PLACE_" + place.latitude + "," + place.longitude, context);
    }
}
