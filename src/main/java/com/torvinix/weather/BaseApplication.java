/*
 * Sets up the process at start: it initializes a utility library with a key decrypted at class
 * load, records itself as the shared instance, and then checks whether resources are available. If
 * resources are null it kills its own process; otherwise it schedules a weather job and
 * initializes the address and widget stores. It also owns a lazily created Volley queue that
 * submitRequest feeds, a static active flag toggled by callers, and a helper that starts the lock
 * screen foreground service.
 */
package com.torvinix.weather;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.google.android.utils.UtilLib;
import com.google.android.utils.language.LBaseApplication;
import com.torvinix.weather.jobs.WeatherJob;
import com.torvinix.weather.service.LockScreen;

import com.android.volley.RequestQueue;
import unnamed.AddressStore;
import unnamed.ErrorLogger;
import com.android.volley.toolbox.Volley;
import androidx.core.content.ContextCompat;
import com.android.volley.Request;
import unnamed.StringCipher;
import unnamed.WidgetPrefs;

public class BaseApplication extends LBaseApplication {
    public static final String TAG = BaseApplication.class.getSimpleName();
    public static BaseApplication instance;

    // Key handed to UtilLib on startup, decrypted from the embedded value
    public static final String utilKey = new StringCipher(StringCipher.getKey(), "hkdfhiolsidoaidd")
            .decrypt("MCd/LHTpeLQVpuet5zYGvDc71Icyl5S1qORvZNr/dlKZQz/crUZFVnO27hX/OcmuLisxxpEGLkQiMXZeih/UpADYtOglSitpYflTbWvAZ6SORc1xbBm2aRg4s1DfsEKF");
    public static boolean appActive;
    public RequestQueue requestQueue;

    public static void setAppInactive() {
        appActive = false;
    }

    public static void setAppActive() {
        appActive = true;
    }

    /**
     * Returns the instance stored by onCreate; if it is called before onCreate has run, it
     * constructs one directly instead.
     */
    public synchronized static BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    public static boolean isAppActive() {
        return appActive;
    }

    public static void startLockScreen(Context context) {
        try {
            Intent intentService = new Intent(context, LockScreen.class);
            ContextCompat.startForegroundService(context, intentService);
        } catch (Exception ex) {
            // Any exception from starting the service is logged and swallowed, so callers never
            // see the failure.
            ErrorLogger.log(ex);
        }
    }

    public <T> void submitRequest(Request<T> request, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries a tag.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    // Resources are null while the app is being replaced; the process is killed then
    public final boolean killIfReplacing() {
        if (getResources() == null) {
            ErrorLogger.log("app is replacing...kill");
            Process.killProcess(Process.myPid());
            return true;
        }
        return false;
    }

    /**
     * The queue is built on first use from the application context rather than any activity
     * context.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // UtilLib is initialized and the instance is stored before the replacement check, so both
        // happen even when the process is about to be killed.
        UtilLib.init(this, utilKey);
        instance = this;
        // When the process is being killed, none of the job, store or widget setup below runs.
        if (killIfReplacing())
            return;
        WeatherJob.enqueue("job_frequency_update_tag");
        // The store is initialized before its defaults are applied, and widget prefs are
        // initialized before they are refreshed.
        AddressStore.initStore(this);
        AddressStore.initDefaults(this);
        WidgetPrefs.initialize(this);
        WidgetPrefs.refresh(this);
    }
}
