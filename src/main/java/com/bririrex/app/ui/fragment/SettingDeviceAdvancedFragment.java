/*
 * Shows and edits a connected device's advanced settings: lens correction, OSD, boot sound,
 * parking options, split time, power-off delay, voltage guard, mirroring and H.265 coding. After
 * setParameters supplies the Device and its DeviceParamInfo, onCreateView finds the widgets,
 * attaches click handlers and starts a background query of every setting key. When that query
 * succeeds, the reply is written into the shared info object, initDisplay shows or hides each row
 * from those values, and only then are spinner listeners attached. Each setting change goes
 * through forthwithSave, which sends one key off the UI thread and then either commits the widget
 * state into info and redraws, or shows a toast and undoes a switch toggle. Pairing responses and
 * video-region status arrive as bus messages through msgArrival.
 */
package com.bririrex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.livemgr.LiveConstant;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.H265PreviewActivity;
import com.bririrex.app.ui.activity.VideoRegionChooseActivity;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.CountdownDlg;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.switcher.Switch;

import org.json.JSONObject;

/**
 * Registered as an IMsgObserver with both the device manager and the live manager from
 * initListener until onDestroy. It must receive setParameters before its view is created.
 */
public class SettingDeviceAdvancedFragment extends AbsFragment implements IMsgObserver {
    public static final String TAG = "SettingDeviceAdvancedFragment";
    /**
     * Save-type codes passed to forthwithSave. Its result handler uses them to pick which widget's
     * current state is copied into info on success, or which switch is flipped back on failure.
     * The values only need to be distinct.
     */
    private static final int SAVE_DEFORMITY_STATE = 0;//save deformity state
    private static final int SAVE_RIDFOG_STATE = 1;//save ridfog state
    private static final int SAVE_GSENSOR_STATE = 2;//save gsensor state
    private static final int SAVE_SPLIT_TIME = 3;//save splite time state
    private static final int SAVE_VIDEO_OSD_STATE = 4;//save video osd state
    private static final int SAVE_BOOT_SOUND_STATE = 5;
    private static final int SAVE_POWER_TIME = 6;
    private static final int SAVE_PARKING_STATE = 7;
    private static final int SAVE_TIME_APSE_STATE = 8;//save parking timeapse state
    private static final int SAVE_SPEED_OSD_STATE = 9;//save speed osd state
    private static final int SAVE_VERTICAL_MIRROR = 10;
    private static final int SAVE_HORIZONTAL_MIRROR = 11;
    private static final int SAVE_TRAFFIC_REPORT = 13;
    private static final int SAVE_PARKING_POWER_STATE = 14;
    private static final int SAVE_POWER_GUARD_VALUE = 15;
    private static final int SAVE_REAL_VERTICAL_MIRROR = 16;
    private static final int SAVE_REAL_HORIZONTAL_MIRROR = 17;
    private static final int SAVE_PARKING_VIDEO_STATE = 18;
    private static final int SAVE_H265_CODEC_STATE = 19;

    /**
     * Upper bound of the anti-fog seek bar. The anti_fog value sent to the device is the raw
     * progress, in the range 0..255.
     */
    private static final int RID_FOG_MAX = 255;

    /**
     * Boolean extra read from the result of the H.265 preview screen. True makes onActivityResult
     * check the switch and save the codec.
     */
    public static final String KEY_OPEN_H265 = "key_open_h265";

    private View mView;
    private DeviceService devService;
    /**
     * Parameter cache taken from device.params. The remote query fills it, initDisplay reads it to
     * decide visibility and checked state, and successful saves update it.
     */
    private DeviceParamInfo info;
    private Device device;

    // 遥控器配对
    private Button pairModeBtn;
    private TextView pairModeText;
    /**
     * Format string filled with a number of seconds, both for the first pairing text and for each
     * countdown tick.
     */
    private String pairTimeStr;
    // 去雾强度
    private TextView ridFogTittleView;
    private SeekBar ridFogBar;
    /**
     * Format string filled with the current fog value, both from the cached info and live while
     * the bar is dragged.
     */
    private String ridFogTittleText;
    // 视频H265编码开关
    private View h265Layout;
    /**
     * Checked means the device records in H.265. Its row is hidden while video_codec is 0.
     */
    private Switch h265Switch;
    // 路况播报开关
    private View trafficReportLayout;
    private Switch trafficReportSwitch;
    // 镜头矫正开关
    private View deformityLayout;
    private Switch deformitySwitch;
    // 视频osd开关
    private Switch videoOsdSwitch;
    // 开机声音开关
    private Switch bootSoundSwitch;
    // 速度osd开关
    private View speedOsdLayout;
    private Switch speedOsdSwitch;
    // 停车录制开关
    private View parkingModeLayout;
    private Switch parkingModeSwitch;
    //定时拍摄开关
    private View timeRecModeLayout;
    private Switch timeRecModeSwitch;
    //重力感应
    private View gsensorModeLayout;
    private Spinner gsensorModeSpinner;
    //停车电源管理
    private LinearLayout parkingPowerLayout;
    private Spinner parkingPowerSpinner;
    //停车录像模式
    private View parkingVideoLayout;
    private Spinner parkingVideoSpinner;
    //视频分段时间
    private View splitTimeModeLayout;
    private Spinner splitTimeModeSpinner;
    //关机延时
    private View powerTimeModeLayout;
    private Spinner powerTimeModeSpinner;
    //电压保护
    private View powerGuardLayout;
    private Spinner powerGuardSpinner;
    //视频摄像头翻转，前后置上下翻转
    private View verticalMirrorLayout;
    /**
     * The two recorded-video mirror switches below map to vertical_mirror and horizontal_mirror.
     * The two real-time switches that follow map to the scam_ keys.
     */
    private Switch verticalMrrorSwitch;
    //视频摄像头翻转，前后置左右翻转
    private View horizontalMirrorLayout;
    private Switch horizontalMirrorSwitch;
    //视频实时摄像头翻转，前后置上下翻转
    private View realVerticalMirrorLayout;
    private Switch realVerticalMrrorSwitch;
    //视频实时摄像头翻转，前后置左右翻转
    private View realHorizontalMirrorLayout;
    private Switch realHorizontalMirrorSwitch;
    // 视频录制区域
    private View videoRegionLayout;
    /**
     * Current recording-region rectangle taken from the device's status message. Each value stays
     * -1 until a status passes isVideoRegionDataOk, and all four are handed to the region chooser
     * screen.
     */
    private int videoRegionDefaultPx = -1;
    private int videoRegionDefaultPy = -1;
    private int videoRegionDefaultWidth = -1;
    private int videoRegionDefaultHeight = -1;

    /**
     * Pairing countdown dialog. enablePairMode creates it, and msgArrival dismisses and nulls it
     * when the pairing response message arrives.
     */
    private CountdownDlg countDownDlg;

    /**
     * A single click handler shared by the pair button, every switch and the video-region row; it
     * dispatches on the view id.
     */
    private View.OnClickListener listener;

    /**
     * Empty hook that onCreateView calls right after inflation and before initView.
     */
    protected void onLayoutInflated(LayoutInflater inflater, View rootView) {

    }

