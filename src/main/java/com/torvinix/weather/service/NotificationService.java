/*
 * Keeps a status-bar notification showing the temperature and conditions for the first saved
 * place, and refreshes the data when it is stale. Each intent runs loadWeather on the worker
 * thread. It reads the cached weather for that place and shows it through updateNotification, then
 * returns if the cache is under fifteen minutes old; otherwise it starts a network request and
 * spins on requesting. The listener callbacks clear requesting, and onResponse also parses, shows
 * and caches the new data, so the worker thread stays in loadWeather until one of them runs. The
 * fields address, weather and formattedAddress are shared by loadWeather, the callbacks and
 * updateNotification.
 */
package com.torvinix.weather.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.blankj.utilcode.util.NetworkUtils;
import com.torvinix.weather.MainActivity;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.Currently;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.R;

import java.util.List;

import unnamed.AddressKeyHelper;
import unnamed.ErrorLogger;
import unnamed.RequestListener;
import unnamed.RequestType;
import androidx.core.app.NotificationManagerCompat;
import unnamed.Preferences;
import unnamed.WeatherEventBus;
import unnamed.WeatherEvent;
import unnamed.WeatherPresenter;
import unnamed.WeatherUtils;

// Update icon used in notification bar, update weather info in background
public class NotificationService extends IntentService implements WeatherEventBus.Listener, RequestListener {

    /**
     * Set by loadWeather just before a request and cleared by each of the three callbacks. It is
     * volatile so the spinning worker thread sees a write made on the callback's thread.
     */
    public volatile boolean		requesting = false;
    /**
     * Replaced in loadWeather by the first saved place, or by null when none is saved; onResponse
     * reads it to choose the cache key for the new weather.
     */
    public Address					address = new Address();
    /**
     * Last weather shown. loadWeather sets it from the cache and onResponse sets it from the
     * parsed response, which may leave it null.
     */
    public WeatherEntity	        weather;
    /**
     * Label shown under the temperature. It is only set when the place has a location, so
     * otherwise it keeps an earlier value.
     */
    public String					formattedAddress;


    @Override
    public void onEmptyResponse(WeatherEvent event) {
        // An empty response brings no new data, so only the wait in loadWeather is released and
        // the notification keeps what it showed.
        requesting = false;
    }

    @Override
    public void onRequestFailed(RequestType source, int code, String message) {
        // A failure leaves any cached notification in place and just ends the wait in loadWeather.
        requesting = false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void updateNotification() {
        // When the preference is on but no weather is loaded, nothing happens; when it is off, the
        // notification is removed.
        if (Preferences.getInstance().getBoolean("KEY_NOTIFICATION_ONGOING")) {
            if (weather != null) {
                Currently current = weather.getCurrently();

                String textSummary;
                int temp = 0;
                // The rounded temperature feeds both the text and the level passed to
                // setSmallIcon(icon, level), which picks a frame of the level-list drawable.
                boolean isFahrenheit = Preferences.getInstance().getBoolean("KEY_FAHRENHEIT_TEMPERATURE");
                if (isFahrenheit) {
                    temp = (int) Math.round(current.getTemperature());
                    // The text is built before the level shift below, so it keeps the real
                    // negative reading.
                    textSummary = temp + "°F" + " (" + WeatherUtils.getLocalizedSummary(current.getSummary(), this) + ")";
                    // Negative readings are moved above the positive range so the level stays
                    // non-negative: -5°F gives level 145 and -130°F gives 270. Readings below -130
                    // keep their negative value.
                    if (temp >= -130 && temp <= -1) {
                        temp= 140 - temp;
                    }
                } else {
                    temp = (int) Math.round(WeatherUtils.fahrenheitToCelsius(current.getTemperature()));
                    textSummary = temp + "°C" + " (" + WeatherUtils.getLocalizedSummary(current.getSummary(), this) + ")";
                    // Same shift in Celsius with base 60: -5°C gives level 65 and -60°C gives 120.
                    if (temp >= -60 && temp <= -1) {
                        temp= 60 - temp;
                    }
                }

                RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_layout_notification);
                // if click on notification, navigate to main activity
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // With request code 0 and no flags, a later call with an equal intent gets back
                // the existing PendingIntent unchanged.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

                Notification.Builder builder = new Notification.Builder(this);
                if (isFahrenheit) {
                    builder.setSmallIcon(R.drawable.temp_image_f, temp);
                } else {
                    builder.setSmallIcon(R.drawable.temp_image_c, temp);
                }
                builder.setAutoCancel(true);
                builder.setContentIntent(pendingIntent);
                builder.setContent(remoteViews);
                builder.setOngoing(true);

                String timeNow = WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm");
                // The 12-hour preference swaps the 24-hour stamp, such as "15:45", for one such as
                // "03:45 PM".
                if(is12HourFormat()) {
                    timeNow = WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm a");
                }
                // The same condition icon fills both the large and the small image view.
                int conditionIcon = WeatherUtils.getConditionIcon(current.getSummary(), current.getIcon(), false);
                remoteViews.setTextViewText(R.id.tv_temperature_second, textSummary);
                remoteViews.setTextViewText(R.id.tv_address_second, formattedAddress);
                remoteViews.setImageViewResource(R.id.iv_large_weather, conditionIcon);
                remoteViews.setImageViewResource(R.id.iv_small_weather, conditionIcon);
                remoteViews.setTextViewText(R.id.tv_time_system, timeNow);

                Notification notification = builder.build();
                // The assignment replaces the flag bits the builder set from setOngoing and
                // setAutoCancel, leaving only FLAG_NO_CLEAR.
                notification.flags = Notification.FLAG_NO_CLEAR;
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Id 1122 is also used by the cancel calls here and in loadWeather, so each update
                // replaces the same notification.
                notificationManager.notify(1122, notification);
            }
        } else {
            NotificationManagerCompat.from(this).cancel(1122);
        }
    }

