/*
 * Starts or stops the LockScreen service according to the lock-screen setting and to changes in
 * audio focus. When the setting is on, onReceive stores the system AudioManager in a field and
 * then requests voice-call focus. The focus listener restarts the service on gain, full loss or
 * duckable loss. On a transient loss it checks the audio mode shortly afterwards and stops the
 * service during a ringtone or call. The service starts only when at least one saved address
 * exists.
 */
package com.torvinix.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.torvinix.weather.service.LockScreen;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.AddressKeyHelper;
import unnamed.AddressStore;
import unnamed.ErrorLogger;
import unnamed.WeatherUtils;

public class LockScreenReceiver extends BroadcastReceiver {
  /**
   * Must be assigned before requestAudioFocus runs, because both the request and the delayed mode
   * check read it.
   */
  public AudioManager audioManager;

  /**
   * Static entry the anonymous focus listener uses to reach startLockScreenService on this
   * receiver.
   */
  public static void resumeLockScreen(LockScreenReceiver lockScreenReceiver, Context context, String action) {
    lockScreenReceiver.startLockScreenService(context, action);
  }

  public static AudioManager getAudioManager(LockScreenReceiver lockScreenReceiver) {
    return lockScreenReceiver.audioManager;
  }

  /**
   * The listener captures the context and the action, so every later focus change restarts the
   * service with the same values.
   */
  public void requestAudioFocus(final Context context, final String action) {
    audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
      @Override
      public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
          resumeLockScreen(LockScreenReceiver.this, context, action);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
          // stop the lock screen if a call or ringtone took the focus
          ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
          // The audio mode is read 100 ms after the focus change, not at the moment of it. Each
          // transient loss creates a new single-thread scheduler, which ends after that check.
          scheduler.schedule(new Runnable() {
            @Override
            public void run() {
              int currentMode = getAudioManager(LockScreenReceiver.this).getMode();
              // Only a ringtone or an active call stops the service; any other mode after a
              // transient loss leaves it running.
              if (currentMode == AudioManager.MODE_RINGTONE || currentMode == AudioManager.MODE_IN_CALL) {
                WeatherUtils.stopLockScreenService(context);
              }
            }
          }, 100L, TimeUnit.MILLISECONDS);
          scheduler.shutdown();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
          ErrorLogger.log("onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
          resumeLockScreen(LockScreenReceiver.this, context, action);
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
          resumeLockScreen(LockScreenReceiver.this, context, action);
        }
      }
    }, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
  }

  /**
   * Does nothing on a null context or when no address is saved. From Android O it must use
   * startForegroundService. Any exception from starting is logged and dropped.
   */
  public final void startLockScreenService(Context context, String action) {
    if (context != null) {
      try {
        Intent serviceIntent = new Intent(context, LockScreen.class);
        if (!AddressKeyHelper.getSavedAddresses(context).isEmpty()) {
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(serviceIntent);
          } else {
            context.startForegroundService(serviceIntent);
          }
        }
      } catch (Exception e) {
        ErrorLogger.log(e);
      }
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (AddressStore.isLockScreenEnabled()) {
      String action = intent.getAction();
      audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      // The listener keeps the application context rather than the broadcast's context.
      requestAudioFocus(context.getApplicationContext(), action);
    } else {
      // With the lock screen disabled, no audio focus is requested and the service is stopped.
      WeatherUtils.stopLockScreenService(context);
    }
  }
}
