/*
 * Joins a device's Wi-Fi network in the background, then finds and connects to the device on that
 * network, and reports the outcome in the UI. onPreExecute creates the cancellable wait dialog.
 * doInBackground polls that dialog for cancellation and updates its text while it connects, probes
 * reachability for up to 20 seconds, searches for the device and hands it to devMgr. The returned
 * code goes to handleResult, which dismisses the dialog and then either opens the live player or
 * posts a message, or else shows an error toast. The dialog and the found device are state shared
 * across these three steps.
 */
package com.bririrex.app.ui.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;

import androidx.annotation.StringRes;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.UCode;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;
import com.bririrex.app.ui.activity.LivePlayerActivity;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.widget.WAysnTask;
import com.bririrex.app.ui.widget.dialog.WaittingCancelDlg;

import java.util.List;

/**
 * 与设备建立连接
 */
public class ConnectDeviceAsyncTask extends WAysnTask<Context> {
    private static final String TAG = "ConnectDeviceAsyncTask";
    /**
     * Time budget in milliseconds for the reachability loop; with a 300 ms sleep between probes
     * this allows at most about 67 attempts.
     */
    private static final int CONNECT_TIME_OUT = 20 * 1000;
    protected PhoneMgr phoneMgr;
    protected NetworkMgr netMgr;
    private final WifiHandler.VWifi vwifi;
    /**
     * When true, success posts ADD_DEVICE_INTRO through devMgr instead of opening the live player.
     */
    private final boolean onlySendMsg;
    /**
     * Set by doInBackground from the first search result and read by handleResult on success.
     */
    private Device dev;
    private WaittingCancelDlg connDlg;

    public ConnectDeviceAsyncTask(Context context, WifiHandler.VWifi vwifi) {
        this(context, vwifi, false);
    }

    /**
     * Takes the shared PhoneMgr and its NetworkMgr from the AppLib singleton, so every task works
     * against the same managers.
     */
    public ConnectDeviceAsyncTask(Context context, WifiHandler.VWifi vwifi, boolean onlySendMsg) {
        super(context);
        this.vwifi = vwifi;
        phoneMgr = AppLib.getInstance().phoneMgr;
        netMgr = phoneMgr.netMgr;
        this.onlySendMsg = onlySendMsg;
    }

    /**
     * Yields an empty string when getT() returns null, so callers get "" rather than a
     * null-pointer failure once the context is gone.
     */
    private String getString(@StringRes int strId) {
        String rtnStr = "";
        Context currentContext = getT();
        if (currentContext != null) {
            rtnStr = currentContext.getString(strId);
        }
        return rtnStr;
    }