    //四舍五入式转换 [秒]Int值-->档位Pos值，负值返回-1
    private static int turnPowerTime_Secode2Index(int second) {
        // Rounds up to the next power-off option, and each boundary includes its own value. For
        // example, 10 s gives index 0, 45 s gives index 2 (60 s) and 200 s gives index 4. Anything
        // over 300 falls back to 0, but initRemoteData only calls this for values up to 300.
        int resultIndex = 0;
        if (second < 0) {
            resultIndex = -1;
        } else if (second <= 10) {
            resultIndex = 0;
        } else if (second <= 30) {
            resultIndex = 1;
        } else if (second <= 60) {
            resultIndex = 2;
        } else if (second <= 180) {
            resultIndex = 3;
        } else if (second <= 300) {
            resultIndex = 4;
        } else {
            resultIndex = 0;
        }
        return resultIndex;
    }

    //转换 [档位]Pos值-->[秒]Int值
    private static int turnPowerTime_Index2Secode(int index) {
        // Maps an option position back to seconds: 0 is 10, 1 is 30, 2 is 60, 3 is 180 and 4 is
        // 300. Any other position yields 0, which is then sent as delay_poweroff_time.
        int resultSecond;
        switch (index) {
            case 0:
                resultSecond = 10;
                break;
            case 1:
                resultSecond = 30;
                break;
            case 2:
                resultSecond = 60;
                break;
            case 3:
                resultSecond = 180;
                break;
            case 4:
                resultSecond = 300;
                break;
            default:
                resultSecond = 0;
                break;
        }
        return resultSecond;
    }

