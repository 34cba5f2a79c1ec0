/*
 * Answers the permission check from the system's per-app notification switch, read afresh on each
 * call through NotificationManagerCompat.
 */
package unnamed;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class NotificationsEnabledChecker implements NotificationPermissionChecker {
    public Context context;

    public NotificationsEnabledChecker(Context context) {
        this.context = context;
    }

    @Override
    public boolean isGranted() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
