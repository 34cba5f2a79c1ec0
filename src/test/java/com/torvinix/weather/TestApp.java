package com.torvinix.weather;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.utils.MyConstants;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

import server.WeatherServer;

/**
 * The app as the Robolectric host runs it: the stand-in server of stubs/ is started once on a free
 * port and the app's server and country-lookup settings point at it, and WorkManager gets its
 * configuration before the app's own onCreate, as androidx.startup (which the host does not run)
 * would on a device.
 */
public class TestApp extends BaseApplication {
    static String serverUrl;

    @Override
    public void onCreate() {
        try {
            if (serverUrl == null) {
                serverUrl = "http://localhost:" + WeatherServer.start(0).getAddress().getPort() + "/";
            }
            // every test has a new application: forget the WorkManager of the one before
            Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            WorkManagerImpl.setDelegate(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        MyConstants.BASE_URL = serverUrl;
        MyConstants.COUNTRY_CODE_URL = serverUrl + "pep/gcc";
        WorkManager.initialize(this, new Configuration.Builder()
                .setExecutor(Executors.newSingleThreadExecutor())
                .setDefaultProcessName(getPackageName())
                .build());
        super.onCreate();
    }
}
