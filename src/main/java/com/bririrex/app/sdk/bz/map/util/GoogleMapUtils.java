/*
 * Checks whether Google Play services can be used and, when they cannot, shows the platform's
 * error dialog.
 */
package com.bririrex.app.sdk.bz.map.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.bririrex.app.sdk.AppLib;

public class GoogleMapUtils {
    public static boolean isPlayServiceOk(Context context) {
        return (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
    }

    /**
     * Takes the application context from AppLib, so callers need no Activity.
     */
    public static boolean isPlayServiceOk() {
        return isPlayServiceOk(AppLib.getInstance().appContext);
    }

    /**
     * Does nothing when services report SUCCESS. Any other status shows the matching error dialog
     * on this activity.
     */
    public static void showErrorDialog(Activity activity) {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

        if (status != ConnectionResult.SUCCESS) {
            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, activity, requestCode);
            dialog.show();
        }
    }

}
