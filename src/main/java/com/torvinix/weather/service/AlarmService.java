/*
 * Posts a weather notification for one address when an intent with an HOUR_OF_DAY extra arrives
 * within the first five minutes of that hour. onHandleIntent blocks repeats with a date-and-hour
 * flag kept in preferences. refreshWeather then picks the saved current-location address or the
 * first stored address, shows the cached weather, and requests fresh data when the cache is
 * missing or at least 15 minutes old. The request reports to onResponse, which posts again and
 * saves the parsed weather under the address key. The fields carry state between these steps.
 */
package com.torvinix.weather.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.reflect.TypeToken;
import com.torvinix.weather.MainActivity;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.Currently;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.R;

import java.lang.reflect.Type;

import unnamed.AddressKeyHelper;
import unnamed.AddressStore;
import unnamed.ErrorLogger;
import unnamed.RequestListener;
import unnamed.RequestType;
import androidx.core.app.NotificationManagerCompat;
import unnamed.Preferences;
import unnamed.WeatherEvent;
import unnamed.WeatherEventBus;
import unnamed.WeatherPresenter;
import unnamed.WeatherUtils;

public class AlarmService extends IntentService implements WeatherEventBus.Listener, RequestListener {
  public Address address = new Address();
  /**
   * Weather shown by showNotification; while it is null, nothing is posted.
   */
  public WeatherEntity weatherEntity;
  /**
   * Notification title; it is set only when the chosen address has coordinates.
   */
  public String formattedAddress;

  public AlarmService() {
    super("com.torvinix.weather.v2.service.AlarmService");
  }

