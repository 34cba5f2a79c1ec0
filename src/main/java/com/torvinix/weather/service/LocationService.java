/*
 * Keeps a stored "current address" in step with the device's position by chaining Play services
 * location, a reverse-geocoding service and an HTTP fallback. onCreate builds the client and
 * listens for provider changes, and each start command reconnects the client. onConnected asks for
 * a single fix, and onLocationChanged stores it in lastLocation and hands it to
 * FetchAddressIntentService. AddressResultReceiver either saves the text it gets back or falls
 * back to requestAddressFromLatLng, whose reply in onResponse saves the address and a GeoPlace.
 * lastLocation, addressRequested and apiClient are the state these callbacks share, and saving
 * reads lastLocation at the moment a result arrives, not when it was requested.
 */
package com.torvinix.weather.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.android.utils.MyUtils;
import com.google.android.utils.language.LBaseService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torvinix.weather.models.GeoPlace;
import com.torvinix.weather.models.address.AddressLocation;
import com.torvinix.weather.models.address.Components;
import com.torvinix.weather.models.address.CurrentLocation;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.location.Geometry;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import unnamed.ApiRequest;
import unnamed.ErrorLogger;
import unnamed.GeoPlaceStore;
import unnamed.RequestListener;
import unnamed.RequestType;
import unnamed.UrlBuilder;
import unnamed.WeatherEvent;
import unnamed.WeatherUtils;
import unnamed.AddressStore;
import androidx.core.content.ContextCompat;
import unnamed.Preferences;
import unnamed.WeatherEventBus;

/**
 * Background service that turns location updates into a stored current address. Each update goes
 * first to FetchAddressIntentService through resultReceiver. An empty or failed result falls back
 * to an HTTP lookup by latitude and longitude, which is answered in onResponse. Outcomes end in
 * the location service action broadcast, and failure paths add DETECT_LOCATION set to false.
 */
public class LocationService extends LBaseService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationSource.OnLocationChangedListener, LocationListener, RequestListener, WeatherEventBus.Listener {

    /**
     * Stays null when Play services are unavailable or building fails, so refreshLocation then
     * only retries buildApiClient and connects nothing.
     */
    public GoogleApiClient apiClient;
    /**
     * Assigned to this in onCreate before buildApiClient runs, because the availability check, the
     * Builder and isGpsEnabled all read it.
     */
    public Context context;
    public AddressResultReceiver resultReceiver;
    /**
     * Set by startAddressFetch and cleared when AddressResultReceiver gets a result, so a
     * reconnect in between makes onConnected send the fetch again.
     */
    public boolean addressRequested = false;
    /**
     * Null until the first fix; the receiver stops early on null, and onResponse reads it to build
     * the saved coordinates.
     */
    public Location lastLocation;
    // Reacts to location providers being switched on or off
    public BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires on every provider change: with GPS on, the client reconnects for a new fix;
            // otherwise an address is looked up again for the last known fix, if there is one.
            if (isGpsEnabled()) {
                refreshLocationStatic(LocationService.this);
            } else {
                requestAddressStatic(LocationService.this);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ErrorLogger.log("");
        // Must come before buildApiClient, which passes context to Play services.
        context = this;
        // The Handler is bound to the thread running onCreate, so onReceiveResult runs on that
        // thread.
        resultReceiver = new AddressResultReceiver(new Handler());
        buildApiClient();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    public void onDestroy() {
        ErrorLogger.log("");
        unregisterReceiver(providerReceiver);
        disconnectLocationClient();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start disconnects and reconnects, so each start command leads to a fresh
        // onConnected and a new one-shot location request.
        refreshLocation();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        ErrorLogger.log("");
        disconnectLocationClient();
        // Sent without the DETECT_LOCATION extra, unlike sendLocationFailure.
        sendBroadcast(new Intent("com.torvinix.weather.v2BROADCAST_LOCATION_SERVICE_ACTION"));
    }

    /**
     * Runs when the client has connected.
     */
    @Override
    public void onConnected(Bundle bundle) {
        ErrorLogger.log("");
        try {
            if (context == null) return;

            // Both fine and coarse permission are required; without them no fix is requested, but
            // a pending address fetch below still runs with the old lastLocation.
            if (hasLocationPermission(context)) {
                
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(3 * 60 * 1000); // 3 minutes
                locationRequest.setFastestInterval(30 * 1000); // 30 seconds
                // With one update allowed, the request ends after its first fix, so each
                // connection delivers at most one onLocationChanged call; the intervals are 180000
                // ms and 30000 ms.
                locationRequest.setNumUpdates(1);
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest,
                        this);
            } else {
                ErrorLogger.log("Location permission not granted");
            }

            // Repeats a fetch still marked as requested, for example one started before a
            // disconnect.
            if (addressRequested) {
                startAddressFetch();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Callback that fires when the location changes.
     */
    @Override
    public void onLocationChanged(Location location) {
        // A null fix keeps the previous lastLocation and starts no fetch.
        if (location == null) return;
        lastLocation = location;
        ErrorLogger.log("\nLocation Changed:\nLatitude: " + location.getLatitude() + "\nLongitude: " + location.getLongitude());
        startAddressFetch();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        ErrorLogger.log("");
        // Reconnecting leads to onConnected again, which requests another fix.
        apiClient.connect();
    }

    public synchronized void buildApiClient() {
        try {
            // Create an instance of GoogleAPIClient.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
                builder.addConnectionCallbacks(this);
                builder.addOnConnectionFailedListener(this);
                builder.addApi(LocationServices.API);
                apiClient = builder.build();
            }
        } catch (Exception e) {
            sendBroadcast(new Intent("com.torvinix.weather.v2BROADCAST_LOCATION_SERVICE_ACTION"));
        }
    }

    public void startAddressFetch() {
        // Set before starting the service so that a failure to start still leaves the request for
        // onConnected to repeat.
        addressRequested = true;
        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            intent.putExtra("com.torvinix.weather.v2.RECEIVER", resultReceiver);
            // May be null when called from onConnected before any fix has arrived.
            intent.putExtra("com.torvinix.weather.v2.LOCATION_DATA_EXTRA", lastLocation);
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int fineLocationPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);

        int coarseLocationPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);

        // True only when both permissions are granted.
        return fineLocationPermission == PackageManager.PERMISSION_GRANTED && coarseLocationPermission == PackageManager.PERMISSION_GRANTED;
    }

