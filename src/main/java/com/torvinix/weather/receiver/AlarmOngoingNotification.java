/*
 * Starts NotificationService on each broadcast it receives, but only while the
 * KEY_NOTIFICATION_ONGOING preference is true; otherwise the broadcast has no effect.
 */
package com.torvinix.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.utils.MyUtils;
import com.torvinix.weather.service.NotificationService;

import unnamed.Preferences;

public class AlarmOngoingNotification extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    if (Preferences.getInstance().getBoolean("KEY_NOTIFICATION_ONGOING")) {
      MyUtils.startService(NotificationService.class);
    }
  }
}
