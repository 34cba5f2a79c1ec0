/*
 * Runs as queued background work that shows a persistent notification with the time, the first
 * saved place, its temperature as a numbered small icon, a condition image and a refresh button.
 * onHandleWork calls loadWeather, which sets loading and shows any cached weather. If the cache is
 * under fifteen minutes old, it schedules the end of loading after 1.5 seconds; otherwise it posts
 * a network request to the handler's thread. The work thread then spins until loading is cleared
 * by a delayed handler task or by onResponse. While loading is set, updateNotification shows the
 * animated refresh view, and the redraw after it clears brings back the static button.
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
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;

import com.google.android.utils.language.LBaseJobIntentService;
import com.google.android.utils.language.LocaleManager;
import com.torvinix.weather.activities.SettingActivity;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.Currently;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.receiver.ClockReceiver;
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

public class OngoingNotificationService extends LBaseJobIntentService implements WeatherEventBus.Listener, RequestListener {

    /**
     * Volatile so the work thread spinning in onHandleWork sees writes made by handler tasks and
     * callbacks.
     */
    public volatile boolean loading = false;
    /**
     * Created along with the service object, so its tasks run on that thread's looper rather than
     * on the work thread that spins.
     */
    public Handler handler = new Handler();
    public Address address = new Address();
    public WeatherEntity weather;
    public String addressName;

    /**
     * All work for this service shares job id 121, so items queued while one is spinning run after
     * it.
     */
    public static void enqueueNotificationWork(Context context, Intent work) {
        JobIntentService.enqueueWork(context, OngoingNotificationService.class, 121, work);
    }


    @Override
    public void onEmptyResponse(WeatherEvent event) {
        // Ending loading one second later keeps the animated refresh view visible briefly before
        // the static button returns.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                updateNotification();
            }
        }, 1000);
    }

    @Override
    public void onRequestFailed(RequestType source, int code, String message) {
        // Same delayed end on failure; cached weather, if any, stays on screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                updateNotification();
            }
        }, 1000);
    }

    @Override
    public void onHandleWork(Intent intent) {
        loadWeather();

        // Holds the work thread, and so the job, until loading is cleared by a handler task, a
        // callback or the catch block in loadWeather.
        while (loading) {
            // do nothing
        }
    }

    public boolean is12HourFormat() {
        // The setting is read as a string here. parseBoolean gives true only for "true" in any
        // case, so a missing value means 24-hour time.
        return Boolean.parseBoolean(Preferences.getInstance().getString("KEY_FORMAT_TIME_12H"));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void updateNotification() {
        // Any exception while building is logged and the notification is left as it was.
        try {
            if (WeatherUtils.isOngoingNotificationEnabled()) {
                // The wrapped context is used only to localize the summary text.
                Context context = LocaleManager.wrap(this);

                Notification.Builder builder = new Notification.Builder(this);
                RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_custom_notification);
                String timeNow = WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "HH:mm");
                if(is12HourFormat()) {
                    timeNow = WeatherUtils.formatDateWithPattern(System.currentTimeMillis(), "hh:mm a");
                }
                remoteViews.setTextViewText(R.id.tv_time_system, timeNow);
                remoteViews.setTextViewText(R.id.tv_address_name, addressName);

                if (weather != null){
                    Currently current = weather.getCurrently();
                    String textSummary;
                    int temp;
                    if (WeatherUtils.isFahrenheit()) {
                        temp = (int) Math.round(current.getTemperature());
                        textSummary = temp + "°F (" + WeatherUtils.localizeSummaryWithAnd(current.getSummary(), context) + ")";
                    } else {
                        temp = (int) Math.round(WeatherUtils.fahrenheitToCelsius(current.getTemperature()));
                        textSummary = temp + "°C (" + WeatherUtils.localizeSummaryWithAnd(current.getSummary(), context) + ")";
                    }

                    // The small icon is looked up by name: negative readings use the prefix "ft"
                    // and others "f", with the value clamped to -130..99. For example -7 becomes
                    // "ft7", 23 becomes "f23" and 120 becomes "f99".
                    String iconPrefix = temp <=-1 ? "ft" : "f";
                    if(temp <=-1) {
                        temp = temp <= -130 ? -130 : temp;
                    } else {
                        temp = temp > 99 ? 99 : temp;
                    }
                    String drawableName = iconPrefix + Math.abs(temp);
                    // The lookup uses the package name literal, not getPackageName(); a name with
                    // no matching drawable gives 0.
                    int resID = getResources().getIdentifier(drawableName, "drawable", "com.torvinix.weather.v2");
                    // With no icon found, the method returns before notify, so the previous
                    // notification stays unchanged.
                    if(resID == 0) {
                        return;
                    }

                    int conditionIcon = WeatherUtils.getConditionIcon(current.getSummary(), current.getIcon(), false);
                    builder.setSmallIcon(resID);
                    remoteViews.setTextViewText(R.id.tv_temperature, textSummary);
                    remoteViews.setImageViewResource(R.id.iv_large_weather, conditionIcon);
                } else {
                    // Without weather, "--" and the cloudy image are shown, so the notification
                    // still appears while data loads.
                    remoteViews.setTextViewText(R.id.tv_temperature, "--");
                    remoteViews.setImageViewResource(R.id.iv_large_weather,
                            R.drawable.ic_cloudy_min);
                    builder.setSmallIcon(R.drawable.ic_cloudy_min);
                }
                // show app screen
                Intent intent = new Intent(this, SettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Tapping the body opens SettingActivity in a cleared task; FLAG_UPDATE_CURRENT
                // refreshes the extras of a matching existing PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, PendingIntent.FLAG_UPDATE_CURRENT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);

                // refresh weather
                Intent refresh = new Intent(this, ClockReceiver.class);
                // The refresh button sends a broadcast with this action to ClockReceiver.
                refresh.setAction("REFRESH_ONGOING_NOTIFICATION");
                PendingIntent pendingRefresh = PendingIntent.getBroadcast(this,
                        PendingIntent.FLAG_UPDATE_CURRENT, refresh, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.iv_refresh_notification, pendingRefresh);

                builder.setAutoCancel(true);
                builder.setContent(remoteViews);
                builder.setOngoing(true);

                // Visibility follows loading at draw time. loadWeather sets loading before its
                // first draw, so a refresh starts with the animation showing.
                if (loading) {
                    remoteViews.setViewVisibility(R.id.iv_refresh_notification, View.INVISIBLE);
                    remoteViews.setViewVisibility(R.id.iv_refresh_notification_animation, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.iv_refresh_notification, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.iv_refresh_notification_animation, View.INVISIBLE);
                }

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // From Android O a notification needs a channel. This one is silent, with no
                // vibration or lights, and registering the same id on each update keeps a single
                // channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelId = "weather_forecast_ongoing_notification";
                    String channelName = "Ongoing Notification";
                    NotificationChannel channel = new NotificationChannel(channelId,
                            channelName, NotificationManager.IMPORTANCE_DEFAULT);
                    channel.enableVibration(false);
                    channel.enableLights(false);
                    channel.setSound(null, null);
                    builder.setChannelId(channelId);
                    notificationManager.createNotificationChannel(channel);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setGroup("com.torvinix.weather.v2.OngoingNotification");
                }
                Notification notification = builder.build();
                // The assignment replaces the flag bits the builder set from setOngoing and
                // setAutoCancel, leaving only FLAG_NO_CLEAR.
                notification.flags = Notification.FLAG_NO_CLEAR;
                // The cancel calls use the same id, so each update replaces one notification.
                notificationManager.notify(1122, notification);
            } else {
                NotificationManagerCompat.from(this).cancel(1122);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }

    public void loadWeather() {
        try {
            // Cleared first so that, with no saved places, the notification is cancelled instead
            // of showing an earlier place.
            address = null;
            List<Address> listAddress = AddressKeyHelper.getSavedAddresses(this);
            if (listAddress != null && !listAddress.isEmpty()) {
                address = listAddress.get(0);
            }

            if (address == null) {
                NotificationManagerCompat.from(this).cancel(1122);
            } else {
                if (address.getGeometry() != null && address.getGeometry().getLocation() != null){
                    double lat, lng;
                    addressName = address.getFormatted_address();
                    lat = address.getGeometry().getLocation().getLat();
                    lng = address.getGeometry().getLocation().getLng();
                    // lat and lng are each assigned once, which lets the posted Runnable below
                    // capture them.
                    weather = AddressKeyHelper.getInstance().getWeather(OngoingNotificationService.this, AddressKeyHelper.getAddressKey(address));
                    // Set before the first draw so that draw shows the refresh animation. Each
                    // path below expects it to be cleared later by a delayed task, a callback or
                    // the catch block.
                    loading = true;
                    if (weather != null) {
                        updateNotification(); // update weather info to notification in status bar
                        if (System.currentTimeMillis() - weather.getUpdatedTime()
                                < 900000L) { // data available is still valid, no need to request from network
                            ErrorLogger.log("\nUse data in DB - Data updated: "
                                    + WeatherUtils.formatDateWithPattern(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                            // Weather saved 10 minutes ago ends here: the animation stays visible
                            // for 1.5 seconds, then loading clears, the static button returns and
                            // onHandleWork's loop ends.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loading = false;
                                    updateNotification();
                                }
                            }, 1500);
                            return;
                        }
                    } else {
                        // With no cache, the notification still appears, showing "--" and the
                        // animation while the request runs.
                        updateNotification();
                    }

                    // The request is started from the handler's thread. onResponse or one of the
                    // other callbacks later clears loading.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // fetch info from url
                            new WeatherPresenter(RequestType.NOTIFI_TEMP_WEATHER, OngoingNotificationService.this)
                                    .requestWeather(lat, lng, -1L);
                        }
                    });
                }
            }
        }catch (Exception e) {
            // On an exception, loading is cleared first so the redraw shows the static button and
            // the loop in onHandleWork can end; stopSelf then asks the service to stop.
            e.printStackTrace();
            loading = false;
            updateNotification();
            stopSelf();
        }

    }

    @Override
    public void onResponse(RequestType source, String response, String key) {
        // Cleared before the redraw below so the static refresh button returns; it is cleared
        // whatever the source.
        loading = false;
        if (source.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            // A null parse result makes the redraw show the "--" placeholder instead of the
            // earlier cached data.
            weather = WeatherUtils.parseWeatherEntity(response);
            updateNotification();
            if (weather != null) {
                // The receipt time is stored so the 15-minute check in loadWeather counts from
                // now; the save is skipped when no place is loaded.
                weather.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weather.setAddressFormatted(address.getFormatted_address());
                    AddressKeyHelper.getInstance().saveWeather(OngoingNotificationService.this, AddressKeyHelper.getAddressKey(address), weather);
                }
            }
        }
    }

}