    public boolean is12HourFormat() {
        return Preferences.getInstance().getBoolean("KEY_FORMAT_TIME_12H");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The work runs on the IntentService worker thread, so the wait inside loadWeather blocks
        // only that thread and holds back the next queued intent.
        loadWeather();
    }

    public void loadWeather() {
        // Cleared first so that, with no saved places, the null check below removes the
        // notification instead of reusing an earlier place.
        address = null;
        List<Address> listAddress = AddressKeyHelper.getSavedAddresses(this);
        if (listAddress != null && !listAddress.isEmpty()) {
            address = listAddress.get(0);
        }

        if (address == null) {
            NotificationManagerCompat.from(this).cancel(1122);
        } else {
            // A place without coordinates gets neither a redraw nor a request.
            if (address.getGeometry() != null && address.getGeometry().getLocation() != null){
                double lat, lng;
                formattedAddress = address.getFormatted_address();
                lat = address.getGeometry().getLocation().getLat();
                lng = address.getGeometry().getLocation().getLng();


                // onResponse saves new weather under this same address key.
                weather = AddressKeyHelper.getInstance().getWeather(this, AddressKeyHelper.getAddressKey(address));
                if (weather != null) {
                    // Cached data is shown even when stale, so the notification has content while
                    // a fresh request runs.
                    updateNotification(); // update weather info to notification in status bar
                    // 900000 ms is 15 minutes: data saved 10 minutes ago returns here, while data
                    // saved 20 minutes ago falls through to the request.
                    if (System.currentTimeMillis() - weather.getUpdatedTime()
                            < 900000L) { // data available is still valid, no need to request from network
                        ErrorLogger.log("\nUse data in DB - Data updated: "
                                + WeatherUtils.formatDateWithPattern(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                        return;
                    }
                }

                if (NetworkUtils.isConnected()) {
                    // loadWeather waits on this flag until a callback clears it. It is set before
                    // the request, which may answer at once. When offline it is never set, so the
                    // wait is skipped.
                    requesting = true;
                    // fetch info from url
                    new WeatherPresenter(RequestType.NOTIFI_TEMP_WEATHER, this).requestWeather(lat, lng, -1L);
                }

                // wait until the request callback arrives
                while (requesting) {
                    //do nothing;
                }

            }
        }
    }

    @Override
    public void onResponse(RequestType source, String response, String key) {
        // Only the notification request type is parsed, but requesting is cleared whatever the
        // source.
        if (source.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            // If parsing gives null, updateNotification does nothing and the earlier notification
            // stays.
            weather = WeatherUtils.parseWeatherEntity(response);
            updateNotification();
            if (weather != null) {
                // The timestamp is set on receipt, not taken from the response, so the 15-minute
                // check in loadWeather counts from now.
                weather.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weather.setAddressFormatted(address.getFormatted_address());
                    AddressKeyHelper.getInstance().saveWeather(NotificationService.this, AddressKeyHelper.getAddressKey(address), weather);
                }
            }
        }
        requesting = false;
    }

    /**
     * IntentService needs a name for its worker thread; the no-argument constructor lets the
     * system create the service.
     */
    public NotificationService() {
        super("NotificationService");
    }
}
