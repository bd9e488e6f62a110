/*
 * Shows the preference screen and turns preference changes into start and stop requests for
 * MainService. onCreate starts the service when "enable_service" is true, which is the default. On
 * API 23 and up it then requests overlay permission if it is missing, and sends the stored side
 * once the permission is there. If the permission screen returns without the permission, the
 * swipepad preference is disabled and set to "none". While the fragment is resumed, toggling
 * enable_service starts or stops the service, and changing swipepad sends the new side.
 */
package ixnevik.ru.pullstatusbar;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{

    private final String tag = "Settings";
    /**
     * Cached copy of the "swipepad" preference, refreshed whenever that key changes.
     */
    private String swipePadSide = null;
    /**
     * Tags the overlay permission request so that onActivityResult can recognize its result.
     */
    public static int overlayRequestCode = 5385;

    private void startServiceWithExtra(String extra) {
        Intent intent = new Intent(getActivity(), MainService.class);
        intent.putExtra("extra", extra);
        // With a null extra the service finds no matching case, so the call only makes sure the
        // service is running.
        getActivity().startService(intent);
    }

    @TargetApi(23)
    private boolean canDrawOverlays() {
        return Settings.canDrawOverlays(getActivity());
    }

    @TargetApi(23)
    private void requestOverlayPermission() {
        // Opens the system overlay settings page for this package; the outcome returns through
        // onActivityResult.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
        startActivityForResult(intent, overlayRequestCode);
    }

    private void applySwipePad() {
        Log.d(tag, "swipepad = " + swipePadSide);
        // This sends, for example, "swipepad_left", only while the service is enabled.
        // MainService rebuilds the pad only for left, right and bottom.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("enable_service", true)) {
            startServiceWithExtra("swipepad_" + swipePadSide);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == overlayRequestCode) {
            // The permission is read back directly, and resultCode is not used.
            if (canDrawOverlays()) {
                applySwipePad();
            } else {
                Preference pref = getPreferenceScreen().findPreference("swipepad");
                pref.setEnabled(false);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                // "none" is not a side MainService handles, so if it is later sent as
                // swipepad_none the pad is left unchanged.
                editor.putString("swipepad", "none");
                editor.apply();
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // The "left" default matches the one MainService.onCreate uses.
        swipePadSide = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("swipepad", "left");

        //start service by default
        boolean enableService = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("enable_service", true);
        if (enableService) {
            startServiceWithExtra(null);
        }

        //check and request overlay permission for api>=23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!canDrawOverlays()) {
                requestOverlayPermission();
            } else {
                applySwipePad();
            }
        } else {
            applySwipePad();
        }
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume, so changes are handled only while the fragment
        // is resumed.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("enable_service")) {
            boolean state = sharedPreferences.getBoolean(key, true);
            Log.d(tag, "enable_service = " + state);

            if (state) {
                startServiceWithExtra(null);
            } else {
                // Stopping the service runs MainService.onDestroy, which stops the pad.
                getActivity().stopService(new Intent(getActivity().getApplicationContext(), MainService.class));
            }
        }

        if (key.equals("swipepad")) {
            // applySwipePad checks enable_service, so changing the side while the service is
            // disabled does not start it.
            swipePadSide = sharedPreferences.getString("swipepad", "left");
            applySwipePad();
        }
    }
}
