/*
 * Decides whether to offer an app update and drives the download that follows. A wrapper built
 * through Builder calls checkUpdate, which checks the disabled flag, the last-check interval, the
 * installed version code and the skipped-version preference, then posts the release-notes dialog
 * to the main looper. The dialog's download button either opens the app store, when no apkName is
 * given, or binds DownLoadService, starts the download and shows a progress dialog. The service's
 * callbacks become messages 1000 (progress), 1001 (success) and 1002 (error), which handler turns
 * into dialog updates, the install launch and unbinding.
 */
package com.google.android.utils.update;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.CompoundButton;

import com.google.android.utils.MyConstants;
import com.google.android.utils.MyUtils;
import com.google.android.utils.R;
import com.google.android.utils.server.MySetting;

import java.io.File;

import com.afollestad.materialdialogs.DialogAction;
import com.blankj.utilcode.util.AppUtils;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ActivityUtils;
import unnamed.Preferences;
import android.text.TextUtils;
import com.blankj.utilcode.util.ToastUtils;

public class UpdateWrapper {
    /**
     * Assigned in startDownload right after bindService; onServiceConnected is delivered later on
     * the main thread, so the listener it installs finds handler already set.
     */
    public Handler handler;
    public Context context;
    private UpdateWrapper() {
    }

    /**
     * Milliseconds. Left at 0, any check made in a later millisecond than the stored time counts
     * as not recent.
     */
    public long checkInterval;
    public int iconResId;
    public MySetting.Update updateInfo;
    public String tipText;
    public boolean showTip = true;
    public DownLoadService downloadService;
    public ServiceConnection connection;

