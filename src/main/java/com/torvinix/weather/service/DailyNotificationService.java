/*
 * Posts a weather notification for one address from queued JobIntentService work (job id 131). The
 * work needs an HOUR_OF_DAY extra and runs only within the first fifteen minutes of that hour,
 * once per date and hour. fetchWeather picks the saved current-location address or the first
 * stored address, shows cached weather, and posts a network request to the handler when the cache
 * is missing or at least 15 minutes old. onResponse reposts the notification and saves the parsed
 * weather under the address key. The fields carry this state between the steps.
 */
package com.torvinix.weather.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.JobIntentService;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.reflect.TypeToken;
import com.torvinix.weather.MainActivity;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.Currently;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.R;

import java.lang.reflect.Type;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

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

public class DailyNotificationService extends JobIntentService
    implements WeatherEventBus.Listener, RequestListener {
  /**
   * The date-and-hour flag of the current work; it is also written to preferences.
   */
  public String notificationKey;
  /**
   * Bound to the looper of the thread that constructs the service; fetchWeather starts requests
   * there rather than on the work thread.
   */
  public Handler handler = new Handler();
  public Address address = new Address();
  /**
   * Weather shown by showNotification; while it is null, nothing is posted.
   */
  public WeatherEntity weatherEntity;
  public String addressTitle;
  
  private static final int JOB_ID = 131;

  /**
   * Any exception from enqueuing is printed and dropped, so callers never see a failure.
   */
  public static void enqueueNotification(Context context, Intent workIntent) {
    try {
      JobIntentService.enqueueWork(context, DailyNotificationService.class, JOB_ID, workIntent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onHandleWork(Intent intent) {
    // Work without extras or without HOUR_OF_DAY does nothing.
    if (intent.getExtras() != null) {
      if (intent.getExtras().containsKey("HOUR_OF_DAY")) {
        int hourOfDay = intent.getExtras().getInt("HOUR_OF_DAY");

        int hour = Integer.parseInt(formatDate(System.currentTimeMillis(), "HH"));
        int minute = Integer.parseInt(formatDate(System.currentTimeMillis(), "mm"));
        // Example: the date as dd/MM/yyyy followed by a space and the requested hour, such as 7.
        notificationKey = formatDate(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hourOfDay;

        // Example: HOUR_OF_DAY 7 fires from 07:00 through 07:15. This window is wider than
        // AlarmService's five minutes.
        if (hourOfDay == hour && minute <= 15) {
          // This preference key is shared with AlarmService, so one run for a given date and hour
          // blocks the other.
          boolean hadBeenCalled = Preferences.getInstance().getString("com.torvinix.weather.v2.DAILY_NOTIFICATION_FLAG", "").equals(notificationKey);
          if (!hadBeenCalled) {
            // The flag is stored before fetching, so a failed fetch is not retried for that hour.
            Preferences.getInstance().putString("com.torvinix.weather.v2.DAILY_NOTIFICATION_FLAG", notificationKey);
            fetchWeather();
          }
        }
      }
    }
  }

  /**
   * Prints the epoch-millisecond timestamp with the given Joda pattern in the default time zone.
   */
  public final String formatDate(long timeStamp, String pattern) {
    DateTimeFormatter fmt = DateTimeFormat.forPattern(pattern);
    fmt.withLocale(Locale.ENGLISH);
    return fmt.print(timeStamp);
  }

  public final void fetchWeather() {
    Type addressType;
    boolean isCurrentLocation = Preferences.getInstance().getBoolean("KEY_CURRENT_LOCATION");

    // Reset first, so an address from earlier work is not reused when neither source gives one.
    address = null;
    if (isCurrentLocation) {
      addressType = new TypeToken<Address>() {
      }.getType();
      address = (Address) AddressStore.getObject("KEY_OBJECT_ADDRESS", addressType, this);
    } else {
      if (AddressStore.getAddresses(this) != null) {
        if (AddressStore.getAddresses(this).size() != 0) {
          address = AddressStore.getAddresses(this).get(0);
        }
      }
    }

    if (address == null) {
      // Without an address, the shared notification id 1100 is cleared.
      NotificationManagerCompat.from(this).cancel(1100);
    }

    // An address lacking geometry or location stops here and leaves any existing notification in
    // place.
    if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
      addressTitle = address.getFormatted_address();
      final double lat = address.getGeometry().getLocation().getLat();
      final double lng = address.getGeometry().getLocation().getLng();
      weatherEntity = AddressKeyHelper.getInstance().getWeather(this, AddressKeyHelper.getAddressKey(address));
      showNotification();
      // 900000 ms is 15 minutes. Example: data 10 minutes old is only logged; data 20 minutes old
      // triggers a request while online.
      long DELAY_TIME = 900000L;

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
          // The request starts on the handler's thread; lat and lng are final so the Runnable can
          // capture them.
          handler.post(new Runnable() {
            @Override
            public void run() {
              new WeatherPresenter(RequestType.NOTIFI_WEATHER, DailyNotificationService.this).requestWeather(lat, lng, 0L);
            }
          });
        }
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public final void showNotification() {
    try {
      Intent notificationIntent = new Intent(this, MainActivity.class);
      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

      if (weatherEntity != null) {
        Currently currently = weatherEntity.getCurrently();
        StringBuilder temperature = new StringBuilder();
        // temperature

        if (Boolean.parseBoolean(Preferences.getInstance().getString("KEY_FAHRENHEIT_TEMPERATURE"))) {
          // The Fahrenheit choice is read as a string and counts only when it parses as true; any
          // other value gives Celsius.
          temperature.append("");
          temperature.append(Math.round(currently.getTemperature()));
          temperature.append("\u00B0F");
          temperature.append(" (");
          temperature.append(WeatherUtils.localizeSummaryWithAnd(currently.getSummary(), this));
          temperature.append(")");
        } else {
          temperature.append("");
          // The stored temperature is Fahrenheit. Example: 68.4 becomes 20 after conversion and
          // rounding.
          temperature.append(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
          temperature.append("\u00B0C");
          temperature.append(" (");
          temperature.append(WeatherUtils.localizeSummaryWithAnd(currently.getSummary(), this));
          temperature.append(")");
        }

        int icon = WeatherUtils.getConditionIcon(currently.getSummary(), currently.getIcon(), true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder notificationBuilder = new Notification.Builder(this).setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT))
            .setContentTitle(addressTitle).setContentText(temperature.toString()).setDefaults(Notification.DEFAULT_ALL).setSmallIcon(icon);

        // From Android O, posting needs a channel; this is the same channel id AlarmService
        // creates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          String CHANNEL_ONE_ID = "weather_daily_notification";
          int importance = NotificationManager.IMPORTANCE_DEFAULT;
          NotificationChannel notificationChannel =
              new NotificationChannel(CHANNEL_ONE_ID, getString(R.string.txt_notification),
                  importance);
          notificationBuilder.setChannelId(CHANNEL_ONE_ID);
          notificationManager.createNotificationChannel(notificationChannel);
        }

        // Grouping is applied only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          notificationBuilder.setGroup("com.torvinix.weather.v2.DailyNotification");
        }

        Notification notification = notificationBuilder.build();
        // The assignment replaces every builder flag with auto-cancel alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Id 1100 is shared with AlarmService, so either service's post replaces the other's.
        notificationManager.notify(1100, notification);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void onResponse(RequestType source, String response, String key) {
    // Other request types are ignored.
    if (source.equals(RequestType.NOTIFI_WEATHER)) {
      weatherEntity = WeatherUtils.parseWeatherEntity(response);

      // Runs before the null check. When parsing fails, the weatherEntity field is left null,
      // nothing is posted and the earlier notification stays.
      showNotification();
      if (weatherEntity != null) {
        // The freshness check in fetchWeather reads this timestamp on later runs.
        weatherEntity.setUpdatedTime(System.currentTimeMillis());
        if (address != null) {
          weatherEntity.setAddressFormatted(address.getFormatted_address());
          AddressKeyHelper.getInstance().saveWeather(this, AddressKeyHelper.getAddressKey(address), weatherEntity);
        }
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    ErrorLogger.log("");
  }

  /**
   * Failures and empty responses leave the cached-data notification as it was.
   */
  @Override
  public void onRequestFailed(RequestType source, int code, String message) {

  }

  @Override
  public void onEmptyResponse(WeatherEvent event) {

  }
}
