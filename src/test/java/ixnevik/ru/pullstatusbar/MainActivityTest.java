/*
 * Runs MainActivity under Robolectric and checks, from the service intents the shadow application
 * records, when the settings screen starts or stops MainService and which side it sends. Each test
 * sets the overlay permission and the stored preferences, then calls launch. startedExtras drains
 * the recorded starts so that each assertion sees only new ones. The result of the permission
 * request decides between sending the side and switching the pad to "none".
 */
package ixnevik.ru.pullstatusbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private PreferenceFragment settings;

    /**
     * The permission is set before the activity starts because it is already checked during
     * launch.
     */
    private void launch(boolean canDrawOverlays) {
        ShadowSettings.setCanDrawOverlays(canDrawOverlays);
        activity = Robolectric.setupActivity(MainActivity.class);
        settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The "extra" of each MainService start since the last call. */
    private List<String> startedExtras() {
        List<String> extras = new ArrayList<>();
        // Each getNextStartedService call removes one intent from the record, so the loop empties
        // it.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(MainService.class.getName(), i.getComponent().getClassName());
            extras.add(i.getStringExtra("extra"));
        }
        return extras;
    }

    @Test
    public void launchShowsSettingsAndSendsStoredSide() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("swipepad", "bottom").commit();
        launch(true);
        assertNotNull(settings.findPreference("enable_service"));
        assertNotNull(settings.findPreference("swipepad"));
        // The plain start comes first, then the stored side as "swipepad_" plus its value.
        assertEquals(Arrays.asList(null, "swipepad_bottom"), startedExtras());

        // a disabled service is not started
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_service", false).commit();
        launch(true);
        // Empty because the first launch's starts were already drained, and a disabled service is
        // neither started nor sent a side.
        assertEquals(Arrays.asList(), startedExtras());
    }

    @Test
    public void overlayPermissionResult() {
        launch(false);
        // Without the permission only the plain start is sent, and the settings screen asks for
        // the permission instead.
        assertEquals(Arrays.asList((String) null), startedExtras());
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:ixnevik.ru.pullstatusbar", request.intent.getDataString());
        assertEquals(SettingsFragment.overlayRequestCode, request.requestCode);

        // granted: the side is sent
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        // No side was stored, so the side sent here is the default, left.
        assertEquals(Arrays.asList("swipepad_left"), startedExtras());

        // refused: the pad is switched off
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(settings.findPreference("swipepad").isEnabled());
        assertEquals("none", PreferenceManager.getDefaultSharedPreferences(app).getString("swipepad", null));
    }

    @Test
    public void serviceSwitchAndSideChoice() {
        launch(true);
        // Drains the launch's starts so the assertions below see only those caused by the switch
        // and the list.
        startedExtras();
        SwitchPreference service = (SwitchPreference) settings.findPreference("enable_service");
        service.setChecked(false);
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        ((ListPreference) settings.findPreference("swipepad")).setValue("bottom");
        // A side chosen while the service is off is not sent.
        assertEquals(Arrays.asList(), startedExtras());
        service.setChecked(true);
        // Switching back on sends only the plain start, not the side chosen in the meantime.
        assertEquals(Arrays.asList((String) null), startedExtras());

        ((ListPreference) settings.findPreference("swipepad")).setValue("right");
        assertEquals(Arrays.asList("swipepad_right"), startedExtras());
    }
}
