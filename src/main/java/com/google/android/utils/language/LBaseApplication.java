package com.google.android.utils.language;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.google.android.utils.server.MySetting;

/**
 * Base of the app's Application: resources follow the language chosen in the app, and the remote
 * config starts loading as the app starts.
 */
public class LBaseApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.wrap(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        MySetting.getInstance().load(this);
    }
}
