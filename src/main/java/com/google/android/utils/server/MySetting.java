package com.google.android.utils.server;

import android.content.Context;
import android.util.Log;

import com.google.android.utils.MyConstants;
import com.google.android.utils.MyUtils;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Holds the remote config of the app, read from
 * MyConstants.BASE_URL + "newconfig/" + config directory + "/config.json". The defaults stand
 * until it has arrived.
 */
public class MySetting {
    private static final String TAG = "MySetting";
    private static MySetting instance;

    private volatile Config config = new Config();

    public static synchronized MySetting getInstance() {
        if (instance == null) instance = new MySetting();
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Fetches the config on a background thread; a failure keeps the config held so far.
     */
    public void load(Context context) {
        final String url = MyConstants.BASE_URL + "newconfig/"
                + MyUtils.getConfigDirectory(context.getPackageName()) + "/config.json";
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
                    Config loaded = new Gson().fromJson(body.toString("UTF-8"), Config.class);
                    if (loaded != null) config = loaded;
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                Log.w(TAG, "config not loaded from " + url, e);
            }
        }).start();
    }

    public static class Config {
        /** "darksky", "windy", "ventu" or "noradar". */
        public String radarType = "darksky";
        public Update update = new Update();
        public Ads ads = new Ads();
    }

    /** The latest release: releaseNotes puts '#' for a line break; no apkName means the store. */
    public static class Update {
        public int versionCode;
        public String apkName = "";
        public String releaseNotes = "";
        public boolean forceUpdate;
    }

    public static class Ads {
        public String nativeId = "";
    }
}
