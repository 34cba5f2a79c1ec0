package com.google.android.utils.language;

import android.content.Context;

import androidx.core.app.JobIntentService;

/**
 * Base of the app's job intent services: their resources follow the language chosen in the app.
 */
public abstract class LBaseJobIntentService extends JobIntentService {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.wrap(base));
    }
}
