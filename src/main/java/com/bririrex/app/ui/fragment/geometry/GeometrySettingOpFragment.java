/*
 * Main settings page for the recorder: it shows the resolution and four switches (parking
 * monitoring, microphone, wide dynamic range, video recording), opens sub-pages for resolution,
 * network, storage and version, and runs a factory reset. Each switch is flipped on screen first,
 * and modifyDeviceParam then sends the new value in the background. On success it updates the
 * cached DeviceParamInfo, and it then redraws just that control with updateView, so a failed
 * request puts the switch back. initData draws from the cached params when isViewCreated is set,
 * and otherwise queries the device first.
 */
package com.bririrex.app.ui.fragment.geometry;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.TouchUtils;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

/**
 * 几何记录仪设置页面
 */
public class GeometrySettingOpFragment extends BaseGeometrySettingSubFragment implements View.OnClickListener {
    private static final String TAG = "GeometrySettingOpFragment";

    /**
     * Ids naming the setting a change touches; updateView takes the same ids, with -1 meaning
     * redraw every control.
     */
    private static final int PARAM_RESOLVING = 0;
    private static final int PARAM_PARKING_MONITOR = 1;
    private static final int PARAM_MIC = 2;
    private static final int PARAM_WDW = 3;
    private static final int PARAM_VIDEO_RECORD = 4;

    private Device currentDevice;
    private DeviceService devMgr;

    private TextView resolutionTv;
    private ImageView parkingSwitch;
    private ImageView wdrSwitch;
    private ImageView recordVideoSwitch;


    private ImageView recordAudioSwitch;

