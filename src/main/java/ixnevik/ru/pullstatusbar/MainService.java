/*
 * Keeps one SwipePad alive in the background; its swipe runs a MainServiceAction that expands the
 * status bar. onCreate builds the pad on the side stored under "swipepad" in the default shared
 * preferences, or left if none is stored. A start command whose "extra" is swipepad_left,
 * swipepad_right or swipepad_bottom stops the current pad and builds a new one on that side. Any
 * other extra, or none, leaves the pad as it is, and onDestroy stops it.
 */
package ixnevik.ru.pullstatusbar;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

public class MainService extends Service {
    private final String logTag = "MainService";
    private SwipePad swipePad;

    public MainService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients must use startService, as SettingsFragment does.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String side = sharedPrefs.getString("swipepad", "left");
        swipePad = new SwipePad(this, new MainServiceAction(this), 0, 0, side);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (swipePad != null)
            swipePad.stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String extra = bundle.getString("extra");
                Log.d(logTag, "Action: " + extra);
                if (extra != null)
                    switch (extra) {
                        case "swipepad_left": {
                            // The old pad is stopped before it is replaced so that only one pad
                            // stays live.
                            if (swipePad != null)
                                swipePad.stop();
                            swipePad = new SwipePad(this, new MainServiceAction(this), 0, 0, "left");
                        } break;
                        case "swipepad_right": {
                            if (swipePad != null)
                                swipePad.stop();
                            swipePad = new SwipePad(this, new MainServiceAction(this), 0, 0, "right");
                        } break;
                        case "swipepad_bottom": {
                            if (swipePad != null)
                                swipePad.stop();
                            swipePad = new SwipePad(this, new MainServiceAction(this), 0, 0, "bottom");
                        } break;
                    }
            }
        }

        // START_STICKY makes the system recreate the service after it is killed and pass a null
        // intent, which the check above handles.
        return START_STICKY;
    }
}