  public final void refreshWeather() {
    boolean isCurrentLocation = Preferences.getInstance().getBoolean("KEY_CURRENT_LOCATION");

    Type addressType = new TypeToken<Address>() {
    }.getType();
    // Reset first, so an address from an earlier run is not reused when neither source gives one.
    address = null;
    if (isCurrentLocation) {
      address = (Address) AddressStore.getObject("KEY_OBJECT_ADDRESS", addressType, this);
    } else {
      if (AddressStore.getAddresses(this).size() != 0) {
        address = AddressStore.getAddresses(this).get(0);
      }
    }

    if (address == null) {
      // Without an address, any notification under id 1100 is removed; DailyNotificationService
      // posts under that id too.
      NotificationManagerCompat.from(this).cancel(1100);
    }

    // An address lacking geometry or location ends the refresh silently and leaves any existing
    // notification in place.
    if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
      formattedAddress = address.getFormatted_address();
      final double lat = address.getGeometry().getLocation().getLat();
      final double lng = address.getGeometry().getLocation().getLng();
      weatherEntity = AddressKeyHelper.getInstance().getWeather(this, AddressKeyHelper.getAddressKey(address));
      // Cached data is shown at once. A later response posts again under the same id through
      // onResponse.
      showNotification();
      // 900000 ms is 15 minutes.
      long DELAY_TIME = 900000L;

      // Example: data updated 10 minutes ago (600000 ms) is only logged; data 16 minutes old
      // (960000 ms) triggers a request, but only while the network is connected.
      if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < DELAY_TIME) {
        String updatedTime = WeatherUtils.formatDateWithPattern(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss");
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("\n");
        logMessage.append("Use data in DB");
        logMessage.append(" - ");
        logMessage.append("Data updated: ");
        logMessage.append(updatedTime);
        ErrorLogger.log(logMessage.toString());
      } else {
        if (NetworkUtils.isConnected()) {
          // Passing this service as the listener sends the result to onResponse or to the empty
          // and failure callbacks.
          new WeatherPresenter(RequestType.NOTIFI_WEATHER, this).requestWeather(lat, lng, 0L);
        }
      }
    }
  }

  /**
   * Posts nothing when weatherEntity is null. The stored temperature is treated as Fahrenheit.
   * Example: 68.4 shows as 20°C by default, or as 68°F when KEY_FAHRENHEIT_TEMPERATURE is true.
   */
  public final void showNotification() {
    Intent notificationIntent = new Intent(this, MainActivity.class);
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    if (weatherEntity != null) {
      Currently currently = weatherEntity.getCurrently();
      // temperature
      String temperature = Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "\u00B0C" +
          " (" + WeatherUtils.getLocalizedSummary(currently.getSummary(), this) + ")";
      if (Preferences.getInstance().getBoolean("KEY_FAHRENHEIT_TEMPERATURE")) {
        temperature = Math.round(currently.getTemperature()) + "\u00B0F" +
            " (" + WeatherUtils.getLocalizedSummary(currently.getSummary(), this) + ")";
      }

      // The summary and the icon code together choose the small icon.
      int icon = WeatherUtils.getConditionIcon(currently.getSummary(), currently.getIcon(), true);

      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      Notification notification;

      if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the tap
        // target is always built fresh.
        notification = new Notification.Builder(this).setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT))
            .setContentTitle(formattedAddress).setContentText(temperature).setDefaults(Notification.DEFAULT_ALL).setSmallIcon(icon)
            .build();
      } else {
        Notification.Builder builder = new Notification.Builder(this).setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT))
            .setContentTitle(formattedAddress).setContentText(temperature).setDefaults(Notification.DEFAULT_ALL).setSmallIcon(icon);
        // Posting requires a channel from Android O: the one of DailyNotificationService, which
        // posts under the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          builder.setChannelId("weather_daily_notification");
          notificationManager.createNotificationChannel(new NotificationChannel("weather_daily_notification",
              getString(R.string.txt_notification), NotificationManager.IMPORTANCE_DEFAULT));
        }
        notification = builder.build();
      }

      // The assignment replaces every flag the builder set with auto-cancel alone, so a tap
      // dismisses the notification.
      notification.flags = Notification.FLAG_AUTO_CANCEL;
      notificationManager.notify(1100, notification);
    }
  }

  @Override
  public void onResponse(RequestType source, String response, String key) {
    // Responses for any other request type are ignored.
    if (source.equals(RequestType.NOTIFI_WEATHER)) {
      weatherEntity = WeatherUtils.parseWeatherEntity(response);

      // Runs before the null check. When parsing fails, the weatherEntity field is left null,
      // showNotification posts nothing and the earlier notification stays.
      showNotification();
      if (weatherEntity != null) {
        // This timestamp is what the 15-minute check in refreshWeather compares against on the
        // next run.
        weatherEntity.setUpdatedTime(System.currentTimeMillis());
        if (address != null) {
          // The weather is saved only with an address, under the same key that refreshWeather
          // reads.
          weatherEntity.setAddressFormatted(address.getFormatted_address());
          AddressKeyHelper.getInstance().saveWeather(this, AddressKeyHelper.getAddressKey(address), weatherEntity);
        }
      }
    }
  }

  /**
   * On failure nothing happens, so the notification built from cached data, if any, remains.
   */
  @Override
  public void onRequestFailed(RequestType source, int code, String message) {

  }

  @Override
  public void onEmptyResponse(WeatherEvent event) {

  }

  @Override
  public void onHandleIntent(Intent intent) {
    // Intents without extras or without HOUR_OF_DAY are ignored.
    if (intent != null && intent.getExtras() != null) {
      if (intent.getExtras().containsKey("HOUR_OF_DAY")) {
        int hourOfDay = intent.getExtras().getInt("HOUR_OF_DAY");

        int hour = Integer.parseInt(WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH"));
        int minute = Integer.parseInt(WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "mm"));
        // The flag is the date as dd/MM/yyyy, a space, then the requested hour. Each hour
        // therefore fires at most once per day.
        String flagString = WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hourOfDay;

        // Example: HOUR_OF_DAY 7 fires from 07:00 through 07:05, but not at 07:06 or in any other
        // hour.
        if (hourOfDay == hour && minute <= 5) {
          // This is the same preference key DailyNotificationService checks, so one run for a
          // given date and hour blocks the other.
          boolean hadBeenCalled = Preferences.getInstance().getString("com.torvinix.weather.v2.DAILY_NOTIFICATION_FLAG", "").equals(flagString);
          if (!hadBeenCalled) {
            // The flag is written before the refresh, so a refresh that fails still counts as done
            // for that hour.
            Preferences.getInstance().putString("com.torvinix.weather.v2.DAILY_NOTIFICATION_FLAG", flagString);
            refreshWeather();
          }
        }
      }
    }
  }
}
