/*
 * Turns a location passed in the intent into an address string and sends it to the intent's
 * ResultReceiver under RESULT_DATA_KEY. The geocoder's first match yields a full address from all
 * its lines and a short one from the last two. The full one is sent when GPS is enabled, otherwise
 * the short one. Both are then saved as a GeoPlace keyed by coordinates rounded to four decimals.
 * When geocoding fails or finds nothing, lookupPlaceFallback uses that saved place instead.
 */
package com.torvinix.weather.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.torvinix.weather.models.GeoPlace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.GeoPlaceStore;
import unnamed.WeatherUtils;

/**
 * Asynchronously handles an intent using a worker thread. Receives a ResultReceiver object and a
 * location through an intent. Tries to fetch the address for the location using a Geocoder, and
 * sends the result to the ResultReceiver.
 */
public class FetchAddressIntentService extends IntentService {

  /**
   * Set in onHandleIntent before any result is delivered; deliverResult depends on it.
   */
  public ResultReceiver resultReceiver;

  public FetchAddressIntentService() {
    super("FetchAddressIntentService");
  }

  public final void deliverResult(int resultCode, String addressOutput) {
    Bundle bundle = new Bundle();
    // Result code 0 means an address was found and 1 means none; the string always goes under this
    // key.
    bundle.putString("com.torvinix.weather.v2.RESULT_DATA_KEY", addressOutput);
    resultReceiver.send(resultCode, bundle);
  }

  public final void lookupPlaceFallback(Location location) {
    // The "#.####" pattern keeps at most four decimals, e.g. 51.507351 becomes 51.5074. The save
    // in onHandleIntent uses the same pattern, so lookups match saved places.
    DecimalFormat format = new DecimalFormat("#.####");
    GeoPlace place = GeoPlaceStore.findPlace(
        this,
        format.format(location.getLatitude()),
        format.format(location.getLongitude())
    );

    if (place == null) {
      deliverResult(1, "No address found");
    } else {
      if (WeatherUtils.isGpsEnabled(this)) {
        deliverResult(0, place.full_address_name);
      } else {
        deliverResult(0, place.short_address_name);
      }
    }
  }

  @Override
  public void onHandleIntent(Intent intent) {
    if (intent != null) {
      try {
        Location location = intent.getParcelableExtra("com.torvinix.weather.v2.LOCATION_DATA_EXTRA");
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        resultReceiver = intent.getParcelableExtra("com.torvinix.weather.v2.RECEIVER");
        List<Address> addresses = null;
        try {
          // Only the first match is requested. IO or argument errors leave addresses null, which
          // sends control to the fallback.
          addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException ignore) {

        } catch (IllegalArgumentException ignore) {

        }

        try {
          DecimalFormat format = new DecimalFormat("#.####");

          if (addresses == null || addresses.size() == 0) {
            // fall back to the stored place lookup when the geocoder finds nothing
            lookupPlaceFallback(location);
            return;
          }

          Address address = addresses.get(0);

          List<String> fullAddressAsList = new ArrayList<>();
          List<String> shortAddressAsList = new ArrayList<>();

          // A match with no lines reports a maximum index of -1, which leaves both lists empty.
          for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            fullAddressAsList.add(address.getAddressLine(i));
          }

          // Example: lines A, B, C give the short address "B, C"; a single line leaves the short
          // address empty.
          if (fullAddressAsList.size() >= 2) {
            shortAddressAsList.add(fullAddressAsList.get(fullAddressAsList.size() - 2));
            shortAddressAsList.add(fullAddressAsList.get(fullAddressAsList.size() - 1));
          }

          String fullAddress = TextUtils.join(", ", fullAddressAsList);
          String shortAddress = TextUtils.join(", ", shortAddressAsList);

          // Whether GPS is enabled chooses between the full and the short form, as in the
          // fallback.
          if (WeatherUtils.isGpsEnabled(this)) {
            deliverResult(0, fullAddress);
          } else {
            deliverResult(0, shortAddress);
          }

          GeoPlace place = new GeoPlace();
          place.latitude = format.format(location.getLatitude());
          place.longitude = format.format(location.getLongitude());
          place.full_address_name = fullAddress;
          place.short_address_name = shortAddress;
          // Saved after delivery. An exception up to this point runs the fallback, which sends one
          // more result to the receiver.
          GeoPlaceStore.savePlace(this, place);
        } catch (Exception e) {
          // fall back to the stored place lookup
          lookupPlaceFallback(location);
        }
      } catch (Exception ignore) {

      }
    }
  }
}