    private void onSkipVersionChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores the exact version code, so checkUpdate hides only this release and still offers
        // any higher one.
        if (isChecked) {
            Preferences.getInstance().putInt("PREF_SKIP_VERSION", updateInfo.versionCode
            );
        } else {
            Preferences.getInstance().remove("PREF_SKIP_VERSION");
        }
    }

    private void onStopClick(MaterialDialog dialog, DialogAction which) {
        // Cancels the task, then releases the binding; onStopClick exists only when the update is
        // not forced.
        downloadService.cancelDownload();
        unbindDownload();
        ToastUtils.showShort(R.string.abc_stop_loading);
    }

    private void onBackgroundClick(MaterialDialog dialog, DialogAction which) {
        // The service now reports through the notification instead of the listener, so the dialog
        // stops receiving progress; the notification starts at the last percent recorded in
        // progress.
        downloadService.setInBackground(true);
        downloadService.showNotification(progress);
        ToastUtils.showShort(R.string.abc_background_running);
    }

    /**
     * Last percent seen from the service: 0 before any progress, then 1 to 100.
     */
    public int progress;

    private void unbindDownload() {
        // Clearing connection makes repeated calls do nothing, since success, error and stop can
        // each reach here.
        if (connection != null) context.unbindService(connection);
        connection = null;
    }

    private void startDownload(MaterialDialog updateDialog, DialogAction which) {
        // With no APK name there is nothing to fetch from the server, so the app store is opened
        // and nothing is bound.
        if (TextUtils.isEmpty(updateInfo.apkName)) {
            MyUtils.openAppStore(AppUtils.getAppPackageName(), true);
            return;
        }
        Intent intent = new Intent(context, DownLoadService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the connection is kept so
        // unbindDownload can release it.
        context.bindService(intent, connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                DownLoadService.DownLoadBinder binder = (DownLoadService.DownLoadBinder) service;
                downloadService = binder.getService();
                downloadService.setProgressListener(new DownLoadTask.ProgressListener() {
                    @Override
                    public void onError() {
                        handler.sendEmptyMessage(1002);
                    }

                    @Override
                    public void onSuccess() {
                        handler.sendEmptyMessage(1001);
                    }

                    @Override
                    public void onProgress(long progress, long total) {
                        // Same percent rule as the service: 10 of 2000 bytes gives 0, which is
                        // raised to 1.
                        UpdateWrapper.this.progress = (int) (progress * 100 / total);
                        UpdateWrapper.this.progress = UpdateWrapper.this.progress < 1 ? 1 : UpdateWrapper.this.progress;
                        Message msg = handler.obtainMessage();
                        msg.what = 1000;
                        msg.arg1 = UpdateWrapper.this.progress;
                        Bundle bundle = new Bundle();
                        // The raw byte counts travel in the bundle, but the handler reads only
                        // arg1.
                        bundle.putLong("bytesRead", progress);
                        bundle.putLong("contentLength", total);
                        msg.setData(bundle);
                        msg.sendToTarget();
                    }
                });
                // Strips a trailing ".pro" or "pro" so paid and free builds share one config
                // folder, e.g. "com.example.weather.pro" becomes "com.example.weather".
                String configDirectory = MyUtils.getConfigDirectory(AppUtils.getAppPackageName().replaceFirst("\\.pro$", "").replaceFirst("pro$", ""));
                // The result is BASE_URL + "newconfig/" + folder + "/" + apkName.
                String url = MyConstants.BASE_URL + "newconfig/" +
                        configDirectory +
                        "/" + updateInfo.apkName;
                downloadService.startDownload(url);
                // Set after the download starts; the icon is read only when a notification is
                // shown later.
                downloadService.setIconResId(iconResId);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                downloadService = null;
            }
        }, Context.BIND_AUTO_CREATE);

        MaterialDialog.Builder progressBuilder = new MaterialDialog.Builder(context);
        progressBuilder.progress(false, 100, true);
        progressBuilder.cancelable(false);
        progressBuilder.canceledOnTouchOutside(false);
        // A forced update gets no buttons and cannot be cancelled, so the dialog stays until
        // message 1001 or 1002 dismisses it.
        if (!updateInfo.forceUpdate) {
            progressBuilder.negativeText(R.string.abc_stop);
            progressBuilder.positiveText(R.string.abc_background_running);
            progressBuilder.onNegative(this::onStopClick);
            progressBuilder.onPositive(this::onBackgroundClick);
        }
        final MaterialDialog progressDialog = progressBuilder.show();
        updateDialog.setContent("Done");
        // The no-argument Handler uses the calling thread's looper, which here is the thread
        // running the dialog callback.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1000:
                        progressDialog.setProgress(msg.arg1);
                        break;

                    case 1001:
                        // The path is rebuilt from apkName rather than taken from the service's
                        // apkPath.
                        String path = MyUtils.getDownloadPath(updateInfo.apkName);
                        ActivityUtils.startActivity(MyUtils.getInstallIntent(new File(path)));
                        ToastUtils.showShort(R.string.abc_download_successful);
                        progressDialog.dismiss();
                        unbindDownload();
                        break;
                    case 1002:
                        ToastUtils.showShort(R.string.abc_error_loading);
                        progressDialog.dismiss();
                        unbindDownload();
                        break;
                }

            }
        };
    }

    private void showUpdateDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(context.getString(R.string.abc_release_notes) + " " + updateInfo.versionCode);
        // The replacement string is a backslash before a newline, which yields a plain newline, so
        // "Fixes#New map" shows on two lines.
        builder.content(updateInfo.releaseNotes.replaceAll("#", "\\\n"));
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        builder.positiveText(R.string.abc_download);
        builder.onPositive(this::startDownload);

        // Only optional updates can be declined or skipped.
        if (!updateInfo.forceUpdate) {
            builder.negativeText(android.R.string.cancel);
            builder.checkBoxPromptRes(R.string.abc_skip_this_version, false, this::onSkipVersionChanged);
        }
        builder.show();
    }

    /**
     * 是否在一段时间内检测过，是，则不需要再检测，否则进行检测
     * false 需要检测
     * true 不再检测
     */
    public final boolean isCheckedRecently(long checkInterval) {
        long lastTime = PublicFunctionUtils.getLastUpdateCheckTime(context);
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastTime > checkInterval) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true only when the update dialog has been scheduled; updateInfo must be set
     * beforehand, since it is read without a null check.
     */
    public boolean checkUpdate() {
        if (MyUtils.isUpdateCheckDisabled() || isCheckedRecently(checkInterval)) {
            return false;
        }
        int localVersion = AppUtils.getAppVersionCode();
        int updateVersion = updateInfo.versionCode;
        if (localVersion >= updateVersion) {
            if (showTip) {
                ToastUtils.showShort(TextUtils.isEmpty(tipText) ? context.getString(R.string.abc_lastest_version_used) : tipText);
            }
            return false;
        }
        // A forced update ignores the skipped version. The check time is stored only here, so
        // checks that find no new version don't restart the interval.
        if (updateInfo.forceUpdate ||
                updateVersion != Preferences.getInstance().getInt("PREF_SKIP_VERSION"))
        {
            PublicFunctionUtils.setLastUpdateCheckTime(context, System.currentTimeMillis());
            // Posting to the main looper lets checkUpdate be called from any thread while the
            // dialog is still built on the UI thread.
            new Handler(Looper.getMainLooper()).post(
                    () -> showUpdateDialog());
            return true;
        }
        return false;
    }


    /**
     * Fills in one wrapper made through the private constructor; build returns that same instance,
     * so later setter calls still change it.
     */
    public static class Builder {

        public UpdateWrapper wrapper;

        public Builder(Context context) {
            wrapper = new UpdateWrapper();
            wrapper.context = context;
        }

        public UpdateWrapper build() {
            return wrapper;
        }

        public Builder setShowTip(boolean showTip) {
            wrapper.showTip = showTip;
            return this;
        }

        public Builder setIconResId(int iconResId) {
            wrapper.iconResId = iconResId;
            return this;
        }

        public Builder setCheckInterval(long checkInterval) {
            wrapper.checkInterval = checkInterval;
            return this;
        }

        public Builder setUpdateInfo(MySetting.Update updateInfo) {
            wrapper.updateInfo = updateInfo;
            return this;
        }
    }
}
