package unnamed;

/**
 * Tells whether the user lets this app post notifications.
 */
public interface NotificationPermissionChecker {
    boolean isGranted();
}
