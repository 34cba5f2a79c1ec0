package unnamed;

import android.content.Context;
import android.content.Intent;

import com.torvinix.weather.service.OngoingNotificationService;

public class NotificationUtils {

    /**
     * Rebuilds the ongoing temperature notification, so it shows the current units and format.
     */
    public static void updateOngoingNotification(Context context) {
        OngoingNotificationService.enqueueNotificationWork(context, new Intent());
    }
}