    @Override
    public int getResLayout() {
        return R.layout.geometry_setting_op;
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.geometry_device_setting);
    }

    @Override
    public void initIntent() {
        devMgr = AppLib.getInstance().devMgr;
        // Keys here are extra_uuid and extra_bssid, unlike the uuid and bssid keys that the
        // sub-pages opened below put in their own arguments.
        String devUuid = getArguments().getString("extra_uuid");
        String bssid = getArguments().getString("extra_bssid");
        currentDevice = devMgr.getDevByUuidAndBssid(devUuid, bssid);
    }

    @Override
    public void initView() {
        rootView.findViewById(R.id.container_resolution).setOnClickListener(this);
        rootView.findViewById(R.id.container_restore_factory_setting).setOnClickListener(this);
        rootView.findViewById(R.id.container_network_info).setOnClickListener(this);
        rootView.findViewById(R.id.container_storage_info).setOnClickListener(this);
        rootView.findViewById(R.id.container_version_info).setOnClickListener(this);

        resolutionTv = rootView.findViewById(R.id.setting_resolution_des);

        parkingSwitch = rootView.findViewById(R.id.switch_setting_parking_monitoring);
        recordAudioSwitch = rootView.findViewById(R.id.switch_setting_record_audio);
        wdrSwitch = rootView.findViewById(R.id.switch_setting_wide_dynamic);
        recordVideoSwitch = rootView.findViewById(R.id.switch_setting_record_video);

        parkingSwitch.setOnClickListener(this);
        recordAudioSwitch.setOnClickListener(this);
        wdrSwitch.setOnClickListener(this);
        recordVideoSwitch.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The click handlers below read currentDevice fields, so without a device the page is
        // closed through callback instead.
        if (currentDevice == null) {
            if (callback != null) {
                callback.back();
            }
            return;
        }

        if (isViewCreated) {
            updateView(currentDevice, -1);

        } else {
            new VTask<Object, RspMsg>() {

                @Override
                protected RspMsg doBackground(Object param) {
                    // The response itself is not inspected: doPost redraws from
                    // currentDevice.params whether or not the query succeeded.
                    return devMgr.queryGeometryDeviceParams(currentDevice);
                }

                @Override
                protected void doPost(RspMsg result) {
                    updateView(currentDevice, -1);
                }
            };
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container_resolution:
                if (callback != null) {
                    // Index 0 is passed to the param page; the resolution is changed there, not by
                    // a switch on this page.
                    callback.switchFragment(GeometrySettingDeviceParamFragment.getInstance(0, currentDevice.devUuid, currentDevice.bssid), "fragment_param");
                }
                break;

            case R.id.switch_setting_parking_monitoring:
                // When the gate refuses, this returns before the switch image flips, so no change
                // is sent.
                if(!TouchUtils.canOperateSetting(context, "parking_monitoring")) {
                    return;
                }
                switchSetting(parkingSwitch);
                // timelapseRecMode 1 means monitoring is on, so 1 sends off and any other value
                // sends on; on success modifyDeviceParam stores 1 for on and 2 for off.
                modifyDeviceParam(PARAM_PARKING_MONITOR, "hibernate_switch", currentDevice.params.timelapseRecMode == 1 ? "off" : "on");
                break;

            case R.id.switch_setting_record_audio:
                if(!TouchUtils.canOperateSetting(context, "record_audio")) {
                    return;
                }
                switchSetting(recordAudioSwitch);
                modifyDeviceParam(PARAM_MIC, "mic_switch", currentDevice.params.isOpenMIC ? "off" : "on");
                break;

            case R.id.switch_setting_wide_dynamic:
                if(!TouchUtils.canOperateSetting(context, "wide_dynamic")) {
                    return;
                }
                switchSetting(wdrSwitch);
                modifyDeviceParam(PARAM_WDW, "wdr_enable", currentDevice.params.wdrSwitch ? "off" : "on");
                break;

            case R.id.switch_setting_record_video:
                if(!TouchUtils.canOperateSetting(context, "record_video")) {
                    return;
                }
                switchSetting(recordVideoSwitch);
                // Recording has no param key: modifyDeviceParam sends it through
                // liveMgr.recordOperate with 1 for on and 0 for off, and does not update
                // recordInfo.isStarted itself.
                modifyDeviceParam(PARAM_VIDEO_RECORD, null, currentDevice.recordInfo.isStarted ? "off" : "on");
                break;

            case R.id.container_restore_factory_setting:
                // The reset runs only after the user confirms in this dialog.
                final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(context, getStrings(R.string.geometry_whether_restore_factory_setting));
                dlg.setTileText(getStrings(R.string.geometry_restore_factory_setting));
                dlg.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                        restoreFactorySetting(currentDevice);
                    }
                });
                dlg.show();
                break;

            case R.id.container_network_info:
                if (callback != null) {
                    callback.switchFragment(GeometrySettingDeviceAccountFragment.getInstance(currentDevice.devUuid, currentDevice.bssid), "fragment_wifi");
                }
                break;

            case R.id.container_storage_info:
                if (callback != null) {
                    callback.switchFragment(GeometrySettingDeviceStorageFragment.getInstance(currentDevice.devUuid, currentDevice.bssid), "fragment_storage");
                }
                break;

            case R.id.container_version_info:
                if (callback != null) {
                    callback.switchFragment(GeometrySettingDeviceVersionFragment.getInstance(currentDevice.devUuid, currentDevice.bssid), "fragment_version");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Runs the change off the UI thread and yields the fault number, or -1 when there is no
     * device. On fault 0 the cached DeviceParamInfo field for paramId is rewritten from the sent
     * value, so the following updateView shows the new state. On any other fault the cache keeps
     * its old value and the switch flipped by switchSetting is drawn back. Example: wdr is off, a
     * tap shows on, the save fails, wdrSwitch stays false, and updateView redraws off.
     */
    private void modifyDeviceParam(final int paramId, final String key, final String value) {
        new VTask<Object, Integer>() {

            @Override
            protected Integer doBackground(Object param) {
                if (currentDevice == null) {
                    return -1;
                }

                RspMsg rsp = null;
                if(paramId == PARAM_VIDEO_RECORD){
                    rsp = AppLib.getInstance().liveMgr.recordOperate(currentDevice, "on".equals(value) ? 1 : 0);
                }
                else{
                    GeneralParam generalParam = new GeneralParam();
                    generalParam.strParam.put(key, value);
                    rsp = devMgr.generalSaveParams(currentDevice, generalParam);
                }
                if (rsp.faultNo == 0) {
                    DeviceParamInfo info = currentDevice.params;
                    switch (paramId) {
                        case PARAM_RESOLVING:
                            // Any value other than high maps to 1, which updateView shows with the
                            // 720 string.
                            info.graphicQC = "high".equals(value) ? 0 : 1;
                            break;
                        case PARAM_PARKING_MONITOR:
                            info.timelapseRecMode = "on".equals(value) ? 1 : 2;
                            break;
                        case PARAM_MIC:
                            info.isOpenMIC = "on".equals(value);
                            break;
                        case PARAM_WDW:
                            info.wdrSwitch = "on".equals(value);
                            break;
                        default:
                            break;
                    }
                }
                return rsp.faultNo;
            }

            @Override
            protected void doPost(Integer result) {
                // 修改失败刷新原来的UI状态
                updateView(currentDevice, paramId);
            }
        };
    }

    private void restoreFactorySetting(final Device device) {
        new VTask<Object, Integer>() {
            @Override
            protected void onPrepare() {
                // The waiting dialog stays up until doPost, so on success it also covers the
                // five-second pause below.
                WaitingDialog.createGeneralDialog(getActivity(), getStrings(R.string.comm_waiting)).show();
            }

            @Override
            protected Integer doBackground(Object param) {
                int result = devMgr.resetSystemCfg(device).faultNo;
                if (result == 0) {
                    // isResetDevice stays true for about five seconds while this background thread
                    // sleeps, and is cleared before doPost disconnects the device.
                    devMgr.isResetDevice = true;
                    TimeUtils.sleep(5000L);
                    devMgr.isResetDevice = false;
                }
                return result;
            }

            @Override
            protected void doPost(Integer result) {
                WaitingDialog.dismissGeneralDialog();
                if (result == 0) {
                    // After a successful reset the device is handed to deviceDisconnected, which
                    // ends this page's use of it.
                    AppLib.getInstance().devMgr.deviceDisconnected(device);
                } else {
                    DialogUitls.createInfoDlg(context, getString(R.string.reset_system_cfg_failed), 2);
                }
            }
        };
    }

    private void setSwitchImg(ImageView view, boolean open) {
        view.setImageResource(open ? R.drawable.img_switch_bt_open : R.drawable.img_switch_bt_close);
        // The tag holds the current boolean state, which switchSetting reads back. Before
        // updateView has set it, the tag is null and counts as off.
        view.setTag(open);
    }

    private void switchSetting(ImageView imageView) {
        // Only the image and tag change here; the model is changed later by modifyDeviceParam once
        // the device has answered.
        setSwitchImg(imageView, !Boolean.TRUE.equals(imageView.getTag()));
    }

    private void updateView(Device dev, int paramId) {
        DeviceParamInfo info = dev.params;
        // Each block redraws one control only when paramId matches or is -1. A single result
        // therefore does not overwrite other switches that were flipped and whose requests are
        // still pending.
        if (paramId == -1 || paramId == PARAM_RESOLVING) {
            // graphicQC values other than 0 and 1 leave the previous text in place.
            switch (info.graphicQC) {
                case 0:// 高清
                    resolutionTv.setText(R.string.geometry_resolution_ratio_1080);
                    break;
                case 1:// 标清
                    resolutionTv.setText(R.string.geometry_resolution_ratio_720);
                    break;
                default:
                    break;
            }
        }

        if (paramId == -1 || paramId == PARAM_PARKING_MONITOR) {
            // Only mode 1 shows as on; mode 2, and any other value, shows as off.
            setSwitchImg(parkingSwitch, info.timelapseRecMode == 1);
        }

        if (paramId == -1 || paramId == PARAM_MIC) {
            // 录音
            setSwitchImg(recordAudioSwitch, info.isOpenMIC);

        }

        if (paramId == -1 || paramId == PARAM_WDW) {
            setSwitchImg(wdrSwitch, info.wdrSwitch);

        }

        // recordInfo.isStarted is not changed by modifyDeviceParam, so after a recording change
        // this draws whatever that field holds when doPost runs.
        if (paramId == -1 || paramId == PARAM_VIDEO_RECORD) {
            // 录像
            setSwitchImg(recordVideoSwitch, dev.recordInfo.isStarted);

        }

    }

}