    @Override
    protected void handleResult(Object rstObj) {
        // Result code from doInBackground: 0 means success and any other value is a UCode error.
        int rstCode = (Integer) rstObj;
        final Context currentContext = getT();
        VLog.v(TAG, "rstCode: " + rstCode + "   isCancel: " + connDlg.isCancel());
        // A dialog the user cancelled suppresses all result handling, including the dismiss and
        // any toast.
        if (connDlg.isCancel())
            return;
        if (currentContext == null) {
            return;
        }
        connDlg.dismiss();
        if (rstCode == 0) {
            VToast.makeLong(R.string.device_add_success);

            if (onlySendMsg) {
                AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.ADD_DEVICE_INTRO, new Intent());
            } else {
                VLog.v(TAG, "intoPlayView ,device uuid : " + dev.devUuid + "  bssid:"+dev.bssid);
                final Intent intent = new Intent(currentContext, LivePlayerActivity.class);
                // The uuid and bssid passed to the player come from the found device's
                // getCurConnectDev(), not from dev's own fields, which are only logged.
                intent.putExtra("extra_uuid", dev.getCurConnectDev().devUuid);
                intent.putExtra("extra_bssid", dev.getCurConnectDev().bssid);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("is_from_device_search", true);
                currentContext.startActivity(intent);
            }
            return;
        } else {
            String msg = getString(R.string.device_add_fail);
            // The generic failure text is replaced for known codes, and any other code keeps it.
            if (rstCode == UCode.DEV_LEGAL_ERR_NVT_UNKNOWN) {
                msg = getString(R.string.device_add_unsupport);
            }else if(rstCode == UCode.NET_WIFI_PWD_ERROR){
                msg = getString(R.string.wifi_pwd_error);
                return;
            }
            else if(rstCode == UCode.DEV_AUTH_LOGIN_FAIL) {
                msg = getString(R.string.device_msg_login_rejectee);
            }
			else if(rstCode == UCode.DEV_LEGAL_ERR) {
				msg = getString(R.string.device_msg_login_illegal);
			}
            // In vlog mode the code is appended in hex, so a code of 255 is shown as "(0xff)".
            VToast.makeLong(GlobalConfig.IS_PRINTF_VLOG_MODE?msg + "(0x" + Integer.toHexString(rstCode)
                    + ")":msg);
        }
    }

    @Override
    protected Integer doInBackground(Object... params) {
        try {
            // Records the target BSSID and SSID on PhoneMgr before the connect request is issued.
            phoneMgr.setTempDeviceWifiInfo(vwifi.BSSID, vwifi.SSID);
            // 连接到该wifi
            netMgr.wifiHandler.connectToWifi(vwifi.SSID, vwifi.wifiPwd, WifiHandler.WIFICIPHER_WPA);
            int connectStatus = 0;
            long connectStartTime = System.currentTimeMillis();
            String ipAddr = NetworkContast.VYOU_DFT_IPADDR;
            // SSIDs that are not camera Wi-Fi are probed at the Novatek default address instead of
            // the SDK default.
            if (!VerConstant.isCameraWifi(vwifi.SSID)) {
                ipAddr = VerConstant.NVT_API_DEV_IP;
            }
            // Exits on success, on timeout or on cancel, and probes again every 300 ms.
            while (true) {
                if (System.currentTimeMillis() - connectStartTime >= CONNECT_TIME_OUT) {
                    break;
                }
                if (connDlg.isCancel()) {
                    return UCode.NET_WIFI_CANCEL_CONN;
                }
                if (netMgr.wifiHandler.isCameraWifiOk(vwifi.SSID, 0L, ipAddr)) {
                    connectStatus = 1;
                    VLog.v(TAG, "connect to ap " + vwifi.SSID + " success.");
                    break;
                }
                TimeUtils.sleep(300L);
            }
            // Checked again because a cancel can arrive during the last probe or sleep.
            if (connDlg.isCancel()) {
                return UCode.NET_WIFI_CANCEL_CONN;
            }
            if (connectStatus == 0) {
                // After a timeout, the current Wi-Fi state picks the error: stuck authenticating,
                // stuck obtaining an address, SSID not nearby, or a plain timeout.
                NetworkInfo.DetailedState state = netMgr.getCurrentWifiState();
                if (state == NetworkInfo.DetailedState.AUTHENTICATING) {
                    return UCode.NET_WIFI_AUTHENTICATION_ERROR;
                } else if(state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    return UCode.NET_WIFI_OBTAIN_ADDRESS;
                } else if(!netMgr.wifiHandler.isNearby(vwifi.SSID)) {
                    return UCode.NET_WIFI_NOT_FIND;
                } else {
                    return UCode.NET_WIFI_TIMEOUT;
                }
            }

            // wifi connected success
            TimeUtils.sleep(300L);
            connDlg.updateContentText(GlobalConfig.isGeometry() ? getString(R.string.geometry_connecting_wait) : getString(R.string.device_con_connect_device));
            // search the connected ap
            List<Device> devList = netMgr.searchDevice(false, vwifi);
            if (connDlg.isCancel()) {
                return UCode.NET_WIFI_CANCEL_CONN;
            }
            if (devList.isEmpty()) {
                return UCode.NET_WIFI_NOT_FIND;
            }
            // From this point the user can no longer cancel, because the current connection is
            // about to be dropped and replaced.
            connDlg.setCancelButtonEnable(false);
            dev = devList.get(0);
            // Disconnects the previously connected device before connecting the new one.
            AppLib.getInstance().devMgr.deviceDisconnected(AppLib.getInstance().devMgr.getCurConnectDev());
            // Overwrites the search result's network fields with the values of the Wi-Fi the user
            // chose.
            dev.macAddr = dev.bssid = vwifi.BSSID;
            dev.wifiPwd = vwifi.wifiPwd;
            dev.ssid = vwifi.SSID;
            IOVWifiUtils.getThirdPartyWifi(dev);
            AppLib.getInstance().devMgr.connectToDevWhenAdd(dev);
            // The outcome of connectToDevWhenAdd is read back from dev.uCode, which becomes the
            // task result.
            return dev.uCode;
        } catch (Exception e) {
            VLog.e(TAG, e);
            // Any exception maps to DEV_WIFI_CANNOT_USE, so handleResult always receives an
            // Integer code.
            return UCode.DEV_WIFI_CANNOT_USE;
        }
    }

    @Override
    protected void onPreExecute() {
        final Context currentContext = getT();
        if (currentContext == null) {
            return;
        }
        // show connect dlg
        connDlg = new WaittingCancelDlg(currentContext,
                getString(R.string.device_con_network_init));
        connDlg.show(35);
        if (connDlg != null) {
            connDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }
}
