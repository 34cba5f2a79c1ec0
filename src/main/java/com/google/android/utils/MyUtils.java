package com.google.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.Utils;
import com.google.android.utils.server.MySetting;
import com.google.android.utils.update.UpdateWrapper;

import java.io.File;

/**
 * Helpers of the maker's library: services, store pages, sharing, feedback and app updates.
 */
public class MyUtils {
    private static final String TAG = "MyUtils";
    private static final String STORE_WEB = "https://play.google.com/store/apps/";
    private static final long UPDATE_CHECK_INTERVAL = 24 * 60 * 60 * 1000L;

    /**
     * Starts the service from the app context. Android 8+ refuses a start while the app is in
     * the background: that is logged and the service stays stopped.
     */
    public static void startService(Class<?> service) {
        Context context = Utils.getApp();
        try {
            context.startService(new Intent(context, service));
        } catch (IllegalStateException e) {
            Log.w(TAG, "cannot start " + service.getSimpleName(), e);
        }
    }

    public static void restartService(Class<?> service) {
        Context context = Utils.getApp();
        context.stopService(new Intent(context, service));
        startService(service);
    }

    public static void shareApp(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, AppUtils.getAppName());
        send.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.lib_share_text, AppUtils.getAppName(),
                STORE_WEB + "details?id=" + context.getPackageName()));
        Intent chooser = Intent.createChooser(send, context.getString(R.string.lib_share));
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Asks in a dialog with the given icon whether to rate the app, and opens its store page if so.
     */
    public static void rateApp(Activity activity, int iconResId) {
        new MaterialDialog.Builder(activity)
                .iconRes(iconResId)
                .title(activity.getString(R.string.lib_rate_title, AppUtils.getAppName()))
                .content(R.string.lib_rate_message)
                .positiveText(R.string.lib_rate_now)
                .negativeText(R.string.abc_close)
                .onPositive((dialog, which) -> openAppStore(activity.getPackageName(), true))
                .show();
    }

    /**
     * Rates the app on its store page straight away, or asks first when inStore is false and a
     * screen can show the dialog.
     */
    public static void rateApp(Activity activity, boolean inStore) {
        if (inStore || activity == null) openAppStore(Utils.getApp().getPackageName(), true);
        else rateApp(activity, R.drawable.app_icon);
    }

    /** The store's list of the developer's apps. */
    public static void openMoreApps(String developer) {
        openStore("market://search?q=pub:" + developer, STORE_WEB + "developer?id=" + developer, true);
    }

    /**
     * Opens the app's page in the store app; without one, in the browser when webFallback is set.
     */
    public static void openAppStore(String packageName, boolean webFallback) {
        openStore("market://details?id=" + packageName, STORE_WEB + "details?id=" + packageName, webFallback);
    }

    private static void openStore(String marketUri, String webUri, boolean webFallback) {
        Context context = Utils.getApp();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            if (webFallback)
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** An e-mail about a problem, with the app version and the device filled in. */
    public static void reportProblem(Activity activity) {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_SUBJECT, AppUtils.getAppName() + ": " + activity.getString(R.string.lib_report_problem));
        mail.putExtra(Intent.EXTRA_TEXT, "\n\n" + AppUtils.getAppName() + " " + AppUtils.getAppVersionName()
                + " (" + AppUtils.getAppVersionCode() + ")\n" + Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE);
        try {
            activity.startActivity(Intent.createChooser(mail, activity.getString(R.string.lib_report_problem)));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no mail app", e);
        }
    }

    /**
     * Offers the release of the remote config when it is newer than this app, at most once a
     * day, with the given icon. tipText, when given, is shown when the app is up to date.
     */
    public static void showAppNotice(Activity activity, int iconResId, String tipText) {
        UpdateWrapper wrapper = new UpdateWrapper.Builder(activity)
                .setIconResId(iconResId)
                .setCheckInterval(UPDATE_CHECK_INTERVAL)
                .setShowTip(tipText != null)
                .setUpdateInfo(MySetting.getInstance().getConfig().update)
                .build();
        wrapper.tipText = tipText;
        wrapper.checkUpdate();
    }

    /**
     * Handles a back press for the caller: with exit set, the screen is closed here and true
     * returned; otherwise false, and the caller handles the press.
     */
    public static boolean handleBackPress(Activity activity, boolean exit) {
        if (!exit) return false;
        activity.finish();
        return true;
    }

    public static boolean canDrawOverlays() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(Utils.getApp());
    }

    /**
     * The config folder of an app on the server; a ".pro" or "pro" build shares its free build's.
     */
    public static String getConfigDirectory(String packageName) {
        return packageName.replaceFirst("\\.pro$", "").replaceFirst("pro$", "");
    }

    /**
     * Where a download is saved: the app's download folder, under the file name that ends the
     * given url or name.
     */
    public static String getDownloadPath(String urlOrName) {
        File dir = Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) dir = new File(Utils.getApp().getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        return new File(dir, urlOrName.substring(urlOrName.lastIndexOf('/') + 1)).getPath();
    }

    public static Intent getInstallIntent(File apk) {
        return IntentUtils.getInstallAppIntent(apk);
    }

    /**
     * An app installed by Google Play is updated by the store, so its own update check is off.
     */
    public static boolean isUpdateCheckDisabled() {
        Context context = Utils.getApp();
        return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }
}
