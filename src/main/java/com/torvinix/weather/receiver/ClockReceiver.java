/*
 * Refreshes all widgets on a new background thread for every broadcast it receives. A time-tick
 * broadcast with the screen on starts one more refresh. A REFRESH_ONGOING_NOTIFICATION action
 * instead queues work for OngoingNotificationService.
 */
package com.torvinix.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torvinix.weather.service.OngoingNotificationService;

import unnamed.ErrorLogger;
import unnamed.WeatherUtils;

public class ClockReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(final Context context, Intent intent) {
    ErrorLogger.log("ON_TICK");
    new Thread(new Runnable() {
      @Override
      public void run() {
        WeatherUtils.updateAllWidgets(context);
      }
    }).start();

    // A tick with the screen on therefore runs two widget updates on two separate threads.
    if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
      if(WeatherUtils.isScreenOn(context)) {
        new Thread(new Runnable() {
          @Override
          public void run() {
            WeatherUtils.updateAllWidgets(context);
          }
        }).start();
      }
    } else {
      if (TextUtils.equals(intent.getAction(), "REFRESH_ONGOING_NOTIFICATION")) {
        // The queued intent carries no action and no extras.
        OngoingNotificationService.enqueueNotificationWork(context, new Intent());
      }
    }
  }
}
