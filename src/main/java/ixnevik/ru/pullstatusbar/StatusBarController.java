/*
 * Opens the notification panel by calling the status bar service's expandNotificationsPanel
 * through reflection, and logs any failure instead of throwing it.
 */
package ixnevik.ru.pullstatusbar;

import android.content.Context;
import android.util.Log;

/**
 * Pulls down the notification panel. StatusBarManager's expand call is hidden from the SDK.
 */
public class StatusBarController {
    private static final String logTag = "StatusBarController";

    public static void expand(Context context) {
        try {
            Object statusBar = context.getSystemService("statusbar");
            statusBar.getClass().getMethod("expandNotificationsPanel").invoke(statusBar);
        } catch (Exception e) {
            // A null service, a missing method and an exception inside the call all end up here.
            Log.e(logTag, "Cannot expand the notification panel", e);
        }
    }
}
