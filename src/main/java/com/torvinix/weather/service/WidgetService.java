/*
 * Refreshes the home-screen widgets for one saved place per queued work item. onHandleWork finds
 * the place named in the intent, posts the load to the handler and waits on refreshDone.
 * loadWeatherForAddress then requests weather, starts location detection, or goes straight to a
 * fallback redraw. onResponse caches fresh weather and redraws after a second, while
 * onRequestFailed marks the place pending when nothing is cached. The redraw paths release the
 * latch. The callbacks read address, context and the presenter, which onCreate and onHandleWork
 * set.
 */
package com.torvinix.weather.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.android.utils.MyUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torvinix.weather.models.LocationNetwork;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.location.Geometry;
import com.torvinix.weather.models.location.Location;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.R;

import unnamed.AddressKeyHelper;
import unnamed.AddressStore;
import unnamed.ErrorLogger;
import unnamed.PermissionHelper;
import unnamed.LocationDetector;
import unnamed.RequestListener;
import unnamed.RequestType;
import unnamed.WeatherPresenter;
import unnamed.WeatherUtils;
import unnamed.WidgetPrefs;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class WidgetService extends JobIntentService implements RequestListener {
    public LocationDetector locationHelper;
    public Context context;
    /**
     * Created along with the service object, so posted tasks run on that thread's looper while
     * onHandleWork waits on its own thread.
     */
    public Handler handler = new Handler();
    /**
     * One presenter, created in onCreate with this service as listener, serves every work item.
     */
    public WeatherPresenter weatherRequest;
    public Address address;
    /** Opened by each work item, released once the widgets are redrawn. */
    public CountDownLatch refreshDone = new CountDownLatch(1);

    /**
     * All refreshes share job id 1002, so queued items run one after another.
     */
    public static void enqueueWidgetRefresh(Context context, Intent work) {
        JobIntentService.enqueueWork(context, WidgetService.class, 1002, work);
    }

    private void refreshAddress() {
        loadWeatherForAddress(address);
    }

    /**
     * Runs after the one-second delay set in onResponse; the countdown lets the waiting work item
     * finish.
     */
    private void updateWidgets() {
        WeatherUtils.updateAllWidgets(context);
        refreshDone.countDown();
    }

    private void scheduleFallback() {
        showFallbackWidgets();
    }

    @Override
    public void onRequestFailed(RequestType source, int code, String message) {
        // Failures of other request types are ignored and do not release the latch.
        if (source.equals(RequestType.WEATHER_REQUEST)) {
            // The place is queued as pending only when nothing is cached
            // for it.
            if (AddressKeyHelper.getInstance().getWeather(context, AddressKeyHelper.getAddressKey(address)) == null) {
                /* add the address to the pending requests */
                WidgetPrefs.pendingAddresses.add(AddressKeyHelper.getAddressKey(address));
            }
            showFallbackWidgets();
        }
    }

    @Override
    public void onHandleWork(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // An intent without the refresh key or ADDRESS_ID does nothing and its work ends at
            // once.
            if (bundle.containsKey("com.torvinix.weather.v2WIDGET_REFRESH")) {
                String id = bundle.getString("ADDRESS_ID");
                if (id != null) {
                    // The lookup may give null, and loadWeatherForAddress then goes to the
                    // fallback redraw.
                    address = AddressKeyHelper.getAddressById(this, id);
                    refreshDone = new CountDownLatch(1);
                    // Loading runs on the handler's looper. The work ends only once the widgets are
                    // redrawn (or after a minute): the system keeps the service till then, and the
                    // next queued place cannot overwrite the field meanwhile. A wait on that looper
                    // itself would never end.
                    handler.post(this::refreshAddress);
                    if (Looper.myLooper() != handler.getLooper()) {
                        try {
                            // Paths that never count down, such as location detection or a place
                            // at latitude or longitude 0, end here after the 60-second timeout.
                            refreshDone.await(60, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            ErrorLogger.log(e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResponse(RequestType source, String response, String addressKey) {
        if (source.equals(RequestType.WEATHER_REQUEST)) {
            WeatherEntity weather = WeatherUtils.parseWeatherEntity(response);
            // A response that does not parse leaves the widgets and the latch untouched, so the
            // wait ends by timeout.
            if (weather != null) {
                weather.setUpdatedTime(System.currentTimeMillis());
				// addressKey is the key of the place the request was made for.
				AddressKeyHelper.getInstance().saveWeather(context, addressKey, weather);
                WidgetPrefs.markUpdated(addressKey);
                handler.postDelayed(this::updateWidgets, 1000);
                // The place leaves the pending set only after its weather has been saved.
                WidgetPrefs.pendingAddresses.remove(addressKey);
            }
        } else if (source.equals(RequestType.CURRENT_LOCATION_IP)) {
            // This local hides the address field, so the field keeps the place taken from the
            // intent.
            Address address = new Address();
            address.isCurrentAddress = true;
            try {
                LocationNetwork locationNetwork = parseLocationNetwork(response);
                // The label takes the form "City,Country", with no space after the comma.
                address.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());
                address.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                AddressStore.saveObject(address, "KEY_OBJECT_ADDRESS", context);
            } catch (Exception e) {
                // On a parse failure the place gets the string resource as its label, keeps no
                // geometry and is not saved, so the load below goes back to location detection.
                address.setFormatted_address(context.getString(R.string.txt_advertisement));
            }
            // Widgets are redrawn with the new place before its weather arrives.
            WeatherUtils.updateAllWidgets(context);
            loadWeatherForAddress(address);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept in a field for the callbacks and helper methods.
        context = this;
        locationHelper = new LocationDetector(this);
        weatherRequest = new WeatherPresenter(this);
    }

    public final LocationNetwork parseLocationNetwork(String response) {
        Gson gson = new Gson();
        // The response is parsed in two steps: first into a JsonObject, then into LocationNetwork.
        JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
        return gson.fromJson(jsonObject,
                new TypeToken<LocationNetwork>() {
                }.getType());
    }

    public final void showFallbackWidgets() {
        // The place is marked updated even without new weather; the widgets are redrawn from
        // cached data and the wait in onHandleWork is released.
        WidgetPrefs.markUpdated(AddressKeyHelper.getAddressKey(address));
        WeatherUtils.updateAllWidgets(context);
        refreshDone.countDown();
    }

    public void loadWeatherForAddress(Address address) {
        // Checks run in order: offline or no place, screen off, current location without
        // coordinates, then the fetch.
        if (!NetworkUtils.isConnected() || address == null) {
            showFallbackWidgets();
        } else if (!WeatherUtils.isScreenOn(context)) {
            showFallbackWidgets();
        } else if (address.isCurrentAddress && address.getGeometry() == null) {
            /*use currentGeoLocation*/
            locationHelper.detectLocation(context);
            if (PermissionHelper.getInstance().hasLocationPermission(context)) {
                MyUtils.startService(LocationService.class);
            }
        } else {
            double currentLat = address.getGeometry().getLocation().getLat();
            double currentLng = address.getGeometry().getLocation().getLng();
            WeatherEntity weather = AddressKeyHelper.getInstance().getWeather(context, AddressKeyHelper.getAddressKey(address));
            // A coordinate of exactly 0 on either axis skips both the request and the redraw.
            if (currentLat != 0 && currentLng != 0) {
                // 1800000 ms is 30 minutes: weather saved 40 minutes ago is fetched again, while
                // weather saved 10 minutes ago only gets the delayed redraw.
                if (weather == null || System.currentTimeMillis() - weather.getUpdatedTime() >=
                        1800000L) {
                    weatherRequest.setLocationQuery(AddressKeyHelper.getAddressKey(address));
                    weatherRequest.requestWeather(currentLat, currentLng, 0L);
                } else {
                    // With a fresh cache, the widgets are still redrawn after 3 seconds through
                    // showFallbackWidgets, which releases the latch.
                    handler.postDelayed(this::scheduleFallback, 3 * 1000L);
                }
            }
        }
    }
}
