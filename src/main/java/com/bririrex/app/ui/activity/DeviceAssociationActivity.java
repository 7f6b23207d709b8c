/*
 * Closes the page when the camera it belongs to reports disconnected, by comparing that device
 * with getAssociationDevice; connected does nothing. Subclasses answer isCarDevice or
 * isDeviceTypeOne to keep the camera link.
 */
package com.bririrex.app.ui.activity;

import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;

/**
 * Base of the setting pages of one camera (getAssociationDevice). Registered as a device state
 * listener by the page; when that camera disconnects, the page closes.
 */
public abstract class DeviceAssociationActivity extends AbsActionbarActivity implements IDeviceStateListener {

    public abstract Device getAssociationDevice();

    /** Keeps the phone on the camera's Wi-Fi while a car camera's (device type 1) page is shown */
    @Override
    protected boolean shouldReconnectApCamera() {
        // Either hook returning true is enough; both default to false.
        return isCarDevice() || isDeviceTypeOne();
    }

    @Override
    public void connected(Device device) {
    }

    @Override
    public void disconnected(Device device) {
        Device dev = getAssociationDevice();
        if (dev != null && dev.equals(device)) {
            // finish is posted to the UI thread, so the listener may be called from any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    /** Whether the page's camera is a car camera; the pages answer */
    protected boolean isCarDevice() {
        return false;
    }

    protected boolean isDeviceTypeOne() {
        return false;
    }
}
