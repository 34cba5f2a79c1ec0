package com.google.android.utils.language;

import android.app.Service;
import android.content.Context;

/**
 * Base of the app's services: their resources follow the language chosen in the app.
 */
public abstract class LBaseService extends Service {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.wrap(base));
    }
}
