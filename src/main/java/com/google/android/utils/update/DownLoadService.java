/*
 * Runs one APK download in a bound service and routes its progress either to a listener set by the
 * bound client or to a progress notification. A client binds, gets the service through
 * DownLoadBinder, sets a listener and calls startDownload, which wraps the client listener in one
 * that checks inBackground on every callback. While inBackground is false, events go to
 * progressListener. Once it is true, progress goes to notification 0 on the "downloadApk" channel,
 * and on success the service starts the install itself. onCreate must run before any notification
 * method, because it sets notificationManager.
 */
package com.google.android.utils.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.google.android.utils.MyUtils;
import com.google.android.utils.R;
import com.google.android.utils.language.LBaseService;

import java.io.File;

import androidx.core.app.NotificationCompat;

public class DownLoadService extends LBaseService {
    /**
     * Picks where task callbacks go: true sends them to the notification and the service's own
     * install launch, false sends them to progressListener.
     */
    public boolean inBackground = false;
    /**
     * Stays null until showNotification first runs; updateProgress uses that null to decide
     * whether to build a new notification.
     */
    public NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;
    public DownLoadTask downloadTask;
    /**
     * Returned to every client from onBind; getService hands back this instance so clients call
     * its methods directly.
     */
    public final DownLoadBinder binder = new DownLoadBinder();
    public DownLoadTask.ProgressListener progressListener;
    public int iconResId;
    public String apkPath;

    public class DownLoadBinder extends Binder {

        public DownLoadService getService() {
            return DownLoadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The progress notification's channel; from Android 8 a notification without one is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel("downloadApk", getString(R.string.abc_download), NotificationManager.IMPORTANCE_LOW));
    }

    /**
     * 取消下载
     */
    public void cancelDownload() {
        // Needs a prior startDownload, since that is the only place downloadTask is set; the field
        // is cleared afterwards.
        downloadTask.interrupt();
        downloadTask = null;
    }

    public void setProgressListener(DownLoadTask.ProgressListener listener) {
        this.progressListener = listener;
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void showNotification(final int progress) {
        // Builds a new builder on each call, replacing any earlier one, and posts under id 0, the
        // same id that updateProgress and clearNotification use.
        notificationBuilder = new NotificationCompat.Builder(this, "downloadApk");
        notificationBuilder.setContentTitle(getResources().getString(R.string.abc_download));
        notificationBuilder.setContentText(getResources().getString(R.string.abc_loading));
        // An iconResId of 0 means no icon was set, so the library's app_icon is used.
        notificationBuilder.setSmallIcon(iconResId == 0 ? R.drawable.app_icon : iconResId);
        notificationBuilder.setProgress(100, progress, false);
        notificationManager.notify(0, notificationBuilder.build());
    }

    public final void clearNotification() {
        notificationManager.cancel(0);
    }

    public final void updateProgress(final int progress) {

        // Going to the background creates the builder, after which progress only updates the bar
        // on the same notification.
        if (notificationBuilder == null) {
            showNotification(progress);
            return;
        }

        notificationBuilder.setProgress(100, progress, false);
        notificationManager.notify(0, notificationBuilder.build());
    }

    public void startDownload(String url) {
        // apkPath is derived from the URL and kept so that onSuccess installs exactly the file the
        // task wrote.
        apkPath = MyUtils.getDownloadPath(url);
        downloadTask = new DownLoadTask(apkPath, url, new DownLoadTask.ProgressListener() {
            @Override
            public void onError() {
                if (progressListener != null)
                    progressListener.onError();
                clearNotification();
            }

            @Override
            public void onSuccess() {
                // The notification is cancelled on success in both modes, even though only
                // background mode ever showed it.
                notificationManager.cancel(0);
                if (inBackground) {
                    startActivity(MyUtils.getInstallIntent(new File(apkPath)));
                } else {
                    if (progressListener != null) progressListener.onSuccess();
                }
            }

            @Override
            public void onProgress(long progress, long total) {
                if (inBackground) {
                    // For example, 512 of 2048 bytes gives 25, and 10 of 2000 bytes gives 0, which
                    // the next line raises to 1.
                    int progressInt = (int) (progress * 100 / total);
                    //can't show 0%
                    progressInt = progressInt < 1 ? 1 : progressInt;
                    updateProgress(progressInt);
                } else {
                    if (progressListener != null)
                        progressListener.onProgress(progress, total);
                }

            }
        });
        downloadTask.start();
    }
}