    public void refreshNotificationState() {
        // Widgets are refreshed whether or not the ongoing notification is enabled.
        WeatherUtils.updateAllWidgets(context);
        boolean isOngoingNotificationOn = Preferences.getInstance().getBoolean("KEY_NOTIFICATION_ONGOING");
        if (isOngoingNotificationOn) {
            scheduleLocationNotification();
        }
    }

    public final void refreshLocation() {
        ErrorLogger.log("");
        // Disconnecting first makes the following connect call deliver a fresh onConnected even if
        // the client was already connected.
        disconnectLocationClient();
        if (apiClient == null) {
            buildApiClient();
        }
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    public final void disconnectLocationClient() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    public final void requestAddressIfLocated() {
        // Skips the lookup when no fix has arrived yet, so a null location is never sent from
        // here.
        if (lastLocation != null) {
            startAddressFetch();
        }
    }

    public final void requestAddressFromLatLng(double latitude, double longitude) {
        try {
            // When NetworkUtils.isConnected() returns false, no request is sent and nothing is broadcast.
            // The reply arrives in onResponse as ADDRESS_DETAILS, and errors arrive in
            // onRequestFailed.
            if (NetworkUtils.isConnected()) {
                ErrorLogger.log("");
                String apiUrl = UrlBuilder.buildAddressUrl(latitude, longitude);
                new ApiRequest().execute(apiUrl, "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            // Only exceptions from building or sending the request lead to this failure broadcast.
            sendLocationFailure();
        }
    }

    @Override
    public void onResponse(RequestType source, String body, String key) {
        // Other request types and empty bodies are ignored, with no broadcast at all.
        if (source == RequestType.ADDRESS_DETAILS && body != null && !body.isEmpty()) {
            CurrentLocation currentLocation = parseCurrentLocation(body);
            // A body that does not parse (parseCurrentLocation returns null) or that has no
            // results counts as a failure.
            if (currentLocation == null || currentLocation.getResults().isEmpty()) {
                sendLocationFailure();
                return;
            }
            try {
                // Only the first result is used; with GPS off the stored name is the shorter
                // "region, country" form instead of the full formatted address.
                String address = currentLocation.getResults().get(0).getFormatted_address();
                String shortAddress = buildAddressString(currentLocation.getResults().get(0));
                ErrorLogger.log("formatted_address: " + address);

                if (!WeatherUtils.isGpsEnabled(context)) {
                    address = shortAddress;
                }

                Address addressInfo = new Address();
                // The saved coordinates come from lastLocation, not from the geocoding result; a
                // null lastLocation throws here and is reported through the failure broadcast.
                Geometry geometry = new Geometry(new com.torvinix.weather.models.location.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));
                addressInfo.setFormatted_address(address);
                addressInfo.setGeometry(geometry);
                addressInfo.isCurrentAddress = true;
                // Overwrites the single address stored under this key.
                AddressStore.saveObject(addressInfo, "KEY_OBJECT_ADDRESS", context);
                refreshNotificationState();
                WeatherUtils.updateAllWidgets(context);
                // The success broadcast goes out before the GeoPlace is saved, so an exception
                // while saving it sends a failure broadcast after the success one.
                sendBroadcast(new Intent("com.torvinix.weather.v2BROADCAST_LOCATION_SERVICE_ACTION"));

                // Rounds to at most four decimals, using the default rounding and locale
                // separator: 51.507351 becomes "51.5074" and 48.85 stays "48.85".
                DecimalFormat decimalFormat = new DecimalFormat("#.####");
                GeoPlace geoPlace = new GeoPlace();
                geoPlace.latitude = decimalFormat.format(lastLocation.getLatitude());
                geoPlace.longitude = decimalFormat.format(lastLocation.getLongitude());
                geoPlace.full_address_name = address;
                geoPlace.short_address_name = shortAddress;
                GeoPlaceStore.savePlace(this, geoPlace);
            } catch (Exception e) {
                sendLocationFailure();
            }
        }
    }

    @Override
    public void onRequestFailed(RequestType source, int code, String message) {
        ErrorLogger.log("");
        // Failures of other request types produce no broadcast here.
        if (source == RequestType.ADDRESS_DETAILS) {
            sendLocationFailure();
        }
    }

    public final void sendLocationFailure() {
        Intent broadcastIntent = new Intent("com.torvinix.weather.v2BROADCAST_LOCATION_SERVICE_ACTION");
        // The false extra tells listeners this broadcast is a failure, as opposed to the plain
        // action sent on success.
        broadcastIntent.putExtra("DETECT_LOCATION", false);
        sendBroadcast(broadcastIntent);
    }

    public final void scheduleLocationNotification() {
        Context context = LocationService.this;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent serviceIntent = new Intent(LocationService.this, NotificationService.class);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same
        // service intent, so repeated calls leave one alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The first trigger is now and then every half hour, with RTC_WAKEUP waking the device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);

        // Also starts the service straight away, alongside the first alarm.
        MyUtils.startService(NotificationService.class);
    }

    public boolean isGpsEnabled() {
        try {
            // Any exception, such as a null context, results in false.
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }
        return false;
    }

    public final CurrentLocation parseCurrentLocation(String jsonValue) {
        try {
            Gson gson = new Gson();
            // Parses to a JsonObject first and then to the typed model; malformed JSON or any
            // other exception yields null.
            JsonObject jsonObject = gson.fromJson(jsonValue, JsonObject.class);
            return gson.fromJson(jsonObject,
                    new TypeToken<CurrentLocation>() {
                    }.getType());
        } catch (Exception e) {
        }
        return null;
    }

    // Builds a "region, country" name from the address components.
    public final String buildAddressString(AddressLocation addressInfo) {
        if (addressInfo == null) return "";

        try {
            StringBuilder stringBuilder = new StringBuilder();
            // Output follows component order: a region "Bavaria" followed by a country "Germany"
            // gives "Bavaria, Germany", and the country's ", " is added whether or not a region
            // was found.
            ArrayList<Components> components = addressInfo.address_components;
            for (int i = 0; i < components.size(); i++) {
                if (components.get(i).types.contains("administrative_area_level_1")) {
                    stringBuilder.append(components.get(i).long_name);
                }
                if (components.get(i).types.contains("country")) {
                    stringBuilder.append(", ").append(components.get(i).long_name);
                }
            }

            return stringBuilder.toString().trim();
        } catch (Exception e) {
            // A null component list or field throws, and the full formatted address is used
            // instead.
            ErrorLogger.log(e);
            return addressInfo.getFormatted_address();
        }
    }

    @Override
    public void onEmptyResponse(WeatherEvent event) {
        // Any empty-response event is reported as a location failure.
        sendLocationFailure();
    }

    public class AddressResultReceiver extends ResultReceiver {

        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // Cleared before anything else so that a later onConnected does not repeat a finished
            // fetch.
            addressRequested = false;
            String addressText = resultData.getString("com.torvinix.weather.v2.RESULT_DATA_KEY");

            // Without a fix nothing is saved, retried or broadcast.
            if (lastLocation == null) return;

            // Non-empty text on code 0 is saved directly; empty text or any other code falls back
            // to the HTTP lookup by coordinates.
            if (resultCode == 0) { //isSuccess
                if (addressText != null && !addressText.isEmpty()) {
                    Address addressInfo = new Address();
                    addressInfo.setFormatted_address(addressText);
                    addressInfo.isCurrentAddress = true;
                    addressInfo.setGeometry(new Geometry(new com.torvinix.weather.models.location.Location(lastLocation.getLatitude(), lastLocation.getLongitude())));
                    // Unlike onResponse, this path saves no GeoPlace.
                    AddressStore.saveObject(addressInfo, "KEY_OBJECT_ADDRESS", getContextStatic(LocationService.this));
                    sendBroadcast(new Intent("com.torvinix.weather.v2BROADCAST_LOCATION_SERVICE_ACTION"));
                    // Here the broadcast precedes the notification refresh, while onResponse
                    // refreshes first.
                    refreshNotificationState();
                } else {
                    retryAddressRequest(LocationService.this, lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            } else {
                ErrorLogger.log("ERROR: " + addressText);
                retryAddressRequest(LocationService.this, lastLocation.getLatitude(), lastLocation.getLongitude());
            }
        }
    }

    /**
     * These static forwarders are how the inner receivers reach the service's fields and methods.
     */
    public static Context getContextStatic(LocationService locationService) {
        return locationService.context;
    }

    public static void refreshLocationStatic(LocationService locationService) {
        locationService.refreshLocation();
    }

    public static void requestAddressStatic(LocationService locationService) {
        locationService.requestAddressIfLocated();
    }

    public static void retryAddressRequest(LocationService locationService, double latitude, double longitude) {
        locationService.requestAddressFromLatLng(latitude, longitude);
    }
}
