package unnamed;

import android.util.Log;

/**
 * The app's one logger: messages and caught exceptions go to the log under one tag.
 */
public class ErrorLogger {
    public static final String TAG = "Weather";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