    @Override
    public boolean msgArrival(int what, Object obj) {
        // Pairing responses close the countdown. Region status is handled in a Runnable posted to
        // the global UI handler because it updates views. Every message returns false.
        switch (what) {
            case GlobalMsgID.DEVICE_REMOTE_CTRL_MATCH_OPT_RSP:
                // Nulling the field makes any later onCountdown tick return without touching the
                // dismissed dialog.
                if (null != countDownDlg) {
                    countDownDlg.dismiss();
                    countDownDlg = null;
                }
                break;
            case GlobalMsgID.DEVICE_VIDEO_REGION_GET_STATUS:
                VLog.v(TAG, "GlobalMsgID.DEVICE_VIDEO_REGION_GET_STATUS msgData = " + obj.toString());
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        // The row is hidden first and shown again only for a JSON reply whose four
                        // values all lie in 0..10000. A non-JSON or out-of-range status therefore
                        // leaves the row hidden and keeps the earlier defaults. optInt reads
                        // missing keys as 0, so they pass the check.
                        videoRegionLayout.setVisibility(View.GONE);
                        if (obj instanceof JsonRspMsg) {
                            JsonRspMsg jsonPack = (JsonRspMsg) obj;
                            JSONObject json = jsonPack.jsonRstData;
                            int px = json.optInt("px");
                            int py = json.optInt("py");
                            int w = json.optInt("w");
                            int h = json.optInt("h");
                            if (isVideoRegionDataOk(px, py, w, h)) {
                                videoRegionDefaultPx = px;
                                videoRegionDefaultPy = py;
                                videoRegionDefaultWidth = w;
                                videoRegionDefaultHeight = h;
                                videoRegionLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Each of the four values must lie in the inclusive range 0..10000. For example, w = 10001 or
     * px = -1 rejects the whole region.
     */
    private boolean isVideoRegionDataOk(int px, int py, int w, int h) {
        if (px < 0 || px > 10000) {
            return false;
        }
        if (py < 0 || py > 10000) {
            return false;
        }
        if (w < 0 || w > 10000) {
            return false;
        }
        if (h < 0 || h > 10000) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean checkDeviceType() {
        // Only DEV_TYPE_CARDDV devices pass. The device field must already have been set by
        // setParameters.
        return device.devType == Device.DEV_TYPE_CARDDV;
    }

    @Override
    public void setParameters(Object param) {
        // Must run before onCreateView, because initView reads info and device. After this line
        // runs, info refers to the same object as device.params.
        devService = AppLib.getInstance().devMgr;
        this.device = (Device) param;
        info = device.params;
    }

    private void initView() {
        // 遥控器配对
        pairModeBtn = (Button) mView.findViewById(R.id.remote_ctrl_pair_enable_btn);
        pairModeText = (TextView) mView.findViewById(R.id.remote_ctrl_pair_exp_text);
        pairTimeStr = getStrings(R.string.setting_con_camera_remote_ctrl_pair_time);
        // 去雾强度调节
        ridFogTittleText = getStrings(R.string.setting_lable_camera_rid_fog_intensity);
        ridFogTittleView = (TextView) mView.findViewById(R.id.rid_fog_intensity_text);
        ridFogBar = (SeekBar) mView.findViewById(R.id.rid_fog_seekbar);
        // The max is set before initDisplay calls setProgress, so stored values up to 255 are not
        // clamped to the SeekBar's default maximum of 100.
        ridFogBar.setMax(RID_FOG_MAX);
        //视频H265编码开关
        h265Layout = mView.findViewById(R.id.h265_layout);
        h265Switch = (Switch) mView.findViewById(R.id.h265_switch);
        //镜头矫正
        deformityLayout = mView.findViewById(R.id.deformity_intensity_layout);
        deformitySwitch = (Switch) mView.findViewById(R.id.fetch_deformity_intensity_switch);
        //视频osd开关
        videoOsdSwitch = (Switch) mView.findViewById(R.id.video_osd_switch);
        //开机声音开关
        bootSoundSwitch = (Switch) mView.findViewById(R.id.boot_sound_switch);
        //速度osd开关
        speedOsdLayout = mView.findViewById(R.id.speed_osd_layout);
        speedOsdSwitch = (Switch) mView.findViewById(R.id.speed_osd_switch);
        //=====================重力感应====begin=================
        String[] strArr = getRes().getStringArray(R.array.gravity_sensor_mode);
        // Each spinner is filled from a string array, so a spinner position is the same integer
        // that is stored in info. The selection set here comes from the cached info, and
        // initDisplay sets it again after the remote query.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.comm_spinner_simple_item, strArr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gsensorModeLayout = mView.findViewById(R.id.setting_gsensor_layout);
        gsensorModeSpinner = (Spinner) mView.findViewById(R.id.gsensor_spinner_model);
        gsensorModeSpinner.setAdapter(adapter);
        // gSensor may still hold its pre-query value here. The listener is not attached yet, so
        // this selection sends nothing.
        gsensorModeSpinner.setSelection(info.gSensor);
        //=====================重力感应====end===================

        //=====================停车电源管理====begin=================
        strArr = getRes().getStringArray(R.array.parking_power_mode);
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.comm_spinner_simple_item, strArr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        parkingPowerLayout = (LinearLayout) mView.findViewById(R.id.setting_parking_power_layout);
        parkingPowerSpinner = (Spinner) mView.findViewById(R.id.parking_power_spinner_model);
        parkingPowerSpinner.setAdapter(adapter);
        parkingPowerSpinner.setSelection(info.parkingPower);
        //=====================停车电源管理====end===================

        //=====================停车视频模式====begin=================
        strArr = getRes().getStringArray(
                TextUtils.isEmpty(info.parkingModeACC) ? R.array.parking_video_mode : R.array.parking_video_mode_acc);
        // The array chosen above depends on parkingModeACC. When it is empty, the spinner uses the
        // on/off parking list read through getParkingVideoMode. Otherwise it uses the
        // parking-status list read through getCarStallMode.
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.comm_spinner_simple_item, strArr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        parkingVideoLayout = mView.findViewById(R.id.setting_parking_video_layout);
        parkingVideoSpinner = (Spinner) mView.findViewById(R.id.parking_video_spinner_model);
        parkingVideoSpinner.setAdapter(adapter);
        parkingVideoSpinner.setSelection(TextUtils.isEmpty(info.parkingModeACC) ? getParkingVideoMode() : getCarStallMode());
        //=====================停车视频模式====end===================

        //=====================视频分段时间====begin=================
        strArr = getRes().getStringArray(R.array.record_split_time_mode);
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.comm_spinner_simple_item, strArr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        splitTimeModeLayout = mView.findViewById(R.id.setting_split_time_layout);
        splitTimeModeSpinner = (Spinner) mView.findViewById(R.id.split_time_spinner_model);
        splitTimeModeSpinner.setAdapter(adapter);
        splitTimeModeSpinner.setSelection(info.recordIntervalTime);
        //=====================视频分段时间====end===================

        //=====================关机延时设置====begin=================
        strArr = getRes().getStringArray(R.array.power_time_mode);
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.comm_spinner_simple_item, strArr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        powerTimeModeLayout = mView.findViewById(R.id.setting_power_time_layout);
        powerTimeModeSpinner = (Spinner) mView.findViewById(R.id.power_time_spinner_model);
        powerTimeModeSpinner.setAdapter(adapter);
        powerTimeModeSpinner.setSelection(info.powerTime);
        //=====================关机延时设置====end===================

        //=====================电压保护设置====begin=================
        strArr = getRes().getStringArray(R.array.power_guard_mode);
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.comm_spinner_simple_item, strArr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        powerGuardLayout = mView.findViewById(R.id.setting_power_guard);
        powerGuardSpinner = (Spinner) mView.findViewById(R.id.power_guard_spinner_model);
        // Unlike the other spinners, the power-guard spinner gets no selection here. initDisplay
        // sets it once powerGuardValue is known to be non-negative.
        powerGuardSpinner.setAdapter(adapter);
        //=====================电压保护设置====end===================

        //停车录像开关
        parkingModeLayout = mView.findViewById(R.id.setting_parking_layout);
        parkingModeSwitch = (Switch) mView.findViewById(R.id.parking_switch);
        //视频摄像头翻转，前后置上下翻转
        verticalMirrorLayout = mView.findViewById(R.id.setting_vertical_mirror_layout);
        verticalMrrorSwitch = (Switch) mView.findViewById(R.id.vertical_mirror_switch);
        //视频摄像头翻转，前后置左右翻转
        horizontalMirrorLayout = mView.findViewById(R.id.setting_horizontal_mirror_layout);
        horizontalMirrorSwitch = (Switch) mView.findViewById(R.id.horizontal_mirror_switch);
        //视频实时摄像头翻转，前后置上下翻转
        realVerticalMirrorLayout = mView.findViewById(R.id.setting_real_vertical_mirror_layout);
        realVerticalMrrorSwitch = (Switch) mView.findViewById(R.id.real_vertical_mirror_switch);
        //视频实时摄像头翻转，前后置左右翻转
        realHorizontalMirrorLayout = mView.findViewById(R.id.setting_real_horizontal_mirror_layout);
        realHorizontalMirrorSwitch = (Switch) mView.findViewById(R.id.real_horizontal_mirror_switch);
        //路况播报开关
        trafficReportLayout = mView.findViewById(R.id.setting_onekey_traffic_report_layout);
        trafficReportSwitch = (Switch) mView.findViewById(R.id.onekey_traffic_report_switch);

        //定时拍摄
        timeRecModeLayout = mView.findViewById(R.id.setting_timerec_layout);
        timeRecModeSwitch = (Switch) mView.findViewById(R.id.timerec_switch);

        // 视频录制区域
        videoRegionLayout = mView.findViewById(R.id.setting_lable_device_video_region_layout);

        // The order matters. initDisplay needs every view found above, and initListener attaches
        // handlers and registers for bus messages. initRemoteData runs last and starts the query
        // whose result redraws the screen and attaches the spinner listeners.
        initDisplay();
        initListener();
        initRemoteData();
    }

    private void initDisplay() {
        if (info.btnMatch == 1) {
            mView.findViewById(R.id.setting_remote_ctrl_layout).setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.setting_remote_ctrl_layout).setVisibility(View.GONE);
        }
        //去雾强度调节进度
        ridFogBar.setProgress(info.ridFog);
        // The title is formatted with the same ridFog value as the bar, so the label and the bar
        // agree.
        ridFogTittleView.setText(String.format(ridFogTittleText, info.ridFog));
        //隐藏去雾强度布局
        mView.findViewById(R.id.setting_rid_fog_intensity_layout).setVisibility(View.GONE);
        //视频H265编码开关
        h265Switch.setChecked(info.video_codec == LiveConstant.VIDEO_OPEN_H265);
        if (info.video_codec == 0) {
            h265Layout.setVisibility(View.GONE);
        } else {
            h265Layout.setVisibility(View.VISIBLE);
        }
        //镜头矫正
        deformitySwitch.setChecked(info.ldcState == 1);
        if (info.ldcState == 0) {
            deformityLayout.setVisibility(View.GONE);
        } else {
            deformityLayout.setVisibility(View.VISIBLE);
        }
        //视频osd开关
        videoOsdSwitch.setChecked(info.videoOsd == 1);
        // Speed OSD is shown only under an enabled video OSD: videoOsd must be 1 and speedOsd must
        // be non-zero. Turning video OSD off therefore hides the speed OSD row too.
        if (info.videoOsd == 0) {
            mView.findViewById(R.id.video_osd_layout).setVisibility(View.GONE);
            speedOsdLayout.setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.video_osd_layout).setVisibility(View.VISIBLE);
            //速度osd开关
            speedOsdSwitch.setChecked(info.speedOsd == 1);
            if (info.speedOsd == 0 || info.videoOsd != 1) {
                speedOsdLayout.setVisibility(View.GONE);
            } else {
                speedOsdLayout.setVisibility(View.VISIBLE);
            }
        }
        //开机声音开关
        bootSoundSwitch.setChecked(info.bootSound == 1);
        // Only 0 hides the boot-sound row. Both 1 and 2 show it, with the switch checked for 1.
        mView.findViewById(R.id.boot_sound_layout).setVisibility(info.bootSound == 0 ? View.GONE : View.VISIBLE);
        //重力感应，取值为-1时不显示
        if (info.gSensor < 0) {
            gsensorModeLayout.setVisibility(View.GONE);
        } else {
            gsensorModeLayout.setVisibility(View.VISIBLE);
            gsensorModeSpinner.setSelection(info.gSensor);
        }

        //停车录像
        if (info.parkingMode > 0) {
            parkingModeLayout.setVisibility(View.VISIBLE);
            parkingModeSwitch.setChecked(info.parkingMode == 1);
            //定时拍摄
            timeRecModeSwitch.setChecked(info.timelapseRecMode == 1);
            if (info.timelapseRecMode <= 0 || info.parkingMode != 1) {
                timeRecModeLayout.setVisibility(View.GONE);
            } else {
                timeRecModeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            parkingModeLayout.setVisibility(View.GONE);
            //定时拍摄
            timeRecModeLayout.setVisibility(View.GONE);
        }

        //停车录像模式
        if (StringUtils.isEmpty(info.parkingModeACC) && (info.parkingPower >= 0 && info.powerGuardValue >= 0)) {
            parkingModeLayout.setVisibility(View.GONE);
            parkingVideoLayout.setVisibility(View.VISIBLE);
            String[] strArr = getRes().getStringArray(R.array.parking_video_mode);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.comm_spinner_simple_item, strArr);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            parkingVideoSpinner.setAdapter(adapter);
            parkingVideoSpinner.setSelection(getParkingVideoMode());
        } else if (!StringUtils.isEmpty(info.parkingModeACC)) {
            parkingModeLayout.setVisibility(View.GONE);
            parkingVideoLayout.setVisibility(View.VISIBLE);
            String[] strArr = getRes().getStringArray(R.array.parking_video_mode_acc);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.comm_spinner_simple_item, strArr);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            parkingVideoSpinner.setAdapter(adapter);
            parkingVideoSpinner.setSelection(getCarStallMode());
        } else {
            // In the remaining case the spinner is hidden and the switch keeps the visibility
            // chosen above.
            parkingVideoLayout.setVisibility(View.GONE);
        }

        //停车电源管理，休眠模式或取值为-1时不显示
        if ("hibernate".equals(info.parkingModeACC) || info.parkingPower < 0) {
            parkingPowerLayout.setVisibility(View.GONE);
        } else {
            //底部边距调整到20dip
            LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) parkingPowerLayout.getLayoutParams();
            // dip2px converts 20 dip to pixels for the current screen density. The margin is
            // written again on every redraw that shows the row.
            mParams.bottomMargin = DisplayUtils.dip2px(context, 20.0F);
            parkingPowerLayout.setLayoutParams(mParams);
            parkingPowerLayout.setVisibility(View.VISIBLE);
            // The selection is the parking_power_mgr value itself, which the spinner listener
            // later sends back unchanged as the position.
            parkingPowerSpinner.setSelection(info.parkingPower);
        }

        //视频分段时间
        if (info.recordIntervalTime >= 0 && (GlobalConfig.APP_MODE.Custom_NE != GlobalConfig.appMode)) {
            splitTimeModeLayout.setVisibility(View.VISIBLE);
            splitTimeModeSpinner.setSelection(info.recordIntervalTime);
        } else {
            splitTimeModeLayout.setVisibility(View.GONE);
        }

        //断电时间，0-10秒，1-30秒，2-60秒，3-3分钟，4-5分钟，-1-不显示
        if (info.powerTime < 0) {
            powerTimeModeLayout.setVisibility(View.GONE);
        } else {
            powerTimeModeLayout.setVisibility(View.VISIBLE);
            // The index comes from turnPowerTime_Secode2Index, so it lines up with the seconds
            // table in turnPowerTime_Index2Secode.
            powerTimeModeSpinner.setSelection(info.powerTime);
        }

        //路况播报
        if (info.onekeyTrafficReport > 0) {
            trafficReportLayout.setVisibility(View.VISIBLE);
            trafficReportSwitch.setChecked(info.onekeyTrafficReport == 1);
        } else {
            trafficReportLayout.setVisibility(View.GONE);
        }

        //视频摄像头翻转，上下翻转
        if (info.verticalMirrorMode > 0) {
            verticalMirrorLayout.setVisibility(View.VISIBLE);
            // The four mirror rows follow the same rule. A row is shown for a positive code, and
            // its switch is checked only for 1.
            verticalMrrorSwitch.setChecked(info.verticalMirrorMode == 1);
        } else {
            verticalMirrorLayout.setVisibility(View.GONE);
        }

        //视频摄像头翻转，左右翻转
        if (info.horizontalMirrorMode > 0) {
            horizontalMirrorLayout.setVisibility(View.VISIBLE);
            horizontalMirrorSwitch.setChecked(info.horizontalMirrorMode == 1);
        } else {
            horizontalMirrorLayout.setVisibility(View.GONE);
        }

        //视频实时摄像头翻转，上下翻转
        if (info.realVerticalMirrorMode > 0) {
            realVerticalMirrorLayout.setVisibility(View.VISIBLE);
            realVerticalMrrorSwitch.setChecked(info.realVerticalMirrorMode == 1);
        } else {
            realVerticalMirrorLayout.setVisibility(View.GONE);
        }

        //视频实时摄像头翻转，左右翻转
        if (info.realHorizontalMirrorMode > 0) {
            realHorizontalMirrorLayout.setVisibility(View.VISIBLE);
            realHorizontalMirrorSwitch.setChecked(info.realHorizontalMirrorMode == 1);
        } else {
            realHorizontalMirrorLayout.setVisibility(View.GONE);
        }

        // powerGuardValue holds 0 for high, 1 for mid and 2 for low, or -1 for na. A negative
        // value hides the row.
        if (info.powerGuardValue >= 0) {
            powerGuardLayout.setVisibility(View.VISIBLE);
            powerGuardSpinner.setSelection(info.powerGuardValue);
        } else {
            powerGuardLayout.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        // The title follows the thumb during a drag, but only onStopTrackingTouch saves, so one
        // drag sends a single anti_fog value.
        ridFogBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                GeneralParam param = new GeneralParam();
                param.intParam.put("anti_fog", seekBar.getProgress());
                forthwithSave(SAVE_RIDFOG_STATE, param);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ridFogTittleView.setText(String.format(ridFogTittleText, progress));
            }
        });
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each switch case reads isChecked() at click time and sends it under the device
                // key as "on" or "off". If the save fails, forthwithSave flips that same switch
                // back.
                switch (v.getId()) {
                    case R.id.remote_ctrl_pair_enable_btn:
                        enablePairMode();
                        break;
                    case R.id.h265_switch:
                        // Phones with hardware decoding save directly. On other phones switching
                        // off saves directly. Switching on first unchecks the switch and opens
                        // H265PreviewActivity with request code 0, and onActivityResult re-checks
                        // and saves only if that screen returns KEY_OPEN_H265 as true.
                        if (PhoneMgr.supportHardDecode == PhoneMgr.HD_DECODE) {
                            optH265Switch();
                        } else {
                            if (!h265Switch.isChecked()) {
                                optH265Switch();
                                return;
                            }
                            h265Switch.setChecked(false);
                            Intent intent = new Intent(getActivity(), H265PreviewActivity.class);
                            startActivityForResult(intent, 0);
                        }
                        break;
                    case R.id.fetch_deformity_intensity_switch:
                        GeneralParam param = new GeneralParam();
                        // For this case and the similar ones below, a successful save stores 1 or
                        // 2 in the matching info field, and initDisplay then redraws.
                        param.strParam.put("ldc_switch", deformitySwitch.isChecked() ? "on" : "off");
                        forthwithSave(SAVE_DEFORMITY_STATE, param);
                        break;
                    case R.id.video_osd_switch:
                        param = new GeneralParam();
                        // A successful video-OSD save also re-evaluates speed-OSD visibility in
                        // forthwithSave before the full redraw.
                        param.strParam.put("osd_switch", videoOsdSwitch.isChecked() ? "on" : "off");
                        forthwithSave(SAVE_VIDEO_OSD_STATE, param);
                        break;
                    case R.id.speed_osd_switch:
                        param = new GeneralParam();
                        param.strParam.put("osd_speedswitch", speedOsdSwitch.isChecked() ? "on" : "off");
                        forthwithSave(SAVE_SPEED_OSD_STATE, param);
                        break;
                    case R.id.boot_sound_switch:
                        param = new GeneralParam();
                        param.strParam.put("start_sound_switch", bootSoundSwitch.isChecked() ? "on" : "off");
                        forthwithSave(SAVE_BOOT_SOUND_STATE, param);
                        break;
                    case R.id.parking_switch:
                        // Enabling parking mode needs confirmation. Confirm sends the save, and
                        // the cancel callback flips the switch back without saving. Disabling
                        // saves at once.
                        if (parkingModeSwitch.isChecked()) {
                            final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(getActivity(),
                                    getStrings(R.string.setting_lable_camera_parking_mode_tip));
                            dlg.setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The save is queued before the dialog closes; its result
                                    // arrives later in forthwithSave.
                                    optParkingModeSwitch();
                                    dlg.dismiss();
                                }
                            });
                            dlg.setCancleCallBack(new VCallBack() {
                                @Override
                                public Object callBack(Object param) {
                                    // Inverting the current state undoes the user's toggle,
                                    // because nothing was sent to the device.
                                    parkingModeSwitch.setChecked(!parkingModeSwitch.isChecked());
                                    return null;
                                }
                            });
                            dlg.isBackCancel = true;
                            dlg.show();
                        } else {
                            optParkingModeSwitch();
                        }
                        break;
                    case R.id.timerec_switch:
                        param = new GeneralParam();
                        param.strParam.put("timelapse_rec_switch", timeRecModeSwitch.isChecked() ? "on" : "off");
                        forthwithSave(SAVE_TIME_APSE_STATE, param);
                        break;
                    case R.id.vertical_mirror_switch:
                        param = new GeneralParam();
                        param.strParam.put("vertical_mirror", verticalMrrorSwitch.isChecked() ? "on" : "off");
                        forthwithSave(SAVE_VERTICAL_MIRROR, param);
                        break;
                    case R.id.horizontal_mirror_switch:
                        param = new GeneralParam();
                        param.strParam.put("horizontal_mirror", horizontalMirrorSwitch.isChecked() ? "on" : "off");
                        forthwithSave(SAVE_HORIZONTAL_MIRROR, param);
                        break;
                    case R.id.onekey_traffic_report_switch:
                        param = new GeneralParam();
                        param.strParam.put("quick_report", trafficReportSwitch.isChecked() ? "on" : "off");
                        forthwithSave(SAVE_TRAFFIC_REPORT, param);
                        break;
                    case R.id.real_vertical_mirror_switch:
                        param = new GeneralParam();
                        // The real-time mirror pair uses the scam_ keys, which are separate from
                        // the recorded-video mirror keys above.
                        param.strParam.put("scam_vertical_mirror", realVerticalMrrorSwitch.isChecked() ? "on" : "off");
                        forthwithSave(SAVE_REAL_VERTICAL_MIRROR, param);
                        break;
                    case R.id.real_horizontal_mirror_switch:
                        param = new GeneralParam();
                        param.strParam.put("scam_horizontal_mirror", realHorizontalMirrorSwitch.isChecked() ? "on" : "off");
                        forthwithSave(SAVE_REAL_HORIZONTAL_MIRROR, param);
                        break;
                    case R.id.setting_lable_device_video_region_layout:
                        // The four defaults stay -1 until a valid region status has arrived
                        // through msgArrival.
                        Intent intent = new Intent(getContext(), VideoRegionChooseActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("video_region_default_px", videoRegionDefaultPx);
                        bundle.putInt("video_region_default_py", videoRegionDefaultPy);
                        bundle.putInt("video_region_default_w", videoRegionDefaultWidth);
                        bundle.putInt("video_region_default_h", videoRegionDefaultHeight);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        };
        pairModeBtn.setOnClickListener(listener);
        deformitySwitch.setOnClickListener(listener);
        h265Switch.setOnClickListener(listener);
        videoOsdSwitch.setOnClickListener(listener);
        speedOsdSwitch.setOnClickListener(listener);
        bootSoundSwitch.setOnClickListener(listener);
        videoRegionLayout.setOnClickListener(listener);

        parkingModeSwitch.setOnClickListener(listener);
        trafficReportSwitch.setOnClickListener(listener);
        timeRecModeSwitch.setOnClickListener(listener);
        verticalMrrorSwitch.setOnClickListener(listener);
        horizontalMirrorSwitch.setOnClickListener(listener);
        realVerticalMrrorSwitch.setOnClickListener(listener);
        realHorizontalMirrorSwitch.setOnClickListener(listener);
        // Pairing responses come from the device manager and region status from the live manager.
        // onDestroy unregisters this observer from both.
        devService.register(GlobalMsgID.DEVICE_REMOTE_CTRL_MATCH_OPT_RSP, this);
        AppLib.getInstance().liveMgr.register(GlobalMsgID.DEVICE_VIDEO_REGION_GET_STATUS, this);
    }

    /**
     * 远程数据加载完成后再设置下拉框监听
     **/
    private void initSpinnerListener() {
        //重力感应显示内容
        gsensorModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The guard skips a position equal to the cached value. This keeps the
                // programmatic setSelection calls in initDisplay, including the redraw after every
                // successful save, from sending the setting again.
                if (info.gSensor == position) {
                    return;
                }
                GeneralParam param = new GeneralParam();
                param.intParam.put("gsensor_mode", position);
                forthwithSave(SAVE_GSENSOR_STATE, param);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        //停车电源
        parkingPowerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The parking_power_mgr value sent is the position itself; a successful save
                // stores the spinner's selected position in parkingPower.
                if (info.parkingPower == position) {
                    return;
                }
                GeneralParam param = new GeneralParam();
                param.intParam.put("parking_power_mgr", position);
                forthwithSave(SAVE_PARKING_POWER_STATE, param);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //停车视频
        parkingVideoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (TextUtils.isEmpty(info.parkingModeACC)) {
                    // Without a parking status, the position maps to parking_mode_switch on/off.
                    // With one, it maps to a parking_status string; for example, position 2 sends
                    // "hibernate". Each branch compares against the cached value in its own form.
                    if (getParkingVideoMode() == position) {
                        return;
                    }
                    GeneralParam param = new GeneralParam();
                    param.strParam.put("parking_mode_switch", switchParkingVideo2ParkingMode(position));
                    forthwithSave(SAVE_PARKING_VIDEO_STATE, param);
                } else {
                    if (getCarStallMode() == position) {
                        return;
                    }
                    GeneralParam param = new GeneralParam();
                    param.strParam.put("parking_status", newSwitchParkingVideo2ParkingMode(position));
                    forthwithSave(SAVE_PARKING_VIDEO_STATE, param);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //视频分段时间
        splitTimeModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The record_split_time value sent is the raw position, and a successful save
                // stores the same position in recordIntervalTime.
                if (info.recordIntervalTime == position) {
                    return;
                }
                GeneralParam param = new GeneralParam();
                param.intParam.put("record_split_time", position);
                forthwithSave(SAVE_SPLIT_TIME, param);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        //关机延时
        powerTimeModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (info.powerTime == position) {
                    return;
                }
                GeneralParam param = new GeneralParam();
                // The position is converted into seconds for the device; for example, position 3
                // sends 180. On success, powerTime stores the position, not the seconds.
                int result = turnPowerTime_Index2Secode(position);
                param.intParam.put("delay_poweroff_time", result);
                forthwithSave(SAVE_POWER_TIME, param);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        //电压保护 取值对应值为 high,mid,low
        powerGuardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (info.powerGuardValue == position) {
                    return;
                }
                GeneralParam param = new GeneralParam();
                // Positions outside 0..2 fall back to "mid". For example, position 2 sends "low".
                String[] arr = new String[]{"high", "mid", "low"};
                String result = null;
                if (0 <= position && position < 3) result = arr[position];
                else result = "mid";
                param.strParam.put("power_guard_value", result);
                forthwithSave(SAVE_POWER_GUARD_VALUE, param);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Sends the parking switch state. It is called directly when the switch is turned off, or from
     * the confirm dialog when it is turned on.
     */
    private void optParkingModeSwitch() {
        GeneralParam param;
        param = new GeneralParam();
        param.strParam.put("parking_mode_switch", parkingModeSwitch.isChecked() ? "on" : "off");
        forthwithSave(SAVE_PARKING_STATE, param);
    }

    private void optH265Switch() {
        // If a switch is not allowed now, this rejects it on the UI thread with a toast and
        // returns the switch to its previous state, without sending anything.
        if (!VerConstant.isAllowSwitchH265Now(device)) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    VToast.makeLong(R.string.not_switch_frequency);
                    h265Switch.setChecked(!h265Switch.isChecked());
                }
            });
            return;
        }
        if (VerConstant.isUnSupportSwitchH265(device)) {
            VerConstant.setLastSwitchH265(System.currentTimeMillis());
        }
        // device.params is set before the save result is known. If that object is the same as
        // info, the failure path restores the previous value before its notify.
        device.params.video_codec = h265Switch.isChecked() ? 1 : 2;
        GeneralParam param = new GeneralParam();
        // The device receives codec names: checked sends h265 and unchecked sends h264, which
        // correspond to codes 1 and 2.
        param.strParam.put("video_codec", h265Switch.isChecked() ? "h265" : "h264");
        forthwithSave(SAVE_H265_CODEC_STATE, param);
    }

    private void enablePairMode() {
        AsyncTask<Object, Void, Integer> task = new AsyncTask<Object, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                // The button stays disabled while the request runs and is enabled again at the end
                // of onPostExecute.
                pairModeBtn.setEnabled(false);
            }

            @Override
            protected Integer doInBackground(Object... params) {
                // Runs on a background thread. When the reply is JSON, its waittime becomes the
                // countdown length in seconds, stored on device.matchTime.
                RspMsg resDto = devService.enableButtonPairMode(device);
                if (resDto instanceof JsonRspMsg) {
                    JsonRspMsg jsonRspMsg = (JsonRspMsg) resDto;
                    device.matchTime = jsonRspMsg.jsonRstData.optInt("waittime");
                }
                return resDto.faultNo;
            }

            @Override
            protected void onPostExecute(Integer faultNo) {
                // This early return also skips re-enabling pairModeBtn.
                if (!isVisible()) {
                    return;
                }
                // faultNo 0 opens the countdown with matchTime seconds. Each tick reformats
                // pairTimeStr with the seconds left, until msgArrival dismisses and nulls the
                // dialog.
                if (faultNo == 0) {
                    countDownDlg = new CountdownDlg(getActivity(),
                            String.format(pairTimeStr, device.matchTime)) {
                        @Override
                        public void onCountdown(int leftTime) {
                            if (null == countDownDlg) {
                                return;
                            }
                            countDownDlg.updateText(String.format(pairTimeStr, leftTime));
                        }
                    };
                    // The countdown length comes from the waittime just read. If the reply was not
                    // JSON, matchTime keeps its earlier value.
                    countDownDlg.show(device.matchTime);
                } else {
                    VToast.makeShort(R.string.setting_msg_camera_match_pair_fail);
                }
                pairModeBtn.setEnabled(true);
            }
        };
        // SystemUtils.asyncTaskExec starts the task, and onPreExecute runs before the request.
        SystemUtils.asyncTaskExec(task);
    }

    /**
     * 立即保存操作。
     *
     * @param type         保存项
     * @param changedParam 设置的值
     */
    @SuppressLint("StaticFieldLeak")
    private void forthwithSave(final int type, final GeneralParam changedParam) {
        // The background step sends only the changed key, and the result code is handled back on
        // the UI thread.
        AsyncTask<Object, Void, Integer> task = new AsyncTask<Object, Void, Integer>() {

            @Override
            protected Integer doInBackground(Object... params) {
                RspMsg resDto = devService.generalSaveParams(device, changedParam);
                // The fault number is the only part of the reply this method uses; 0 means the
                // device accepted the value.
                return resDto.faultNo;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // If the fragment is no longer visible, the result is dropped, so info is not
                // updated and no switch is reverted.
                if (!isVisible() || null == info) {
                    return;
                }
                // On success each type copies the widget's current state into info rather than the
                // value that was sent, using 1 for checked and 2 for unchecked. For example, a
                // saved unchecked boot-sound switch stores bootSound = 2, and initDisplay keeps
                // its row visible.
                if (result == 0) {
                    if (type == SAVE_DEFORMITY_STATE) {
                        info.ldcState = deformitySwitch.isChecked() ? 1 : 2;
                    } else if (type == SAVE_VIDEO_OSD_STATE) {
                        info.videoOsd = videoOsdSwitch.isChecked() ? 1 : 2;
                        // Speed-OSD visibility is recomputed here with the same rule initDisplay
                        // applies.
                        if (info.speedOsd == 0 || info.videoOsd != 1) {
                            speedOsdLayout.setVisibility(View.GONE);
                        } else {
                            speedOsdLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (type == SAVE_H265_CODEC_STATE) {
                        // The new codec is also broadcast as H265_SETTING_CHANGED, so other
                        // listeners on the live manager learn of the change.
                        info.video_codec = h265Switch.isChecked() ? 1 : 2;
                        AppLib.getInstance().liveMgr.notifyMessage(GlobalMsgID.H265_SETTING_CHANGED, info.video_codec);
                    } else if (type == SAVE_SPEED_OSD_STATE) {
                        info.speedOsd = speedOsdSwitch.isChecked() ? 1 : 2;
                    } else if (type == SAVE_BOOT_SOUND_STATE) {
                        info.bootSound = bootSoundSwitch.isChecked() ? 1 : 2;
                    } else if (type == SAVE_RIDFOG_STATE) {
                        info.ridFog = ridFogBar.getProgress();
                    } else if (type == SAVE_GSENSOR_STATE) {
                        // Spinner types store the selected position, which is the same number the
                        // listener sent, apart from power time and power guard, where a converted
                        // value was sent.
                        info.gSensor = gsensorModeSpinner.getSelectedItemPosition();
                    } else if (type == SAVE_PARKING_POWER_STATE) {
                        info.parkingPower = parkingPowerSpinner.getSelectedItemPosition();
                    } else if (type == SAVE_PARKING_VIDEO_STATE) {
                        if (StringUtils.isEmpty(info.parkingModeACC)) {
                            // The parking-video result is stored in whichever form the spinner is
                            // using. Without a parking status it becomes parkingMode 1 or 2; with
                            // one it becomes the status string.
                            info.parkingMode = getParkingModeByVideoMode(parkingVideoSpinner.getSelectedItemPosition());
                        } else {
                            info.parkingModeACC = newSwitchParkingVideo2ParkingMode(parkingVideoSpinner.getSelectedItemPosition());
                        }
                    } else if (type == SAVE_SPLIT_TIME) {
                        info.recordIntervalTime = splitTimeModeSpinner.getSelectedItemPosition();
                    } else if (type == SAVE_POWER_TIME) {
                        info.powerTime = powerTimeModeSpinner.getSelectedItemPosition();
                    } else if (type == SAVE_TRAFFIC_REPORT) {
                        info.onekeyTrafficReport = trafficReportSwitch.isChecked() ? 1 : 2;
                    } else if (type == SAVE_PARKING_STATE) {
                        // The time-lapse row depends on the new parkingMode, so its visibility is
                        // updated here as well as in the redraw.
                        info.parkingMode = parkingModeSwitch.isChecked() ? 1 : 2;
                        if (info.timelapseRecMode <= 0 || info.parkingMode != 1) {
                            timeRecModeLayout.setVisibility(View.GONE);
                        } else {
                            timeRecModeLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (type == SAVE_VERTICAL_MIRROR) {
                        info.verticalMirrorMode = verticalMrrorSwitch.isChecked() ? 1 : 2;
                    } else if (type == SAVE_HORIZONTAL_MIRROR) {
                        info.horizontalMirrorMode = horizontalMirrorSwitch.isChecked() ? 1 : 2;
                    } else if (type == SAVE_REAL_VERTICAL_MIRROR) {
                        info.realVerticalMirrorMode = realVerticalMrrorSwitch.isChecked() ? 1 : 2;
                    } else if (type == SAVE_REAL_HORIZONTAL_MIRROR) {
                        info.realHorizontalMirrorMode = realHorizontalMirrorSwitch.isChecked() ? 1 : 2;
                    } else if (type == SAVE_TIME_APSE_STATE) {
                        info.timelapseRecMode = timeRecModeSwitch.isChecked() ? 1 : 2;
                    } else if (type == SAVE_POWER_GUARD_VALUE) {
                        info.powerGuardValue = powerGuardSpinner.getSelectedItemPosition();
                    }
                    // The redraw reapplies every visibility rule; for example, a saved parking
                    // status of "hibernate" hides the parking-power row.
                    initDisplay();     //改变显示状态
                } else {
                    // Only the switch types have a revert branch here, and each one inverts its
                    // switch to undo the user's toggle.
                    VToast.makeShort(R.string.comm_msg_save_failed);
                    if (type == SAVE_DEFORMITY_STATE) {
                        deformitySwitch.setChecked(!deformitySwitch.isChecked());
                    } else if (type == SAVE_VIDEO_OSD_STATE) {
                        videoOsdSwitch.setChecked(!videoOsdSwitch.isChecked());
                    } else if (type == SAVE_H265_CODEC_STATE) {
                        h265Switch.setChecked(!h265Switch.isChecked());
                        // The restored code is broadcast with H265_SETTING_CHANGED, the same way a
                        // successful change is.
                        info.video_codec = h265Switch.isChecked() ? 1 : 2;
                        AppLib.getInstance().liveMgr.notifyMessage(GlobalMsgID.H265_SETTING_CHANGED, info.video_codec);
                    } else if (type == SAVE_SPEED_OSD_STATE) {
                        speedOsdSwitch.setChecked(!speedOsdSwitch.isChecked());
                    } else if (type == SAVE_BOOT_SOUND_STATE) {
                        bootSoundSwitch.setChecked(!bootSoundSwitch.isChecked());
                    } else if (type == SAVE_PARKING_STATE) {
                        parkingModeSwitch.setChecked(!parkingModeSwitch.isChecked());
                    } else if (type == SAVE_TRAFFIC_REPORT) {
                        trafficReportSwitch.setChecked(!trafficReportSwitch.isChecked());
                    } else if (type == SAVE_VERTICAL_MIRROR) {
                        verticalMrrorSwitch.setChecked(!verticalMrrorSwitch.isChecked());
                    } else if (type == SAVE_HORIZONTAL_MIRROR) {
                        horizontalMirrorSwitch.setChecked(!horizontalMirrorSwitch.isChecked());
                    } else if (type == SAVE_REAL_VERTICAL_MIRROR) {
                        realVerticalMrrorSwitch.setChecked(!realVerticalMrrorSwitch.isChecked());
                    } else if (type == SAVE_REAL_HORIZONTAL_MIRROR) {
                        realHorizontalMirrorSwitch.setChecked(!realHorizontalMirrorSwitch.isChecked());
                    } else if (type == SAVE_TIME_APSE_STATE) {
                        timeRecModeSwitch.setChecked(!timeRecModeSwitch.isChecked());
                    }
                }
            }
        };
        // The save runs through the same executor helper as the other tasks in this fragment.
        SystemUtils.asyncTaskExec(task);
    }

    private void initRemoteData() {
        AsyncTask<Object, Void, Integer> task = new AsyncTask<Object, Void, Integer>() {

            @Override
            protected Integer doInBackground(Object... params) {
                // The result stays -1 if the device is disconnected, the query fails, or the reply
                // has none of anti_fog, ldc_switch or osd_switch. onPostExecute then closes the
                // fragment.
                int result = -1;

                if (!device.isConnected) {
                    return result;
                }

                // A single query fetches every key this screen reads, so one round trip fills all
                // of info.
                String[] keys = {"ldc_switch", "anti_fog", "gsensor_mode",
                        "parking_power_mgr", "button_match", "record_split_time",
                        "osd_switch", "osd_speedswitch", "start_sound_switch", "delay_poweroff_time",
                        "parking_mode_switch", "timelapse_rec_switch", "vertical_mirror", "horizontal_mirror",
                        "quick_report", "power_guard_value", "scam_vertical_mirror",
                        "scam_horizontal_mirror", "video_codec", "parking_status"};
                JsonRspMsg jsonRspMsg = devService
                        .generalQueryParams(device, keys);
                if (jsonRspMsg.faultNo != 0)
                    return result;

                JSONObject json = jsonRspMsg.jsonRstData;
                // The reply is passed through unpackGeneralRes2Comm before any key is read.
                json = JsonUtils.unpackGeneralRes2Comm(json);
                if (StringUtils.isEmpty(json.toString()))
                    return result;

                // The reply is accepted only if one of these three keys is present. Every field
                // below is then overwritten in info from this background thread, before
                // onPostExecute redraws.
                if (json.has("anti_fog") || json.has("ldc_switch") || json.has("osd_switch")) {
                    info.ridFog = json.optInt("anti_fog");
                    // Each switch key maps na, on and off to 0, 1 and 2, the code initDisplay uses
                    // to hide, check or uncheck a row.
                    info.ldcState = JsonUtils.turnString2Int(json, "ldc_switch", new String[]{"na", "on", "off"}, new int[]{0, 1, 2});
                    info.videoOsd = JsonUtils.turnString2Int(json, "osd_switch", new String[]{"na", "on", "off"}, new int[]{0, 1, 2});
                    info.speedOsd = JsonUtils.turnString2Int(json, "osd_speedswitch", new String[]{"na", "on", "off"}, new int[]{0, 1, 2});
                    info.bootSound = JsonUtils.turnString2Int(json, "start_sound_switch", new String[]{"na", "on", "off"}, new int[]{0, 1, 2});
                    info.video_codec = JsonUtils.turnString2Int(json, "video_codec", new String[]{"na", "h265", "h264"}, new int[]{0, 1, 2});
                    info.btnMatch = JsonUtils.turnString2Int(json, "button_match", new String[]{"na", "on", "off"}, new int[]{0, 1, 2});
                    info.parkingMode = JsonUtils.turnString2Int(json, "parking_mode_switch", new String[]{"na", "on", "off"}, new int[]{0, 1, 2});
                    //定时拍摄
                    info.timelapseRecMode = JsonUtils.turnString2Int(json, "timelapse_rec_switch", new String[]{"na", "on", "off"}, new int[]{0, 1, 2});
                    //路况播报
                    info.onekeyTrafficReport = JsonUtils.turnString2Int(json, "quick_report", new String[]{"na", "on", "off"}, new int[]{0, 1, 2});

                    //视频镜像翻转，2种。verticalMirrorMode上下翻转， horizontalMirrorMode 左右翻转
                    info.verticalMirrorMode = JsonUtils.turnString2Int(json, "vertical_mirror", new String[]{"na", "on", "off"}, new int[]{0, 1, 2});
                    info.horizontalMirrorMode = JsonUtils.turnString2Int(json, "horizontal_mirror", new String[]{"na", "on", "off"}, new int[]{0, 1, 2});

                    //双摄画面镜像翻转，2种。realVerticalMirrorMode上下翻转， realHorizontalMirrorMode 左右翻转
                    info.realVerticalMirrorMode = JsonUtils.turnString2Int(json, "scam_vertical_mirror", new String[]{"na", "on", "off"}, new int[]{0, 1, 2});
                    info.realHorizontalMirrorMode = JsonUtils.turnString2Int(json, "scam_horizontal_mirror", new String[]{"na", "on", "off"}, new int[]{0, 1, 2});

                    // Spinner-backed keys default to -1 when absent, which hides their rows.
                    // parking_status defaults to an empty string, which selects the on/off parking
                    // list.
                    info.gSensor = json.optInt("gsensor_mode", -1);
                    info.parkingPower = json.optInt("parking_power_mgr", -1);
                    info.parkingModeACC = json.optString("parking_status", "");
                    //视频分段时间，取值为-1时不显示
                    info.recordIntervalTime = json.optInt("record_split_time", -1);
                    //关机延时，单位秒，超过300秒时保持原值
                    int second = json.optInt("delay_poweroff_time", -1);
                    // For example, 45 s becomes index 2 and a missing key (-1) becomes index -1,
                    // which hides the row.
                    if (second <= 300) {
                        info.powerTime = turnPowerTime_Secode2Index(second);
                    }
                    //电压保护 取值对应值为 high,mid,low
                    if (!StringUtils.isEmpty(json.optString("power_guard_value"))) {
                        // Only applied when the key holds a non-empty string. high, mid and low
                        // become 0, 1 and 2, and na becomes -1.
                        info.powerGuardValue = JsonUtils.turnString2Int(json, "power_guard_value", new String[]{"high", "mid", "low", "na"}, new int[]{0, 1, 2, -1});
                    }
                    // Reaching this line means faultNo was already 0, so the result becomes 0 and
                    // signals success.
                    result = jsonRspMsg.faultNo;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // If the fragment is hidden before the reply arrives, the spinners get no
                // listeners in this view.
                if (!isVisible() || null == info) {
                    return;
                }
                // Any failure, including a disconnected device, closes the screen through
                // finish().
                if (result != 0) {
                    finish();
                    return;
                }
                // 按钮版本
                if (device.btnVersion == 1) {
                    pairModeText.setText(getStrings(R.string.setting_exp_camera_remote_ctrl_pair_1));
                } else if (device.btnVersion >= 2) {
                    pairModeText.setText(getStrings(R.string.setting_exp_camera_remote_ctrl_pair_2));
                }
                // initDisplay runs before initSpinnerListener, so the selections from the fresh
                // values are in place before any listener can react.
                initDisplay();     //改变显示状态
                initSpinnerListener();
            }
        };
        // This query starts as the last step of initView.
        SystemUtils.asyncTaskExec(task);
    }

    @Override
    public String getTitle() {
        // The screen title is read from resources.
        return getStrings(R.string.setting_title_advanced);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the H.265 preview. A missing result Intent or a false extra leaves the
        // switch unchecked, as the click handler set it.
        if (requestCode == 0 && data != null) {
            boolean openH265Video = data.getBooleanExtra(KEY_OPEN_H265, false);
            if (openH265Video) {
                // The switch is checked before optH265Switch, because that method reads
                // isChecked() to choose the codec to send.
                h265Switch.setChecked(true);
                optH265Switch();
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated without a parent. initView then needs mView set here, and info
        // already supplied by setParameters.
        mView = inflater.inflate(R.layout.setting_fragment_device_advanced_layout, null);
        onLayoutInflated(inflater, mView);
        initView();
        return mView;
    }

    @Override
    public void onDestroy() {
        // Unregistering from both managers stops further pairing and region messages from reaching
        // this fragment.
        super.onDestroy();
        devService.unRegister(this);
        AppLib.getInstance().liveMgr.unRegister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 下拉框位置转换为停车状态值
     */
    private String newSwitchParkingVideo2ParkingMode(int position) {
        // Maps a position to a parking_status value: 0 is timelapse, 1 is normal and 2 is
        // hibernate. Any other position sends timelapse.
        String result = "";
        switch (position) {
            case 0:
                result = "timelapse";
                break;
            case 1:
                result = "normal";
                break;
            case 2:
                result = "hibernate";
                break;
            default:
                result = "timelapse";
                break;
        }
        return result;
    }

    /**
     * 停车状态值转换为下拉框位置
     */
    private int getCarStallMode() {
        // Inverse of the mapping above; an unrecognised status selects position 0. Its callers use
        // it only when parkingModeACC is non-empty.
        int result = 0;
        switch (info.parkingModeACC) {
            case "timelapse":
                result = 0;
                break;
            case "normal":
                result = 1;
                break;
            case "hibernate":
                result = 2;
                break;
        }
        return result;
    }

    private int getParkingVideoMode() {
        // parkingMode 1 (on) selects position 1. Off, unsupported and any other code select 0.
        int result = 0;
        switch (info.parkingMode) {
            case 1:
                result = 1;
                break;
            default:
                break;

        }
        return result;
    }

    private int getParkingModeByVideoMode(int position) {
        // Position 1 stores parkingMode 1 and every other position stores 2, matching the on/off
        // value sent by switchParkingVideo2ParkingMode.
        int result = 2;
        switch (position) {
            case 0:
                result = 2;
                break;
            case 1:
                result = 1;
                break;
            default:
                result = 2;
                break;

        }
        return result;
    }

    private String switchParkingVideo2ParkingMode(int position) {
        // Position 1 sends on; 0 and any other position send off.
        String result = "off";
        switch (position) {
            case 0:
                result = "off";
                break;
            case 1:
                result = "on";
                break;
            default:
                result = "off";
                break;

        }
        return result;
    }

    private boolean sendGetVideoClipRegion() {
        // Sends the clip-region request synchronously and returns true only when faultNo is 0.
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.VIDEO_RECORD_GETCLIPREGION, null).faultNo == 0;
    }

}
