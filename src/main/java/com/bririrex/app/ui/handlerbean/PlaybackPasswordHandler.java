/*
 * Shows, at most once per device, a dialog asking the user to change the camera password, and
 * records that in VParams under a key built from the device's devUuid. showModifyDevicePassword
 * builds the dialog. Confirming opens the device settings screen with key_modify_password set, and
 * cancelling reports to the PasswordCallback. Either button stores true under the key, so later
 * calls return early. destroy marks the handler finished and drops its references, and both button
 * handlers check that flag first.
 */
package com.bririrex.app.ui.handlerbean;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.ui.activity.DeviceSettingActivity;
import com.bririrex.app.ui.activity.geometry.GeometryDeviceSettingActivity;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;

public class PlaybackPasswordHandler {
    private static final String TAG = "PlaybackPasswordHandler";
    private Device device;
    private Activity activity;
    private InfoSimpleDlg dialog;
    private PasswordCallback callback;
    /**
     * Set only by destroy. showModifyDevicePassword and both button handlers check it, so nothing
     * runs against the nulled activity, device or callback.
     */
    private boolean isFinish = false;

    public static abstract class PasswordCallback {
        public abstract boolean isPreview();

        public abstract void onCancel();
    }

    public PlaybackPasswordHandler(Activity activity, Device device, PasswordCallback callback) {
        this.activity = activity;
        this.device = device;
        this.callback = callback;
    }

    public void destroy() {
        isFinish = true;
        activity = null;
        device = null;
        callback = null;
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * Reads the per-device flag, which defaults to false; for devUuid "abc" the key is
     * remind_modify_camera_passwordabc_tagboolean. A null device counts as already shown, so no
     * dialog is built without a device.
     */
    public boolean isAlreadyShow() {
        if (null == device) {
            return true;
        }
        boolean isShow = (boolean) VParams.getParam(String.format("remind_modify_camera_password%s_tagboolean", device.devUuid), false);
        return isShow;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void showModifyDevicePassword() {
        if (isFinish) {
            return;
        }
        if (isAlreadyShow()) {
            return;
        }
        // Keeps a second call from opening another dialog while one is still on screen.
        if (null != dialog && dialog.isShowing()) {
            return;
        }
        dialog = DialogUitls.createConfirmDlg(activity, activity.getString(R.string.first_link_camera_remind_modify_password));
        dialog.setConfirmBtnText(activity.getString(R.string.modify_camera_password_confirm));
        dialog.setCancelBtnText(activity.getString(R.string.modify_camera_password_cancel));
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinish) {
                    return;
                }
                dialog.dismiss();
                // Stores the flag before leaving, so coming back to this screen does not ask
                // again.
                VParams.putParam(String.format("remind_modify_camera_password%s_tagboolean", device.devUuid), true);
                Intent intent;
                // The geometry settings screen gets only the modify flag; the other screen also
                // gets the device's uuid and bssid.
                if (GlobalConfig.isGeometry()) {
                    intent = new Intent(activity, GeometryDeviceSettingActivity.class);
                    intent.putExtra("key_modify_password", true);
                } else {
                    intent = new Intent(activity, DeviceSettingActivity.class);
                    intent.putExtra("extra_uuid", device.devUuid);
                    intent.putExtra("extra_bssid", device.bssid);
                    intent.putExtra("key_modify_password", true);
                }
                activity.startActivity(intent);
            }
        });
        dialog.setCancleCallBack(new VCallBack() {
            @Override
            public Object callBack(Object obj) {
                if (isFinish) {
                    return null;
                }
                // Cancelling also stores the flag, so this device is not prompted again. The
                // callback is null-checked because destroy may have cleared it.
                VParams.putParam(String.format("remind_modify_camera_password%s_tagboolean", device.devUuid), true);
                if (null != callback) {
                    callback.onCancel();
                }
                return null;
            }
        });
        dialog.show();
    }
}
