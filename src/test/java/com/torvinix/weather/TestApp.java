package com.torvinix.weather;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import java.util.concurrent.Executors;

/**
 * The app under Robolectric: the host does not run androidx.startup, so WorkManager is given its
 * configuration here, as the startup provider would on a device, before the app's own onCreate.
 */
public class TestApp extends BaseApplication {
    @Override
    public void onCreate() {
        WorkManager.initialize(this, new Configuration.Builder()
                .setExecutor(Executors.newSingleThreadExecutor())
                .setDefaultProcessName(getPackageName())
                .build());
        super.onCreate();
    }
}
