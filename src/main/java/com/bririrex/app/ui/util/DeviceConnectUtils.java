/*
 * Helps the user reach a camera's Wi-Fi by sending them to system settings screens. Both prompts
 * go through showSettingsDialog, a two-button dialog. Its first button opens the given settings
 * screen and its second only closes the dialog. checkLocServiceEnable both checks and prompts: it
 * returns the location state and, when location is off, also shows the dialog.
 */
package com.bririrex.app.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.ui.widget.dialog.VDialog;

/**
 * Connecting to a camera where the app can't switch Wi-Fi itself: the user joins the camera's
 * Wi-Fi in the system settings, which lists networks only while location is on.
 */
public class DeviceConnectUtils {
    /** Set after an SD card format, which makes the camera restart its Wi-Fi */
    public static boolean isFormatReconnectDevice = false;

    /**
     * True when the phone's Wi-Fi can't be switched by the app: flavours that don't reset the
     * network, and Android 10 and later, which lets no app join a network by itself.
     */
    public static boolean nonsupportAutoSwitchWiFi() {
        // Either reason is enough: Q is API level 29, so on those phones this is true for every
        // flavour.
        return !GlobalConfig.isSuportAutoResetNetwork() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Asks the user to join the camera's Wi-Fi in the system settings */
    public static void showSettingWiFiDialog() {
        // Uses the application's current activity; when that is null, no dialog is shown.
        showSettingsDialog(VApplication.getApplication().curActivity, R.string.device_connect_setting_wifi_tip,
                Settings.ACTION_WIFI_SETTINGS);
    }

    /**
     * Whether location is on; when it is off, asks the user to turn it on in the settings.
     */
    public static boolean checkLocServiceEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as location being off, which also brings up the prompt.
        boolean enabled = lm != null && lm.isLocationEnabled();
        if (!enabled) {
            showSettingsDialog(context, R.string.device_connect_loc_service_tip, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        }
        return enabled;
    }

    private static void showSettingsDialog(final Context context, int textId, final String settingsAction) {
        // Shows no dialog without a context, or on an activity that is already finishing.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        final VDialog dialog = new VDialog(context, "device_connect_settings_dlg");
        dialog.setContentView(VDialog.ENUM_DIALOG_VIEW.TWO_BUTTON_VIEW);
        dialog.setText(context.getString(textId));
        dialog.isBackCancel = true;
        dialog.setFirstBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(settingsAction);
                // NEW_TASK is needed because checkLocServiceEnable accepts any Context, which need
                // not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        dialog.setSecondBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
