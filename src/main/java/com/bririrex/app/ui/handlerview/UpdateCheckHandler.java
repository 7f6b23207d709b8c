/*
 * Decides when to prompt for app or device firmware updates and starts the update screens once the
 * user agrees. With a root view the handler is a clickable entry whose marker shows whether
 * updates are pending; without one it checks in the background as devices connect or change state.
 * init registers with the device manager and update manager, and onDestroy removes those
 * registrations; message callbacks post their UI work through uiHandler. The paths end in
 * showConfirmUpdateDlg, whose confirm button calls doGotoActivity. doGotoActivity picks app or
 * device mode, using findLastNearByDevice to choose the device. The boolean flags and the
 * updateInfo field are read and written across these callbacks.
 */
package com.bririrex.app.ui.handlerview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.DevVerConst;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.IDeviceUpdateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.LogcatUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.activity.UpdateActivity;
import com.bririrex.app.ui.activity.UpdateWarnActivity;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * app版本更新检查处理view
 */
public class UpdateCheckHandler extends AbsHandler implements View.OnClickListener, IMsgObserver,
        IDeviceStateListener, IDeviceUpdateListener {
    private static final String TAG = "UpdateCheckHandler";
    private UpdateMgr updateMgr;
    private DeviceService devMgr;
    private View newestImg;
    /** 用户是否操作过 **/
    private boolean isUserOpt = false;
    /**
     * 升级界面是否正在显示
     **/
    private boolean isViewPageShow = false;
    /**
     * 后台升级检测，有根视图时关闭
     **/
    private boolean isCheckOnBg = true;
    /**
     * Passed to show() of the waiting dialog that doVersionCheck opens while the connection or
     * check runs.
     */
    private final static int DLG_SHOW_TIME = 180;
    /**
     * The confirm dialog currently open, if any. showConfirmUpdateDlg builds no second one while
     * it is showing, disconnected dismisses and clears it, and isShowUpdateDlg reports its state.
     */
    public InfoSimpleDlg updateInfo;
    /**
     * Static, so it is shared by every instance: the prompt from init appears at most once per
     * process, however many handlers are built.
     */
    private static boolean isAreadyForceShowOnBg;

    /**
     * Set when the confirm button is pressed; nothing in this class clears it.
     */
    public boolean isClickConfirm;
    private WeakHandler<UpdateCheckHandler> uiHandler = new WeakHandler<UpdateCheckHandler>(this) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            default:
                break;
            }
        }
    };

    public UpdateCheckHandler(Context context, View rootView) {
        super(context, rootView);
        init();
    }

    /**
     * Takes the shared managers from AppLib before anything else, because initListener and the
     * update check below both use them.
     */
    public void init() {
        devMgr = AppLib.getInstance().devMgr;
        updateMgr = AppLib.getInstance().updateMgr;
        // Having a root view turns background checking off, so checkDevUpdate and the eDog status
        // message never prompt from a handler that is shown as a page entry.
        if (rootView != null) {
            isCheckOnBg = false;
            rootView.setOnClickListener(this);
            newestImg = findViewById(R.id.personal_ver_new);
            if (newestImg != null) {
                // The marker is visible exactly when allNeedDownInfos is non-empty; msgArrival
                // re-applies the same rule on each update message.
                newestImg.setVisibility(
                        updateMgr.allNeedDownInfos.isEmpty() ? View.GONE : View.VISIBLE);
            }
        }
        // Passes a positive showDelay with no device, so the dialog takes the delayed show path
        // and describes app-level updates.
        if (!isAreadyForceShowOnBg
                && GlobalConfig.isSupportUpdateShowDlg() && updateMgr.appNeedUpdate()) {
            isAreadyForceShowOnBg = true;
            showConfirmUpdateDlg(20, null);
        }
        initListener();
    }

    private void initListener() {
        // 设备状态监听
        devMgr.registerDeviceStateListener(this);
        // 设备更新监听
        devMgr.registerDeviceUpdateListener(this);
        // 版本检测消息监听
        updateMgr.register(GlobalMsgID.UPDATE_STATE_CHANGE, this);
        updateMgr.register(GlobalMsgID.UPDATE_CHECK_STATE_FINISH, this);
        updateMgr.register(GlobalMsgID.UPDATE_CONNECT_INTERNET_CHECK_FINISH, this);
        // 设备状态变化消息监听
        devMgr.register(GlobalMsgID.DEVICE_EDOG_STATUS_CHANGE, this);
    }

    /**
     * Reverses every registration made in initListener, so the managers stop calling back into a
     * destroyed handler.
     */
    @Override
    public void onDestroy() {
        isUserOpt = false;
        updateMgr.unRegister(this);
        devMgr.unRegister(this);
        devMgr.unRegisterDeviceStateListener(this);
        devMgr.unRegisterDeviceUpdateListener(this);
        uiHandler.destroy();
    }

    @Override
    public void refreshUI() {}

    /**
     * isViewPageShow is read by checkDevUpdate, so device connections only prompt between onResume
     * and onPause.
     */
    @Override
    public void onPause() {
        isViewPageShow = false;
    }

    @Override
    public void onResume() {
        isViewPageShow = true;
    }

    /**
     * Starts a connection task and then the version check. isUserOpt is set wherever the check
     * starts, which tells the UPDATE_CHECK_STATE_FINISH handler that a user asked and should see
     * the result.
     */
    public void doVersionCheck() {
        netMgr.startInternetConnectTask(new NetworkConnectListener() {

            @Override
            public void onException(int result) {}

            @Override
            public void onConnectResult(boolean result, boolean isCancel) {
                // Reached when the network came up after onPreConn found none; the check starts
                // now and the waiting text changes from the switch message to the checking
                // message.
                if (result) {
                    isUserOpt = true;
                    updateMgr.asynUpdateAllUpdateVerInfo();

                    WaitingDialog.updateGeneralDialogText(
                            getString(R.string.about_con_version_check));
                } else {
                    WaitingDialog.dismissGeneralDialog();
                    VToast.makeShort(R.string.comm_msg_net_connected_fail);
                }
            }

            @Override
            public boolean onPreConn(boolean net, boolean isWifiAct) {
                if (!net && DeviceConnectUtils.nonsupportAutoSwitchWiFi()) {
                    DialogUitls.createInfoDlg(context,
                            getString(R.string.about_con_version_newest), Toast.LENGTH_SHORT);
                    return true;
                }

                // With a network the check starts at once; without one the waiting dialog tells
                // the user the phone is switching networks.
                String showMsg = getString(R.string.about_con_version_check);
                if (net) {
                    isUserOpt = true;
                    updateMgr.asynUpdateAllUpdateVerInfo();
                } else
                    showMsg = getString(R.string.comm_con_wait_internet_switch);

                // Closes other dialogs first, so the waiting dialog is the only one shown.
                VDialog.dismissAll();
                WaitingDialog.createGeneralDialog(context, showMsg)
                        .show(DLG_SHOW_TIME);
                return net;
            }

            @Override
            public boolean onConnecting() {
                return false;
            }
        });
    }

    @Override
    public boolean msgArrival(int what, Object obj) {
        // Each case posts its UI work to uiHandler instead of touching views inside msgArrival.
        switch (what) {
            case GlobalMsgID.UPDATE_STATE_CHANGE:
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (newestImg != null) {
                            newestImg.setVisibility(updateMgr.allNeedDownInfos.isEmpty()
                                    ? View.GONE : View.VISIBLE);
                        }
                    }
                });
                break;
            case GlobalMsgID.UPDATE_CHECK_STATE_FINISH:
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (newestImg != null) {
                            newestImg.setVisibility(updateMgr.allNeedDownInfos.isEmpty()
                                    ? View.GONE : View.VISIBLE);
                        }
                        // Background checks only refresh the marker. Only a check started by
                        // doVersionCheck gets the waiting dialog closed and a result shown, and
                        // clearing the flag keeps it to one result per click.
                        if (!isUserOpt)
                            return;
                        isUserOpt = false;
                        WaitingDialog.dismissGeneralDialog();
                        // obj carries the check outcome as a Boolean; a null would throw when
                        // unboxed.
                        boolean isSuccess = (Boolean) obj;
                        if (!isSuccess) {/* 升级检测失败 */
                            VToast.makeLong(R.string.svr_network_err);
                            return;
                        }
                        // Pending updates open the confirm dialog. Otherwise an "already newest"
                        // message is shown, as a short info dialog under GlobalConfig.isGeometry()
                        // or as a one-button dialog.
                        if (updateMgr.allNeedDownInfos.size() > 0) {
                            showConfirmUpdateDlg(-1, null);
                        } else if (GlobalConfig.isGeometry()) {
                            DialogUitls.createInfoDlg(context,
                                    getString(R.string.about_con_version_newest),
                                    Toast.LENGTH_SHORT);
                        } else {
                            VDialog.dismissAll();
                            // Looks the one-button dialog up by its tag, so repeated checks reuse
                            // one dialog instead of stacking copies.
                            final VDialog existingDialog = VDialog.getDialog("general_single_button_dlg");
                            if (existingDialog == null) {
                                final VDialog dialog = new VDialog(context,
                                        "general_single_button_dlg");
                                dialog.setContentView(VDialog.ENUM_DIALOG_VIEW.ONE_BUTTON_VIEW);
                                dialog.setText(getString(R.string.about_con_version_newest));
                                dialog.setFirstBtnListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            } else {
                                if (!existingDialog.isShowing())
                                    existingDialog.show();
                            }
                        }
                    }
                });
                break;
            // Unlike the finish case above, this result is not gated by isUserOpt. It prompts only
            // when updates are pending and their files are not all ready.
            case GlobalMsgID.UPDATE_CONNECT_INTERNET_CHECK_FINISH:
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (newestImg != null) {
                            newestImg.setVisibility(updateMgr.allNeedDownInfos.isEmpty()
                                    ? View.GONE : View.VISIBLE);
                        }
                        boolean isSuccess = (Boolean) obj;
                        if (!isSuccess) {/* 升级检测失败 */
                            VToast.makeLong(R.string.svr_network_err);
                            return;
                        }
                        if (updateMgr.allNeedDownInfos.size() > 0) {
                            if (!updateMgr.isAllUpdateFileReady())
                                showConfirmUpdateDlg(-1, null);
                        }
                    }
                });
                break;
            case GlobalMsgID.DEVICE_EDOG_STATUS_CHANGE:
                final Device device = (Device) obj;
                // Only background handlers prompt here, and only for a device whose eDogStatus is
                // 1, the same value findLastNearByDevice treats as an eDog update.
                if (isCheckOnBg && device.eDogStatus == 1) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showConfirmUpdateDlg(-1, device);
                        }
                    });
                }
                break;

            default:
                break;
        }
        // Returns false for every message.
        return false;
    }

    @Override
    public void onClick(View v) {
        VLog.d(TAG, "version check onclick updateMgr.allNeedDownInfos:" + updateMgr.allNeedDownInfos.toString());

        // With nothing known yet, a click runs a full network check; otherwise the known updates
        // are shown straight away.
        if (updateMgr.allNeedDownInfos.isEmpty()) {
            doVersionCheck();
        } else {/* 已检测到更新信息了 */
            showConfirmUpdateDlg(-1, null);
        }
    }

    @Override
    public void checkDeviceUpdate(Device dev) {
        VLog.d(TAG, "checkDeviceUpdates");
        checkDevUpdate(dev);
    }

    @Override
    public void disconnected(Device dev) {
        if (updateInfo != null && updateInfo.isShowing()) {
            updateInfo.dismiss();
            updateInfo = null;
        }
    }

    @Override
    public void connected(Device dev) {
        VLog.d(TAG, "connected device");
        checkDevUpdate(dev);
    }

    /**
     * Runs a chain of early returns, so the dialog is posted only when the page is visible, this
     * is a background handler, the update screen is not open and all update files are ready.
     */
    private void checkDevUpdate(Device dev) {
        VLog.d(TAG, "UpdateCheckHandler connected:isViewPageShow:" + isViewPageShow
                + " isCheckOnBg:" + isCheckOnBg);
        if (!isViewPageShow || !isCheckOnBg || updateMgr.isOnUpdateActivity)
            return;
        if (!updateMgr.isAllUpdateFileReady()) {
            VLog.d(TAG, "UpdateCheckHandler connected updateMgr.isAllUpdateFileReady():");
            return;
        }
        // An unassociated device is skipped unless it needs an update itself.
        if (!dev.isAssociated() && !updateMgr.isDevNedUpdate(dev)) {
            VLog.d(TAG, "UpdateCheckHandler connected !device.isAssociated():");
            return;
        }
        // A parent in an association is skipped only when neither it nor its slave device needs an
        // update.
        if (dev.isAssociaParentSelf() && !updateMgr.isDevNedUpdate(dev)
                && !updateMgr.isDevNedUpdate(dev.getSlaveDev())) {
            VLog.d(TAG, "UpdateCheckHandler device.isAssociaParentSelf():");
            return;
        }
        // A child in an association is skipped unless it needs an update itself.
        if (dev.isAssociaChildSelf() && !updateMgr.isDevNedUpdate(dev)) {
            VLog.d(TAG, "UpdateCheckHandler connected device.isAssociaChildSelf():");
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                showConfirmUpdateDlg(-1, dev);
            }
        });
    }

    /**
     * 显示消息确认对话框（是否确认更新）
     * 
     * @param showDelay 大于0时延时显示
     */
    private void showConfirmUpdateDlg(int showDelay, final Device device) {
        LogcatUtils.printStack(TAG, "showConfirmUpdateDlg");
        // An empty message from the update manager means there is nothing to describe, so no
        // dialog is built.
        String msg = updateMgr.getUpdateShowInfo(getString(R.string.about_update_no_des), device);
        if (StringUtils.isEmpty(msg)) return;
        if (updateInfo != null && updateInfo.isShowing())
            return;
        int dlgType;
        // && binds before ||, so this reads (files not ready && no internet Wi-Fi) || forced tip.
        // Ready files with no Wi-Fi therefore give type 1 unless the device needs a forced update.
        if (!updateMgr.isAllUpdateFileReady() && !netMgr.isInternetWifiConnected() || isDeviceNedForUpdateTip(device)) {// 是否可以更新
            dlgType = 3;
        } else {
            dlgType = 1;
        }
        updateInfo = new InfoSimpleDlg(context, msg, dlgType);
        updateInfo.setTileText(getString(R.string.about_update_info));
        updateInfo.setConfirmBtnText(getString(R.string.about_goto_update));
        updateInfo.setCancelBtnText(getString(R.string.about_after_update));
        if (dlgType == 3)
            updateInfo.setHintText(getString(R.string.about_update_hint));
        // For a forced update the cancel button is hidden and back does not cancel, so the user
        // can only confirm.
        if (isDeviceNedForUpdateTip(device)) {
            String ver = null;
            UpdateInfo devInfo = null;
            if (device != null && device.isNeedForceUpdate() && updateMgr.isOnlyDevNedUpdate(device)) {
                devInfo = updateMgr.getDevUpdateInfo(device);
            }
            // Runs after the check above, so if both the device and its slave qualify, the slave's
            // update info is the one shown.
            if (device != null && device.isAssociaParentSelf() && device.getSlaveDev().isNeedForceUpdate() && updateMgr.isOnlyDevNedUpdate(device.getSlaveDev())) {
                devInfo = updateMgr.getDevUpdateInfo(device.getSlaveDev());
            }
            // Without matching device info the fixed string in this line is used as the version.
            ver = devInfo != null ? devInfo.version : "v3.1.5.1";
            updateInfo.setCancelVisible(false);
            updateInfo.isBackCancel = false;
            String about_update_model = devInfo.model;
            if(about_update_model.contains("BelteTix")){
                about_update_model = about_update_model.replace("BelteTix","Halo");
            }
            updateInfo.setHintText(getString(R.string.about_update_force_update_info, about_update_model + " " + ver));
        }
        TextView textView = updateInfo.getMsgTextView();
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.font_size_14));
        updateInfo.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickConfirm = true;
                VLog.d(TAG, " showConfirmUpdateDlg updateMgr.isAllUpdateFileReady()" + updateMgr.isAllUpdateFileReady());
                doGotoActivity(updateInfo);
            }
        });
        // Sizes the type-3 dialog from the shorter screen side for width and the longer for
        // height. For example, 1080x1920 gives 864x864, and 1920x1080 landscape also gives 864
        // (0.8 of 1080) by 864 (0.45 of 1920).
        if (dlgType == 3) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int oWidth = displayMetrics.widthPixels;
            int nWidth = (int) (oWidth * 0.8);
            int oHeight = displayMetrics.heightPixels;
            int nHeight = (int) (oHeight * 0.45);
            if (oWidth > oHeight) {
                nWidth = (int) (oHeight * 0.8);
                nHeight = (int) (oWidth * 0.45);
            }
            updateInfo.updateDialogSize(nWidth, nHeight);

        }
        // Any positive showDelay takes the delayed show call; zero or negative shows at once.
        if (showDelay > 0)
            updateInfo.show(20);
        else
            updateInfo.show();
    }

    /**
     * An app update takes priority: UpdateActivity opens in mode 0 and no device is looked up.
     * Otherwise the device from findLastNearByDevice decides between modes 2 and 1.
     */
    private void doGotoActivity(final InfoSimpleDlg infoDlg) {
        boolean isNeedUpdate = updateMgr.getAppUpdateInfo().isNeedUpdate;
        if (isNeedUpdate) {
            Intent intent = new Intent(VApplication.getApplication().curActivity, UpdateActivity.class);
            intent.putExtra("extra_update_mode", 0);
            infoDlg.dismiss();
            context.startActivity(intent);
            return;
        }
        Device lastDev = findLastNearByDevice();
        if (lastDev == null) {
            infoDlg.dismiss();
            VToast.makeShort(R.string.device_title_nearby_nofound_device);
            return;
        }
        // Starts as the inverse of isDeviceNeedUpdate. The association checks below can only turn
        // it to false, which selects mode 1.
        boolean isUpdateDev = !updateMgr.isDeviceNeedUpdate(lastDev);
        if (lastDev.isAssociated()) {// 关联设备走以下判断
            isUpdateDev = !updateMgr.isDeviceNeedUpdate(lastDev);
            if (lastDev.isAssociaParentSelf()
                    && (updateMgr.judgeDeviceNeedUpdate(lastDev)
                    || updateMgr.judgeDeviceNeedUpdate(lastDev.associationdevList.get(0)))) {
                isUpdateDev = false;
            }
            if (lastDev.isAssociaChildSelf()) {
                if (updateMgr.judgeDeviceNeedUpdate(lastDev)) {
                    isUpdateDev = false;
                }
            }
        }
        VLog.d(TAG, "----isUpdateEDog---:" + isUpdateDev);
        final Intent intent = new Intent(VApplication.getApplication().curActivity, UpdateActivity.class);
        intent.putExtra("extra_uuid", lastDev.devUuid);
        intent.putExtra("extra_bssid", lastDev.bssid);
        if (isUpdateDev) {
            intent.putExtra("extra_update_mode", 2);
            infoDlg.dismiss();
            context.startActivity(intent);
        } else {
            intent.putExtra("extra_update_mode", 1);
            // Firmware that needs the SD card formatted first opens UpdateWarnActivity. The
            // callback it receives starts the update on true; on false it closes the confirm
            // dialog, except for a forced update, where the dialog stays open.
            if (DevVerConst.isUpdateFormatSDCard(lastDev)) {// 升级需格式化SD卡的固件
                final boolean needTip = isDeviceNedForUpdateTip(lastDev);
                // The callback is stored in a static field of UpdateWarnActivity before that
                // activity starts, so it must be assigned first.
                UpdateWarnActivity.userChooseCallBack = new VCallBack() {

                    @Override
                    public Object callBack(Object obj) {
                        if ((Boolean) obj) {
                            infoDlg.dismiss();
                            context.startActivity(intent);
                        } else {
                            if (!needTip) {
                                infoDlg.dismiss();
                            }
                        }
                        return null;
                    }
                };
                Intent warnIntent = new Intent(VApplication.getApplication().curActivity, UpdateWarnActivity.class);
                warnIntent.putExtra("action_warn_type", 1);
                context.startActivity(warnIntent);
            } else {
                infoDlg.dismiss();
                context.startActivity(intent);
            }
        }
    }

    /**
     * 查找需要升级的设备，优先返回最后登录的设备
     */
    private Device findLastNearByDevice() {
        // Works on copies of the device list and the pending update list.
        List<Device> nearByList = new ArrayList<Device>();
        List<Device> devList = new ArrayList<Device>();
        devList.addAll(AppLib.getInstance().devMgr.getDevs());
        List<UpdateInfo> updateList = new ArrayList<>();
        updateList.addAll(updateMgr.allNeedDownInfos);
        for (Device device : devList) {
            for (UpdateInfo info : updateList) {
                boolean isEdogUpdate = device.eDogStatus == 1;
                if (GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_DOD) {
                    // In Custom_DOD mode a device matches on updateSourceUrl; otherwise on its
                    // model or eDog model. In both cases it also needs a version lower than the
                    // update's or eDogStatus 1.
                    if (info.model.equalsIgnoreCase(device.updateSourceUrl)
                            && (UpdateMgr.isLower(device.version, info.version)
                            || UpdateMgr.isLower(device.eDogVersion, info.version)
                            || isEdogUpdate)) {
                        nearByList.add(device);
                        // Stops at the first matching update, so each device is added at most
                        // once.
                        break;
                    }
                } else {
                    if ((info.model.equalsIgnoreCase(device.model)
                            || info.model.equalsIgnoreCase(device.eDogModel))
                            && (UpdateMgr.isLower(device.version, info.version)
                            || UpdateMgr.isLower(device.eDogVersion, info.version)
                            || isEdogUpdate)) {
                        nearByList.add(device);
                        break;
                    }
                }
            }
        }
        if (nearByList.isEmpty())
            return null;
        // Prefers the first device marked isLastLogin and falls back to the first match. For
        // example, with matches [A, B] where only B is last-login, B is returned.
        Device tmpDev = nearByList.get(0);
        for (Device device : nearByList) {
            if (device.isLastLogin) {
                tmpDev = device;
                VLog.d(TAG, "lastDev dev:"+tmpDev.toString());
                break;
            }
        }
        return tmpDev;
    }


    private boolean judgeDevNearBy(Device device) {
        List<WifiHandler.VWifi> nearWifis = netMgr.wifiHandler.getNearbyWifis();
        for (WifiHandler.VWifi wifi : nearWifis) {
            if (!StringUtils.isEmpty(device.bssid) && device.bssid.equals(wifi.BSSID)) {
                return true;
            }
        }
        return false;
    }

    private boolean judgeDeviceEdogUpgrade(Device device) {

        boolean flag = false;
        VLog.d(TAG, " dev.eDogModel :" + device.eDogModel + "dev:" + device.toString() + " dev.eDogModel" + device.eDogModel);
        VLog.d(TAG, " updateMgr.allNeedDownInfos :" + updateMgr.allNeedDownInfos.toString());
        for (UpdateInfo updateInfo : updateMgr.allNeedDownInfos) {
            if (updateInfo.model.equals(device.eDogModel)) {
                if (UpdateMgr.isLower(device.eDogVersion, updateInfo.version)) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * True when the device needs a forced update and it is the only pending update, or, for an
     * association parent, when its slave meets that same test. A null device returns false.
     */
    private boolean isDeviceNedForUpdateTip(Device device) {
        if (device != null && !device.isAssociated()) {
            if (device.isNeedForceUpdate() && updateMgr.isOnlyDevNedUpdate(device)) {
                return true;
            }
        }
        if (device != null && device.isAssociaParentSelf()) {
            if (device.isNeedForceUpdate() && updateMgr.isOnlyDevNedUpdate(device) ||
                    device.getSlaveDev().isNeedForceUpdate() && updateMgr.isOnlyDevNedUpdate(device.getSlaveDev())) {
                return true;
            }
        }
        if (device != null && device.isAssociaChildSelf()) {
            if (device.isNeedForceUpdate() && updateMgr.isOnlyDevNedUpdate(device)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether the confirm dialog from showConfirmUpdateDlg is currently showing; false if
     * none was built.
     */
    public boolean isShowUpdateDlg(){
        if(updateInfo!=null){
            return updateInfo.isShowing();
        }
        return false;
    }

}
