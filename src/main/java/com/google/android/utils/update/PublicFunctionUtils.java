/*
 * Reads and writes a single long in its own private preferences file. The setter saves with apply,
 * so reads see the new value at once while the write reaches disk in the background.
 */
package com.google.android.utils.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When the update check last offered an update, in epoch milliseconds (0 before the first).
 */
public class PublicFunctionUtils {
    private static final String PREFS = "update_settings";
    private static final String KEY_LAST_CHECK = "last_update_check_time";

    public static long getLastUpdateCheckTime(Context context) {
        return prefs(context).getLong(KEY_LAST_CHECK, 0);
    }

    public static void setLastUpdateCheckTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_CHECK, time).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
