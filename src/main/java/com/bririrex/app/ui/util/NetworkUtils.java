/*
 * Wraps NetworkMgr for screens. doNetworkActivate starts the camera connect task and folds the
 * listener's outcomes into one numeric code for the caller's DlgCallBack. An optional waiting
 * dialog is shown in between.
 */
package com.bririrex.app.ui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.ui.widget.dialog.DlgCallBack;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

/**
 * Switches the phone's network to a camera (doNetworkActivate) or back to the internet
 * (doInternetActivate) through NetworkMgr.
 */
public class NetworkUtils {
    /** Longest wait shown for a switch, in seconds */
    private static final int WAIT_DLG_TIME = 60;

    /**
     * NetworkMgr is looked up from AppLib on each call, not kept, so every method uses whatever
     * manager AppLib holds at that moment.
     */
    private static NetworkMgr netMgr() {
        return AppLib.getInstance().phoneMgr.netMgr;
    }

    public static boolean isInternetConnected() {
        return netMgr().isInternetConnected();
    }

    /** Whether a switch to a camera's network is under way */
    public static boolean isConnecting() {
        return netMgr().isDevConnTaskRunning();
    }

    public static void doInternetActivate(NetworkConnectListener listener) {
        netMgr().startInternetConnectTask(listener);
    }

    public static void doNetworkActivate(Context context, Device dev, DlgCallBack callBack, boolean showWaiting) {
        // This overload always reports the switch as a user action (isUserAction true).
        doNetworkActivate(context, dev, callBack, true, showWaiting);
    }

    /**
     * Connects the phone to the camera's network. callBack (may be null) gets 0 when the phone is
     * on it, else the error code or -1, and isUserAction; showWaiting shows a waiting dialog
     * meanwhile.
     */
    public static void doNetworkActivate(final Context context, Device dev, final DlgCallBack callBack,
                                         final boolean isUserAction, final boolean showWaiting) {
        netMgr().startNetworkConnectTask(dev, new NetworkConnectListener() {
            @Override
            public boolean onPreConn(boolean isNetworkOk, boolean isWifiConnected) {
                // Already on the camera's network: the caller hears 0 at once, and true goes back
                // to the connect task instead of false.
                if (isNetworkOk) {
                    result(0);
                    return true;
                }
                if (showWaiting) {
                    // The waiting dialog is shown with WAIT_DLG_TIME as its limit; result closes
                    // it.
                    WaitingDialog.createGeneralDialog(context, context.getString(R.string.comm_con_waiting)).show(WAIT_DLG_TIME);
                }
                return false;
            }

            @Override
            public boolean onConnecting() {
                return false;
            }

            @Override
            public void onException(int codeEx) {
                // The task's exception code reaches the caller unchanged.
                result(codeEx);
            }

            @Override
            public void onConnectResult(boolean result, boolean isCameraNetwork) {
                // A failed connection has no code of its own and is reported as -1;
                // isCameraNetwork is not passed on.
                result(result ? 0 : -1);
            }

            /** The connect task reports from its own thread; the caller hears on the UI thread */
            private void result(final int code) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed here whether the outcome was success, failure or
                        // an exception, and also on the already-connected path, where no dialog
                        // was opened.
                        if (showWaiting) {
                            WaitingDialog.dismissGeneralDialog();
                        }
                        if (callBack != null) {
                            callBack.numCallBack(code, isUserAction);
                        }
                    }
                });
            }
        });
    }
}
